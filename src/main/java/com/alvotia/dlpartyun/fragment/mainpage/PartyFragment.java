/*
 * Builds the branch home tab. On creation it reads the user, branch id and branch name from the
 * "settings" preferences and inflates one scrolling content view. It then fires seven independent
 * requests, and each RxJava subscriber fills one section (members, notices, activities, courses,
 * news, files, style photos) by replacing a list field and creating or refreshing that section's
 * adapter. Only the member response drives the title count, the intro text, the chat contact list
 * and the end of pull-to-refresh. Tapping a file either opens an HTML link in the in-app browser,
 * or downloads the file into an external cache directory with AsyncDownData and opens it by
 * suffix. Fields such as saveFile, filesId, curClickId and isHaveWPS are shared by click handlers,
 * the download task and the open methods, so each reads whatever the last tap or package scan left
 * there.
 */
package com.alvotia.dlpartyun.fragment.mainpage;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.ActivityDetailActivity;
import com.alvotia.dlpartyun.activity.BranchActivityMoreActivity;
import com.alvotia.dlpartyun.activity.BranchDataMoreActivity;
import com.alvotia.dlpartyun.activity.BranchNewsMoreActivity;
import com.alvotia.dlpartyun.activity.BranchRecommendMoreActivity;
import com.alvotia.dlpartyun.activity.CourseDetailActivity;
import com.alvotia.dlpartyun.activity.NewsDetailActivity;
import com.alvotia.dlpartyun.activity.PartyMoreMemberActivity;
import com.alvotia.dlpartyun.activity.PartyStyleActivity;
import com.alvotia.dlpartyun.activity.PersonDetailActivity;
import com.alvotia.dlpartyun.activity.PhotoImagePagerActivity;
import com.alvotia.dlpartyun.adapter.PublicActivityAdapter;
import com.alvotia.dlpartyun.adapter.DataSubAdapter;
import com.alvotia.dlpartyun.adapter.BranchMembersAdapter;
import com.alvotia.dlpartyun.adapter.NewsAdapter;
import com.alvotia.dlpartyun.adapter.BranchNoticeAdapter;
import com.alvotia.dlpartyun.adapter.BranchRecommendAdapter;
import com.alvotia.dlpartyun.adapter.BranchStyleAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.PublicActivity;
import com.alvotia.dlpartyun.bean.BranchMembers;
import com.alvotia.dlpartyun.bean.BranchRecommend;
import com.alvotia.dlpartyun.bean.BranchStyle;
import com.alvotia.dlpartyun.bean.DaPicture;
import com.alvotia.dlpartyun.bean.FileBean;
import com.alvotia.dlpartyun.bean.Notice;
import com.alvotia.dlpartyun.bean.News;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.DownFileUtils;
import com.alvotia.dlpartyun.widget.utils.OpenFiles;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;
import com.alvotia.dlpartyun.widget.view.MyGridView;
import com.alvotia.dlpartyun.widget.view.MyListView;
import com.alvotia.dlpartyun.widget.view.ObservableScrollView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Relies on its base classes for mContent, mResources, progressView, reloadLayout, reloadText,
 * isConnNet, showToast, openActivity and the preference helpers. The lifecycle order onCreate,
 * onCreateView, onActivityCreated sets up everything the response handlers and click listeners
 * later touch.
 */
public class PartyFragment extends BaseFragment {

    /**
     * Set from the title argument or partyName in initTopBar, then overwritten with the name and
     * member count after each member response.
     */
    TextView topTitle;
    ObservableScrollView observableScrollView;
    /**
     * Assigned in initView; its spinner is finished only by the member request's callbacks and by
     * showCourseException.
     */
    MaterialRefreshLayout materialRefreshLayout;
    private MyGridView gridview_members;
    private View view_branch_activity;
    private MyListView listview_branch_activity;
    private View view_branch_recommend;
    private MyGridView gridview_recommend;
    private View view_branch_news;
    private MyListView listview_branch_news;
    private View view_branch_data;
    private MyListView listview_branch_data;
    private View view_branch_style;
    private MyGridView gridview_style;
    private MyListView listview_branch_notice;
    private TextView party_intro_content;
    /**
     * Tab title from the arguments, used as the header only while partyName is empty.
     */
    private String title = "";
    private String userId = "";
    /**
     * partyId and partyName are read once from the "settings" preferences in onActivityCreated;
     * every list request body uses this cached partyId.
     */
    private String partyId = "";
    private String partyName = "";
    /**
     * partyDec, chatGroupId and memberType are filled from the member response; memberType stays
     * empty until then, so opening the style page earlier passes an empty memberType.
     */
    private String partyDec = "";
    private String memberType = "";
    String chatGroupId = "";
    /**
     * Each adapter is created on the first successful response for its section and afterwards only
     * re-pointed with setList, so a refresh reuses the same adapter instance.
     */
    private NewsAdapter branchNewsAdapter;
    private BranchStyleAdapter styleAdapter;
    private DataSubAdapter branchDataAdapter;
    private BranchRecommendAdapter branchRecommendAdapter;
    private PublicActivityAdapter activityAdapter;
    private BranchMembersAdapter membersAdapter;
    private BranchNoticeAdapter noticeAdapter;
    /**
     * Each list field is replaced wholesale by a parse result; the bean instance declared beside
     * it is used in this class only to call toParse on the response.
     */
    private List<BranchMembers> membersList = new ArrayList<>();
    BranchMembers members = new BranchMembers();
    private List<Notice> noticeList = new ArrayList<>();
    private Notice notice = new Notice();
    private List<PublicActivity> activityList = new ArrayList<>();
    PublicActivity branchActivity = new PublicActivity();
    private List<BranchRecommend> courseList = new ArrayList<>();
    BranchRecommend course = new BranchRecommend();
    private List<News> partyNewsList = new ArrayList<>();
    News partyNews = new News();
    private List<FileBean> fileBeanList = new ArrayList<>();
    FileBean fileBean = new FileBean();
    private List<BranchStyle> styleList = new ArrayList<>();
    BranchStyle branchStyle = new BranchStyle();
    /**
     * curClickId ties the result in onActivityResult to the style that was tapped, and keyMap
     * keeps, per style id, the image index reported back, so reopening that style starts there.
     */
    String curClickId = "0";
    Map<String, Integer> keyMap = new HashMap<String, Integer>();
    /**
     * Download state for the last tapped file: savePath is the cache directory, saveFile the
     * target inside it, and fileUrl the raw server URL before re-encoding.
     */
    String savePath = "";
    File saveFileDir = null;
    File saveFile = null;
    String fileUrl = "";
    /**
     * Written by the background thread started in onActivityCreated; any read before the scan
     * finishes sees false.
     */
    boolean isHaveWPS = false;
    /**
     * Reused across taps and cleared at the start of each download tap, then filled with the URL
     * rebuilt segment by segment.
     */
    StringBuffer utlBuffer = new StringBuffer();
    /**
     * Holds the package found by the scan and is set in the same step as isHaveWPS, so it is
     * non-empty whenever that flag is true.
     */
    String wpsPackName = "";
    /**
     * Kept from onCreateView because initOpenFileDialog inflates the dialog layout with it.
     */
    LayoutInflater mInflater;
    View fileprogressView;
    /**
     * Download progress dialog: shown when a download starts and dismissed by setDialogDismiss
     * from AsyncDownData.onPostExecute.
     */
    Dialog openDialog;
    /**
     * Records the position of the last member whose detail page was opened.
     */
    int selectIndex = 0;

