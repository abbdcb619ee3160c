/*
 * Downloads one URL in the background into a file chosen with setFilePath. It then reports the
 * outcome on the main thread through a toast and the fragment's dialog.
 */
package com.alvotia.dlpartyun.aysnc;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alvotia.dlpartyun.fragment.data.DataSubFragment;
import com.alvotia.dlpartyun.widget.utils.DownFileUtils;

import java.io.File;

public class AsyncDownData extends AsyncTask<String, Void, Integer> {
	File file;
	DataSubFragment context;
	public AsyncDownData(DataSubFragment context) {
		this.context = context;
	}
	@Override
	protected Integer doInBackground(String... urlStr) {
		
		DownFileUtils downUtils=new DownFileUtils();
		String urlStrs = urlStr[0];
		// file is read here on the background thread, so setFilePath must be called before
		// execute; the URL is the first execute argument.
		int resultCode = downUtils.downFileByPath(urlStrs, this.file);
		return resultCode;
	}
	
	@Override  //任务执行完跳转回主线程进行处理
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A result of 1 shows a success toast and passes true to setDialogDismiss, and 0 shows a
		// failure toast with false; any other code does nothing.
		if(result==1){
			Toast.makeText(context.getActivity(), "打开成功", Toast.LENGTH_LONG).show();
			context.setDialogDismiss(true);
		}else if(result==0){
			Toast.makeText(context.getActivity(), "打开失败", Toast.LENGTH_LONG).show();
			context.setDialogDismiss(false);
		}
	}
	public void setFilePath(File saveFilePath) {
		file = saveFilePath;
	}

}
