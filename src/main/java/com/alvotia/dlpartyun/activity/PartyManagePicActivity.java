/*
 * Shows a party style's pictures in a grid and lets the user delete a chosen set of them on the
 * server. onCreate reads the user id from the "settings" preferences, and reads the picture list
 * and the party and style ids from the launching intent's extras. It then builds the top bar and
 * the grid. The top-right text toggles an edit mode that shows the delete button, and the adapter
 * reports the selected picture ids into number. sendDeletePartyStyleReq turns that list into JSON
 * with initDeleteParams and posts it; on a "100" status the deleted pictures leave picList, and
 * the screen closes once the list is empty.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.PicImageAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.DaPicture;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PartyManagePicActivity extends BaseActivity {

    private PicImageAdapter adapter;
    private Button btn_del_pics;
    private GridView picGridView;
    private String userId = "";
    String partyId = "", partyStyleId = "";
    /**
     * Replaced in onCreate by the extras' "picList" when extras exist, otherwise left empty; it
     * goes to the adapter in initView and again through setCirclePics after a deletion.
     */
    private List<DaPicture> picList = new ArrayList<DaPicture>();
    TextView topRight;
    /**
     * Picture ids currently selected for deletion; the adapter's selection callback replaces this
     * whole list rather than adding to it.
     */
    List<String> number = new ArrayList<>();
    private Bundle bundle = null;
    /**
     * True while edit mode is on; the top-right text flips it, and it decides whether the delete
     * button is visible.
     */
    boolean isonclk = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_style_pic);
        userId = getStringSharePreferences("settings", "userid");
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast: the caller must put a serializable List of DaPicture under
            // "picList", and if that key is absent picList becomes null.
            picList = (List<DaPicture>) bundle.getSerializable("picList");
            partyId = bundle.getString("partyId");
            partyStyleId = bundle.getString("partyStyleId");

        }
        initTopBar();
        // initTopBar runs first, but its listener only reads adapter and btn_del_pics when tapped,
        // and by then initView has assigned both.
        initView();

    }

    private void initView() {
        picGridView = (GridView) findViewById(R.id.pic_gridview);
        btn_del_pics = (Button) findViewById(R.id.btn_del_pics);
        adapter = new PicImageAdapter(this, picList);
        picGridView.setAdapter(adapter);
        btn_del_pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除操作
                if (number.size() > 0) {
                    sendDeletePartyStyleReq();
                } else {
                    showToast("您还没有选择要删除的图片呢！");
                }


            }
        });


        adapter.setOnRingSelectedListener(new PicImageAdapter.OnRingSelectedListener() {
            @Override
            public void RingClick(List<String> position) {
                // Stores the adapter's selected ids; initDeleteParams later sends each one as a
                // picId value.
                number = position;
            }
        });


        adapter.setOnMItemClickListener(new PicImageAdapter.OnMItemClickListener() {
            @Override
            public void OnitemClick(int position) {
                ArrayList<String> imageSmalls = new ArrayList<String>();
                ArrayList<String> imageBigs = new ArrayList<String>();
                ArrayList<String> imageDec = new ArrayList<>();
                Intent intent = new Intent(PartyManagePicActivity.this,
                        PhotoImagePagerActivity.class);
                // Each picture's URL goes into both the small and the big list, and its
                // description into a third, so the pager gets the whole set and opens at the
                // tapped position.
                if (picList != null && picList.size() > 0) {
                    for (int i = 0; i < picList.size(); i++) {
                        imageSmalls.add(picList.get(i).getPicUrl());
                        imageBigs.add(picList.get(i).getPicUrl());
                        imageDec.add(picList.get(i).getPicDec());

                    }
                } else {
                    imageSmalls.add(picList.get(position).getPicUrl());
                    imageBigs.add(picList.get(position).getPicUrl());
                    imageDec.add(picList.get(position).getPicDec());
                }
                intent.putStringArrayListExtra("imageSmall", imageSmalls);
                intent.putStringArrayListExtra("imageBig", imageBigs);
                intent.putStringArrayListExtra("imageDec", imageDec);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    private void initTopBar() {
        TextView topTv = (TextView) findViewById(R.id.public_topTv);
        topTv.setText("管理图片");

        topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("编辑");

        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isonclk) {
                    if (adapter != null) {
                        // "1" switches the adapter into selection mode, and the old selection is
                        // cleared so each edit session starts empty.
                        adapter.setIsDelmember("1");
                        adapter.clearmSelectedPicId();
                        topRight.setText("取消");
                        adapter.notifyDataSetChanged();
                    }

                    btn_del_pics.setVisibility(View.VISIBLE);
                    isonclk = true;
                } else {

                    if (adapter != null) {
                        // Leaving edit mode sends "0" and clears the adapter's selection before
                        // the delete button is hidden.
                        adapter.setIsDelmember("0");
                        adapter.clearmSelectedPicId();
                        topRight.setText("编辑");
                        adapter.notifyDataSetChanged();
                    }
                    btn_del_pics.setVisibility(View.GONE);
                    isonclk = false;
                }
            }
        });

    }


    /**
     * Has the public (View) shape that an XML android:onClick handler needs, and simply closes the
     * screen through the base class.
     */
    public void finishActivity(View view) {
        finishactivity();
    }


    /**
     * 删除党建图片
     */
    private void sendDeletePartyStyleReq() {
        // Connectivity is checked first; offline, no request is made and only a toast is shown.
        if (isConnNet(PartyManagePicActivity.this)) {
            //调用接口
            String params = initDeleteParams(userId, number, "android");
            RetrofitManager.getInstance().getPublicApiService().sendDeletePartyStyleReq(SignLogicUtils.setHeaders(params), params).compose(TransformUtils.defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {
                    // The loading dialog opened here is dismissed in onCompleted and in onError.
                    showLoadingDialog("删除中，请稍后...");
                }

                @Override
                public void onCompleted() {
                    dismissLoadingDialog();

                }

                @Override
                public void onError(Throwable e) {
                    dismissLoadingDialog();
                    showToast("删除失败");
                }

                @Override
                public void onNext(JSONObject result) {
                    // When sendSecretBroadcast returns true for this result, handling stops here
                    // with no toast and no change to the list.
                    if (SignLogicUtils.sendSecretBroadcast(result)) {
                        return;
                    }
                    if (result != null) {
                        String code = result.optString("status");
                        // Only status "100" counts as success; "200", "-100", any other value and
                        // a null result all show the same failure toast.
                        if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                            showToast("删除成功");
                            // Raises two shared static flags in Constants after a successful
                            // delete.
                            Constants.isDelMembers = true;
                            Constants.isDelAllPics = true;
                            // For each selected id, scans picList and removes the entry whose
                            // picId matches, e.g. ids A, B, C with number [B] leave A, C.
                            for (int i = 0; i < number.size(); i++) {
                                for (int j = 0; j < picList.size(); j++) {
                                    if (picList.get(j).getPicId().equals(number.get(i))) {
                                        picList.remove(j);
                                    }
                                }
                            }

                            // An emptied list closes the screen, yet the adapter is still updated
                            // below in that case.
                            if (picList.size() == 0) {
                                finishactivity();
                            }
                            if (adapter != null) {
                                adapter.setCirclePics(picList);
                                adapter.notifyDataSetChanged();
                            }

                        } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                            showToast("删除失败");
                        } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                            showToast("删除失败");
                        } else {
                            showToast("删除失败");
                        }
                    } else {
                        showToast("删除失败");
                    }
                }
            });
        } else {
            showToast("网络不是很好,点击重新加载");

        }

    }

    /**
     * Builds the request body with userId, partyId, partyStyleId, a picIdArray of single-key
     * objects, a version string from resources and the mobile type; e.g. ids ["7","9"] give
     * picIdArray [{"picId":"7"},{"picId":"9"}].
     */
    private String initDeleteParams(String userId, List<String> itemList, String mobileType) {
        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < itemList.size(); i++) {
            JSONObject sonobject = new JSONObject();
            // A JSONException here is swallowed and only that id is left out of the array.
            try {
                sonobject.put("picId", itemList.get(i));
                jsonArray.put(sonobject);
            } catch (JSONException e) {
            }
        }
        // A failure here is only printed, and the object is still returned with whatever keys were
        // added before it.
        try {
            object.put("userId", userId);
            object.put("partyId", partyId);
            object.put("partyStyleId", partyStyleId);
            object.put("picIdArray", jsonArray);
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
