/*
 * Lets the user pick up to nine local photos, shows them in a grid and uploads compressed copies
 * with a text caption as one multipart request. The picker result fills drr with paths. A
 * background thread compresses each path and saves a thumbnail. It posts bitmaps to bmp and
 * thumbnail paths to thumbdrr through handler, so those lists change only on the main thread. The
 * send button uploads the thumbnail files in thumbdrr rather than the originals, so it needs the
 * loading to have finished. The thumbnail directories are deleted when the activity is destroyed.
 */
package com.alvotia.dlpartyun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.Bimp;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.FileUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;

/**
 *
 *  类描述：支部风采上传界面
 */

public class PartyPostPicActivity extends BaseActivity {

	// 图片资源
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	// 图片路径
	public ArrayList<String> drr = new ArrayList<String>();
	// 缩略图路径
	public List<String> thumbdrr = new ArrayList<String>();

	/**
	 * Message codes the loader thread sends to handler: success when every picked file loaded, the
	 * other code when at least one failed.
	 */
	private final int PHOTO_ALBUM = 20;
	private final int PHOTO_ALBUMF_f = 201;

	// view
	private GridView post_gridview;
	private EditText comment_content;

	private GridAdapter adapter = null;

	//参数
	private String userId = "";
	private String userName = "";
	private String releaseContent = ""; //内容
	private String partyId = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_pic);

		// Both values come from the "settings" preferences and go into the upload request.
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Stays empty when the intent carries no extras.
			partyId = bundle.getString("partyId");
		}

		initTopBar();
		initView();
	}


	/**
	 * 初始化视图
	 */
	private void initView() {
		comment_content = (EditText) findViewById(R.id.comment_content);
		post_gridview = (GridView) findViewById(R.id.post_gridview);
		post_gridview.setVisibility(View.VISIBLE);

		adapter = new GridAdapter(PartyPostPicActivity.this);
		post_gridview.setAdapter(adapter);
		post_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// The cell at index bmp.size() is the trailing add cell. For example, with 3
				// photos, positions 0 to 2 are photos and position 3 opens the picker.
				if (position == bmp.size()) {
					// 点击button添加
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						// 如果SD卡已装入
						Intent intent = new Intent(PartyPostPicActivity.this, MultiImageSelectorActivity.class);
						// whether show camera
						intent.putExtra("show_camera", true);
						// max select image amount
						intent.putExtra("max_select_count", 9);
						// select mode
						intent.putExtra("select_count_mode", 1);
						// Passes the current selection so the picker opens with those images
						// already checked. Its result replaces the whole set.
						if (null != drr && drr.size() > 0) {
							// default select images (support array list)
							intent.putExtra("default_list", drr);
						}
						// Request code 2 is the one onActivityResult checks.
						startActivityForResult(intent, 2);
					} else {
						showToast("sdcard已拔出，不能选择照片");
					}
				} else {
					ArrayList<String> imageSmalls = new ArrayList<>();
					ArrayList<String> imageBigs = new ArrayList<>();
					Intent intent = new Intent(PartyPostPicActivity.this, ImagePagerActivity.class);
					// The viewer gets every path in drr, with the same file URI for both sizes,
					// and opens at the tapped index.
					for (String imagePath : drr) {
						imageSmalls.add("file://" + imagePath);
						imageBigs.add("file://" + imagePath);
					}
					intent.putStringArrayListExtra("imageSmall", imageSmalls);
					intent.putStringArrayListExtra("imageBig", imageBigs);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or an empty result leaves the current photos untouched.
		if(requestCode == 2 && resultCode == Activity.RESULT_OK){
			// 获取返回的图片列表
			mSelectPath = data.getStringArrayListExtra("select_result");
			if(null != mSelectPath && mSelectPath.size() > 0){
				thumbdrr.clear();
				drr.clear();
				bmp.clear();
				drr.addAll(mSelectPath);
				// Refreshing now, with bmp emptied, shrinks the grid to the single add cell while
				// the new bitmaps load.
				adapter.notifyDataSetChanged();
				showLoadingDialog("正在加载本地图片请稍后...");
				new Thread(runnable).start();
			}
		}
	}
	/**
	 * 加载压缩后的图片，并保存缩略图路径
	 *
	 * @return 图片，文件为空或加载失败时为null
	 */
	private Bitmap getBimp(String filename) {
		Bitmap bitmap = null;
		try {
			// An empty or nonexistent file reports length 0 and yields null, so the caller drops
			// its path from drr.
			if (new File(filename).length() == 0) {
				bitmap = null;
			} else {
				bitmap = Bimp.revitionImageSize(filename);
				// The thumbnail is named after a hash of the full path plus the last path segment.
				// An existing thumbnail with that name is reused, not rewritten.
				String newfilename = Integer.toHexString(filename.hashCode()) + "_" + filename.substring(
						filename.lastIndexOf("/") + 1, filename.length());

				// 如果图片已经存在不保存
				if (FileUtils.isFileExist(newfilename)) {
					// Only the thumbnail path is recorded; the returned bitmap is still the
					// freshly decoded one.
					postThumb(FileUtils.SDPATH + newfilename);
				} else {
					FileUtils.saveBitmap(bitmap, newfilename);
					postThumb(FileUtils.SDPATH + newfilename);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Posting through handler keeps thumbdrr changes on the main thread, queued in the same order
	 * as the bitmap additions.
	 */
	private void postThumb(final String thumbPath) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				thumbdrr.add(thumbPath);
			}
		});
	}

	/**
	 * 初始化topBar
	 */
	private void initTopBar(){
		TextView tvTitle = (TextView) findViewById(R.id.public_topTv);
		tvTitle.setText("上传支部风采");

		TextView tvInviteFriend = (TextView) findViewById(R.id.public_topTvRight);
		tvInviteFriend.setText("发送");
		tvInviteFriend.setVisibility(View.VISIBLE);
		tvInviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The caption is trimmed and then URL-encoded as UTF-8 before it is sent as a
				// plain-text part. For example, "a b" is sent as "a+b".
				releaseContent = comment_content.getText().toString().trim();
				//内容是否为空
				if (StringHelper.isNullOrEmpty(releaseContent)){
					releaseContent = "";
				}
				try {
					releaseContent = URLEncoder.encode(releaseContent, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Checks thumbdrr because the upload sends thumbnail files, so nothing can be sent
				// until at least one thumbnail is recorded.
				if (thumbdrr.size() == 0){
					showToast("没有要传的嘛！");
				}else {
					sendPartyPostPicReq();
				}
			}
		});
	}

	public void finishActivity(View view){
		finishactivity();
	}


	/**
	 * 图片显示列表适配器
	 *
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {

			// Adds one cell for the add button until nine photos are shown. For example, 3 photos
			// give 4 cells and 9 photos give 9 cells.
			return (bmp.size() < 9) ? (1 + bmp.size()) : bmp.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The captured position tells the delete button which index to remove.
			final int sign = position;

			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.grid_item_post_photo, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
				// Keeps the delete button drawn above the image inside the cell.
				holder.bt.bringToFront();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));

				holder.bt.setVisibility(View.GONE);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bmp.get(position));
				holder.bt.setVisibility(View.VISIBLE);
				holder.bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Recycles the bitmap and removes the same index from bmp, drr and
						// thumbdrr so the three lists stay aligned.
						bmp.get(sign).recycle();
						bmp.remove(sign);
						drr.remove(sign);
						thumbdrr.remove(sign);
						gridviewInit();
					}
				});

			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}
	}

	/**
	 * Builds a fresh adapter and sets it on the grid, which discards recycled cell views and
	 * rebinds every position.
	 */
	public void gridviewInit() {
		if (null != adapter) {
			adapter = null;
		}
		adapter = new GridAdapter(PartyPostPicActivity.this);
		post_gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Works from the picker result saved in onActivityResult. It runs off the main thread,
			// so list changes are posted rather than applied directly.
			final ArrayList<String> paths = mSelectPath;
			int count = 0;
			for (int i = 0; i < paths.size(); i++) {
				final String path = paths.get(i);
				final Bitmap bmap = getBimp(path);
				if (bmap != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							bmp.add(bmap);
						}
					});
					// Counts successes. With 4 picked paths and 1 unreadable, count ends at 3, so
					// the failure code is sent.
					count++;
				}else{
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Removes by value, so a path that failed to load leaves drr while the
							// successful paths stay in their original order.
							drr.remove(path);
						}
					});
				}
			}
			// One message goes out after all files are processed: success when every file
			// loaded, otherwise the failure message. Either one closes the loading dialog.
			handler.sendEmptyMessage(count == paths.size() ? PHOTO_ALBUM : PHOTO_ALBUMF_f);
		}
	};
	private ArrayList<String> mSelectPath;
	/**
	 * Created during activity construction on the main thread, so posted runnables and messages
	 * run there, after every post the loader queued before its final message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHOTO_ALBUM:
				dismissLoadingDialog();
				// The grid is refreshed only here, once all queued bitmap additions have already
				// run.
				adapter.notifyDataSetChanged();
				break;
			case PHOTO_ALBUMF_f:
				dismissLoadingDialog();
				showToast("相册图片加载失败");
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops posts and messages still queued for this handler.
		handler.removeCallbacksAndMessages(null);
		// Removes the saved thumbnails; a later upload from this screen would need them rebuilt.
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.defaultSDPATH);
		// Recycles each remaining bitmap before clearing the lists.
		for (int i = 0; i < bmp.size(); i++) {
			bmp.get(i).recycle();
		}
		bmp.clear();
		drr.clear();
		thumbdrr.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking for the analytics SDK, paired with the calls in onPause.
		MobclickAgent.onPageStart("支部风采上传界面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支部风采上传界面");
		MobclickAgent.onPause(this);
	}

	/**
	 * 发送支部风采
	 */
	private void sendPartyPostPicReq(){
		// Without a connection, only a toast is shown and nothing is sent.
		if (isConnNet(PartyPostPicActivity.this)){
			Map<String, RequestBody> partMap = new HashMap<>();
			//添加图片
			for (int i = 0; i < thumbdrr.size(); i++) {
				try {
					// Each thumbnail becomes a part named pic0, pic1 and so on, in thumbdrr order.
					// A file that fails to wrap is skipped and leaves a gap in the numbering.
					RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), new File(thumbdrr.get(i)));
					partMap.put("pic" + i, fileBody);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			// Sends the version string, user id, party id, encoded caption and the literal
			// "android" as text parts, followed by the image parts.
			RetrofitManager.getInstance()
					.getPublicApiService()
					.sendPartyPostPicReq(RequestBody.create(MediaType.parse("text/plain"),getResources().getString(R.string.versionIdentifiers)),
							RequestBody.create(MediaType.parse("text/plain"), userId),
							RequestBody.create(MediaType.parse("text/plain"), partyId),
							RequestBody.create(MediaType.parse("text/plain"), releaseContent),
							RequestBody.create(MediaType.parse("text/plain"), "android"),
							partMap
					)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
							// The loading dialog opens on subscription and closes on completion or
							// error.
							showLoadingDialog("正在发送中...");
						}

						@Override
						public void onCompleted() {
							dismissLoadingDialog();
						}

						@Override
						public void onError(Throwable e) {
							dismissLoadingDialog();
							showToast("请求异常，稍后请重新加载");
						}

						@Override
						public void onNext(JSONObject result) {
							if (null != result) {
								// Status "100" means success, "200" means send failed, "-100"
								// means a request error; any other value gets the network-error
								// toast.
								String code = result.optString("status");
								if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
									showToast("发送成功", 0);
									//列表刷新
									Constants.isRefreshCircle = true;
									finish();
								} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
									showToast("发送失败");
								} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
									showToast("请求异常,请您稍后再试~");
								} else {
									showToast("网络异常了~请检查您的网络");
								}
							} else {
								showToast("数据异常，稍后请重新加载");
							}
						}
					});
		}else{
			showToast("网络异常了~请检查您的网络");
		}
	}
}
