/*
 * Plays a list of audio tracks passed in the intent extras as an index "position" and a serialized
 * list "audioList". Each track is streamed through Player on a background thread after a
 * connectivity check. The previous and next buttons and the popup play list all change the shared
 * position index, which wraps at both ends; each change re-highlights the adapter row, restarts
 * playback and retitles the top bar. Player reports open, buffer and seek events back through the
 * PlayerListener callbacks, which enable or disable the controls and swap the play/pause drawable
 * and the audio_tou animation. Umeng page timing is recorded in onResume and onPause.
 */
package com.alvotia.dlpartyun.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wxcily.xunplayer.player.utils.StringUtils;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.AudioListsAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.Audio;
import com.alvotia.dlpartyun.widget.audio.Player;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：音频播放
 */
public class PlayAudioActivity extends BaseActivity implements View.OnClickListener, Player.PlayerListener {

    private  TextView mTopTitle;
    private SeekBar musicProgress;
    private TextView currentTime;
    private TextView totalTime;
    private ImageButton ibtn_player_control_pre, ibtn_player_control_play, ibtn_player_control_next;
    private ImageView audio_pian, audio_tou;
    /**
     * Replaced by the list from the extras in onCreate; initView reads index position from it at
     * once, so it must hold at least position + 1 items.
     */
    List<Audio> allAudios = new ArrayList<Audio>();
    private Bundle bundle = null;
    /**
     * Index of the current track in allAudios, shared by the buttons, the popup row click and the
     * adapter highlight.
     */
    private int position = 0;
    AudioListsAdapter playListAdapter;
    /**
     * Built lazily on the first tap of the play list button; later taps only dismiss or re-show
     * it.
     */
    private PopupWindow playListPopub = null;

    ImageView playListBtn = null;
    LayoutInflater mInflater;
    /**
     * Written only by setListViewHeightBasedOnChildren.
     */
    int height = 0;

