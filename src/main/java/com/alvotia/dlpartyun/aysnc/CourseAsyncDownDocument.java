/*
 * Downloads a course document in the background into the file set by setFilePath. It then toasts
 * the result and passes the outcome to the SelectCourseNumFragment's setDialogDismiss.
 */
package com.alvotia.dlpartyun.aysnc;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alvotia.dlpartyun.fragment.coursedetail.SelectCourseNumFragment;
import com.alvotia.dlpartyun.widget.utils.DownFileUtils;

import java.io.File;

public class CourseAsyncDownDocument extends AsyncTask<String, Void, Integer> {
    SelectCourseNumFragment activity;
    File file;

    public CourseAsyncDownDocument(Fragment activity) {
        // Any Fragment is accepted here, but it must be a SelectCourseNumFragment, otherwise this
        // cast throws ClassCastException.
        this.activity = (SelectCourseNumFragment)activity;
    }
    @Override
    protected Integer doInBackground(String... urlStr) {

        DownFileUtils downUtils=new DownFileUtils();
        String urlStrs = urlStr[0];
        // The first execute argument is the URL, and file must already be set because it is read
        // on the worker thread.
        int resultCode = downUtils.downFileByPath(urlStrs, this.file);
        return resultCode;
    }

    @Override  //任务执行完跳转回主线程进行处理
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Result 1 passes true to setDialogDismiss and 0 passes false; any other code leaves the
        // fragment untouched.
        if(result==1){
            Toast.makeText(activity.getActivity(), "打开成功", 2000).show();
            activity.setDialogDismiss(true);
        }else if(result==0){
            Toast.makeText(activity.getActivity(), "打开失败", 2000).show();
            activity.setDialogDismiss(false);
        }
    }
    public void setFilePath(File saveFilePath) {
        file = saveFilePath;
    }
}