    /**
     * Stores the tab title in the arguments. onCreate reads it back through getArguments(), so a
     * fragment built without this factory has null arguments and onCreate throws.
     */
    public static PartyFragment newInstance(String title) {
        PartyFragment fragment = new PartyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Shows the member grid only when the parsed list has entries; otherwise it falls back to the
     * no-data view. On success it saves partyDec to the preferences, fills the intro text and sets
     * the header to name plus count, so partyName "A" with 12 members gives "A(12)".
     */
    private void showCourseSuccessView() {
        if (membersList != null && membersList.size() > 0) {
            gridview_members.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            // The first success creates the adapter and attaches it to the grid; later refreshes
            // only swap the list in and notify.
            if (membersAdapter == null) {
                membersAdapter = new BranchMembersAdapter(membersList, mContent);
                gridview_members.setAdapter(membersAdapter);
            } else {
                membersAdapter.setList(membersList);
                membersAdapter.notifyDataSetChanged();
            }
            setStringSharedPreferences("settings", "partyDec", partyDec);
            party_intro_content.setText(partyDec);
            topTitle.setText(partyName + "(" + membersList.size() + ")");

            // Each member becomes an EaseUser keyed by phone number, with name as nick and photo
            // as avatar. The whole list is handed to DemoHelper.updateContactList on every
            // successful load.
            List<EaseUser> contactList = new ArrayList<>();
            for (int i = 0; i < membersList.size(); i++) {
                EaseUser user = new EaseUser(membersList.get(i).getPartymemberPhone());
                user.setNick(membersList.get(i).getPartymemberName());
                user.setAvatar(membersList.get(i).getPartymemberPhoto());
                contactList.add(user);
            }
            DemoHelper.getInstance().updateContactList(contactList);
        } else {
            showCourseNoData();
        }
    }

    /**
     * Still writes the count. It reads 0 on a fresh load, but after a "200" response that follows
     * an earlier success it shows the previous list's size, because membersList is not reassigned
     * on that path.
     */
    private void showCourseNoData() {
        topTitle.setText(partyName + "(" + membersList.size() + ")");
        gridview_members.setVisibility(View.GONE);
        showNoData("~数据没加载出来~再试试吧");
    }

    /**
     * Unlike showCourseNoData, it also hides the progress view and ends the refresh spinner. This
     * matters on the no-network path of sendPartyMemberReq, where no subscriber exists to do it.
     */
    private void showCourseException(String msg) {
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        topTitle.setText(partyName + "(" + membersList.size() + ")");
        gridview_members.setVisibility(View.GONE);
        showNoData(msg);
    }

    /**
     * Shows the base class's reload layout with the given message; tapping it leads to
     * onReloadClick.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance.
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the layout that supplies the refresh layout, scroll view and top bar looked up
        // later through getView().
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_party, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before initTopBar because the header falls back on partyName.
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        partyName = getStringSharePreferences("settings", "partyName");
        initTopBar();
        try {
            // The installed-package scan runs off the main thread; file taps that arrive before it
            // finishes are refused as if the office app were absent.
            new Thread(checkRun).start();
        } catch (Exception ex) {
            // do nothing
        }
        // Order matters: initOpenFileDialog needs mInflater from onCreateView, and initView
        // assigns the lists and grids that the seven response handlers write to, so both run
        // before the requests.
        initOpenFileDialog();
        initReloadView();
        initView();
        sendPartyMemberReq();
        sendPartyNoticeListReq();
        sendBranchActivityListReq();
        sendBranchCourseListReq();
        sendBranchInformationListReq();
        sendBranchFilesListReq();
        sendPartyStyleListReq();
    }

    private void initView() {
        // Both views come from the fragment's own layout; the section views below come from a
        // second inflated layout.
        materialRefreshLayout = (MaterialRefreshLayout) getView().findViewById(R.id.refresh);
        observableScrollView = (ObservableScrollView) getView().findViewById(R.id.observableScrollView);
        // 下拉刷新
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            // Pull-to-refresh sends the same seven requests as the first load. Each one ignores the
            // tap when there is no network.
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                sendPartyMemberReq();
                sendPartyNoticeListReq();
                sendBranchActivityListReq();
                sendBranchCourseListReq();
                sendBranchInformationListReq();
                sendBranchFilesListReq();
                sendPartyStyleListReq();
            }
        });
        // Inflated with no parent; all section listeners are wired on it before it is added to the
        // scroll view at the end of this method.
        View content = LayoutInflater.from(mContent).inflate(R.layout.layout_home_party, null);
        gridview_members = (MyGridView) content.findViewById(R.id.gridview_members);
        gridview_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Decides between "show all" and one member. With 5 members, position 5 (one past
                // the last member) opens the full list. With 8 or more, position 7 opens the full
                // list instead of the eighth member. Every other position opens that member's
                // detail page.
                if (membersList.size() < 8 && membersList.size() == position) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("partyMemberList", (Serializable) membersList);
                    openActivity(PartyMoreMemberActivity.class, bundle);
                } else if (membersList.size() >= 8 && position == 7) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("partyMemberList", (Serializable) membersList);
                    openActivity(PartyMoreMemberActivity.class, bundle);
                } else {
                    // The detail page is started directly from mContent with flag 3 and the
                    // member's fields copied one by one as extras.
                    selectIndex = position;
                    Intent intent = new Intent(mContent, PersonDetailActivity.class);
                    intent.putExtra("flag", 3);
                    intent.putExtra("userId", membersList.get(position).getPartymemberId());
                    intent.putExtra("userName", membersList.get(position).getPartymemberName());
                    intent.putExtra("userSex", membersList.get(position).getPartymemberSex());
                    intent.putExtra("userPhoto", membersList.get(position).getPartymemberPhoto());
                    intent.putExtra("userAddress", membersList.get(position).getPartymemberAddress());
                    intent.putExtra("userBirthday", membersList.get(position).getPartymemberBirthday());
                    intent.putExtra("userPhone", membersList.get(position).getPartymemberPhone());
                    intent.putExtra("userFriendShip", membersList.get(position).getPartymemberRelation());
                    intent.putExtra("partyName", membersList.get(position).getPartyName());
                    intent.putExtra("deptName", membersList.get(position).getDeptName());
                    intent.putExtra("townNames", membersList.get(position).getTownNames());
                    mContent.startActivity(intent);
                }
            }
        });
        view_branch_activity = content.findViewById(R.id.view_branch_activity);
        view_branch_activity.setOnClickListener(myOnClickListener);
        listview_branch_activity = (MyListView) content.findViewById(R.id.listview_branch_activity);
        listview_branch_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // All fields are read from activityList at tap time, so the position must match
                // the list the adapter currently shows; both are replaced together in the activity
                // response handler.
                bundle.putString("activityId", activityList.get(position).getActivityId());
                bundle.putString("activityTitle", activityList.get(position).getActivityTitle());
                bundle.putString("activityContent", activityList.get(position).getActivityContent());
                bundle.putString("activityTime", activityList.get(position).getActivityTime());
                bundle.putString("activityPhoto", activityList.get(position).getActivityPhoto());
                bundle.putString("activityUrl", activityList.get(position).getActivityUrl());
                bundle.putString("activityType", activityList.get(position).getActivityType());
                bundle.putString("activtityStatus", activityList.get(position).getActivtityStatus());
                bundle.putString("activitySource", activityList.get(position).getActivitySource());
                bundle.putString("endTime", activityList.get(position).getEndTime());
                openActivity(ActivityDetailActivity.class, bundle);
            }
        });
        view_branch_recommend = content.findViewById(R.id.view_branch_recommend);
        view_branch_recommend.setOnClickListener(myOnClickListener);
        gridview_recommend = (MyGridView) content.findViewById(R.id.gridview_recommend);
        gridview_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("courseId", courseList.get(position).getCourseId());
                bundle.putString("courseName", courseList.get(position).getCourseName());
                bundle.putString("coursewareId", courseList.get(position).getCoursewareId());
                bundle.putString("coursewareName", courseList.get(position).getCoursewareName());
                bundle.putString("coursewareFreeId", courseList.get(position).getCoursewareId());
                bundle.putString("coursePhoto", courseList.get(position).getCoursePhoto());
                // Preference values are read at tap time rather than cached, so changes made
                // elsewhere in the app are picked up on the next tap.
                bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
                bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
                bundle.putString("userId", getStringSharePreferences("settings", "userid"));
                bundle.putString("userName", getStringSharePreferences("settings", "username"));
                bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
                bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
                bundle.putString("secrect", getStringSharePreferences("settings", "secrect"));
                openActivity(CourseDetailActivity.class, bundle);
            }
        });
        view_branch_news = content.findViewById(R.id.view_branch_news);
        view_branch_news.setOnClickListener(myOnClickListener);
        listview_branch_news = (MyListView) content.findViewById(R.id.listview_branch_news);
        listview_branch_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The news body content is passed under informationBrief; the notice click below
                // uses the same keys.
                bundle.putString("informationId", partyNewsList.get(position).getInformationId());
                bundle.putString("informationBrief", partyNewsList.get(position).getInformationContent());
                bundle.putString("informationLogo", partyNewsList.get(position).getInfoIcon());
                openActivity(NewsDetailActivity.class, bundle);
            }
        });
        view_branch_data = content.findViewById(R.id.view_branch_data);
        view_branch_data.setOnClickListener(myOnClickListener);
        listview_branch_data = (MyListView) content.findViewById(R.id.listview_branch_data);
        listview_branch_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set first so that sendFilebrowsingReq, called later from the HTML branch or from
                // openCurFile, reports this file's id.
                filesId = fileBeanList.get(position).getFilesId();
                // Creates the cache directory when external storage is mounted. If it is not
                // mounted, savePath keeps its previous value, and the non-HTML branch below checks
                // storage again and stops with a toast.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {                                   //如果SD卡存在
                    savePath = Environment.getExternalStorageDirectory() + "/dlpartyun/Cache/TEXT";
                    saveFileDir = new File(savePath);
                    if (!saveFileDir.exists()) {
                        saveFileDir.mkdirs();
                    }
                } else {
                    showToast("抱歉，您的SD卡不可用");
                }
                // HTML entries are never downloaded: they open in the in-app browser, and the
                // browse record is sent at once.
                if ("html".equals(fileBeanList.get(position).getFileType())) {
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("httpUrl", fileBeanList.get(position).getFilesUrl());
                    // The link title is the file name with ".html" removed, for example
                    // "Guide.html" becomes "Guide".
                    intent.putExtra("linkTitle", fileBeanList.get(position).getFilesName().replace(".html", ""));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    sendFilebrowsingReq();
                } else {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {                                   //如果SD卡存在
                        // Every non-HTML file, even an image or video that openCurFile would hand
                        // to OpenFiles, needs the office app detected by the scan before it is
                        // downloaded or opened.
                        if (isHaveWPS) {
                            utlBuffer.delete(0, utlBuffer.length());
                            fileUrl = fileBeanList.get(position).getFilesUrl();
                            String[] urlss = fileUrl.split("/");
                            int count = 0;
                            for (int i = 0; i < urlss.length; i++) {
                                count += 1;
                                if (StringUtils.isHanZi(urlss[i])) {
                                    try {
                                        // URLEncoder produces form encoding, so the "+" it emits
                                        // for spaces is rewritten to "%20" for use in a URL path.
                                        // If encoding throws, that segment and its slash are left
                                        // out of the buffer.
                                        String temUrl = URLEncoder.encode(urlss[i], "utf-8").replace("+", "%20");
                                        if (count < urlss.length) {
                                            utlBuffer.append(temUrl + "/");
                                        } else {
                                            utlBuffer.append(temUrl);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    if (count < urlss.length) {
                                        utlBuffer.append(urlss[i] + "/");
                                    } else {
                                        utlBuffer.append(urlss[i]);
                                    }
                                }
                            }
                            // The cached copy keeps the server's file name with a leading dot,
                            // which keeps its extension for the suffix checks in openCurFile.
                            saveFile = new File(savePath + "/." + fileBeanList.get(position).getFilesName());
                            // Resolves the name against the cache directory and refuses the tap if
                            // the canonical path lands outside it, for example a name containing
                            // "../". saveFile is reset to null so no later open uses it.
                            if (!isInsideDir(new File(savePath), saveFile)) {
                                saveFile = null;
                                showToast("对不起，这不是文件！");
                                return;
                            }
                            // The empty file is created before the network check, so a tap made
                            // offline leaves a zero-length file. The next tap then falls into the
                            // zero-length branch below, which tries the download again.
                            if (!saveFile.exists()) {
                                // 下载文件
                                try {
                                    saveFile.createNewFile();
                                    if (isConnNet(PartyFragment.this)) {
                                        AsyncDownData asyncDown = new AsyncDownData();
                                        asyncDown.setFilePath(saveFile);
                                        asyncDown.execute(utlBuffer.toString());
                                        openDialog.show();
                                    } else {
                                        showToast("请检查您的网络~");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (saveFile.length() != 0) {
                                showToast("正在打开中...");
                                openCurFile();
                            } else {
                                // Existing but empty file: retries the download into the same
                                // file.
                                if (isConnNet(PartyFragment.this)) {
                                    AsyncDownData asyncDown = new AsyncDownData();
                                    asyncDown.setFilePath(saveFile);
                                    asyncDown.execute(utlBuffer.toString());
                                    openDialog.show();
                                } else {
                                    showToast("请检查您的网络~");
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
        listview_branch_data.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press shares the file instead of opening it; returning true consumes the
                // event so no item click follows.
                showShare(fileBeanList.get(position).getFilesId(), fileBeanList.get(position).getFilesName());
                return true;
            }
        });
        view_branch_style = content.findViewById(R.id.view_branch_style);
        view_branch_style.setOnClickListener(myOnClickListener);
        gridview_style = (MyGridView) content.findViewById(R.id.gridview_style);
        gridview_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the pager lists from the style's picture list. A style with no pictures
                // falls back to its own single picture, so the pager always gets at least one
                // entry, and the small and big lists hold the same URLs.
                ArrayList<String> imageSmalls = new ArrayList<String>();
                ArrayList<String> imageBigs = new ArrayList<String>();
                ArrayList<String> imageDec = new ArrayList<String>();
                Intent intent = new Intent(mContent, PhotoImagePagerActivity.class);
                List<DaPicture> pictureList = styleList.get(position).getPictureList();
                if (pictureList != null && pictureList.size() > 0) {
                    for (int i = 0; i < pictureList.size(); i++) {
                        imageSmalls.add(pictureList.get(i).getPicUrl());
                        imageBigs.add(pictureList.get(i).getPicUrl());
                        imageDec.add(pictureList.get(i).getPicDec());
                    }
                } else {
                    imageSmalls.add(styleList.get(position).getPicUrl());
                    imageBigs.add(styleList.get(position).getPicUrl());
                    imageDec.add(styleList.get(position).getPicDec());
                }
                intent.putStringArrayListExtra("imageSmall", imageSmalls);
                intent.putStringArrayListExtra("imageBig", imageBigs);
                intent.putStringArrayListExtra("imageDec", imageDec);
                // Remembered so onActivityResult can store the returned index under this style. A
                // style not yet in keyMap passes a null position.
                curClickId = styleList.get(position).getPartyStyleId();
                intent.putExtra("position", keyMap.get(curClickId));
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            }
        });
        // The intro text and the notice list share one spot; the notice response decides which of
        // the two is visible.
        party_intro_content = (TextView) content.findViewById(R.id.party_intro_content);
        listview_branch_notice = (MyListView) content.findViewById(R.id.listview_branch_notice);
        listview_branch_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Notices reuse the news detail page with the notice description as brief, no logo
                // and a fixed title. The read status is reported after the page is opened.
                bundle.putString("informationId", noticeList.get(position).getNoticeId());
                bundle.putString("informationBrief", noticeList.get(position).getNoticeDec());
                bundle.putString("informationLogo", "");
                bundle.putString("title", "支部公告详情");
                openActivity(NewsDetailActivity.class, bundle);
                sendMessageStatusReq(noticeList.get(position).getNoticeId());
            }
        });
        observableScrollView.addView(content);
    }

    /**
     * Fire-and-forget read report: every subscriber callback is empty, it is skipped silently when
     * offline, and unlike the signed requests it sends the body without SignLogicUtils headers.
     */
    private void sendMessageStatusReq(String recommendId) {
        if (isConnNet(this)) {
            String params = initMessageStatusParams(recommendId, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendMessageStatusReq(params)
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

                        @Override
                        public void onNext(JSONObject strResponse) {
                            // nothing
                        }
                    });
        }
    }

