/*
 * Saves an image from a URL in the background to the file set by setFilePath, then toasts the
 * saved path or a failure on the main thread.
 */
package com.alvotia.dlpartyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvotia.dlpartyun.activity.PhotoImagePagerActivity;
import com.alvotia.dlpartyun.widget.utils.DownFileUtils;

import java.io.File;

//参数类型  后台任务执行的进度条 返回值  返回值泛型必须大写Integer 继承了类都必须使用泛型的方式来描述
public class AsyncDownImage extends AsyncTask<String, Void, Integer> {

	PhotoImagePagerActivity activity;
	File file;
	
	public AsyncDownImage(Activity activity) {
		// The activity passed in must be a PhotoImagePagerActivity, or this cast throws
		// ClassCastException.
		this.activity =(PhotoImagePagerActivity) activity;
	}
	@Override
	protected Integer doInBackground(String... urlStr) {
		
		DownFileUtils downUtils=new DownFileUtils();
			String urlStrs = urlStr[0];
			// setFilePath must run before execute, since the target file is read here on the
			// worker thread.
			int resultCode = downUtils.downFileByPath(urlStrs, this.file);
		return resultCode;
	}

	@Override  //任务执行完跳转回主线程进行处理
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only codes 1 and 0 are reported; on 1 the toast names the target file's absolute path.
		if(result==1){
			Toast.makeText(activity, "图片已保存至"+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
		}else if(result==0){
			Toast.makeText(activity, "图片保存失败", Toast.LENGTH_LONG).show();
		}
	}
	public void setFilePath(File saveFilePath) {
		file = saveFilePath;
	}

}
