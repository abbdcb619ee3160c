/*
 * Screen for writing and sending a circle post made of text, up to nine picked photos, a link
 * preview or one shared picture. onCreate reads the intent extras, and initView picks which panel
 * to show from sendType, turning types 2, 3 and 4 into type 0 and setting planType. Photos are
 * picked through the grid's trailing cell. onActivityResult starts a worker that decodes each path
 * and writes a thumbnail, then hands the results to the main thread through handler. The send
 * button URL-encodes the text and calls sendCircleInfoReq, which uploads the thumbnail files as
 * multipart parts along with the text fields.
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
import android.view.KeyEvent;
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
import android.widget.Toast;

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

public class PostMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code for a pick in which every path loaded; PHOTO_ALBUMF_f is sent once for each
	 * path that failed.
	 */
	private final int PHOTO_ALBUM = 20;
	private final int PHOTO_ALBUMF_f = 201;
	private EditText comment_content;
	/**
	 * bmp, drr and thumbdrr share one index: decoded bitmap, original picked path and saved
	 * thumbnail path. Every add and remove in this class changes all three at the same index.
	 */
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public ArrayList<String> drr = new ArrayList<String>();
	public List<String> thumbdrr = new ArrayList<String>();
	private ImageView im_post_url;
	private TextView tv_post_title;
	private ImageView im_sharephoto;
	private View view_plan_sharephoto;
	private GridAdapter adapter = null;
	private GridView post_gridview;
	private View layout_post_cansee;
	private TextView post_cansee_tv;
	private TextView textview_cansee;
	private View view_post_url;// 超链接视图
	private String sendType = "0";// 0：文字、图片 1：超链接 2：分享文字、图片信息 4：推荐课程 默认0
	private String releaseContent = "";
	private String releaseUrl = "";
	private Bundle bundle = null;
	private String linkTitle = "";// 链接标题
	private String linkPhoto = "";// 链接图片
	private String userId = "";
	private String userName = "";
	private String circleCansee = "";
	private String shareInfo = "";
	private String planId = "";//课程ID
	private String sharePhoto = "";
	/**
	 * Stays empty for sendType 0, 1 and 2 and is sent empty in that case.
	 */
	private String planType = "";//0：图片分享 1：课程推荐

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_msg);
		// getString gives null for a missing key, so these fields can become null. A null sendType
		// matches no branch in initView and gets the default photo grid.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			sendType = bundle.getString("sendType");
			linkTitle = bundle.getString("linkTitle");
			linkPhoto = bundle.getString("linkPhoto");
			releaseUrl = bundle.getString("releaseUrl");
			shareInfo = bundle.getString("shareInfo");
			planId = bundle.getString("planId");
			sharePhoto = bundle.getString("sharePhoto");
		}
		this.initTopBar();
		this.initAlertDialog();
		this.initView();
	}

	@Override
	protected void initAlertDialog() {
		super.initAlertDialog();
		// Confirm closes the dialog and the screen. Cancel only closes the dialog, so the draft
		// stays.
		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finishactivity();
			}
		});
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void initView() {
		comment_content = (EditText) findViewById(R.id.comment_content);
		post_gridview = (GridView) findViewById(R.id.post_gridview);
		view_post_url = findViewById(R.id.view_post_url);
		im_post_url = (ImageView) findViewById(R.id.im_post_url);
		tv_post_title = (TextView) findViewById(R.id.tv_post_title);
		view_plan_sharephoto = findViewById(R.id.view_plan_sharephoto);
		im_sharephoto = (ImageView) findViewById(R.id.im_sharephoto);
		im_sharephoto.setOnClickListener(this);
		// Type 4 shows one shared picture and creates no grid adapter. Types 3 and 2 become
		// ordinary type 0 posts; for example "2" turns into "0", leaves planType empty and
		// prefills the text with shareInfo.
		if ("4".equals(sendType)) {
			planType = "1";
			sendType = "0";
			post_gridview.setVisibility(View.GONE);
			view_post_url.setVisibility(View.GONE);
			view_plan_sharephoto.setVisibility(View.VISIBLE);
			Constants.setDefaultImageurl(this, im_sharephoto, sharePhoto);
		} else if ("3".equals(sendType)) {
			planType = "0";
			sendType = "0";
			post_gridview.setVisibility(View.VISIBLE);
			view_post_url.setVisibility(View.GONE);
			adapter = new GridAdapter(PostMessageActivity.this);
			post_gridview.setAdapter(adapter);
		} else if ("2".equals(sendType)) {
			sendType = "0";
			post_gridview.setVisibility(View.VISIBLE);
			view_post_url.setVisibility(View.GONE);
			adapter = new GridAdapter(PostMessageActivity.this);
			post_gridview.setAdapter(adapter);
			comment_content.setText(shareInfo);
		} else if ("1".equals(sendType)) {
			post_gridview.setVisibility(View.GONE);
			view_post_url.setVisibility(View.VISIBLE);
			setReleaseUrl();
		} else {
			post_gridview.setVisibility(View.VISIBLE);
			view_post_url.setVisibility(View.GONE);
			adapter = new GridAdapter(PostMessageActivity.this);
			post_gridview.setAdapter(adapter);
		}
		post_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The cell at bmp.size() is the add cell; with 3 photos, positions 0 to 2 are
				// images and 3 opens the selector. With nine photos getCount leaves no such cell.
				if (arg2 == bmp.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						// 点击跳转图片选择
						Intent intent = new Intent(PostMessageActivity.this, MultiImageSelectorActivity.class);
						// 是否显示调用相机拍照
						intent.putExtra("show_camera", true);
						// 最大图片选择数量
						intent.putExtra("max_select_count", 9);
						// 设置选择模式
						intent.putExtra("select_count_mode", 1);
						// 默认选择
						if (PostMessageActivity.this.drr != null && drr.size() > 0) {
							intent.putExtra("default_list", PostMessageActivity.this.drr);
						}
						startActivityForResult(intent, 2);
					} else {
						showToast("sdcard已拔出，不能选择照片");
					}
				} else {
					// Small and big lists hold the same local file URIs; position chooses which
					// picture opens first.
					ArrayList<String> imageSmalls = new ArrayList<String>();
					ArrayList<String> imageBigs = new ArrayList<String>();
					Intent intent = new Intent(PostMessageActivity.this, ImagePagerActivity.class);
					for (String url : PostMessageActivity.this.drr) {
						imageSmalls.add("file://" + url);
						imageBigs.add("file://" + url);
					}
					intent.putStringArrayListExtra("imageSmall", imageSmalls);
					intent.putStringArrayListExtra("imageBig", imageBigs);
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}
		});
		layout_post_cansee = findViewById(R.id.layout_post_cansee);
		post_cansee_tv = (TextView) findViewById(R.id.post_cansee_tv);
		textview_cansee = (TextView) findViewById(R.id.textview_cansee);
		layout_post_cansee.setOnClickListener(this);
		// The visibility row is hidden, but circleCansee is still read in onResume and sent with
		// the post.
		layout_post_cansee.setVisibility(View.GONE);// 先关闭编辑权限选择
	}

	/**
	 * 显示URL链接信息
	 */
	private void setReleaseUrl() {
		// The title is shown raw and only then URL-encoded for sending; for example "a b" is sent
		// as "a+b".
		Constants.setHtmlImageUrl(this, im_post_url, linkPhoto);
		tv_post_title.setText(StringHelper.isNullOrEmpty(linkTitle) ? "未知名称" : linkTitle);
		if (StringHelper.isNullOrEmpty(linkTitle))
			linkTitle = "";

		if (StringHelper.isNullOrEmpty(linkPhoto))
			linkPhoto = "";
		try {
			linkTitle = URLEncoder.encode(linkTitle, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so values changed elsewhere are used; an empty
		// Constants.circleCanseeIds means public, and anything else means partial.
		this.userId = getStringSharePreferences("settings", "userid");
		this.userName = getStringSharePreferences("settings", "username");
		this.circleCansee = Constants.circleCanseeIds;
		if (StringHelper.isNullOrEmpty(circleCansee)) {
			textview_cansee.setSelected(false);
			post_cansee_tv.setText("公开");
		} else {
			textview_cansee.setSelected(true);
			post_cansee_tv.setText("部分");
		}
		// Page tracking is paired here and in onPause.
		MobclickAgent.onPageStart("发圈子");
		MobclickAgent.onResume(PostMessageActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发圈子");
		MobclickAgent.onPause(PostMessageActivity.this);
	}

	private void initTopBar() {
		TextView toptight;
		((TextView) findViewById(R.id.public_topTv)).setText("学习圈");
		toptight = ((TextView) findViewById(R.id.public_topTvRight));
		toptight.setText("发送");
		toptight.setVisibility(View.VISIBLE);
		toptight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each field becomes "" when null or empty, and then the content is URL-encoded.
				// An empty string stays empty after encoding, so the check below still works; for
				// example, text of only spaces trims to "" and is refused unless there is a link
				// or a thumbnail.
				releaseContent = comment_content.getText().toString().trim();
				if (StringHelper.isNullOrEmpty(releaseContent)) {
					releaseContent = "";
				}
				if (StringHelper.isNullOrEmpty(releaseUrl)) {
					releaseUrl = "";
				}
				if (StringHelper.isNullOrEmpty(linkTitle)) {
					linkTitle = "";
				}
				if (StringHelper.isNullOrEmpty(linkPhoto)) {
					linkPhoto = "";
				}
				if (StringHelper.isNullOrEmpty(planId)) {
					planId = "";
				}
				try {
					releaseContent = URLEncoder.encode(releaseContent, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Thumbnails count only after the worker has added them, so photos still loading
				// do not allow a send.
				if (StringHelper.isNullOrEmpty(releaseContent) && StringHelper.isNullOrEmpty(releaseUrl) && thumbdrr.size() == 0) {
					showToast("您没有什么要发的吗~写点什么吧");
				} else {
					sendCircleInfoReq();
				}
			}
		});
	}

	/**
	 * 帖子提交新请求
	 */
	private void sendCircleInfoReq() {
		if (isConnNet(this)) {
			Map<String, RequestBody> partMap = new HashMap<String, RequestBody>();
			// Each thumbnail becomes part "pic" + i; two photos give pic0 and pic1. If creating a
			// part throws, it is skipped and later keys keep their index.
			for (int i = 0; i < thumbdrr.size(); i++) {
				try {
					final RequestBody rb = RequestBody.create(MediaType.parse("image/*"), new File(thumbdrr.get(i)));
					partMap.put("pic" + i, rb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Text fields go as text/plain parts in this fixed order, with the literal "android"
			// as the platform value; the picture map goes last.
			RetrofitManager.getInstance().getPublicApiService()
					.sendCircleInfoReq(RequestBody.create(MediaType.parse("text/plain"), getResources().getString(R.string.versionIdentifiers)), RequestBody.create(MediaType.parse("text/plain"), sendType), RequestBody.create(MediaType.parse("text/plain"), userId),
							RequestBody.create(MediaType.parse("text/plain"), userName), RequestBody.create(MediaType.parse("text/plain"), releaseContent), RequestBody.create(MediaType.parse("text/plain"), releaseUrl),
							RequestBody.create(MediaType.parse("text/plain"), linkTitle), RequestBody.create(MediaType.parse("text/plain"), linkPhoto), RequestBody.create(MediaType.parse("text/plain"), circleCansee),
							RequestBody.create(MediaType.parse("text/plain"), planType), RequestBody.create(MediaType.parse("text/plain"), planId), RequestBody.create(MediaType.parse("text/plain"), "android"), partMap)
					.compose(TransformUtils.<JSONObject> defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {

						// Runs when the subscription starts, before the request.
						@Override
						public void onStart() {
							/* 显示进度条 */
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

						// Status "100" sets the shared refresh flag and closes the screen without
						// the exit prompt. "200" and "-100" show their own messages, and any other
						// or missing status shows the network message.
						@Override
						public void onNext(JSONObject result) {
							if (result != null) {
								String code = result.optString("status");
								if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {// 执行成功
									showToast("发送成功", Toast.LENGTH_SHORT);
									Constants.isRefreshCircle = true;
									finish();
								} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {// 执行失败
									showToast("发送失败");
								} else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
									showToast("请求异常,请您稍后再试~");
								}else {// 网络异常
									showToast("网络异常了~请检查您的网络");
								}
							} else
								showToast("数据异常，稍后请重新加载");
						}

					});
		} else {
			showToast("网络异常了~请检查您的网络");
		}
	}

	/**
	 * Asks before leaving, with the same prompt the back key shows.
	 */
	public void finishActivity(View view) {
		showAlertDialog("是否确认退出本次编辑");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the shared picture is handled here; clicks on the visibility row reach default and
		// do nothing.
		case R.id.im_sharephoto:
			ArrayList<String> imageSmalls = new ArrayList<String>();
			ArrayList<String> imageBigs = new ArrayList<String>();
			ArrayList<String> imageDecs = new ArrayList<String>();
			Intent intent = new Intent(PostMessageActivity.this, PhotoImagePagerActivity.class);
			imageSmalls.add(sharePhoto);
			imageBigs.add(sharePhoto);
			imageDecs.add("我的证书");
			intent.putStringArrayListExtra("imageSmall", imageSmalls);
			intent.putStringArrayListExtra("imageBig", imageBigs);
			intent.putStringArrayListExtra("imageDec", imageDecs);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// A non-empty result replaces the whole selection; an empty or missing list leaves the
			// current photos as they are.
			mSelectPath = data.getStringArrayListExtra("select_result");
			if (mSelectPath != null && mSelectPath.size() > 0) {
				thumbdrr.clear();
				drr.clear();
				bmp.clear();
				showLoadingDialog("正在加载本地图片请稍后...");
				new Thread(runnable).start();
			}
		}
	}

	private ArrayList<String> mSelectPath;

	/** Thumbnail path written by getBimp for the current path, used only on the worker thread. */
	private final List<String> loadThumbs = new ArrayList<String>();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Results are built in local lists off the main thread, and the shared lists are
			// changed only inside the posted runnable.
			final List<String> paths = mSelectPath;
			final List<Bitmap> newBmp = new ArrayList<Bitmap>();
			final List<String> newDrr = new ArrayList<String>();
			final List<String> newThumbs = new ArrayList<String>();
			int count = 0;
			int failed = 0;
			for (int i = 0; i < paths.size(); i++) {
				// Cleared for each path, so a size of 1 means getBimp saved a thumbnail for this
				// path. A path counts only with both a bitmap and a thumbnail; for 3 paths with
				// one empty file, count is 2 and failed is 1.
				loadThumbs.clear();
				Bitmap bmap = getBimp(paths.get(i));
				if (bmap != null && loadThumbs.size() == 1) {
					newBmp.add(bmap);
					newDrr.add(paths.get(i));
					newThumbs.add(loadThumbs.get(0));
					count++;
				} else {
					failed++;
				}
			}
			// This post is queued before the status messages below, and the handler runs them in
			// order, so the lists are filled before notifyDataSetChanged runs.
			handler.post(new Runnable() {
				@Override
				public void run() {
					bmp.addAll(newBmp);
					drr.addAll(newDrr);
					thumbdrr.addAll(newThumbs);
				}
			});
			// One failure toast for each failed path. The success message goes only when none
			// failed: 3 paths with 1 failure send one PHOTO_ALBUMF_f and no PHOTO_ALBUM.
			for (int i = 0; i < failed; i++) {
				handler.sendEmptyMessage(PHOTO_ALBUMF_f);
			}
			if (count == paths.size()) {
				handler.sendEmptyMessage(PHOTO_ALBUM);
			}
		}
	};
	/**
	 * Created with the activity, so it is bound to the main thread's looper. Both cases close the
	 * loading dialog and refresh the grid.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHOTO_ALBUM:// 相册中加载图片
				dismissLoadingDialog();
				adapter.notifyDataSetChanged();
				break;
			case PHOTO_ALBUMF_f:// bmp从相册加载失败
				dismissLoadingDialog();
				showToast("相册图片加载失败");
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A zero-length file gives null and adds no thumbnail. Otherwise the thumbnail is stored under
	 * SDPATH with a hash of the full path and the picked file's name, so "/a/b/c.jpg" becomes
	 * SDPATH + hash + "_c.jpg". A file that already exists under that name is reused rather than
	 * written again.
	 */
	private Bitmap getBimp(String filename) {
		Bitmap bitmap = null;
		try {
			File temp = new File(filename);
			// File.length() is 0 for a missing path too, so such a path also gives null.
			if (temp.length() == 0) {
				bitmap = null;
			} else {
				bitmap = Bimp.revitionImageSize(filename);
				// The hash of the full path keeps files of the same name from different folders
				// apart.
				String newfilename = Integer.toHexString(filename.hashCode()) + "_" + filename.substring(filename.lastIndexOf("/") + 1, filename.length());
				if (FileUtils.isFileExist(newfilename)) {
					loadThumbs.add(FileUtils.SDPATH + newfilename);
				} else {
					FileUtils.saveBitmap(bitmap, newfilename);
					loadThumbs.add(FileUtils.SDPATH + newfilename);
				}
			}
		} catch (Exception e) {
			// An exception after decoding returns the bitmap without a thumbnail, and the worker
			// counts that path as failed.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 重新创建适配器刷新网格
	 */
	public void gridviewInit() {
		// Called after a delete; a new adapter is built so the grid reads the shortened lists.
		if (adapter != null) {
			adapter = null;
		}
		adapter = new GridAdapter(this);
		post_gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes posts and messages queued so far, then deletes both thumbnail folders.
		handler.removeCallbacksAndMessages(null);
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.defaultSDPATH);
		thumbdrr.clear();
	}

	@Override
	protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first press of back shows the prompt; repeats from a held key go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 监听返回键
			showAlertDialog("是否确认退出本次编辑");
			result = true;
		} else {
			result = super.onBackKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示提示信息
	 *
	 */
	private void showAlertDialog(String str) {
		dialog_dec.setText(str);
		alertDialog.show();
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Below nine photos there is one extra add cell; 4 photos give 5 cells and 9 photos
			// give 9.
			return (bmp.size() < 9) ? (bmp.size() + 1) : (bmp.size());
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Copied into a final local so the delete listener removes the index this cell was
			// bound to.
			final int sign = position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.grid_item_post_photo, null);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
				holder.bt.bringToFront();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell shows the placeholder icon and hides the delete button, which a
			// recycled view may still be showing.
			if (position == bmp.size()) {// +图片位置Bitmap数组的最后一个位置
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				holder.bt.setVisibility(View.GONE);
				if (position == 9) {// 当网格中图片有9张时，不显示加号
					holder.image.setVisibility(View.GONE);
				}
			} else {// 网格中的图片加载+点击事件添加
				holder.image.setImageBitmap(bmp.get(position));
				holder.bt.setVisibility(View.VISIBLE);
				holder.bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Recycles the bitmap and removes the same index from all three lists to
						// keep them aligned, then rebuilds the adapter.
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

		/**
		 * Kept in the row view's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public Button bt;
			public ImageView image;
		}
	}
}
