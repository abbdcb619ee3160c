/*
 * Lists the courseware items of a course or a plan and hands the chosen item to other screens by
 * broadcast, or opens it directly. The list request goes through Retrofit and RxJava; its result
 * replaces coursewareList and posts a message code to the Handler, which fills the ListView and
 * picks the item to select. showcourse routes each selection by course type: video items are only
 * broadcast, audio items start PlayAudioActivity, and documents start a background package scan
 * whose reply on the Handler leads to openDocument, which opens a cached copy or downloads one.
 * Two receivers, registered in onCreate and unregistered in onDestroy, update thumb-up and vote
 * counts in the shown list. The document path shares pos, savePath, saveFile, isHaveWPS and
 * wpsPackName across threads and callbacks, so those fields must be set before openDocument and
 * openCurFile run.
 */
package com.alvotia.dlpartyun.fragment.coursedetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.PlayAudioActivity;
import com.alvotia.dlpartyun.adapter.TimeNewLineAdapter;
import com.alvotia.dlpartyun.aysnc.CourseAsyncDownDocument;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.Audio;
import com.alvotia.dlpartyun.bean.Courseware;
import com.alvotia.dlpartyun.bean.Subtasks;
import com.alvotia.dlpartyun.bean.WatchHistoryTime;
import com.alvotia.dlpartyun.http.PublicApiService;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.Network;
import com.alvotia.dlpartyun.widget.utils.OpenFiles;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 类  名： SelectCourseNumFragment
 * 描  述：课程数
 */
