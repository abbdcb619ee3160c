/*
 * Walks the online-review screens, the suggestion topics and the group list under Robolectric,
 * logging in as different test users to show how paths and the top-right button change with the
 * viewer. Static helpers find a screen's list, wait until it is loaded or shows its reload layout,
 * read a cell from a freshly built row, and click rows or the top-right button, returning the
 * intent that was started. upload posts an activity-material form straight to the backend with
 * OkHttp, so a member has material before the UI runs. Only the last test stops the server, after
 * every step that needs it.
 */
package com.alvotia.dlpartyun.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.HomePageMenuMoreActivity;
import com.alvotia.dlpartyun.activity.MicroRingActivity;
import com.alvotia.dlpartyun.activity.OnlineGetReviewListActivity;
import com.alvotia.dlpartyun.activity.OnlineReviewActivity;
import com.alvotia.dlpartyun.activity.OnlineReviewPartyActivity;
import com.alvotia.dlpartyun.activity.OnlineReviewPersonActivity;
import com.alvotia.dlpartyun.activity.OnlineReviewPersonInfoActivity;
import com.alvotia.dlpartyun.activity.PhotoImagePagerActivity;
import com.alvotia.dlpartyun.activity.RecommendActivity;
import com.alvotia.dlpartyun.activity.RecommendIdeasActivity;
import com.alvotia.dlpartyun.activity.SendReviewActivity;
import com.alvotia.dlpartyun.widget.voice.VoiceAsynPlayClickListener;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Online review (activities, committees, members, material, reviews), suggestions, groups. */
public class ReviewTest extends AppTest {

    static AdapterView<?> list(Activity screen) {
        // Lists and grids use the same id on these screens, so the helper returns the common
        // AdapterView type.
        return screen.findViewById(R.id.listview_refresh);
    }

