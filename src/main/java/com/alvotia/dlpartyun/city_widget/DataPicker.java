/*
 * Wraps a single ScrollerNumberPicker wheel in a LinearLayout and reports which entry the user
 * settles on. Either constructor seeds province_list with one Cityinfo built from two string
 * resources, and onFinishInflate inflates the layout, finds the wheel and calls setData with that
 * list at index 0. setData loads the names into the wheel through the shared DatacodeUtil, which
 * also keeps the parallel code list that province_code_string is read from. When a scroll ends on
 * non-empty text, the index is stored and a message is posted to the handler, which then calls the
 * listener.
 */
package com.alvotia.dlpartyun.city_widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alvotia.dlpartyun.R;

import java.util.ArrayList;
import java.util.List;

public class DataPicker extends LinearLayout {

    private ScrollerNumberPicker provincePicker; // 省份

    private OnSelectingListener onSelectingListener;

    /**
     * Index last reported through endSelect; starts at 0 to match the default index passed from
     * onFinishInflate.
     */
    private int tempProvinceIndex = 0; // 省份临时索引

    private List<Cityinfo> province_list = new ArrayList<>();

    private static final int REFRESH_VIEW = 0x001;

    private Context context;

    private DatacodeUtil citycodeUtil;

    private String province_code_string;



    public DataPicker(Context context) {
        super(context);
        this.context = context;
        getaddressinfo();
    }

    public DataPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getaddressinfo();
    }



    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view; it
     * reads tempProvinceIndex when the message is handled, so the listener gets the latest stored
     * index.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case REFRESH_VIEW:
                    if (DataPicker.this.onSelectingListener != null)
                        DataPicker.this.onSelectingListener.selected(true,tempProvinceIndex);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Runs once in either constructor, before inflation, so province_list holds exactly one entry
     * when onFinishInflate calls setData.
     */
    private void getaddressinfo() {
        Cityinfo cityinfo = new Cityinfo(getContext().getResources().getString(R.string.versionIdentifiers), getContext().getResources().getString(R.string.app_name));
        province_list.add(cityinfo);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.data_picker, this);
        // The shared DatacodeUtil instance; setData refills its name and code lists.
        citycodeUtil = DatacodeUtil.getSingleton();

        provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);


        setData( province_list ,0);

    }
    public interface OnSelectingListener {

        public void selected(boolean selected,int id);
    }

    /**
     * getDatas must run before the code lookup because it rebuilds the code list read below;
     * defaultIndex must be below the list size, so with the one-entry list only 0 is valid.
     */
    public void setData(final List<Cityinfo> province_list, int defaultIndex) {
        provincePicker.setData(citycodeUtil.getDatas(province_list)); // 获取省信息
        provincePicker.setDefault(defaultIndex);


        province_code_string=citycodeUtil.getData_code_list().get(defaultIndex);

        provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {

                System.out.println("id-->"+id+"text----->"+text);

                // Empty text is ignored entirely: no index is stored and no message is sent.
                if(text.equals("") || text == null){
                    // 空文本不处理
                }else {
                    // The code string changes only when the index differs from the last one
                    // stored.
                    if(tempProvinceIndex != id){

                        System.out.println("endselect");

                        province_code_string=citycodeUtil.getData_code_list().get(id);
                        int	vsa = Integer.valueOf(provincePicker.getListSize());

                        // Resets an index past the list size to the last row: with 5 items and id
                        // 7 the wheel goes to index 4.
                        if(id > vsa){
                            provincePicker.setDefault(vsa-1);}

                    }
                    // Stored and reported even when unchanged, so the listener hears about every
                    // finished scroll.
                    tempProvinceIndex = id;
                    // 通知监听器选中结果
                    Message msg = new Message();
                    msg.what = REFRESH_VIEW;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        this.requestLayout();
    }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }

    public String getProvince_code_string() {
        return province_code_string;
    }

    public String getDataText(){
        return provincePicker.getSelectedText();

    }

    public int getTempProvinceIndex() {
        return tempProvinceIndex;
    }

}
