/*
 * Shows one folder's documents as a paged, pull-to-refresh list and opens, reports or shares the
 * tapped document. Each request sends the folder and customer ids with a page number, and the JSON
 * status picks one of three views: success, no data or exception. A successful page is added to an
 * accumulated list that backs the adapter, and pageNo moves on to the next page. Tapping an html
 * entry opens a browser screen; other entries are cached under a local folder, downloaded first
 * when missing or empty, and then opened by file suffix. A background thread sets isHaveWPS, which
 * decides whether document types can be opened at all.
 */
package com.alvotia.dlpartyun.fragment.data;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.DataSubAdapter;
import com.alvotia.dlpartyun.aysnc.AsyncDownData;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.FileBean;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.OpenFiles;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 资料界面
 */
public class DataSubFragment extends BaseFragment {

    /**
     * Saved in onCreateView; the dialog layout is inflated from the activity instead.
     */
    LayoutInflater mInflater;

    MaterialRefreshLayout materialRefreshLayout;
    private ListView listView;
    private DataSubAdapter adapter;

    /**
     * Folder and customer ids read back from the arguments in onCreate and sent with every list
     * request.
     */
    private String forderId = "";
    private String customerId = "";
    FileBean fileBean = new FileBean();

    /**
     * The page parsed from the latest response; only its items are appended to allLists.
     */
    private List<FileBean> temLists = new ArrayList<FileBean>();
    /**
     * Every item loaded so far, in load order; it backs the adapter, so click positions index
     * straight into it.
     */
    private List<FileBean> allLists = new ArrayList<FileBean>();

    /**
     * Set by pull-to-refresh so that the next non-empty page replaces allLists instead of being
     * appended to it.
     */
    boolean isRerensh = false;
    /**
     * pageNo is the next page to request; curPageNo keeps the last value that was confirmed by a
     * non-empty page so a failed or empty request can roll pageNo back.
     */
    int pageNo = 1;
    int curPageNo = 1;

    /**
     * Id of the most recently tapped item, sent by sendFilebrowsingReq even when the view is
     * reported after a download finishes.
     */
    String filesId;

    String savePath = "";// 文件在临时中的存放文件夹
    /**
     * saveFile is the cache file of the tapped item; the download and openCurFile both act on
     * whatever it holds at that moment.
     */
    File saveFileDir = null;//生成的文件夹
    File saveFile = null;//生成的文件

    Dialog openDialog;
    View fileprogressView;

    /**
     * fileUrl is the raw link of the tapped item; utlBuffer is reused for each tap to rebuild that
     * link with some path segments percent-encoded.
     */
    String fileUrl = "";
    /**
     * Written by the background check in checkWPSisExists; false until that check finds the
     * package, and wpsPackName stays empty until then.
     */
    boolean isHaveWPS = false;
    StringBuffer utlBuffer = new StringBuffer();
    String wpsPackName = "";

    public DataSubFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both ids into the arguments Bundle so they survive re-creation of the fragment;
     * onCreate reads them back under the same keys.
     */
    public static DataSubFragment newInstance(String forderId, String customerId) {
        DataSubFragment fragment = new DataSubFragment();
        Bundle args = new Bundle();
        args.putString("forderId", forderId);
        args.putString("customerId", customerId);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * 显示成功的界面
     */
    private void showCourseSuccessView() {
        // An empty or null page goes to the no-data view. A non-empty one moves the page counter
        // on: loading page 1 leaves pageNo and curPageNo at 2, so the next load-more asks for page
        // 2.
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;

            // A refresh only clears the old items once new ones have arrived, so a refresh that
            // fails keeps the current list on screen.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }

            allLists.addAll(temLists);

            listView.setVisibility(View.VISIBLE);
            // The adapter is built once around allLists; after that the same list is passed in
            // again and the view is told to redraw.
            if (adapter == null) {
                adapter = new DataSubAdapter(allLists, mContent);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }

        } else {
            showCourseNoData();
        }
    }