    TextView playCountText = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_audio_play);
        mInflater = LayoutInflater.from(this);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt falls back to 0 when the key is absent, so the first track plays.
            position = bundle.getInt("position");
            allAudios = (List<Audio>) bundle.getSerializable("audioList");
        }
        // Must run before initView, which sets mTopTitle's text and would otherwise find it null.
        initTopBar();
        initView();
    }

    private void initView() {
        musicProgress = (SeekBar) findViewById(R.id.sp_player_playprogress);
        currentTime = (TextView) findViewById(R.id.tv_player_playing_time);
        totalTime = (TextView) findViewById(R.id.tv_player_playering_duration);
        ibtn_player_control_pre = (ImageButton) findViewById(R.id.ibtn_player_control_pre);
        ibtn_player_control_play = (ImageButton) findViewById(R.id.ibtn_player_control_play);
        ibtn_player_control_next = (ImageButton) findViewById(R.id.ibtn_player_control_next);
        ibtn_player_control_pre.setOnClickListener(this);
        ibtn_player_control_play.setOnClickListener(this);
        ibtn_player_control_next.setOnClickListener(this);
        audio_pian = (ImageView) findViewById(R.id.audio_pian);
        audio_tou = (ImageView) findViewById(R.id.audio_tou);
        playListBtn = (ImageView) findViewById(R.id.imageview_play_list);
        playListBtn.setOnClickListener(this);
        initAnimation();
        // Created before playAudio and before the seek listener fires, since both dereference
        // player.
        player = new Player(this,PlayAudioActivity.this,musicProgress, currentTime, totalTime);
        musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        playAudio(allAudios.get(position).getItemUri());
        mTopTitle.setText(allAudios.get(position).getItemName());
        // The popup content is inflated once here and reused; initPlayListPop only wraps it in a
        // PopupWindow.
        popubWindow = mInflater.inflate(R.layout.popwindow_play_list,null);
        playListView = (ListView) popubWindow.findViewById(R.id.listview_play_lists);
        playCountText = (TextView) popubWindow.findViewById(R.id.textview_play_count);
    }
    /**
     * Opening a URL can block, so the connectivity check and playUrl run on a new thread. Without
     * a network, message 0 goes to handler so the toast is shown on the UI thread. onOpenStart
     * runs at once on the caller's thread either way, resetting the times and disabling the
     * controls before the player reports back.
     */
    private void playAudio(final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(BaseActivity.isConnNet(PlayAudioActivity.this)){
                    player.playUrl(url);
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
        onOpenStart();
    }
    private void initAnimation(){
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.music_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        audio_pian.startAnimation(operatingAnim);
    }
    /**
     * Created during field initialisation on the main thread, so it binds to the main looper and
     * handleMessage may touch the UI.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                showToast("抱歉，请检查您的网络~");
            }
        }
    };

    View popubWindow ;
    /**
     * 播放列表
     */
    ListView playListView = null;
    /**
     * True means the popup is hidden and the next tap should show it; it is set true on every
     * dismiss and false whenever the popup is shown.
     */
    boolean isPopShow = false;

    public void initPlayListPop(){

        // Later taps only toggle: hidden means show it again above the button, shown means dismiss
        // it.
        if(playListPopub!=null){
            if(!isPopShow){
                playListPopub.dismiss();
                isPopShow = true;
            }else{
                int[] location = new int[2];
                playListBtn.getLocationOnScreen(location);
                // The y offset is the button's top minus the popup height, so the popup sits
                // directly above the button.
                playListPopub.showAtLocation(playListBtn, Gravity.NO_GRAVITY, location[0], location[1]- playListPopub.getHeight());
                isPopShow = false;
            }
        }else {
            playListAdapter = new AudioListsAdapter(PlayAudioActivity.this, allAudios,position);
            playListView.setAdapter(playListAdapter);
            // The null check guards only the count text; the size test below still reads
            // allAudios.
            if(allAudios!=null){
                playCountText.setText("播放列表("+allAudios.size()+")");
            }
            // Both branches build the same full-width popup, half of Constants.windowHeight tall,
            // whatever the list size.
            if(allAudios.size()>7){
                playListPopub = new PopupWindow(popubWindow, RelativeLayout.LayoutParams.MATCH_PARENT, Constants.windowHeight/2);
            }else{
                playListPopub = new PopupWindow(popubWindow, RelativeLayout.LayoutParams.MATCH_PARENT,Constants.windowHeight/2);
            }
            playListPopub.setFocusable(true);
            playListPopub.setOutsideTouchable(true);
            playListPopub.setAnimationStyle(R.style.AnimationPreview);
            // The literal is octal zero, so the colour is fully transparent.
            ColorDrawable dw = new ColorDrawable(00000000);
            playListPopub.setBackgroundDrawable(dw);
            int[] location = new int[2];
            playListBtn.getLocationOnScreen(location);
            playListPopub.showAtLocation(playListBtn, Gravity.NO_GRAVITY, location[0], location[1]- playListPopub.getHeight());
            // Dismissals by an outside touch or the back key also land here, keeping isPopShow in
            // step so the next tap re-shows the popup.
            playListPopub.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isPopShow = true;
                }
            });
            playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    // The row index is used directly as the track index because the adapter was
                    // built on allAudios; the popup stays open while the new track loads.
                    position = position2;

                    if(playListAdapter!=null){
                        playListAdapter.setCurPosition(position);
                        playListAdapter.notifyDataSetChanged();
                    }
                    playAudio(allAudios.get(position).getItemUri());
                    mTopTitle.setText(allAudios.get(position).getItemName());
                }
            });
        }
    }

    /**
     * Sums the measured height of a freshly inflated view for each adapter row, measured with
     * unspecified constraints, plus one divider per row. The sum is written into the ListView's
     * layout params and stored in height with 100 added. Example: 3 rows of 60 px with 1 px
     * dividers give 183, and height becomes 283.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        //listAdapter.getCount()返回数据项的数目 
        for (int i = 0, len2 = len; i < len2; i++) {
            //计算子项的宽高 
            View listItem = listAdapter.getView(i, LayoutInflater.from(this).inflate(R.layout.listview_item_audiolists, null), listView);
            /**  
             *  1、listItem.measure(0,0)计算子项View的宽高；  
             *  2、如果不计算出子项的高度，则整个ListView无法正常显示。
             */
            listItem.measure(0, 0);
            //统计所有子项的总高度 
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        // listView.getDividerHeight()获取子项间分隔符的高度 

        height = params.height+100;
}

    /**
     * Stopped and nulled in onDestroy; isPlaying and the seek listener dereference it without a
     * null check.
     */
    private Player player;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_player_control_pre:
                // Wraps backwards: with 5 tracks, position 0 becomes 4; the next case mirrors
                // this, turning 4 back into 0.
                if(position==0){
                    position = allAudios.size()-1;
                }else{
                    position--;
                }
                // The adapter exists only once the popup has been opened, so before that there is
                // no row to re-highlight.
                if(playListAdapter!=null){
                    playListAdapter.setCurPosition(position);
                    playListAdapter.notifyDataSetChanged();
                }
                playAudio(allAudios.get(position).getItemUri());
                mTopTitle.setText(allAudios.get(position).getItemName());
                break;
            case R.id.ibtn_player_control_play:
                doPauseResume();
                break;
            case R.id.ibtn_player_control_next:
                if(position==allAudios.size()-1){
                    position = 0;
                }else{
                    position++;
                }
                if(playListAdapter!=null){
                    playListAdapter.setCurPosition(position);
                    playListAdapter.notifyDataSetChanged();
                }
                playAudio(allAudios.get(position).getItemUri());
                mTopTitle.setText(allAudios.get(position).getItemName());
                break;
            case R.id.imageview_play_list:
                initPlayListPop();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles on the media player's own state rather than a stored flag, then refreshes the button
     * and animation.
     */
    private void doPauseResume() {
        if(isPlaying()){
            player.pause();
        }else{
            player.play();
        }
        updatePausePlay();
    }

    /**
     * 初始化旋转动画
     */
    LinearInterpolator lin = new LinearInterpolator();
    private void initTou(){
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.music_porner);
        operatingAnim.setFillAfter(true);
        operatingAnim.setInterpolator(lin);
        audio_tou.startAnimation(operatingAnim);
    }
    /**
     * While playing, shows the pause drawable and stops the audio_tou animation. Otherwise it
     * shows the play drawable and restarts music_porner, whose fillAfter holds the final frame
     * once it ends.
     */
    public void updatePausePlay(){
        if(isPlaying()){
            ibtn_player_control_play.setBackgroundResource(R.drawable.player_btn_player_pause);
            audio_tou.clearAnimation();
        }else{
            ibtn_player_control_play.setBackgroundResource(R.drawable.player_btn_player_play);
            initTou();
        }
    }

    /**
     * Reads Player's public mediaPlayer field directly, so it is valid only while player is
     * non-null.
     */
    public  boolean isPlaying(){
        return player.mediaPlayer.isPlaying();
    }

    @Override
    public void onHWRenderFailed() {

    }

    /**
     * Also called directly by playAudio, so it runs before the player has opened anything.
     */
    @Override
    public void onOpenStart() {
        setEnable(false);
        showToast("正在缓冲中...");
        currentTime.setText("00:00");
        totalTime.setText("00:00");
        musicProgress.setProgress(0);
        musicProgress.setSecondaryProgress(0);
    }

    @Override
    public void onOpenSuccess() {
        updatePausePlay();
        setEnable(true);
    }

    @Override
    public void onOpenFailed() {
        // Keeps the buttons usable so another track can be chosen, but leaves seeking off for the
        // failed track.
        setFailedEnable();
        updatePausePlay();
    }

    @Override
    public void onBufferStart() {
        // Pauses for the buffering period; onBufferComplete resumes.
        player.pause();
        updatePausePlay();
    }

    @Override
    public void onBufferComplete() {
        player.play();
        updatePausePlay();
    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onNetWorkError() {

        showToast("抱歉，请检查您的网络");
    }

    @Override
    public void onSeekComplete() {
        // Resumes after a seek, so a seek made while paused also starts playback.
        if(!isPlaying()){
            player.play();
        }
        updatePausePlay();
    }
    public void setEnable(boolean flg){
        ibtn_player_control_next.setEnabled(flg);
        ibtn_player_control_play.setEnabled(flg);
        ibtn_player_control_pre.setEnabled(flg);
        musicProgress.setEnabled(flg);
    }
    public void setFailedEnable(){
        ibtn_player_control_next.setEnabled(true);
        ibtn_player_control_play.setEnabled(true);
        ibtn_player_control_pre.setEnabled(true);
        musicProgress.setEnabled(false);
    }
    private void initTopBar() {
        mTopTitle = (TextView) findViewById(R.id.public_topTv);
        mTopTitle.setText(getResources().getString(R.string.app_name));
    }

    /**
     * Takes a View so it can serve as a layout click handler; it delegates to
     * BaseActivity.finishactivity.
     */
    public  void finishActivity(View view) {
        finishactivity();
    }

    /**
     * 音乐播放快进的监听类
     */
    class SeekBarChangeEvent  implements SeekBar.OnSeekBarChangeListener {
        /**
         * Last target position in milliseconds, computed on every change and used when the drag
         * ends.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Maps the bar position to milliseconds in int arithmetic, multiplying before
            // dividing. Example: max 100, duration 200000 ms and progress 25 give 50000 ms. The
            // time label updates for player-driven changes as well as drags.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();
            currentTime.setText(StringUtils.generateTime(this.progress));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once, on release, to the last computed target rather than on every drag step.
            player.mediaPlayer.seekTo(progress);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟应用时长统计
        MobclickAgent.onPageStart("音频播放器");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("音频播放器");
        MobclickAgent.onPause(this);
    }
}
