/*
 * Shows a paged, pull-to-refresh list of a party branch's documents, and opens, downloads or
 * shares the one the user picks. onCreate reads the user and party ids, starts a background scan
 * for the office app, builds the download dialog and requests page one. Each list response lands
 * in temLists, is appended to allLists, and drives pageNo and curPageNo. A tap either opens an
 * html entry in BrowserActivity or caches the file under external storage. The cached file is then
 * opened through openCurFile, which picks a viewer by file ending, and every open is reported to
 * the server through sendFilebrowsingReq.
 */
package com.alvotia.dlpartyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.DataSubAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.FileBean;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.DownFileUtils;
import com.alvotia.dlpartyun.widget.utils.OpenFiles;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class BranchDataMoreActivity extends BaseActivity
{
    /**
     * Made on the first non-empty page and then reused, with allLists as its backing list.
     */
    private DataSubAdapter adapter;//适配器
    private ListView listView;
    /** 刷新view */
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * Rows parsed from the latest response only; showCourseSuccessView reads it to decide between
     * appending rows and the no-more-data path.
     */
    private List<FileBean> temLists = new ArrayList<FileBean>();
    /**
     * Every row loaded so far, in page order; click positions index into this list, so it must
     * match what the adapter shows.
     */
    private List<FileBean> allLists = new ArrayList<FileBean>();
    /**
     * Used only to call toParse on list responses; its own fields are never read here.
     */
    FileBean publicActivity = new FileBean();
    /** 是否刷新，false，表示没有刷新，true，表示刷新 */
    boolean isRerensh = false;
    /** 显示页码 */
    int pageNo = 1;
    /** 当前页数 */
    int curPageNo = 1;
    private String userId = "";
    private String partyId = "";
    private String departmentLevel = "";
    private String departmentID = "";
    /**
     * Directory for cached downloads. It is only set on a tap while external storage is mounted,
     * so otherwise it keeps its earlier value.
     */
    String savePath="";
    File saveFileDir = null;
    /**
     * Target of the current download or open. AsyncDownData and openCurFile both read this shared
     * field, so it always refers to the most recent tap.
     */
    File saveFile = null;
    String fileUrl = "";
    /**
     * Written by the thread started in onCreate, so it stays false until that scan finishes.
     */
    boolean isHaveWPS = false;// 是否有WPS
    /**
     * Reused on every tap and emptied at the start of each one, so the encoded URL never carries
     * over from an earlier tap.
     */
    StringBuffer utlBuffer = new StringBuffer();
    String wpsPackName = "";
    /**
     * Swallows every exception so a failed package scan simply leaves the office app marked as
     * missing.
     */
    Runnable checkRun = new Runnable() {
        @Override
        public void run() {
            try {
                checkWPSisExists();
            } catch (Exception e) {}
        }
    };

    View fileprogressView;
    LayoutInflater mInflater;
    Dialog openDialog;
    /**
     * Set on each tap and read later by sendFilebrowsingReq, including the call from openCurFile
     * after a download finishes.
     */
    String filesId = "";

    /** 请求课程列表数据成功 */
    private void showCourseSuccessView() {
        // 下拉刷新成功
        if (temLists != null && temLists.size() > 0)
        {
            // With pageNo=1 and curPageNo=1, the first non-empty page sets both to 2, so the next
            // load-more asks for page 2.
            pageNo += 1;
            curPageNo = pageNo;
            // The old rows are cleared only once the refreshed page has arrived. A refresh that
            // fails or returns nothing therefore keeps the old list on screen.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }

            allLists.addAll(temLists);

            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new DataSubAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                // The adapter already holds allLists, so this passes the same list back before the
                // redraw.
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            showCourseNoData();
        }
    }

    /** 无更多数据提示 */
    private void showCourseNoData() {
        // If rows are already shown, an empty reply just means the end of the list. pageNo is
        // reset so the next load-more asks for the same page again.
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /** 请求数据错误提示 */
    private void showCourseException(String msg) {
        // 下拉刷新异常
        pageNo = curPageNo;
        // In RxJava onError ends a stream without onCompleted, so the spinner and both refresh
        // indicators must be cleared here as well.
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (allLists != null && allLists.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        }
        else
        {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }

    private void showNoData(String string)
    {
        // reloadLayout and reloadText come from the base class and only exist after
        // initReloadView, which onCreate calls before any request is sent.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_data_more);
        // Both ids feed into the request parameters, so they are read before the first list
        // request.
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        mInflater = LayoutInflater.from(this);
        initTopBar();
        try {
            // The installed-package scan runs off the main thread. A tap that arrives before it
            // finishes sees isHaveWPS still false.
            new Thread(checkRun).start();
        } catch (Exception e) {}
        // The order matters: the dialog, the reload view and the list views must all exist before
        // sendBranchFilesListReq can touch them in its callbacks.
        initOpenFileDialog();
        initReloadView();
        initView();

        sendBranchFilesListReq();// 请求列表
    }

    @Override
    protected void onReloadClick()
    {
        super.onReloadClick();
        // Retries with the current pageNo, which a failed request has already reset to curPageNo.
        sendBranchFilesListReq();// 请求列表
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener()
        {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts at page 1. The isRerensh flag tells the next success to
                // replace the list instead of appending to it.
                pageNo = 1;
                isRerensh = true;
                sendBranchFilesListReq();// 请求列表
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more sends the current pageNo, which already points one page past the last
                // one that succeeded.
                isRerensh = false;
                sendBranchFilesListReq();// 请求列表
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                filesId = allLists.get(position).getFilesId();
                // Creates the cache directory on demand. When storage is not mounted the html
                // branch still works, but the file branch below shows the same toast again.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    savePath = Environment.getExternalStorageDirectory() + "/dlpartyun/Cache/TEXT";
                    saveFileDir = new File(savePath);
                    if(!saveFileDir.exists())
                    {
                        saveFileDir.mkdirs();
                    }
                }
                else
                {
                    showToast("抱歉，您的SD卡不可用");
                }
                if("html".equals(allLists.get(position).getFileType()))
                {
                    Intent intent =new Intent(BranchDataMoreActivity.this, BrowserActivity.class);
                    intent.putExtra("httpUrl", allLists.get(position).getFilesUrl());
                    // String.replace removes every ".html" in the name, not only the one at the
                    // end, to form the page title.
                    intent.putExtra("linkTitle", allLists.get(position).getFilesName().replace(".html",""));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    // 发送浏览次数请求
                    sendFilebrowsingReq();
                }
                else
                {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {
                        if (isHaveWPS)
                        {
                            utlBuffer.delete(0, utlBuffer.length());
                            fileUrl = allLists.get(position).getFilesUrl();
                            String[] urlss = fileUrl.split("/");
                            int count = 0;
                            for (int i = 0; i < urlss.length; i++)
                            {
                                String temUrl = "";
                                // count is always i+1, so a slash is added after every segment
                                // except the last one.
                                count += 1;
                                if (StringUtils.isHanZi(urlss[i]))
                                {
                                    try {
                                        // Only segments that isHanZi accepts are UTF-8
                                        // percent-encoded. Any space in them becomes %20 instead
                                        // of the + that URLEncoder produces.
                                        temUrl = URLEncoder.encode(urlss[i], "utf-8").replace("+", "%20");
                                        if (count < urlss.length)
                                        {
                                            utlBuffer.append(temUrl + "/");
                                        }
                                        else
                                        {
                                            utlBuffer.append(temUrl);
                                        }
                                    }
                                    catch (Exception e)
                                    {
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
                            // The cached name is "." plus the server's file name, inside savePath.
                            // The check below refuses any name that resolves to a path outside the
                            // cache directory.
                            File targetFile = new File(savePath + "/." + allLists.get(position).getFilesName());
                            if (!isInsideDir(targetFile, saveFileDir)) {
                                showToast("对不起，这不是文件！");
                                return;
                            }
                            saveFile = targetFile;
                            if (!saveFile.exists()) {
                                try {
                                    // The empty file is created before the download starts. With
                                    // no network it stays empty, and the next tap goes to the
                                    // zero-length branch and tries again.
                                    saveFile.createNewFile();
                                    if (isConnNet(BranchDataMoreActivity.this)) {
                                        AsyncDownData asyncDown = new AsyncDownData();
                                        asyncDown.setFilePath(saveFile);
                                        asyncDown.execute(utlBuffer.toString());
                                        // Shown after execute. The dialog is hidden again in
                                        // setDialogDismiss when the task reports 1 or 0.
                                        openDialog.show();
                                    }
                                    else
                                    {
                                        showToast("请检查您的网络~");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (saveFile.length() != 0) {
                                showToast("正在打开中...");
                                openCurFile();
                            } else {
                                if (isConnNet(BranchDataMoreActivity.this)) {
                                    AsyncDownData asyncDown = new AsyncDownData();
                                    asyncDown.setFilePath(saveFile);
                                    // This branch passes the same encoded utlBuffer used by the
                                    // first-download branch.
                                    asyncDown.execute(utlBuffer.toString());
                                    openDialog.show();
                                }
                                else
                                {
                                    showToast("请检查您的网络~");
                                }
                            }
                        }
                        else
                        {
                            showToast("请先安装WPS Office官方普通版~");
                        }
                    }
                    else
                    {
                        showToast("抱歉，您的SD卡不可用");
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                showShare(allLists.get(position).getFilesId(),allLists.get(position).getFilesName());
                return true;
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initTopBar()
    {
        TextView tv = (TextView) this.findViewById(R.id.public_topTv);
        tv.setText("资料文档");
    }
    /**
     * 关闭页面
     *
     * @param view
     */
    public void finishActivity(View view)
    {
        finishactivity();
    }

    /**
     * 支部资料文档
     */
    private void sendBranchFilesListReq()
    {
        // With no connection the request is never sent, and the error path shows the message
        // instead.
        if (isConnNet(BranchDataMoreActivity.this)) {
            RetrofitManager
                    .getInstance()
                    .getPublicApiService()
                    .sendBranchFilesListReq(
                            initParams(partyId, pageNo, "android"))
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");// 请求过程错误
                        }

                        @Override
                        public void onNext(JSONObject result) {

                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" means rows, "200" means no rows, and "-100", any
                                // other status or a null result all show the same server-error
                                // message.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // 获取支部资料文档
                                    temLists = publicActivity.toParse(result);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    // 无数据
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
                                    // 服务器错误
                                    showCourseException("服务器开小差了~请稍后再试");
                                } else {
                                    showCourseException("服务器开小差了~请稍后再试");
                                }
                            }
                            else {
                                showCourseException("服务器开小差了~请稍后再试");
                            }
                        }
                    });
        }
        else
        {
            showCourseException("网络异常~请稍后再试");
        }
    }

    /**
     * Builds the JSON body for a list request. A JSONException is only printed, so the body sent
     * may be missing keys.
     */
    private String initParams(String partyId,int pageNo,String mobileType){
        JSONObject object = new JSONObject();
        try {
            object.put("partyId",partyId);
            object.put("pageNo",pageNo);
            object.put("versionIdentifiers",mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = object.toString();

        return params;
    }

    private void checkWPSisExists()
    {
        List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();// 链表里会存放程序所有需要信息
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);// 获取所有已安装的程序
        getPackageManager();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo tmpInfo = new ApplicationInfo();
            tmpInfo.packageName = packageInfo.packageName;
            appList.add(tmpInfo);
            // Only an exact package-name match counts. When it matches, the name is kept for the
            // explicit launch in openWPS.
            if (tmpInfo.packageName.equals("cn.wps.moffice_eng"))
            {
                isHaveWPS = true;
                wpsPackName = tmpInfo.packageName;
            }
        }
    }

    /**
     * 打开文件,进度对话框
     */
    private void initOpenFileDialog() {
        // Built once and reused for every download. Back can cancel it, but a touch outside it
        // cannot.
        fileprogressView = mInflater.inflate(R.layout.dialog_open_file, null,
                false);
        // 构造对话框
        openDialog = new Dialog(this, R.style.dialog);
        openDialog.setContentView(fileprogressView);
        openDialog.setCancelable(true);
        openDialog.setCanceledOnTouchOutside(false);
        // 调整dialog背景大小
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = openDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Stretches the dialog window to the full width of the default display.
        p.width = d.getWidth(); // 宽度设置为屏幕
        openDialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * 异步下载数据
     */
    public class AsyncDownData extends AsyncTask<String, Void, Integer> {
        /**
         * Must be set with setFilePath before execute, because doInBackground passes it to
         * downFileByPath together with the first URL argument.
         */
        File file;

        @Override
        protected Integer doInBackground(String... urlStr) {
            DownFileUtils downUtils = new DownFileUtils();
            String urlStrs = urlStr[0];
            int resultCode = downUtils.downFileByPath(urlStrs, file);
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // 打开文件
            if (result == 1) {
                Toast.makeText(BranchDataMoreActivity.this, "打开成功", Toast.LENGTH_LONG).show();
                setDialogDismiss(true);
            } else if (result == 0) {
                Toast.makeText(BranchDataMoreActivity.this, "打开失败", Toast.LENGTH_LONG).show();
                setDialogDismiss(false);
            }
        }

        public void setFilePath(File saveFilePath) {
            file = saveFilePath;
        }
    }

    public void setDialogDismiss(boolean isSuccess)
    {
        openDialog.dismiss();
        if (isSuccess)
        {
            openCurFile();
        }
    }

    /**
     * 打开已经存在的文件
     */
    private void openCurFile()
    {
        // saveFile stays null until the first file tap, so this branch only works after a tap has
        // chosen a file.
        if (saveFile != null && saveFile.isFile()) {

            // 发送文档浏览次数
            sendFilebrowsingReq();
            String fileName = saveFile.toString();
            Intent intent;
            // The ending lists are checked in a fixed order and the first match wins. The check
            // runs on the full path, so the leading dot in the cached name does not matter.
            if (checkEndsWithInStringArray(fileName,
                    getResources().getStringArray(R.array.fileEndingImage))) {
                intent = OpenFiles.getImageFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName,
                    getResources().getStringArray(R.array.fileEndingWebText))) {
                if (isHaveWPS) {
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingPackage))) {
                intent = OpenFiles.getApkFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingAudio))) {
                intent = OpenFiles.getAudioFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingVideo))) {
                intent = OpenFiles.getVideoFileIntent(saveFile);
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
            showToast("对不起，这不是文件！");
        }
    }

    /**
     * Appending the separator stops a neighbouring folder with the same prefix from matching. For
     * example "/x/TEXT2/f" does not start with "/x/TEXT/". Canonical paths also resolve any ".."
     * in the name before the comparison.
     */
    private boolean isInsideDir(File file, File dir) {
        if (file == null || dir == null) {
            return false;
        }
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Case-sensitive endsWith over each ending. It stops at the first match and returns false for
     * an empty array.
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
     * An explicit component is targeted, so a missing or changed activity throws here. Every
     * exception is caught and the user is shown a message.
     */
    private void openWPS() {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The bundle passes a read-only open mode and two clear flags as extras under these
            // exact keys. Uri.fromFile gives a file URI for the cached copy.
            bundle.putString("OpenMode", "ReadOnly");
            bundle.putBoolean("ClearBuffer", true);
            bundle.putBoolean("ClearTrace", true);
            // The new-task flag starts the viewer in its own task.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setClassName(wpsPackName,
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
            Uri uri = Uri.fromFile(saveFile);
            intent.setData(uri);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            showToast("无法打开，请安装相应的软件！");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one passed to onPageEnd in onPause, or
        // the analytics page session will not pair up.
        MobclickAgent.onPageStart("支部资料文档（更多）");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支部资料文档（更多）");
        MobclickAgent.onPause(this);
    }

    /**
     * 文档浏览次数请求
     */
    private void sendFilebrowsingReq()
    {
        // Reports one view of filesId. It sends nothing without a connection and ignores any
        // error, so opening a file never depends on this request.
        if (isConnNet(BranchDataMoreActivity.this))
        {
            String params = initParams(
                    filesId,
                    partyId,
                    userId,
                    "android");

            RetrofitManager
                    .getInstance()
                    .getPublicApiService()
                    .sendFilebrowsingReq(
                            SignLogicUtils.setHeaders(params),
                            params)
                    .compose(TransformUtils.defaultSchedulers())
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

                        @Override
                        public void onNext(JSONObject result) {

                            // 验证密钥错误广播

                            if (SignLogicUtils.sendSecretBroadcast(result)) {
                            } else if (result != null) {
                                // 处理密钥不为empty时的业务
                                String code = result.optString("status");
                                // The status is read, but none of the branches act on it, so the
                                // response has no visible effect.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // 有数据
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    // 无数据
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    // 服务器错误
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Same shape as the list-request builder, but it carries the file and user ids. A
     * JSONException is likewise only printed.
     */
    private String initParams(String fileId,String partyId,String userId,String mobileType){
        JSONObject object = new JSONObject();
        try {
            object.put("fileId",fileId);
            object.put("partyId",partyId);
            object.put("userId",userId);
            object.put("versionIdentifiers",mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = object.toString();
        return params;
    }

    /**
     * Opens a share dialog in dialog mode. The title link and the content link both point to the
     * same web page, keyed by filesId under Constants.WEB_BASE_URL.
     */
    private void showShare(String filesId,String filesName) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("推荐您查看《" + filesName + "》");
        oks.setTitleUrl(Constants.WEB_BASE_URL+"h5/h5_shareFiles.action?filesId="+filesId);
        oks.setText(filesName);
        oks.setImageUrl("http://f1.sdk.mob.com/web/images/291/5de/71e4f3a4ea24cbb28b8c6a3c37.png");
        oks.setUrl(Constants.WEB_BASE_URL+"h5/h5_shareFiles.action?filesId="+filesId);
        oks.setComment("");
        oks.setSite("大荔先锋");
        oks.setSiteUrl(Constants.WEB_BASE_URL);
        oks.show(this);
    }
}