public class SelectCourseNumFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Action of the broadcast built in sendBroadcast, which carries the selected item's fields and
     * its resume position.
     */
    public static final String COURSEWARE_ACTION="com.std.wky.COURSEWARE";
    /**
     * voteReceiver listens for this action and adds one to the vote total of the item whose id the
     * broadcast carries.
     */
    public static final String Vote_ACTION="com.std.wky.VOTE";//投票ACTION
    /**
     * Replaced as a whole by each successful parse, and indexed by position in showcourse,
     * sendBroadcast, openDocument and both receivers.
     */
    private List<Courseware> coursewareList=new ArrayList<Courseware>(); //课程列表
    LinearLayout progressLayout = null;
    ListView courseListView; //列表控件
    View progressView;

    /**
     * courseId, planId and the other string fields below are filled from the hosting Activity's
     * Intent extras in onActivityCreated. They stay "" when there are no extras, and become null
     * when the extras lack a key.
     */
    private String courseId ="";
    private String planId = "";
    private String customerName="";
    /**
     * Serves first as the parser whose toParse builds the list, then holds the item most recently
     * passed to sendBroadcast.
     */
    private Courseware courseware=new Courseware();
    private String courseType;
    /**
     * Taken from the start Intent and overwritten by both receivers, so it always names the item
     * last selected or last acted on.
     */
    private String coursewareId="";  //当前播放课程的id
    private String taskStandard="";
    /**
     * Handed to the adapter only when it holds at least one entry, so a null or empty list leaves
     * the adapter without task data.
     */
    private List<Subtasks> taskList=new ArrayList<Subtasks>();

    private TextView textview_total_number;
    LayoutInflater mInflater;
    private TimeNewLineAdapter adapter;
    Dialog openDialog;
    /**
     * Cleared and refilled for every audio selection, so PlayAudioActivity always gets a one-item
     * list and starts at index 0.
     */
    List<Audio> allAudios = new ArrayList<Audio>();
    /**
     * Holds the last path segment of the document URI, which becomes the cache file name with a
     * leading dot.
     */
    String documentName="";
    private String userId="";
    private String secrect="";
    /**
     * Local store of watch positions, keyed by user and courseware id, that sendBroadcast reads.
     */
    WatchHistoryTime watch=new WatchHistoryTime();
    /**
     * The resume position sent in the broadcast. The server value is multiplied by 1000, and the
     * local value is divided by 1000 before they are compared, so the two sit on scales that
     * differ by a factor of 1000.
     */
    String historytime="";
    private ProgressBar small_progressbar;
    private TextView small_error_tv;
    /**
     * Bound to the looper of the thread that builds the fragment. checkWPSisExists runs on a plain
     * Thread and only reaches the views through message codes posted here.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message codes: REQUEST_SUCCESS list loaded, REQUEST_FAILED server status "200" (no data),
            // REQUEST_EXCEPTION any other status or a null result, 1003 no network, 2000 open the
            // document, 3000 the office package was not found.
            switch (msg.what){
                case Constants.REQUEST_SUCCESS:
                  courseListView.setVisibility(View.VISIBLE);
                  progressLayout.setVisibility(View.GONE);
                  // An empty taskStandard means the course list and the label 目录; a non-empty one
                  // means the plan list and the label 计划. In both cases the count in brackets is
                  // the number of parsed items.
                  if(StringHelper.isNullOrEmpty(taskStandard)){
                      textview_total_number.setText("目录（"+coursewareList.size()+"）");
                  }else{
                      textview_total_number.setText("计划（"+coursewareList.size()+"）");
                  }
                  // The adapter is built once, on the first success. If the fragment has no
                  // Activity, the case ends here, and no adapter, selection or click listener is
                  // set.
                  if(adapter == null) {
                      if (getActivity()==null){
                          break;
                      }
                      adapter = new TimeNewLineAdapter(getActivity(), coursewareList);
                  }
                  if(taskList!=null && taskList.size()>0){
                      adapter.setTaskList(taskList);
                  }
                  courseListView.setAdapter(adapter);
                  // Finds the first item whose id equals coursewareId, then highlights and
                  // broadcasts it. isHandCut is still false here, so the server history is used.
                  // Example: coursewareId "c7" at index 3 gives setP(3) and then sendBroadcast(3).
                  // If no item matches, nothing is selected.
                  for(int i=0;i<coursewareList.size();i++){
                      if(!StringHelper.isNullOrEmpty(coursewareId)){
                          if(coursewareList.get(i).getCoursewareId().equals(coursewareId)){
                              adapter.setP(i);
                              sendBroadcast(i);
                              break;
                          }
                      }
                  }
                  // Only with no id from the Intent is the first item opened by its type. A
                  // non-empty id that matches nothing opens nothing.
                  if(StringHelper.isNullOrEmpty(coursewareId)){
                      showcourse(0);
                  }
                  courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                      // Once set, this flag stays true for the fragment's lifetime, so every later
                      // broadcast compares the server history with the locally stored position.
                      isHandCut=true;
                      showcourse(position);
                  }
                });
                    break;
                // Posted by checkWPSisExists when the office package is among the installed
                // packages.
                case 2000:
                    openDocument(); //打开文档
                    break;
                // Posted by checkWPSisExists only after every installed package has been checked
                // without a match.
                case 3000:
                    showToast("请先安装WPS Office官方普通版~");
                    break;
                // Both error cases reuse the progress area as an error panel through showErrorText
                // and reset the count to zero.
                case Constants.REQUEST_FAILED:
                  textview_total_number.setText("目录（0）");
                  showErrorText("暂无数据");
                  break;
                case Constants.REQUEST_EXCEPTION:
                  textview_total_number.setText("目录（0）");
                  showErrorText("服务器正忙~请稍后重试！");
                  break;
                case 1003:
                    textview_total_number.setText("目录（0）");
                    showErrorText("网络异常，请稍后重试");
                    break;
            }
        }
    };
    boolean isHandCut=false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered on the Activity, not the fragment, and onDestroy
        // unregisters them in pairs. getActivity must be non-null at this point.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.std.wky.THUMBUP");
        getActivity().registerReceiver(thumbupReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Vote_ACTION);
        getActivity().registerReceiver(voteReceiver, filter1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_course_detail_select_num,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // taskList is cast without a check from the Serializable extra. It is null when the key is
        // absent, and the Handler tests for that.
        if(getActivity().getIntent().getExtras()!=null){
            courseId=getActivity().getIntent().getExtras().getString("courseId");
            planId = getActivity().getIntent().getExtras().getString("planId");
            customerName=getActivity().getIntent().getExtras().getString("customerName");
            coursewareId=getActivity().getIntent().getExtras().getString("coursewareId");
            taskStandard=getActivity().getIntent().getExtras().getString("task_standard");
            taskList=(List<Subtasks>)getActivity().getIntent().getExtras().getSerializable("taskList");
            userId=getActivity().getIntent().getExtras().getString("userId");
            secrect=getActivity().getIntent().getExtras().getString("secrect");
        }
        // initView must run before the request, because every Handler case touches views it looks
        // up.
        initView();
        sendCoursewareReq();
    }

    private void initView() {
        // getView is usable here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        courseListView = (ListView) getView().findViewById(R.id.listview_course_lists);
        progressLayout = (LinearLayout) getView().findViewById(R.id.linear_progressbar);
        small_progressbar = (ProgressBar) getView().findViewById(R.id.small_progressbar);
        small_error_tv = (TextView) getView().findViewById(R.id.small_error_tv);
        textview_total_number = (TextView) getView().findViewById(R.id.textview_total_number);
        // The list stays hidden behind the progress layout until a Handler case swaps them or
        // shows an error.
        courseListView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // 文档下载时显示的对话框
        mInflater = LayoutInflater.from(getActivity());
        // The dialog is built once here and only shown while a document downloads.
        initOpenFileDialog();
    }

    private void sendCoursewareReq() {
       // Without a connection, no request is made and only message 1003 is posted.
       if(isConnNet(SelectCourseNumFragment.this)){
           PublicApiService api= RetrofitManager.getInstance().getPublicApiService();
           Observable<JSONObject> ob;
           // An empty taskStandard selects the course endpoint, a non-empty one the plan endpoint.
           // It also switches the header label in case REQUEST_SUCCESS.
           if (StringHelper.isNullOrEmpty(taskStandard)){
                // Both request bodies carry the same courseId. The plan endpoint receives it under
                // the key taskId.
                ob= api.sendCoursewareReq(initParams(courseId,"android"));
           }else{
               ob= api.getCoursewareByPlanListReq(initTaskParams(courseId, "android"));
           }
           ob.compose(TransformUtils.defaultSchedulers())
            .subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onNext(JSONObject result){
                    if(result!=null){
                        // "100" replaces the list and reports success, and "200" reports no data.
                        // "-100", any other status and a missing status all share
                        // REQUEST_EXCEPTION.
                        String code=result.optString("status");
                        if(!StringHelper.isNullOrEmpty(code) && code.equals("100")){
                           // The list is replaced by the parse result, so the selection loop in
                           // case REQUEST_SUCCESS works on the new items.
                           if(coursewareList.size()>0){
                               coursewareList.clear();
                           }
                            coursewareList=courseware.toParse(result);
                            handler.sendEmptyMessage(Constants.REQUEST_SUCCESS);
                        }else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
                            handler.sendEmptyMessage(Constants.REQUEST_FAILED);
                        }else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
                            handler.sendEmptyMessage(Constants.REQUEST_EXCEPTION);
                        }else{
                            handler.sendEmptyMessage(Constants.REQUEST_EXCEPTION);
                        }
                    }else{
                        handler.sendEmptyMessage(Constants.REQUEST_EXCEPTION);
                    }

                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Any failure in the Observable chain, such as a failed network call, ends in
                    // the same busy message as a bad status.
                    handler.sendEmptyMessage(Constants.REQUEST_EXCEPTION);
                }
            });
        }else{
            handler.sendEmptyMessage(1003);
        }
    }

    /**
     * Builds the course request body. An empty userId is sent as "000". Example: userId "" and
     * accessId "42" give userId "000", courseId "42" and mobileType "android".
     */
    private String initParams(String accessId,String afterFix){
        JSONObject object=new JSONObject();
        try {
            object.put("userId",StringHelper.isNullOrEmpty(userId)?"000":userId);
            object.put("courseId",accessId);
            object.put("mobileType",afterFix);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Builds the plan request body. The id goes under taskId, and userId is sent as it stands,
     * without the "000" fallback used by initParams.
     */
    private String initTaskParams(String accessId, String afterFix){
        JSONObject object=new JSONObject();
        try {
            object.put("userId",userId);
            object.put("taskId",accessId);
            object.put("mobileType",afterFix);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    /*
     *
     * 播放或打开文档
     */
    private void showcourse(int position) {

        // A non-empty planId forces type "0", so in a plan every item takes the video branch
        // whatever its own type. sendBroadcast applies the same rule to the courseType extra.
        if(StringHelper.isNullOrEmpty(planId)){
            courseType = coursewareList.get(position).getCourseType();
        }else{
            courseType = "0";
        }
        // The tapped row is highlighted before routing, so the highlight moves even when the item
        // cannot be opened.
        if(adapter!=null){
            adapter.setP(position);
            adapter.notifyDataSetChanged();
        }
         // A video item is only broadcast, and whatever receives COURSEWARE_ACTION does the
         // playing.
         if ("0".equals(courseType)) {  //视频
           sendBroadcast(position);
        } else if ("1".equals(courseType)) { //音频
            // An audio item starts the audio player with this single item and also broadcasts it,
            // so the receivers learn of the selection.
            Bundle bundle=new Bundle();
            allAudios.clear();
            Audio audio=new Audio();
            audio.setItemName(coursewareList.get(position).getCoursewareName());
            audio.setItemUri(coursewareList.get(position).getCoursewareUri());
            audio.setItemTime(coursewareList.get(position).getCoursewareTime());
            allAudios.add(audio);
            bundle.putInt("position", 0);
            bundle.putSerializable("audioList", (Serializable) allAudios);
            openActivity(PlayAudioActivity.class,bundle);
             sendBroadcast(position);
        } else if ("2".equals(courseType)) {  //文档
              // Saved for openDocument, which runs later from the Handler once the package scan
              // has finished.
              pos=position;
              documentName=coursewareList.get(pos).getCoursewareUri();
              // Example: ".../files/a/b.pdf" has its last slash before "b.pdf", so documentName
              // becomes "b.pdf". A URI with no slash gives -1+1 = 0 and keeps the whole string.
              int start=documentName.lastIndexOf("/");
              documentName=documentName.substring(start+1,documentName.length());
              if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
              {
                  // Creates the cache directory on first use. When storage is not mounted,
                  // savePath keeps its earlier value and only a toast shows, but the scan still
                  // starts, and openDocument checks storage again.
                  savePath = Environment.getExternalStorageDirectory()+"/dlpartyun/Cache/TEXT";
                  saveFileDir = new File(savePath);
                  if (!saveFileDir.exists()){
                      saveFileDir.mkdirs();
                  }
              }else{
                  showToast("抱歉，您的SD卡不可用");
              }
              // The package scan runs off the UI thread, and its result returns as message 2000 or
              // 3000.
              new Thread(checkRun).start();
            sendBroadcast(position);
        }
    }

    /**
     * Works out the resume position sent with the item. A server history within 5 of the total
     * length counts as finished and resets to "0". Example: history "95" with total "100" gives 95
     * >= 95, so "0" is used, and the locally stored position is sent instead.
     */
    private void sendBroadcast(int position){
        courseware=coursewareList.get(position);
        historytime=courseware.getHistorytime();
        String coursewareAllTimes = courseware.getCoursewareAllTimes();
        if(!StringHelper.isNullOrEmpty(historytime) && !StringHelper.isNullOrEmpty(coursewareAllTimes)){
            if(Integer.valueOf(historytime)>=Integer.valueOf(coursewareAllTimes)-5){
                historytime="0";
            }
        }
        // After a manual tap, the larger of the two positions wins. Example: server "30" and local
        // "45000" give 45000/1000 = 45, and since 30 < 45 the local "45000" is sent. Local "20000"
        // gives 20, so "30000" is sent instead. Without a tap, the server value is always scaled
        // by 1000.
        if(!StringHelper.isNullOrEmpty(historytime) && !historytime.equals("0")){
            if(isHandCut){//用户手动切换课程
                String bhistorytime=watch.getWatchtime(getActivity(), userId, courseware.getCoursewareId());
                if(Long.valueOf(historytime)<(Long.valueOf(StringHelper.isNullOrEmpty(bhistorytime) ? "0" : bhistorytime) / 1000)){
                    historytime=bhistorytime;
                }else{
                    historytime = String.valueOf(Long.valueOf(historytime) * 1000);
                }
            }else{
                historytime = String.valueOf(Long.valueOf(historytime) * 1000);
            }
        }else{
            historytime=watch.getWatchtime(getActivity(), userId, courseware.getCoursewareId());
        }
        Intent intent=new Intent(COURSEWARE_ACTION);
        intent.putExtra("courseType", StringHelper.isNullOrEmpty(planId)?courseware.getCourseType():"0");
        intent.putExtra("coursewareId", courseware.getCoursewareId());
        intent.putExtra("coursewareName", courseware.getCoursewareName());
        intent.putExtra("coursewareUri", courseware.getCoursewareUri());
        intent.putExtra("coursewareAllTimes", courseware.getCoursewareAllTimes());
        intent.putExtra("coursewareFreeTime", courseware.getCoursewareFreeTime());
        intent.putExtra("coursewareDescribe", courseware.getCoursewareDescribe());
        intent.putExtra("coursewareTeacher", courseware.getCoursewareTeacher());
        intent.putExtra("coursewareTime", courseware.getCoursewareTime());
        intent.putExtra("customerName", customerName);
        intent.putExtra("historytime", historytime);
        intent.putExtra("ifVote", courseware.getIfVote());//是否开启投票
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    /**
     * The progress area doubles as the error panel: the spinner is hidden, the message is shown in
     * its place, and the list stays hidden.
     */
    private void showErrorText(String msg) {
       courseListView.setVisibility(View.GONE);
       progressLayout.setVisibility(View.VISIBLE);
       small_progressbar.setVisibility(View.GONE);
       small_error_tv.setText("" + msg);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Counts start at 0 when the item has no count. Type "1" adds one, and any other type
     * subtracts one. Example: count "5" with type "1" becomes "6".
     */
    private BroadcastReceiver thumbupReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // Overwrites the current item id, which a later case REQUEST_SUCCESS uses for the highlighted
                // item.
                coursewareId=intent.getStringExtra("coursewareId");
                String thumbupType=intent.getStringExtra("thumbupType");
                // The loop does not stop at a match, so every item carrying the same id is
                // updated.
                for(int i=0;i<coursewareList.size();i++){
                    if(coursewareList.get(i).getCoursewareId().equals(coursewareId)){
                        Courseware courseware=coursewareList.get(i);
                        String totalthumbupnum=courseware.getTotalThumbupNum();
                        totalthumbupnum=StringHelper.isNullOrEmpty(totalthumbupnum)?"0":totalthumbupnum;
                        int num=Integer.valueOf(totalthumbupnum);
                        if(thumbupType.equals("1")){ //点赞
                            num+=1;
                            courseware.setTotalThumbupNum(String.valueOf(num));
                        }else{ //取消点赞
                            num-=1;
                            courseware.setTotalThumbupNum(String.valueOf(num));
                        }
                        // The same object is put back at index i and the adapter is told to
                        // redraw, so the new count appears in the list.
                        coursewareList.remove(courseware);
                        coursewareList.add(i, courseware);
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    };

    String fileUrl="";  //文件地址
    /**
     * Set by checkWPSisExists on the scan thread and read on the UI thread by openDocument and
     * openCurFile.
     */
    boolean isHaveWPS=false;
    File saveFile=null;
    String savePath="";
    /**
     * Index of the document chosen in showcourse, read later by openDocument.
     */
    int pos;
    /**
     * Reused for every document, and emptied at the start of openDocument before the encoded URL
     * is rebuilt.
     */
    StringBuffer utlBuffer=new StringBuffer();
    /**
     * Package name found by the scan, used as the component package in openWPS. It stays "" if no
     * match was ever found.
     */
    String wpsPackName="";
    File saveFileDir=null;
    Runnable checkRun = new Runnable() {
        @Override
        public void run() {
            checkWPSisExists();//检查WPS是否安装
        }
    };

    /**
     * Checks each installed package name against the office package. A match posts 2000, and count
     * tracks the non-matches. Example: with 3 packages and no match, count reaches 3 at i=2 and
     * 3000 is posted. With a match at i=1, count ends at 2 and 3000 is never posted. With no
     * packages, no message is posted.
     */
    private void checkWPSisExists() {
        ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
        List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
        int count=0;
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo tmpInfo =new ApplicationInfo();
            tmpInfo.packageName = packageInfo.packageName;
            appList.add(tmpInfo);
            if(tmpInfo.packageName.equals("cn.wps.moffice_eng")){
                isHaveWPS=true;
                wpsPackName=tmpInfo.packageName;
                handler.sendEmptyMessage(2000); //如果开启线程 则再UI线程操作
            }else{
                count++;
            }
            if(count==packages.size()){
                isHaveWPS=false;
                handler.sendEmptyMessage(3000); //如果开启线程 则再UI线程操作
            }
        }
    }

    private void openDocument() {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // isHaveWPS comes from the latest scan, which has already posted 2000 by the time this
            // runs.
            if(isHaveWPS){
                utlBuffer.delete(0,utlBuffer.length());
                fileUrl=coursewareList.get(pos).getCoursewareUri();
                String[] urlss=fileUrl.split("/");

                int count=0;
                for(int i=0;i<urlss.length;i++){
                    count++;
                    if(StringUtils.isHanZi(urlss[i])){
                        try {
                        String temUrl = URLEncoder.encode(urlss[i], "utf-8").replace("+", "%20");
                             if(count<urlss.length){
                                 utlBuffer.append(temUrl+"/");
                             }else{
                                 utlBuffer.append(temUrl);
                             }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                   }else{
                        if(count<urlss.length){
                            utlBuffer.append(urlss[i]+"/");
                        }else{
                            utlBuffer.append(urlss[i]);
                        }
                   }
                }
                // The cache copy is savePath plus "/." plus documentName. If a non-empty file
                // already exists there, it is opened without downloading.
                saveFile=new File(savePath + "/."+documentName);
                if(!saveFile.exists()){
                    try {
                        // The empty file is created before the download starts. A later call that
                        // finds it still at length 0 downloads it again.
                        saveFile.createNewFile();
                        if(Network.isNetworkAvailable(getActivity())){
                            CourseAsyncDownDocument asyncDown=new CourseAsyncDownDocument(SelectCourseNumFragment.this);
                            asyncDown.setFilePath(saveFile);
                            asyncDown.execute(utlBuffer.toString());
                            // The dialog stays up until setDialogDismiss closes it.
                            openDialog.show();
                        }else { 
                            showToast("请检查您的网络~");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    if(saveFile.length()!=0){
                        showToast("正在打开中...");
                        openCurFile();
                    }else{
                        if(Network.isNetworkAvailable(getActivity())){
                            CourseAsyncDownDocument asyncDown=new CourseAsyncDownDocument(SelectCourseNumFragment.this);
                            asyncDown.setFilePath(saveFile);
                            asyncDown.execute(utlBuffer.toString());
                            openDialog.show();
                        }else{
                            showToast("请检查您的网络~");
                        }
                    }
                }
            }else {
                showToast("请先安装WPS Office官方普通版~");
            }
        }else {
            showToast("抱歉，您的SD卡不可用");
        }
    }
    /**
     * Closes the download dialog. Only a successful download goes on to open saveFile.
     */
    public  void setDialogDismiss(boolean isSuccess){
        openDialog.dismiss();
        if(isSuccess){
          openCurFile();
        }
    }
    /**
     * Builds a dialog as wide as the screen. The back key can cancel it, but a touch outside
     * cannot.
     */
    private void initOpenFileDialog() {
        progressView =mInflater.inflate(R.layout.dialog_open_file, null, false);
        openDialog = new Dialog(getActivity(), R.style.dialog);
        openDialog.setContentView(progressView);
        openDialog.setCancelable(true);
        openDialog.setCanceledOnTouchOutside(false);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = openDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        openDialog.getWindow().setAttributes(p); // 设置生效
    }
    /**
     * 打开具体文件
     */
    private void openCurFile() {

        // Compares the file name's ending against the resource arrays in a fixed order, and the
        // first match wins. endsWith is case-sensitive, so "x.PDF" matches only if that exact
        // ending is listed. Image, package, audio and video files go to OpenFiles intents. The
        // office-like endings need isHaveWPS.
        if (saveFile != null && saveFile.isFile()) {
            String fileName=saveFile.toString();
            if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingImage))){
                Intent intent = OpenFiles.getImageFileIntent(saveFile);
                startActivity(intent);

            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingWebText))){
                if(isHaveWPS){
                    openWPS();
                }else{
                    showToast("请先安装WPS Office官方普通版~");
                }

            } else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingPackage))){

                Intent intent = OpenFiles.getApkFileIntent(saveFile);
                startActivity(intent);

            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingAudio))){

                Intent intent = OpenFiles.getAudioFileIntent(saveFile);
                startActivity(intent);

            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingVideo))){

                Intent intent = OpenFiles.getVideoFileIntent(saveFile);
                startActivity(intent);

            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingText))){
                if(isHaveWPS){
                    openWPS();
                }else{
                    showToast("请先安装WPS Office官方普通版~");
                }

            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingPdf))){
                if(isHaveWPS){
                    openWPS();
                }else{
                    showToast("请先安装WPS Office官方普通版~");
                }
            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingWord))){
                if(isHaveWPS){
                    openWPS();
                }else{
                    showToast("请先安装WPS Office官方普通版~");
                }

            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingExcel))){
                if(isHaveWPS){
                    openWPS();
                }else{
                    showToast("请先安装WPS Office官方普通版~");
                }

            }else if(checkEndsWithInStringArray(fileName, getResources()
                    .getStringArray(R.array.fileEndingPPT))){
                if(isHaveWPS){
                    openWPS();
                }else{
                    showToast("请先安装WPS Office官方普通版~");
                }
            }else{
                showToast("无法打开，请安装相应的软件！");
            }
        } else {
            showToast("对不起，这不是文件！");
        }

    }

    /**
     * Returns true at the first ending that matches. An empty array returns false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,String[] fileEndings){
        boolean flag=false;
        for(String aEnd:fileEndings){
            if(checkItsEnd.endsWith(aEnd)){
                flag=true;
                break;
            }
        }
        return flag;
    }

    private void openWPS(){
        try {
            Intent mIntent = new Intent();
            Bundle mBundle=new Bundle();
            // Asks the package found by checkWPSisExists to open the file read-only.
            // FLAG_ACTIVITY_NEW_TASK starts it as its own task. Any exception from startActivity
            // shows a message.
            mBundle.putString("OpenMode", "ReadOnly");
            mBundle.putBoolean("ClearBuffer", true);
            mBundle.putBoolean("ClearTrace", true);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction(android.content.Intent.ACTION_VIEW);
            // Sets an explicit component in wpsPackName. It is called only when isHaveWPS is true,
            // so the name has been set.
            mIntent.setClassName(wpsPackName,"cn.wps.moffice.documentmanager.PreStartActivity2");
            Uri data=Uri.fromFile(saveFile);
            mIntent.setData(data);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        }
        catch (Exception e) {
            showToast("无法打开，请安装相应的软件！");
        }
    }
    /**
     * 同步所有课程投票操作
     */
    private BroadcastReceiver voteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                coursewareId = intent.getStringExtra("coursewareId");
                for (int i = 0; i < coursewareList.size(); i++) {
                    if (coursewareList.get(i).getCoursewareId().equals(coursewareId)) {
                        Courseware courseware = coursewareList.get(i);
                        int num = Integer.valueOf(courseware.getVoteTotal());
                        courseware.setVoteTotal(String.valueOf(num + 1));
                        coursewareList.remove(courseware);
                        coursewareList.add(i, courseware);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(thumbupReceiver);
        getActivity().unregisterReceiver(voteReceiver);
        // Removing queued messages keeps pending Handler cases from touching views after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