    /**
     * 无更多数据显示的界面
     */
    private void showCourseNoData() {
        // When items are already shown, this only means the last page was reached: pageNo goes
        // back to curPageNo so the next load-more asks for the same page again, and the list stays
        // visible.
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }

    }

    /**
     * 内容异常界面
     */
    private void showCourseException(String msg) {
        // Also stops the progress view and both refresh animations, because the subscriber's
        // onCompleted does not run after onError and would otherwise leave them spinning.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        // Existing items stay on screen with a toast; with nothing loaded, the message moves to
        // the reload layout instead.
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }

    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was made through newInstance.
        forderId = getArguments().getString("forderId");
        customerId = getArguments().getString("customerId");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_data_sub, container, false);
    }


    /**
     * The order matters: the app check starts first so it can finish before any tap, the dialog
     * exists before a download can show it, and the reload and list views are bound before the
     * first request's callbacks touch them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //开启线程检测用户是否安装WPS
        try {
            // Listing installed packages runs off the main thread; isHaveWPS keeps false until the
            // check finishes.
            new Thread(checkRun).start();
        } catch (Exception e) {
        }

        //---创建文件缓存目录---//
        initOpenFileDialog();
        // Without mounted external storage savePath stays empty; the click handler checks the
        // storage state again before it uses the path.
        if (Environment.getExternalStorageState().equals(//
                Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory() + "/" + "dlpartyun" + "/" + "Cache" + "/" + "TEXT";
            saveFileDir = new File(savePath);
            if (!saveFileDir.exists()) {
                saveFileDir.mkdirs();
            }
        } else {
            this.showToast("抱歉，您的SD卡不可用");
        }

        initReloadView();
        initView();
        sendGetFilesReq();//获取资料列表
    }

    /**
     * 点击页面重新加载操作
     */
    @Override
    protected void onReloadClick() {
        // allLists is cleared here directly, so isRerensh is not needed for this path and the
        // first page simply refills the list.
        super.onReloadClick();
        pageNo = 1;
        if (allLists != null) {
            allLists.clear();
        }
        sendGetFilesReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) getView().findViewById(R.id.refresh);
        listView = (ListView) getView().findViewById(R.id.listview_refresh);

        // A refresh restarts at page 1 and marks isRerensh; a load-more keeps the current pageNo,
        // which already points past the last page that was loaded.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageNo = 1;
                isRerensh = true;
                sendGetFilesReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isRerensh = false;
                sendGetFilesReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // filesId is stored before either branch so that sendFilebrowsingReq reports this
                // item.
                filesId = allLists.get(position).getFilesId();
                if ("html".equals(allLists.get(position).getFileType())) {
                    //跳转到腾讯浏览器v--主界面
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("httpUrl", allLists.get(position).getFilesUrl());
                    // Only the literal ".html" is removed for the title, so a name such as
                    // "notice.html" shows as "notice".
                    intent.putExtra("linkTitle", allLists.get(position).getFilesName().replace(".html", ""));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//跳转动画--右入左出
                    sendFilebrowsingReq();
                } else {
                    //---进去判断文件是否存在--存在直接打开--不存在则进一部下载--下载完成之后再打开---//
                    if (Environment.getExternalStorageState().equals(//
                            Environment.MEDIA_MOUNTED)) {
                        // Non-html files open only through the office app, so without it nothing
                        // is downloaded.
                        if (isHaveWPS) {
                            utlBuffer.delete(0, utlBuffer.length());
                            fileUrl = allLists.get(position).getFilesUrl();
                            String[] urlss = fileUrl.split("/");
                            int count = 0;
                            for (int i = 0; i < urlss.length; i++) {
                                count++;
                                if (StringUtils.isHanZi(urlss[i])) {
                                    try {
                                        String temUrl = URLEncoder.encode(urlss[i], "utf-8").replace("+", "%20");
                                        // count equals i + 1, so every segment except the last
                                        // gets a "/". A segment whose encoding throws is dropped
                                        // together with its slash.
                                        if (count < urlss.length) {
                                            utlBuffer.append(temUrl + "/");
                                        } else {
                                            utlBuffer.append(temUrl);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    if (count < urlss.length) {
                                        utlBuffer.append(urlss[i] + "/");
                                    } else {
                                        utlBuffer.append(urlss[i]);
                                    }
                                }
                            }

                            // Only the last part of the file name is used, with a leading dot: the
                            // name "a.doc" is cached as ".a.doc" inside savePath.
                            saveFile = new File(savePath, "." + new File(allLists.get(position).getFilesName()).getName());
                            if (!saveFile.exists()) {
                                try {
                                    // The empty file is created before the network check, so with
                                    // no network an empty file remains, and the next tap takes the
                                    // empty-file branch and downloads again.
                                    saveFile.createNewFile();
                                    if (isConnNet(DataSubFragment.this)) {
                                        AsyncDownData asyncDown = new AsyncDownData(DataSubFragment.this);
                                        asyncDown.setFilePath(saveFile);
                                        asyncDown.execute(utlBuffer.toString());
                                        openDialog.show();
                                    } else {
                                        showToast("请检查您的网络~");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A zero-length file counts as a failed or unfinished download and
                                // is fetched again; any other length is trusted and opened
                                // straight away.
                                if (saveFile.length() != 0) {//文件已经存在了--直接打开--//
                                    showToast("正在打开中...");
                                    openCurFile();
                                } else {//文件为空--重新下载--//
                                    if (isConnNet(DataSubFragment.this)) {
                                        AsyncDownData asyncDown = new AsyncDownData(DataSubFragment.this);
                                        asyncDown.setFilePath(saveFile);
                                        asyncDown.execute(utlBuffer.toString());
                                        openDialog.show();
                                    } else {
                                        showToast("请检查您的网络~");
                                    }
                                }
                            }

                        } else {
                            showToast("请先安装WPS Office官方普通版~");
                        }
                    } else {
                        showToast("抱歉，您的SD卡不可用");
                    }
                }
            }
        });

        // Returning true consumes the long press so the normal click handler does not also run.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showShare(allLists.get(position).getFilesId(), allLists.get(position).getFilesName());
                return true;
            }
        });


    }

    /**
     * 获取资料列表
     */
    private void sendGetFilesReq() {
        // Without a network the exception view is shown at once and no request is sent.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendGetFilesReq(initParams(forderId, customerId, pageNo, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Hides the progress view and stops both refresh animations once the
                            // stream ends after a normal response.
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");

                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" means a page of items, "200" means there are no
                                // more items, and "-100" and any other value go to the exception
                                // view with different texts.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    if (temLists != null) {
                                        // This clears the previous page object; allLists keeps
                                        // those items because addAll copied them in, and temLists
                                        // is then replaced by the newly parsed page.
                                        temLists.clear();
                                    }
                                    temLists = fileBean.toParse(result);

                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showCourseException("数据异常，稍后请重新加载");
                                } else {
                                    showCourseException("网络异常了~请检查您的网络");
                                }
                            } else {
                                showCourseException("数据异常，稍后请重新加载");
                            }
                        }
                    });

        } else {
            showCourseException("网络异常了~请检查您的网络");
        }
    }

    /**
     * 获取资料列表请求参数
     */
    private String initParams(String forderId, String customerId, int pageNo, String mobileType) {
        // The int overload builds the list request body. org.json removes a key whose value is put
        // as null, so a null folder or customer id is left out of the body instead of being sent
        // as null. On a JSONException the fields added so far are still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("forderId", forderId);
            object.put("customerId", customerId);
            object.put("pageNum", pageNo);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    private void initOpenFileDialog() {
        fileprogressView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_open_file, null, false);
        openDialog = new Dialog(getActivity(), R.style.dialog);
        openDialog.setContentView(fileprogressView);
        // The back key can close the dialog, but touching outside it cannot; the width is then set
        // to the full display width.
        openDialog.setCancelable(true);
        openDialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = openDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        openDialog.getWindow().setAttributes(lp);
    }

    /**
     * 文件下载结束后关闭对话框，成功则打开文件
     */
    public void setDialogDismiss(boolean isSuccess) {
        // Public entry that ends a download: the dialog always closes, and saveFile is opened only
        // when isSuccess is true.
        openDialog.dismiss();
        if (isSuccess) {
            openCurFile();
        }
    }


    /**
     * 打开数据文件
     */
    private void openCurFile() {
        // The suffix lists are checked in a fixed order and the first match wins, so a suffix
        // listed in two arrays is handled by the earlier branch. Each successful open also sends a
        // view report for filesId.
        if (saveFile != null && saveFile.isFile()) {
            sendFilebrowsingReq();
            String fileName = saveFile.toString();
            // Images, packages, audio and video are opened through intents built by OpenFiles; the
            // document groups further down all need the office app.
            if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingImage))) {
                Intent intent = OpenFiles.getImageFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingWebText))) {
                if (isHaveWPS) {
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingPackage))) {
                Intent intent = OpenFiles.getApkFileIntent(saveFile);
                startActivity(intent);

            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingAudio))) {
                Intent intent = OpenFiles.getAudioFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingVideo))) {
                Intent intent = OpenFiles.getVideoFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingText))) {
                if (isHaveWPS) {
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }

            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingPdf))) {
                if (isHaveWPS) {
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingWord))) {
                if (isHaveWPS) {
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingExcel))) {
                if (isHaveWPS) {
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingPPT))) {
                if (isHaveWPS) {
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else {
                showToast("无法打开，请安装相应的软件！");
            }
        } else {
            // Also reached when no file has been tapped yet and saveFile is still null.
            showToast("对不起，这不是文件！");
        }
    }

    /**
     * A plain case-sensitive endsWith test against each entry, stopping at the first hit: ".a.doc"
     * matches ".doc" but not ".DOC". An empty array gives false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        boolean found = false;
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 利用WPS打开方法
     */
    private void openWPS() {
        // Launches one named activity class inside wpsPackName in read-only mode, with a file Uri
        // for saveFile. Any exception, including a missing activity, turns into a toast instead of
        // a crash.
        try {
            Intent intent = new Intent();
            Bundle opbundle = new Bundle();
            opbundle.putString("OpenMode", "ReadOnly");
            opbundle.putBoolean("ClearBuffer", true);
            opbundle.putBoolean("ClearTrace", true);
            // NEW_TASK starts the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName(wpsPackName, "cn.wps.moffice.documentmanager.PreStartActivity2");

            Uri uri = Uri.fromFile(saveFile);
            intent.setData(uri);
            intent.putExtras(opbundle);

            startActivity(intent);

        } catch (Exception e) {//打开失败时提示
            showToast("无法打开，请安装相应的软件！");
        }
    }

    /**
     * 检测是否安装了WPS
     */
    Runnable checkRun = new Runnable() {
        // Exceptions are swallowed, for example when getActivity() returns null after the fragment
        // has been detached; isHaveWPS then stays false.
        public void run() {
            try {
                checkWPSisExists();
            } catch (Exception e) {

            }
        }
    };

    /*
   * 遍历已安装的程序，查找WPS
   */
    private void checkWPSisExists() {
        List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();

        //获得所有已安装的程序
        List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);


        // Compares every installed package name with the one fixed name; a match sets isHaveWPS
        // and keeps that name for the explicit intent in openWPS.
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo tmpInfo = new ApplicationInfo();
            tmpInfo.packageName = packageInfo.packageName;
            appList.add(tmpInfo);
            if (tmpInfo.packageName.equals("cn.wps.moffice_eng")) {
                isHaveWPS = true;
                wpsPackName = tmpInfo.packageName;
            }
        }

    }

    /**
     * 点击文件查看（无网络直接返回，网络连接中也可以），向后台发送网络查看信息统计
     */
    private void sendFilebrowsingReq() {
        // Sent without a network check in the callers; the request is skipped here when offline,
        // and it is not retried.
        if (isConnNet(this)) {
            // Picks the four-String overload of initParams: file id, the stored partyId setting,
            // the user id and the platform.
            final String params = initParams(filesId, getStringSharePreferences("settings", "partyId"),getUserId(), "android");
            // The same JSON string is used to build the signed headers and as the body, so both
            // are built from one value.
            RetrofitManager.getInstance().getPublicApiService()
                    .sendFilebrowsingReq(SignLogicUtils.setHeaders(params),params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        // No callback changes the view, so a failed or rejected view report never
                        // affects the list or the file that was opened.
                        @Override
                        public void onNext(JSONObject result) {
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    } else {
                                    }
                                } else {
                                }
                            }
                        }
                    });

        }
    }

    /**
     * 文件浏览统计请求参数
     */
    private String initParams(String fileId, String partyId, String userId, String mobileType) {
        // Builds the body for the view report and adds the versionIdentifiers string resource. As
        // with the list overload, null values drop their keys, and on a JSONException the partial
        // object is returned.
        JSONObject object = new JSONObject();
        try {
            object.put("fileId", fileId);
            object.put("partyId", partyId);
            object.put("userId",userId);
            object.put("versionIdentifiers",mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * 自定义shareSDK分享功能
     */
    private void showShare(String filesId, String filesName) {
        // Opens the library's classic share dialog. The title link and the share link are the same
        // web address, built from WEB_BASE_URL, a share page path and filesId, and the file name
        // is used in the title and the text.
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("推荐您查看《" + filesName + "》");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(Constants.WEB_BASE_URL + "h5/h5_shareFiles.action?filesId=" + filesId);

        // text是分享文本
        oks.setText(filesName);

        // imageUrl是图片的网络路径
        oks.setImageUrl("http://f1.sdk.mob.com/web/images/291/5de/71e4f3a4ea24cbb28b8c6a3c37.png");

        // url是分享的链接
        oks.setUrl(Constants.WEB_BASE_URL + "h5/h5_shareFiles.action?filesId=" + filesId);

        // comment是我对这条分享的评论
        oks.setComment("");

        // site是分享此内容的网站名称
        oks.setSite("大荔先锋");

        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(Constants.WEB_BASE_URL);

        // 启动分享GUI
        oks.show(mContent);
    }
}