    /** The list (or grid) once its first answer is shown. */
    static AdapterView<?> loaded(Activity screen) {
        // Stops waiting when the adapter is set or the reload layout shows, so an empty or failing
        // answer returns too. The adapter may then still be null.
        idleUntil(() -> list(screen).getAdapter() != null || screen.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        return list(screen);
    }

    static String row(AdapterView<?> list, int position, int id) {
        // Unlike the news helpers there is no header offset: position is the raw adapter position.
        // Passing no convert view inflates a fresh row.
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent tap(AdapterView<?> list, int position) {
        // Clicks with no view and with the position as id, then returns the intent of the started
        // activity.
        list.performItemClick(null, position, position);
        return idleUntilStarted();
    }

    static Intent tapRight(Activity screen) {
        // Clicks the top-bar right text, whose target depends on the viewer's rights.
        screen.findViewById(R.id.public_topTvRight).performClick();
        return idleUntilStarted();
    }

    static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static Intent personInfo(String personId, String personName) {
        // Party p1 and activity a1 are fixed, and only the person varies. Callers start the intent
        // as is or tap its right button.
        return new Intent(app(), OnlineReviewPersonInfoActivity.class).putExtra("partyId", "p1").putExtra("activityId", "a1")
                .putExtra("activityTitle", "七一主题党日").putExtra("personId", personId).putExtra("personName", personName);
    }

    /** The upload of "activity material" (the data-upload screen's) made straight to the backend. */
    void upload(String userId, String partyId, String activityId) throws Exception {
        // The fields sent are versionIdentifiers, activityId, userId, partyId, address, an already
        // percent-encoded activityDec and mobileType. One three-byte image part named pic0 is
        // attached.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("versionIdentifiers", "96").addFormDataPart("activityId", activityId)
                .addFormDataPart("userId", userId).addFormDataPart("partyId", partyId).addFormDataPart("address", "沙河口区")
                .addFormDataPart("activityDec", "%E5%BF%83%E5%BE%97").addFormDataPart("mobileType", "android")
                .addPart(MultipartBody.Part.create(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"pic0\""),
                        RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3}))).build();
        // Runs synchronously and closes the response. The answer is not checked: only the stored
        // material matters to the test.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "ws-api/webServiceContainer/uploadActivityData")
                .post(body).build()).execute().close();
    }

    @Test
    public void aCommitteeMemberGoesFromTheReviewTileThroughBranchesToMembersAndReviewsOne() throws Exception {
        // Gives u4 material for a5 in branch p2 before login, so that member and activity show in
        // the lists.
        upload("u4", "p2", "a5");
        loginAs("13800000003", "123456");
        HomePageMenuMoreActivity menu = openMineEntry("全部功能");
        AdapterView<?> tiles = menu.findViewById(R.id.gridview_party_menu);
        int tile = 0;
        while (!"在线点评".equals(row(tiles, tile, R.id.menu_name))) tile++;
        OnlineReviewActivity activities = start(tap(tiles, tile));
        AdapterView<?> rows = loaded(activities);
        assertEquals("网上点评", text(activities, R.id.public_topTv));
        assertEquals("支部学习交流", row(rows, 0, R.id.item_activity_title));

        // For this committee-level user the first activity leads to the committee's branch grid,
        // not straight to members.
        Intent committee = tap(rows, 0);
        assertEquals(OnlineReviewPartyActivity.class.getName(), name(committee));
        OnlineReviewPartyActivity parties = start(committee);
        AdapterView<?> grid = loaded(parties);
        assertEquals("市直机关党委", text(parties, R.id.public_topTv));
        assertEquals("查看点评", text(parties, R.id.public_topTvRight));
        // The committee has two branches; the second is the one with u4.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("第二党支部", row(grid, 1, R.id.photo_title));

        OnlineReviewPersonActivity members = start(tap(grid, 1));
        AdapterView<?> people = loaded(members);
        assertEquals("第二党支部", text(members, R.id.public_topTv));
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("赵六", row(people, 0, R.id.review_person_name));
        // The member row passes the uploaded person and activity on to the material screen.
        Intent info = tap(people, 0);
        assertEquals("u4", info.getStringExtra("personId"));
        assertEquals("a5", info.getStringExtra("activityId"));
        // The material screen's right button opens the send screen, which is started to type and
        // submit a review.
        SendReviewActivity send = start(tapRight(start(info)));
        ((EditText) send.findViewById(R.id.message_board_content)).setText("材料翔实，体会深刻");
        send.findViewById(R.id.btn_submit).performClick();
        idleUntilToast("提交成功");
        // A type "1" list for person u4 in a5 shows the review just sent first, with the
        // reviewer's name.
        AdapterView<?> reviews = loaded(start(new Intent(app(), OnlineGetReviewListActivity.class)
                .putExtra("activityId", "a5").putExtra("type", "1").putExtra("objectId", "u4")));
        assertEquals("材料翔实，体会深刻", row(reviews, 0, R.id.review_content));
        assertEquals("王五", row(reviews, 0, R.id.review_user_name));
    }

    @Test
    public void aBranchMemberGoesFromActivitiesStraightToTheMembers() {
        loginAs("13800000002", "123456");
        AdapterView<?> rows = loaded(start(OnlineReviewActivity.class));
        Intent next = tap(rows, 0);
        // A branch-level user skips the committee grid: the activity row opens its own branch's
        // members, p1.
        assertEquals(OnlineReviewPersonActivity.class.getName(), name(next));
        assertEquals("p1", next.getStringExtra("partyId"));
        OnlineReviewPersonActivity members = start(next);
        AdapterView<?> people = loaded(members);
        assertEquals("第一党支部", text(members, R.id.public_topTv));
        assertEquals("张三", row(people, 0, R.id.review_person_name));
        assertEquals("李四", row(people, 1, R.id.review_person_name));
    }

    @Test
    public void aMembersMaterialShowsTextPhotosVideosAndPlaysRecordings() {
        loginAs("13800000002", "123456");
        OnlineReviewPersonInfoActivity info = start(personInfo("u1", "张三"));
        // The photo section turning visible marks the material as loaded.
        idleUntil(() -> info.findViewById(R.id.view_activity_photo).getVisibility() == View.VISIBLE);
        assertEquals("活动资料", text(info, R.id.public_topTv));
        assertEquals("七一主题党日", text(info, R.id.activity_detail_title));
        assertEquals("重温入党誓词，收获很大。", text(info, R.id.textview_activity_experience));

        // A photo opens the pager with description and full-size URL lists; the description joins
        // time and place.
        Intent photo = tap(info.findViewById(R.id.gridview_activity_photo), 0);
        assertEquals(PhotoImagePagerActivity.class.getName(), name(photo));
        assertEquals("2024-06-01 11:00:00 中山区人民路1号", photo.getStringArrayListExtra("imageDec").get(0));
        assertTrue(photo.getStringArrayListExtra("imageBig").get(0).endsWith("files/up_u1_1.png"));

        // A video opens an external viewer with the mp4 URL and type.
        Intent video = tap(info.findViewById(R.id.gridview_activity_video), 0);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertTrue(video.getDataString().endsWith("files/up_u1_1.mp4"));

        // Mounts external storage so the voice clip is cached under the app's VOICE folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File clip = new File(Environment.getExternalStorageDirectory() + "/dlpartyun/Cache/VOICE/up_u1_1.wav");
        // Registers the cache path with a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare the clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AdapterView<?> voices = info.findViewById(R.id.listview_activity_audio);
        View voiceRow = voices.getAdapter().getView(0, null, (ViewGroup) voices);
        voiceRow.performClick();
        // isPlaying is a static flag of the listener. The test waits for playback, and the cached
        // file must then be non-empty.
        idleUntil(() -> VoiceAsynPlayClickListener.isPlaying);
        assertTrue(clip.length() > 0);
        // A second click on the same row stops playback at once.
        voiceRow.performClick();
        assertFalse(VoiceAsynPlayClickListener.isPlaying);
    }

    @Test
    public void aReviewIsCheckedSentAndListed() {
        loginAs("13800000001", "123456");
        OnlineReviewPersonInfoActivity info = start(personInfo("u2", "李四"));
        // On another member's material the right button offers to write a review.
        assertEquals("我要点评", text(info, R.id.public_topTvRight));
        SendReviewActivity send = start(tapRight(info));
        EditText input = send.findViewById(R.id.message_board_content);
        assertEquals("请输入对李四的点评，字数在5~150之间", input.getHint().toString());
        View submit = send.findViewById(R.id.btn_submit);
        // Empty input fails first with its own toast.
        submit.performClick();
        assertEquals("请输入点评", ShadowToast.getTextOfLatestToast());
        // Trimmed, the input is three characters, under the minimum of 5 in the hint, so a
        // too-short toast follows.
        input.setText("  很好的  ");
        submit.performClick();
        assertEquals("您输入的字数不足", ShadowToast.getTextOfLatestToast());
        input.setText("心得真实具体，值得学习");
        // Valid input is sent, and the screen finishes after the success toast.
        submit.performClick();
        idleUntilToast("提交成功");
        assertTrue(send.isFinishing());

        Intent reviews = new Intent(app(), OnlineGetReviewListActivity.class).putExtra("activityId", "a1")
                .putExtra("type", "1").putExtra("objectId", "u2");
        // The review shows up on the person's list (type "1", objectId u2) with the sender's name.
        AdapterView<?> rows = loaded(start(reviews));
        assertEquals("心得真实具体，值得学习", row(rows, 0, R.id.review_content));
        assertEquals("张三", row(rows, 0, R.id.review_user_name));
    }

    @Test
    public void theReviewListsOfABranchAndOfAPerson() {
        loginAs("13800000001", "123456");
        OnlineReviewPersonActivity members = start(new Intent(app(), OnlineReviewPersonActivity.class)
                .putExtra("partyId", "p1").putExtra("partyName", "第一党支部").putExtra("activityId", "a1"));
        Intent branch = tapRight(members);
        // On the members screen the right button opens the branch's review list (type "0").
        assertEquals("0", branch.getStringExtra("type"));
        OnlineGetReviewListActivity branchList = start(branch);
        AdapterView<?> rows = loaded(branchList);
        assertEquals("点评列表", text(branchList, R.id.public_topTv));
        assertEquals("支部活动组织有序，效果良好。", row(rows, 0, R.id.review_content));
        assertEquals("王五", row(rows, 0, R.id.review_user_name));

        // On u1's own material the right button opens the person's review list (type "1"), not the
        // send screen seen for u2.
        Intent own = tapRight(start(personInfo("u1", "张三")));
        assertEquals("1", own.getStringExtra("type"));
        AdapterView<?> personRows = loaded(start(own));
        assertEquals(1, personRows.getAdapter().getCount());
        assertEquals("心得写得很实在，值得学习。", row(personRows, 0, R.id.review_content));
    }

    @Test
    public void thePickerReturnsAnOngoingActivityAndRefusesOthers() {
        loginAs("13800000001", "123456");
        // The showAction extra turns the activity list into a picker for the upload screen.
        Intent pick = new Intent(app(), OnlineReviewActivity.class).putExtra("showAction", "DataUploadActivity");
        OnlineReviewActivity picker = start(pick);
        AdapterView<?> rows = loaded(picker);
        assertEquals("选择活动", text(picker, R.id.public_topTv));
        rows.performItemClick(null, 0, 0);
        // Picking an ongoing activity returns result code 1 with its id and title, and finishes.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("a1", shadowOf(picker).getResultIntent().getStringExtra("activityId"));
        assertEquals("七一主题党日", shadowOf(picker).getResultIntent().getStringExtra("activityTitle"));
        assertTrue(picker.isFinishing());

        loginAs("13800000003", "123456");
        OnlineReviewActivity other = start(pick);
        // For this user the first activity is not ongoing, so the pick is refused with a toast and
        // the screen stays open.
        loaded(other).performItemClick(null, 0, 0);
        assertEquals("~该活动未开始或已结束~换个活动参加吧~", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
    }

    @Test
    public void suggestionTopicsOpenAndASuggestionIsSent() {
        loginAs("13800000001", "123456");
        RecommendActivity topics = start(RecommendActivity.class);
        AdapterView<?> rows = loaded(topics);
        assertEquals("建议开展志愿服务", row(rows, 0, R.id.tv_recommend_title));
        assertEquals("发布时间：2024-05-12 10:00:00", row(rows, 0, R.id.tv_recommend_time));
        // The short topic hides its "more" link; the long one shows it.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, (ViewGroup) rows).findViewById(R.id.recommend_look_more).getVisibility());
        TextView more = rows.getAdapter().getView(1, null, (ViewGroup) rows).findViewById(R.id.recommend_look_more);
        assertEquals("查看全文", more.getText().toString());
        // the long topic's row reused for the short one shows its whole text
        View reused = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, (ViewGroup) rows), (ViewGroup) rows);
        assertEquals(Integer.MAX_VALUE, ((TextView) reused.findViewById(R.id.tv_recommend_content)).getMaxLines());
        // The link toggles its label when clicked.
        more.performClick();
        assertEquals("收起", more.getText().toString());
        Intent open = tap(rows, 0);
        // Row 0 is topic rc2, so the rows are not in id order.
        assertEquals("rc2", open.getStringExtra("recommendId"));
        RecommendIdeasActivity ideas = start(open);
        assertEquals("每月组织一次社区志愿服务。", text(ideas, R.id.recommend_ideas_content));
        ((EditText) ideas.findViewById(R.id.recommend_ideas_input)).setText("每季度也组织一次");
        ideas.findViewById(R.id.recommend_ideas_submit).performClick();
        idleUntilToast("提交成功");
        assertTrue(ideas.isFinishing());
        // a suggestion answers its topic: it is not a new topic
        assertEquals(2, loaded(start(RecommendActivity.class)).getAdapter().getCount());
    }

    @Test
    public void theHomeEntryListsTheUsersGroupsWithMemberCounts() {
        loginAs("13800000003", "123456");
        MicroRingActivity groups = openMineEntry("我的群组");
        AdapterView<?> rows = loaded(groups);
        assertEquals("我的群组", text(groups, R.id.public_topTv));
        assertEquals(1, rows.getAdapter().getCount());
        // The group row shows its name with the member count in parentheses.
        assertEquals("机关党委工作群(2)", row(rows, 0, R.id.micro_item_tv));
    }

    /** The finger drags the list up from its end: load-more. */
    static void pullUp(View refresh) {
        // A 400 px upward drag (y 500 to 100) at fixed times, which the refresh layout takes as
        // load-more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    @Test
    public void committeesDrillDownAndTheTopButtonFollowsTheViewersRights() {
        loginAs("13800000003", "123456");
        // An empty committeeId opens the top level of the committee tree.
        OnlineReviewPartyActivity top = start(new Intent(app(), OnlineReviewPartyActivity.class)
                .putExtra("committeeId", "").putExtra("activityId", "a1").putExtra("activityTitle", "七一主题党日"));
        assertEquals("网上点评", text(top, R.id.public_topTv));
        Intent down = tap(loaded(top), 0);
        assertEquals(OnlineReviewPartyActivity.class.getName(), name(down));
        // Drilling down passes deptType "1" to the nested committee screen.
        assertEquals("1", down.getStringExtra("deptType"));
        OnlineReviewPartyActivity nested = start(down);
        assertEquals(2, loaded(nested).getAdapter().getCount());
        // This user may review the nested committee, so the right button offers a review of type
        // "0" with party c1.
        assertEquals("我要点评", text(nested, R.id.public_topTvRight));
        Intent send = tapRight(nested);
        assertEquals(SendReviewActivity.class.getName(), name(send));
        assertEquals("0", send.getStringExtra("type"));
        assertEquals("c1", send.getStringExtra("partyId"));
        assertEquals("请输入对市直机关党委的点评，字数在5~150之间",
                ((EditText) start(send).findViewById(R.id.message_board_content)).getHint().toString());

        Intent otherBranch = new Intent(app(), OnlineReviewPersonActivity.class).putExtra("partyId", "p1")
                .putExtra("partyName", "第一党支部").putExtra("activityId", "a1");
        // The same user may also review branch p1 directly from its members screen.
        Intent review = tapRight(start(otherBranch));
        assertEquals("p1", review.getStringExtra("partyId"));
        assertEquals(SendReviewActivity.class.getName(), name(review));

        loginAs("13800000002", "123456");
        // putExtra changes otherBranch in place, so this opens branch p2. User 2 gets no right
        // button there, and none on u1's material.
        assertEquals("", text(start(otherBranch.putExtra("partyId", "p2")), R.id.public_topTvRight));
        assertEquals("", text(start(personInfo("u1", "张三")), R.id.public_topTvRight));
    }

    @Test
    public void emptyAnswersEmptySectionsAndAFailingServerShowAsTheyShould() {
        loginAs("13800000001", "123456");
        OnlineReviewPersonInfoActivity info = start(personInfo("u2", "李四"));
        idleUntil(() -> info.findViewById(R.id.view_activity_photo).getVisibility() == View.VISIBLE);
        // Sections with no entries stay hidden while the photos show.
        assertEquals(View.GONE, info.findViewById(R.id.view_activity_video).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.view_activity_audio).getVisibility());
        OnlineReviewPersonInfoActivity none = start(personInfo("u3", "王五"));
        // u3 has no material, so the reload layout shows the empty-data text.
        idleUntil(() -> none.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        assertEquals("亲~暂没有数据~查看其它功能吧~", text(none, R.id.reload_text));

        OnlineGetReviewListActivity reviews = start(new Intent(app(), OnlineGetReviewListActivity.class)
                .putExtra("activityId", "a1").putExtra("type", "1").putExtra("objectId", "u1"));
        AdapterView<?> rows = loaded(reviews);
        // Loading more past the only page shows the no-more toast and keeps the single row.
        pullUp(reviews.findViewById(R.id.refresh));
        idleUntilToast("没有更多数据");
        assertEquals(1, rows.getAdapter().getCount());

        // From here on the server is down, and each screen shows the data-error text in its reload
        // layout.
        server.stop();
        RecommendActivity topics = start(RecommendActivity.class);
        idleUntil(() -> topics.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        assertEquals("数据异常，稍后请重新加载", text(topics, R.id.reload_text));
        MicroRingActivity groups = start(MicroRingActivity.class);
        idleUntil(() -> groups.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        assertEquals("数据异常，稍后请重新加载", text(groups, R.id.reload_text));
        // Clears earlier toasts so that the wait below can only match a toast from this submit.
        ShadowToast.reset();
        SendReviewActivity send = start(new Intent(app(), SendReviewActivity.class).putExtra("type", "0").putExtra("partyId", "p1"));
        ((EditText) send.findViewById(R.id.message_board_content)).setText("组织有序效果好");
        send.findViewById(R.id.btn_submit).performClick();
        idleUntilToast("服务器超时");
        // A failed submit keeps the send screen open.
        assertFalse(send.isFinishing());
    }
}