    /**
     * Builds the read-status body. msgType is fixed at "3" for this class, deviceIp is filled from
     * getDeviceId(), and userName comes from the preferences at call time.
     */
    private String initMessageStatusParams(String recommendId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("recommendId", recommendId);
            object.put("userId", userId);
            object.put("userName", getStringSharePreferences("settings", "username"));
            object.put("msgType", "3");
            object.put("deviceIp", getDeviceId());
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * The header is looked up from the fragment's own layout, and the back button is hidden
     * because this fragment is a top-level tab.
     */
    private void initTopBar() {
        topTitle = (TextView) getView().findViewById(R.id.public_topTv);
        // Falls back to the tab title while no branch name has been stored.
        topTitle.setText(StringHelper.isNullOrEmpty(partyName) ? title : partyName);
        ((ImageView)getView().findViewById(R.id.public_topBackButton)).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the style pager's result with result code 1 updates keyMap; a missing "position"
        // extra stores 0 for the tapped style.
        if (requestCode == 0 && resultCode == 1) {
            if (data != null) {
                int position = data.getIntExtra("position", 0);
                keyMap.put(curClickId, position);
            }
        }
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendPartyMemberReq();
    }

    /**
     * This is the only request that hides progressView and ends the pull-to-refresh spinner. A
     * refresh therefore ends when the member list returns, whatever the other six requests are
     * doing.
     */
    private void sendPartyMemberReq() {
        // Offline goes straight to showCourseException, which clears the progress view and the
        // spinner itself.
        if (isConnNet(this)) {
            String params = initParams(userId, partyId, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendPartyMemberReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                        }

                        @Override
                        public void onNext(JSONObject object) {
                            // When SignLogicUtils.sendSecretBroadcast returns true, the response
                            // is left unhandled here and the screen is not updated.
                            if (!SignLogicUtils.sendSecretBroadcast(object)) {
                                if (object != null) {
                                    String code = object.optString("status");
                                    // "100" fills the members, "200" shows the no-data view,
                                    // "-100" shows the data error message, and any other or empty
                                    // status shows the network error message.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        partyDec = object.optString("partyDec");
                                        chatGroupId = object.optString("chatGroupId");
                                        memberType = object.optString("memberType");
                                        // The list is replaced before showCourseSuccessView runs,
                                        // so the grid, the title count and the chat contacts all
                                        // come from the same parse.
                                        membersList = members.toParse(object);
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
                        }
                    });
        } else {
            showCourseException("网络异常了~请检查您的网络");
        }
    }

    /**
     * Body for the member request. The four-argument overload further down builds the file
     * browsing body instead.
     */
    private String initParams(String userId, String partyId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("partyId", partyId);
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Requests page 1 only, signed through SignLogicUtils headers. A "200" status leaves the
     * current list and adapter untouched with no message, while any other failure only shows a
     * toast.
     */
    private void sendBranchActivityListReq() {
        if (isConnNet(this)) {
            String params = initBranchActivityParams(userId, partyId, 1, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendBranchActivityListReq(SignLogicUtils.setHeaders(params), params)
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

                        @Override
                        public void onNext(JSONObject object) {
                            if (!SignLogicUtils.sendSecretBroadcast(object)) {
                                if (object != null) {
                                    String code = object.optString("status");
                                    // Success replaces activityList before the adapter is pointed
                                    // at it, keeping item positions in the click handler in step
                                    // with what is shown.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        activityList = branchActivity.toParse(object);
                                        if (activityAdapter == null) {
                                            activityAdapter = new PublicActivityAdapter(activityList, mContent);
                                            listview_branch_activity.setAdapter(activityAdapter);
                                        } else {
                                            activityAdapter.setList(activityList);
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        showToast("获取支部活动异常了");
                                    } else {
                                        showToast("获取支部活动异常了");
                                    }
                                } else {
                                    showToast("获取支部活动异常了");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Body for the activity list; pageNo is sent as a JSON number.
     */
    private String initBranchActivityParams(String userId, String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("partyId", partyId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Same flow as the activity request, for the course grid: page 1 only, signed headers, "200"
     * keeps the old list.
     */
    private void sendBranchCourseListReq() {
        if (isConnNet(this)) {
            String params = initBranchCourseParams(userId, partyId, 1, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendBranchCourseListReq(SignLogicUtils.setHeaders(params), params)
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

                        @Override
                        public void onNext(JSONObject object) {
                            if (!SignLogicUtils.sendSecretBroadcast(object)) {
                                if (object != null) {
                                    String code = object.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        // The course grid click handler reads courseList, so this
                                        // assignment and the adapter update belong together.
                                        courseList = course.toParse(object);
                                        if (branchRecommendAdapter == null) {
                                            branchRecommendAdapter = new BranchRecommendAdapter(courseList, mContent, "0");
                                            gridview_recommend.setAdapter(branchRecommendAdapter);
                                        } else {
                                            branchRecommendAdapter.setList(courseList);
                                            branchRecommendAdapter.notifyDataSetChanged();
                                        }
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        showToast("获取推荐课程异常了");
                                    } else {
                                        showToast("获取推荐课程异常了");
                                    }
                                } else {
                                    showToast("获取推荐课程异常了");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Body for the course list, with the same fields as the activity list body.
     */
    private String initBranchCourseParams(String userId, String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("partyId", partyId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * News list, page 1 only. Unlike the member, activity, course and style requests, the body is
     * sent without SignLogicUtils headers and the response is not passed to sendSecretBroadcast.
     */
    private void sendBranchInformationListReq() {
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendBranchInformationListReq(initBranchInformationParams(partyId, 1, "android"))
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

                        @Override
                        public void onNext(JSONObject object) {
                            if (object != null) {
                                String code = object.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // Replaces the list read by the news click handler, then
                                    // creates or refreshes the adapter.
                                    partyNewsList = partyNews.toParse(object);
                                    if (branchNewsAdapter == null) {
                                        branchNewsAdapter = new NewsAdapter(partyNewsList, mContent);
                                        listview_branch_news.setAdapter(branchNewsAdapter);
                                    } else {
                                        branchNewsAdapter.setList(partyNewsList);
                                        branchNewsAdapter.notifyDataSetChanged();
                                    }
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("获取支部新闻异常了");
                                } else {
                                    showToast("获取支部新闻异常了");
                                }
                            } else {
                                showToast("获取支部新闻异常了");
                            }
                        }
                    });
        }
    }

    /**
     * Body for the news list; it carries no userId.
     */
    private String initBranchInformationParams(String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("partyId", partyId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * File list, page 1 only, unsigned like the news request; "200" keeps the previous file list.
     */
    private void sendBranchFilesListReq() {
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendBranchFilesListReq(initBranchFilesParams(partyId, 1, "android"))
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

                        @Override
                        public void onNext(JSONObject object) {
                            if (object != null) {
                                String code = object.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // fileBeanList feeds both the tap handler (download or
                                    // browser) and the long-press share, so both use positions
                                    // from this list.
                                    fileBeanList = fileBean.toParse(object);
                                    if (branchDataAdapter == null) {
                                        branchDataAdapter = new DataSubAdapter(fileBeanList, mContent);
                                        listview_branch_data.setAdapter(branchDataAdapter);
                                    } else {
                                        branchDataAdapter.setList(fileBeanList);
                                        branchDataAdapter.notifyDataSetChanged();
                                    }
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {

                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("获取资料文档异常了");
                                } else {
                                    showToast("获取资料文档异常了");
                                }
                            } else {
                                showToast("获取资料文档异常了");
                            }
                        }
                    });
        }
    }

    /**
     * Body for the file list; it carries no userId.
     */
    private String initBranchFilesParams(String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("partyId", partyId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Style photos, page 1 only, signed headers; success feeds both the grid and the picture lists
     * built in its click handler.
     */
    private void sendPartyStyleListReq() {
        if (isConnNet(this)) {
            String params = initPartyStyleListParams(partyId, 1, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendPartyStyleListReq(SignLogicUtils.setHeaders(params), params)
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

                        @Override
                        public void onNext(JSONObject object) {
                            if (!SignLogicUtils.sendSecretBroadcast(object)) {
                                if (object != null) {
                                    String code = object.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        // A refresh replaces styleList, but keyMap is keyed by
                                        // style id rather than position, so saved pager positions
                                        // survive reordering.
                                        styleList = branchStyle.toParse(object);
                                        if (styleAdapter == null) {
                                            styleAdapter = new BranchStyleAdapter(styleList, mContent, "0");
                                            gridview_style.setAdapter(styleAdapter);
                                        } else {
                                            styleAdapter.setList(styleList);
                                            styleAdapter.notifyDataSetChanged();
                                        }
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        showToast("获取支部风采异常了");
                                    } else {
                                        showToast("获取支部风采异常了");
                                    }
                                } else {
                                    showToast("获取支部风采异常了");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * userId comes from the field rather than a parameter, and type is fixed at "0".
     */
    private String initPartyStyleListParams(String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("partyId", partyId);
            object.put("pageNo", pageNo);
            object.put("type", "0");
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Notice list, unsigned and not passed to sendSecretBroadcast. Any outcome other than a
     * non-empty success shows the intro text in place of the notice list.
     */
    private void sendPartyNoticeListReq() {
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendPartyNoticeListReq(initPartyNoticeListParams(partyId, "android"))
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

                        @Override
                        public void onNext(JSONObject object) {
                            if (object != null) {
                                String code = object.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    noticeList = notice.toParse(object);
                                    // A successful but empty list is treated like a failure: the
                                    // intro text is shown and the notice list hidden.
                                    if (noticeList != null && noticeList.size() > 0) {
                                        party_intro_content.setVisibility(View.GONE);
                                        listview_branch_notice.setVisibility(View.VISIBLE);
                                        if (PartyFragment.this.noticeAdapter == null) {
                                            PartyFragment.this.noticeAdapter = new BranchNoticeAdapter(noticeList, mContent);
                                            PartyFragment.this.listview_branch_notice.setAdapter(noticeAdapter);
                                        } else {
                                            PartyFragment.this.noticeAdapter.setList(noticeList);
                                            PartyFragment.this.noticeAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        party_intro_content.setVisibility(View.VISIBLE);
                                        listview_branch_notice.setVisibility(View.GONE);
                                    }
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    party_intro_content.setVisibility(View.VISIBLE);
                                    listview_branch_notice.setVisibility(View.GONE);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    party_intro_content.setVisibility(View.VISIBLE);
                                    listview_branch_notice.setVisibility(View.GONE);
                                } else {
                                    party_intro_content.setVisibility(View.VISIBLE);
                                    listview_branch_notice.setVisibility(View.GONE);
                                }
                            } else {
                                party_intro_content.setVisibility(View.VISIBLE);
                                listview_branch_notice.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Body for the notice list; it carries no page number or userId.
     */
    private String initPartyNoticeListParams(String partyId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("partyId", partyId);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Handles the five "more" headers. Only the style page gets extras (partyId and memberType);
     * the other four open with no bundle.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.view_branch_activity:
                    openActivity(BranchActivityMoreActivity.class);
                    break;
                case R.id.view_branch_recommend:
                    openActivity(BranchRecommendMoreActivity.class);
                    break;
                case R.id.view_branch_news:
                    openActivity(BranchNewsMoreActivity.class);
                    break;
                case R.id.view_branch_data:
                    openActivity(BranchDataMoreActivity.class);
                    break;
                case R.id.view_branch_style:
                    bundle.putString("partyId", partyId);
                    bundle.putString("memberType", memberType);
                    openActivity(PartyStyleActivity.class, bundle);
                    break;
            }
        }
    };

    /**
     * Runs checkWPSisExists on the thread started in onActivityCreated. Any exception, for example
     * when getActivity() is null, is swallowed and the flag keeps its previous value.
     */
    Runnable checkRun = new Runnable() {
        @Override
        public void run() {
            try {                                                                                       //检测cn.wps.moffice_eng是否安装
                checkWPSisExists();
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Walks every installed package and matches the exact package name. On a match it sets
     * isHaveWPS and stores the name that openWPS uses as the component's package.
     */
    private void checkWPSisExists() {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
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
     * The dialog is full screen width, taken from the default display. Back dismisses it but a
     * touch outside does not, so a tap elsewhere cannot close it while a download runs.
     */
    private void initOpenFileDialog() {
        fileprogressView = mInflater.inflate(R.layout.dialog_open_file, null, false);
        openDialog = new Dialog(getActivity(), R.style.dialog);
        openDialog.setContentView(fileprogressView);
        openDialog.setCancelable(true);
        openDialog.setCanceledOnTouchOutside(false);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = openDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        openDialog.getWindow().setAttributes(p);
    }

    /**
     * Called from AsyncDownData.onPostExecute; a failed download only closes the dialog, and the
     * empty or partial file stays in the cache.
     */
    public void setDialogDismiss(boolean isSuccess) {
        openDialog.dismiss();
        if (isSuccess) {
            openCurFile();
        }
    }

    /**
     * Opens saveFile by its suffix. The resource arrays are checked in a fixed order (image, web
     * text, package, audio, video, text, pdf, word, excel, ppt), and the first one that matches
     * wins.
     */
    private void openCurFile() {
        // A null saveFile, as left by the directory check in the tap handler, or a path that is
        // not a regular file, only shows a toast and sends no browse record.
        if (saveFile != null && saveFile.isFile()) {                                                    //判断是否文件
            // The browse record is sent before the file type is known, so it is recorded even when
            // no app can open the file.
            sendFilebrowsingReq();                                                                      //文件浏览记录
            Intent intent;
            String fileName = saveFile.toString();                                                      //获取文件完整路径
            // Matching uses String.endsWith on the full path and is case-sensitive, so "a.PDF"
            // only matches if the array lists the upper-case ending.
            if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage))) {        //如果是图片
                intent = OpenFiles.getImageFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWebText))) {   //如果是网页
                if (isHaveWPS) {                                                                        //如果有WPS，使用WPS打开
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPackage))) { //如果apk文件
                intent = OpenFiles.getApkFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingAudio))) {   //如果是音频
                intent = OpenFiles.getAudioFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingVideo))) {   //如果是视频
                intent = OpenFiles.getVideoFileIntent(saveFile);
                startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingText))) {    //如果是文本
                if (isHaveWPS) {                                                                        //如果有WPS，使用WPS打开
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPdf))) {     //如果是pdf文件
                if (isHaveWPS) {                                                                        //如果有WPS，使用WPS打开
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWord))) {    //如果是word
                if (isHaveWPS) {                                                                        //如果有WPS，使用WPS打开
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingExcel))) {   //如果是excel
                if (isHaveWPS) {                                                                        //如果有WPS，使用WPS打开
                    openWPS();
                } else {
                    showToast("请先安装WPS Office官方普通版~");
                }
            } else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPPT))) {     //如果是ppt
                if (isHaveWPS) {                                                                        //如果有WPS，使用WPS打开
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
     * Both paths are made canonical, so "." and ".." parts and symbolic links are resolved before
     * the prefix test.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            // Appending the separator stops a sibling with the same prefix from passing. For
            // example ".../TEXTX/a" does not start with ".../TEXT/", although it does start with
            // ".../TEXT".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true at the first ending that matches; an empty array gives false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {           //字符串是否以数组中某一后缀结尾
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
     * WPS is started by explicit component in the detected package, in read-only mode with its
     * buffer and trace cleared. Any exception, for example when that activity cannot be found, is
     * caught and the user is shown a message.
     */
    private void openWPS() {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("OpenMode", "ReadOnly");
            bundle.putBoolean("ClearBuffer", true);
            bundle.putBoolean("ClearTrace", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            // wpsPackName is non-empty here because every caller first checks isHaveWPS, which the
            // scan sets together with it.
            intent.setClassName(wpsPackName, "cn.wps.moffice.documentmanager.PreStartActivity2");
            // Passes the cached hidden copy as a file URI.
            Uri uri = Uri.fromFile(saveFile);
            intent.setData(uri);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            showToast("无法打开，请安装相应的软件！");
        }
    }

    /**
     * Downloads one file off the main thread. setFilePath must be called before execute, since
     * doInBackground writes to the file field.
     */
    public class AsyncDownData extends AsyncTask<String, Void, Integer> {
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
            if (result == 1) {
                Toast.makeText(mContent, "打开成功", Toast.LENGTH_LONG).show();
                setDialogDismiss(true);
            } else if (result == 0) {
                Toast.makeText(mContent, "打开失败", Toast.LENGTH_LONG).show();
                setDialogDismiss(false);
            }
        }

        /**
         * Stores the target for doInBackground; the tap handler passes saveFile, which openCurFile
         * later reads from the field.
         */
        public void setFilePath(File saveFilePath) {
            file = saveFilePath;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constants.isFriendChage) {
            Constants.isFriendChage = false;
            materialRefreshLayout.autoRefresh();
        }
        // The page name must match the one passed to onPageEnd in onPause, or the analytics page
        // session is not paired.
        MobclickAgent.onPageStart("支部fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支部fragment");
    }

    /**
     * Id of the last tapped file. It is set in the file tap handler and read by
     * sendFilebrowsingReq, including the call made later from openCurFile after a download.
     */
    String filesId = "";

    /**
     * Records that a file was viewed. The response is checked only against sendSecretBroadcast and
     * has no effect on the screen, whatever the status.
     */
    private void sendFilebrowsingReq() {
        if (isConnNet(this)) {
            // Uses the four-argument initParams. partyId is re-read from the preferences and
            // userId comes from getUserId(), not the fields used by the other requests.
            String params = initParams(filesId, getStringSharePreferences("settings", "partyId"), getUserId(), "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendFilebrowsingReq(SignLogicUtils.setHeaders(params), params)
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

                        @Override
                        public void onNext(JSONObject object) {
                            if (!SignLogicUtils.sendSecretBroadcast(object)) {
                                if (object != null) {
                                    String code = object.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    } else {
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Body for the file browsing record. The parameter userId shadows the field, so the value
     * passed in is the one sent.
     */
    private String initParams(String fileId, String partyId, String userId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("fileId", fileId);
            object.put("partyId", partyId);
            object.put("userId", userId);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Builds the share sheet for one file: classic theme, edit page as a dialog, and SSO turned
     * off during authorization. The title wraps the file name in book-title marks, and the text is
     * the plain file name.
     */
    private void showShare(String filesId, String filesName) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("推荐您查看《" + filesName + "》");
        // Title link and share link point to the same share page under Constants.WEB_BASE_URL,
        // with filesId as the query parameter.
        oks.setTitleUrl(Constants.WEB_BASE_URL + "h5/h5_shareFiles.action?filesId=" + filesId);
        // text是分享文本
        oks.setText(filesName);
        // setImageUrl是网络图片的url地址
        oks.setImageUrl("http://f1.sdk.mob.com/web/images/291/5de/71e4f3a4ea24cbb28b8c6a3c37.png");
        oks.setUrl(Constants.WEB_BASE_URL + "h5/h5_shareFiles.action?filesId=" + filesId);
        // Comment is left empty; site name and site URL are fixed values, the site URL being the
        // base URL itself.
        oks.setComment("");
        oks.setSite("大荔先锋");
        oks.setSiteUrl(Constants.WEB_BASE_URL);
        // 启动分享GUI
        oks.show(mContent);
    }
}
