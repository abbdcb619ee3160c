/*
 * Robolectric tests of the study-circle screens against the in-process backend that AppTest
 * provides. Each test opens a screen, waits with idleUntil for the asynchronous answers, and then
 * reads what the bound rows show. Most tests log in first; the masking test builds
 * MyCirclesAdapter directly instead. The helpers turn a list position into its bound item view,
 * read text by id, flatten a row's comments into "text|" strings, drive the comment popup and the
 * confirm dialog, and synthesize swipe gestures. Tests that change data (delete, like, comment,
 * post) check both the open screen and a freshly opened detail or the stored table, so each change
 * has to hold on the backend and not only in the adapter's list. Constants.isRefreshCircle is a
 * static flag shared between screens, so tests clear it before the step that should set it.
 */
package com.alvotia.dlpartyun.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.HomeCircleActivity;
import com.alvotia.dlpartyun.activity.PersonCircleDatailsActivity;
import com.alvotia.dlpartyun.activity.PostLinkMessageActivity;
import com.alvotia.dlpartyun.activity.PostMessageActivity;
import com.alvotia.dlpartyun.activity.RelateToMeActivity;
import com.alvotia.dlpartyun.adapter.MyCirclesAdapter;
import com.alvotia.dlpartyun.bean.Circles;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The study circle: timeline, post detail, likes and comments, posting text, pictures and links. */
public class CircleTest extends AppTest {

    /**
     * Login names for loginAs. The assertions show that U1 becomes backend user "u1" and that U2
     * is the author "u2".
     */
    static final String U1 = "13800000001", U2 = "13800000002", U3 = "13800000003";

    // ---- helpers: what a circle row shows, and its buttons ----

    /** The bound row of a circle list at this position (scrolled into view). */
    static View row(Activity screen, int position) {
        // Waits until the adapter holds more than position items, because the feed fills after the
        // screen opens. It then scrolls so RecyclerView binds a holder for that position, and
        // waits again, because findViewHolderForAdapterPosition returns null for positions that
        // are not laid out yet. Views can be recycled, so callers fetch the row again after every
        // change instead of keeping an old view.
        RecyclerView list = screen.findViewById(R.id.recyclerview_refresh);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Casts to TextView. An id that is missing from the view gives a NullPointerException, and an
     * id of another view type gives a ClassCastException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int count(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview_refresh);
        // Returns 0 while no adapter is set, so idleUntil(count == n) can poll before the first
        // load without throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The comment lines under a circle row, as shown. */
    static String comments(View row) {
        ListView list = row.findViewById(R.id.circle_item_comment_list);
        // Visibility is checked before the list's adapter is touched. A hidden comment area
        // therefore reads as "" whatever the adapter holds.
        if (row.findViewById(R.id.circle_layout_comment).getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder all = new StringBuilder();
        // Each entry is a fresh view from getView(i, null, list), not an on-screen child. A '|'
        // follows every entry, so two comments "a" and "b" give "a|b|", and one comment still ends
        // in '|'.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(text(list.getAdapter().getView(i, null, list), R.id.replys_content)).append('|');
        }
        return all.toString();
    }

    static void clickComment(View row, int index) {
        ListView list = row.findViewById(R.id.circle_item_comment_list);
        // Inflates a new item view and clicks its view_comment child, which runs the listener that
        // getView attached. In these tests, a tap on someone else's comment opens the reply popup,
        // and a tap on one's own comment asks to delete it.
        list.getAdapter().getView(index, null, list).findViewById(R.id.view_comment).performClick();
    }

    /** Writes the text into the comment popup and sends it; returns the hint it showed. */
    static String sendComment(String content) {
        // The popup must already be showing, so a call made without first tapping a comment button
        // fails here instead of writing into a stale popup. The hint is read before the text is
        // set, so it reports how the popup was opened, for example "回复" plus a name for a reply.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        EditText edit = popup.getContentView().findViewById(R.id.edit_comment);
        String hint = edit.getHint().toString();
        edit.setText(content);
        popup.getContentView().findViewById(R.id.send_comment).performClick();
        return hint;
    }

    static void confirmDialog(String question) {
        // Checks the dialog's question before confirming, so a confirm can only ever land on the
        // dialog the test expects.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_dec)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }

    static PersonCircleDatailsActivity detail(String circleInfoId) {
        // The post id travels as the "circleInfoId" extra. Calling row(detail, 0) blocks until the
        // post is bound, so callers can read it at once.
        PersonCircleDatailsActivity detail = start(new Intent(app(), PersonCircleDatailsActivity.class)
                .putExtra("circleInfoId", circleInfoId));
        row(detail, 0);
        return detail;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    /** The posts the backend holds. */
    JSONArray circles() throws Exception {
        // Locks store() as the table edits in this file do. Re-parsing the table's text gives a
        // copy that is detached from the stored array.
        synchronized (store()) {
            return new JSONArray(table("circles").toString());
        }
    }

    // ---- the feed (the circle tab of CourseHomePageActivity, and "与我相关") ----

    static CourseHomePageActivity circleTab() {
        // The "menuShow" extra carries the circle tab's menu label, which selects that tab of
        // CourseHomePageActivity. The list view may be inflated after start, so the helper waits
        // for it to exist.
        CourseHomePageActivity home = start(new Intent(app(), CourseHomePageActivity.class)
                .putExtra("menuShow", app().getString(R.string.menu_mid_circle)));
        idleUntil(() -> home.findViewById(R.id.recyclerview_refresh) != null);
        return home;
    }

    static void swipe(View view, float fromY, float toY) {
        // Sends a DOWN event, ten MOVE events 10 ms apart at evenly spaced heights, and an UP
        // event at 120 ms, all at the horizontal centre. For a view 1000 high swiped from 800 to
        // 100, move 5 is at 800 + (100 - 800) * 5 / 10 = 450. Upward drags trigger load-more, and
        // downward drags trigger pull-to-refresh.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void feedShowsPicturesLinksLikesAndCommentsPagesAndDeletesOwnPost() {
        loginAs(U1, "123456");
        CourseHomePageActivity tab = circleTab();
        // The first user's feed holds four posts: their own and those of friends.
        idleUntil(() -> count(tab) == 4);
        View first = row(tab, 0);
        assertEquals("张三", text(first, R.id.circle_user_name));
        // The delete button shows only on posts written by the viewer; the link post in row 2
        // hides it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.delete_).getVisibility());
        assertEquals("李四1人觉得很赞！", text(first, R.id.circle_item_praise_list));
        assertEquals("李四：一起学习！|", comments(first));
        assertEquals(4, ((GridView) row(tab, 1).findViewById(R.id.circle_gridview_pics)).getAdapter().getCount());
        View link = row(tab, 2);
        assertEquals("市直机关召开党建工作会议", text(link, R.id.circle_http_title));
        assertEquals(View.GONE, link.findViewById(R.id.delete_).getVisibility());
        // load-more past the last page
        View refresh = tab.findViewById(R.id.refresh);
        // Scrolls to the last row first, so that the upward drag reaches the end of the list and
        // asks for the next page.
        row(tab, 3);
        swipe(refresh, refresh.getHeight() * 0.8f, refresh.getHeight() * 0.1f);
        // The backend has no further page, so load-more ends with this toast.
        idleUntilToast("没有更多数据");
        // delete own post
        click(row(tab, 1), R.id.delete_);
        confirmDialog("是否删除该圈子？");
        // After the confirm, the backend answer removes the post and every later row moves up one
        // place, so row 1 now holds what was row 2.
        idleUntil(() -> count(tab) == 3);
        assertEquals("推荐一篇文章", text(row(tab, 1), R.id.circle_user_content));
        // pull to refresh: page 1 again from the server
        ((RecyclerView) tab.findViewById(R.id.recyclerview_refresh)).scrollToPosition(0);
        swipe(refresh, refresh.getHeight() * 0.1f, refresh.getHeight() * 0.8f);
        // The count is still 3 after page 1 comes back from the server, which shows the delete
        // reached the backend and not just the local list.
        idleUntil(() -> count(tab) == 3);
        // the deleted post's detail has nothing to show
        PersonCircleDatailsActivity gone = start(new Intent(app(), PersonCircleDatailsActivity.class).putExtra("circleInfoId", "ci4"));
        // ci4 is the post deleted above, so the detail shows the empty-data text.
        idleUntil(() -> "亲~暂没有数据~查看其它功能吧~".equals(text(gone, R.id.reload_text)));
        // the author opens the timeline
        click(row(tab, 1), R.id.circle_user_name);
        // Tapping the author name starts the timeline with that author's id. After the delete, row
        // 1 belongs to "u2".
        Intent timeline = idleUntilStarted();
        assertEquals(HomeCircleActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("u2", timeline.getStringExtra("userId"));
    }

    @Test
    public void relatedToMeListsPostsTheUserTookPartInWithoutPostingButtons() {
        loginAs(U1, "123456");
        RelateToMeActivity related = start(RelateToMeActivity.class);
        // This screen lists only the two posts the user liked or commented on. It reuses the same
        // list id, so count and row work here as well.
        idleUntil(() -> count(related) == 2);
        assertEquals("与我相关", text(related, R.id.public_topTv));
        // The post button is hidden on this screen.
        assertEquals(View.GONE, related.findViewById(R.id.imageview_send_circle).getVisibility());
        assertEquals("王五", text(row(related, 1), R.id.circle_user_name));
        click(related, R.id.public_topBackButton);
        assertTrue(related.isFinishing());
    }

    @Test
    public void withoutPostingRightsNeitherPostButtonOpens() {
        // With this login the post buttons show a toast instead of opening a screen.
        loginAs(U1, "123456"); // CircleStatus "1"
        CourseHomePageActivity tab = circleTab();
        click(tab, R.id.imageview_send_circle);
        assertEquals("对不起~您还木有发圈子的权限吆", ShadowToast.getTextOfLatestToast());
        click(tab, R.id.imageview_send_link);
        assertEquals("对不起~您还木有发圈子的权限吆", ShadowToast.getTextOfLatestToast());
        // Neither tap queued an activity start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- like, comment, reply, delete ----

    @Test
    public void unlikeThenLikeAgainChangesTheCountAndNames() {
        // Row 3 is ci3. Tapping an active like removes it, and the count text falls to "赞(0)".
        loginAs(U1, "123456"); // 张三 liked 王五's post ci3, the last of the feed
        CourseHomePageActivity screen = circleTab();
        idleUntil(() -> count(screen) == 4);
        assertEquals("赞(1)", text(row(screen, 3), R.id.circle_item_btn_praise));
        click(row(screen, 3), R.id.circle_item_btn_praise);
        idleUntil(() -> text(row(screen, 3), R.id.circle_item_btn_praise).equals("赞(0)"));
        // With no likes left, the like-names area is hidden.
        assertEquals(View.GONE, row(screen, 3).findViewById(R.id.layout_likes).getVisibility());
        click(row(screen, 3), R.id.circle_item_btn_praise);
        idleUntil(() -> text(row(screen, 3), R.id.circle_item_btn_praise).equals("赞(1)"));
        assertEquals("张三1人觉得很赞！", text(row(screen, 3), R.id.circle_item_praise_list));
        // A newly opened detail reads from the backend, so the restored like is stored on the
        // server.
        assertEquals("张三1人觉得很赞！", text(row(detail("ci3"), 0), R.id.circle_item_praise_list));
    }

    @Test
    public void unlikeRemovesTheViewersLikeAfterTheirNameChangedWhileTheFeedWasOpen() throws Exception {
        loginAs(U1, "123456"); // 张三 liked 王五's post ci3
        CourseHomePageActivity screen = circleTab();
        idleUntil(() -> count(screen) == 4);
        // Renames the viewer on the backend while the feed is open. The pull-down refresh loads
        // the new name into the like list.
        synchronized (store()) {
            rows(table("users"), "userId", "u1").get(0).put("userName", "张三丰");
        }
        View refresh = screen.findViewById(R.id.refresh);
        swipe(refresh, refresh.getHeight() * 0.1f, refresh.getHeight() * 0.8f);
        idleUntil(() -> text(row(screen, 3), R.id.circle_item_praise_list).equals("张三丰1人觉得很赞！"));
        // The unlike must still remove this viewer's like even though the name in the list has
        // changed.
        click(row(screen, 3), R.id.circle_item_btn_praise);
        idleUntil(() -> text(row(screen, 3), R.id.circle_item_btn_praise).equals("赞(0)"));
        assertEquals(View.GONE, row(screen, 3).findViewById(R.id.layout_likes).getVisibility());
    }

    @Test
    public void commentsRepliesRefusesAnEmptyOneAndDeletesOwn() {
        loginAs(U1, "123456");
        CourseHomePageActivity screen = circleTab();
        assertEquals("李四：一起学习！|", comments(row(screen, 0)));
        // Opens the comment popup for a new comment.
        click(row(screen, 0), R.id.circle_item_btn_comment);
        // The hint shows which kind of popup opened. A text of only a blank is refused with the
        // toast checked next, and nothing is sent.
        assertEquals("说点什么吧", sendComment(" "));
        assertEquals("说点什么吧！", ShadowToast.getTextOfLatestToast());
        sendComment("收到");
        idleUntil(() -> comments(row(screen, 0)).equals("李四：一起学习！|张三：收到|"));
        // Index 0 is another user's comment, so the tap opens a reply popup whose hint names that
        // user.
        clickComment(row(screen, 0), 0);
        assertEquals("回复李四:", sendComment("好的"));
        idleUntil(() -> comments(row(screen, 0)).endsWith("|张三 回复 李四：好的|"));
        // The comment button's count follows the list: 1 existing + 1 new + 1 reply = 3.
        assertEquals("评论(3)", text(row(screen, 0), R.id.circle_item_btn_comment));

        // Index 1 is the viewer's own comment "收到", so the tap asks to delete it instead of
        // replying.
        clickComment(row(screen, 0), 1);
        confirmDialog("是否删除该评论？");
        idleUntil(() -> comments(row(screen, 0)).equals("李四：一起学习！|张三 回复 李四：好的|"));
        assertEquals("评论(2)", text(row(screen, 0), R.id.circle_item_btn_comment));
        // A newly opened detail shows the backend state after the delete.
        assertEquals("李四：一起学习！|张三 回复 李四：好的|", comments(row(detail("ci1"), 0)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void phoneNumberNamesAreMaskedAndLongTextFolds() throws Exception {
        // A string of 140 copies of one character, made by replacing the NUL characters of a fresh
        // char array. It is long enough to be clipped.
        String longText = new String(new char[140]).replace('\0', '学');
        // Builds one post in the shape that Circles.toParse reads under result.circleInfoArray.
        // The author name is an 11-digit phone number, which the adapter shows with its middle
        // four digits masked: "13812345678" becomes "138****5678".
        JSONObject post = new JSONObject().put("circleInfoId", "c").put("userId", "x").put("userName", "13812345678")
                .put("userPhoto", "").put("praiseState", "0").put("praiseNum", "2").put("commentNum", "2")
                .put("releaseContent", longText).put("releaseUrl", "").put("linkTitle", "").put("linkPhoto", "")
                .put("releaseTime", "").put("friendShip", "1").put("pictureArray", new JSONArray())
                .put("praiseUserArray", new JSONArray("[{praiseUserId:x,praiseUserName:'13812345678'},{praiseUserId:y,praiseUserName:'李四'}]"))
                .put("commentArray", new JSONArray("[{commentId:1,fromUserId:x,fromUserName:'13812345678',toUserId:'',toUserName:'',fromComment:hi},"
                        + "{commentId:2,fromUserId:y,fromUserName:'李四',toUserId:x,toUserName:'13812345678',fromComment:ok}]"));
        // The short post is a copy of the long one, made by re-parsing its text, with another id
        // and four short lines of content.
        JSONObject shortPost = new JSONObject(post.toString()).put("circleInfoId", "s").put("releaseContent", "一\n二\n三\n四");
        List<Circles> parsed = new Circles().toParse(new JSONObject().put("result", new JSONObject()
                .put("circleInfoArray", new JSONArray().put(post).put(shortPost))));
        // The viewer is "u1", but the author is "x", so the delete button must stay hidden.
        MyCirclesAdapter circles = new MyCirclesAdapter(parsed, "u1", "张三", app());
        // The adapter is used through its raw type so that the generic createViewHolder and
        // bindViewHolder can be called with a plain ViewHolder.
        @SuppressWarnings("rawtypes")
        RecyclerView.Adapter adapter = circles;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new android.widget.FrameLayout(app()), 0);
        adapter.bindViewHolder(holder, 0);
        View row = holder.itemView;
        assertEquals("138****5678", text(row, R.id.circle_user_name));
        // Liker names are joined with ", " and followed by the like count: two likers give "...,
        // 李四2人觉得很赞！".
        assertEquals("138****5678, 李四2人觉得很赞！", text(row, R.id.circle_item_praise_list));
        assertEquals("138****5678：hi|李四 回复 138****5678：ok|", comments(row));
        assertEquals(View.GONE, row.findViewById(R.id.delete_).getVisibility());
        // Long text starts clipped to three lines. The look-more button switches between the
        // expanded and folded states, and its label changes with them.
        assertEquals(3, ((TextView) row.findViewById(R.id.circle_user_content)).getMaxLines());
        click(row, R.id.circle_look_more);
        assertEquals("收起", text(row, R.id.circle_look_more));
        click(row, R.id.circle_look_more);
        assertEquals("查看全文", text(row, R.id.circle_look_more));

        // the clipped holder reused for a short post shows all its lines
        adapter.bindViewHolder(holder, 1);
        assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.circle_user_content)).getMaxLines());
        // a like tapped on the short post lands on it, though the long post is bound before the answer
        click(row, R.id.circle_item_btn_praise);
        adapter.bindViewHolder(adapter.createViewHolder(new android.widget.FrameLayout(app()), 0), 0);
        circles.updatePraiseWidget();
        assertEquals("1", parsed.get(1).getPraiseState());
        assertEquals("0", parsed.get(0).getPraiseState());
    }

    // ---- a user's timeline ----

    @Test
    public void timelineGroupsPostsUnderDateHeadersAndOpensTheDetail() {
        loginAs(U2, "123456");
        // Opens the timeline of "u1", with the name shown in the title bar, while logged in as U2.
        HomeCircleActivity home = start(new Intent(app(), HomeCircleActivity.class)
                .putExtra("userId", "u1").putExtra("userName", "张三"));
        assertEquals("张三", text(home, R.id.public_topTv));
        ListView list = home.findViewById(R.id.listview_refresh);
        // The timeline is a ListView, so rows are read with getView instead of row().
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // both posts of 2024-06-03: one header, day then month ("更早")
        assertEquals("0306月", text(first, R.id.home_circle_time));
        // The second post's header is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.home_circle_time).getVisibility());
        // One picture shows only the first photo row. Four pictures make the second row visible.
        assertEquals("共1张", text(first, R.id.tv_photo_num));
        assertEquals(View.GONE, first.findViewById(R.id.view_photo_row_02).getVisibility());
        assertEquals("共4张", text(second, R.id.tv_photo_num));
        assertEquals(View.VISIBLE, second.findViewById(R.id.view_photo_row_02).getVisibility());
        assertEquals("党史学习笔记整理好了。", text(second, R.id.tv_photo_releaseContent));

        // Clicking the second item opens the detail with that post's id, ci4.
        list.performItemClick(second, 1, 1);
        Intent opened = idleUntilStarted();
        assertEquals(PersonCircleDatailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ci4", opened.getStringExtra("circleInfoId"));
        PersonCircleDatailsActivity detail = start(opened);
        assertEquals("详情", text(detail, R.id.public_topTv));
        assertEquals("党史学习笔记整理好了。", text(row(detail, 0), R.id.circle_user_content));
    }

    // ---- post detail ----

    @Test
    public void detailRefusesLikesAndCommentsOnANonFriendsPostAndTakesThemOnAFriends() throws Exception {
        // U3 is not a friend of ci2's author, so likes and comments on ci2 are refused with
        // toasts.
        loginAs(U3, "123456"); // 王五, a friend of 张三 only
        PersonCircleDatailsActivity stranger = detail("ci2");
        View link = row(stranger, 0);
        assertEquals("市直机关召开党建工作会议", text(link, R.id.circle_http_title));
        assertEquals(View.GONE, link.findViewById(R.id.delete_).getVisibility());
        click(link, R.id.circle_item_btn_praise);
        assertEquals("~你们还不是好友~不能点赞幺~", ShadowToast.getTextOfLatestToast());
        click(link, R.id.circle_item_btn_comment);
        assertEquals("~你们还不是好友~不能评论幺~", ShadowToast.getTextOfLatestToast());
        // Tapping the link area starts the browser screen with the post's link in the "httpUrl"
        // extra.
        click(link, R.id.circle_layout_http);
        Intent browser = idleUntilStarted();
        assertEquals(server.baseUrl() + "content/comment_contentinfo.action?infoId=n1", browser.getStringExtra("httpUrl"));

        // The flag is cleared so that the like below can be seen to set it.
        Constants.isRefreshCircle = false;
        PersonCircleDatailsActivity friends = detail("ci1");
        assertEquals("李四1人觉得很赞！", text(row(friends, 0), R.id.circle_item_praise_list));
        // The friend's like is added ahead of the existing liker, and the count becomes 2.
        click(row(friends, 0), R.id.circle_item_btn_praise);
        idleUntil(() -> text(row(friends, 0), R.id.circle_item_btn_praise).equals("赞(2)"));
        assertEquals("王五, 李四2人觉得很赞！", text(row(friends, 0), R.id.circle_item_praise_list));
        assertTrue(row(friends, 0).findViewById(R.id.circle_item_btn_praise).isSelected());
        assertTrue(Constants.isRefreshCircle);
        click(row(friends, 0), R.id.circle_item_btn_comment);
        sendComment("加油");
        idleUntil(() -> comments(row(friends, 0)).equals("李四：一起学习！|王五：加油|"));
        // the server keeps both: a fresh detail shows the same
        View again = row(detail("ci1"), 0);
        assertEquals("王五, 李四2人觉得很赞！", text(again, R.id.circle_item_praise_list));
        assertEquals("李四：一起学习！|王五：加油|", comments(again));
        // the refresh flag the detail set does not make a feed opened now load page 1 twice
        // the feed holds only the user's and their friends' posts, not the stranger's ci2
        CourseHomePageActivity tab = circleTab();
        // The feed shows three posts: the user's own and their friends', without the stranger's
        // ci2.
        idleUntil(() -> count(tab) == 3);
        // Sleeps 300 ms of real time and idles again before counting. A second page-1 load would
        // add rows, and the count would go above 3.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(3, count(tab));
    }

    // ---- post text and pictures ----

    static String picture(String name) throws Exception {
        // Writes a 40x30 PNG into the app's cache directory and returns its absolute path, which
        // is the path form the picker result carries.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void postsTextAndPicturesPickedAndRemovedThenTheFeedShowsIt() throws Exception {
        loginAs(U2, "123456"); // CircleStatus "0": may post
        // The post screen needs external storage to be mounted before the picker opens; the test
        // without a card below is the opposite case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The feed's controller is kept so that it can be paused and resumed later, which acts
        // like returning to the feed.
        ActivityController<CourseHomePageActivity> feed = Robolectric.buildActivity(CourseHomePageActivity.class,
                new Intent(app(), CourseHomePageActivity.class).putExtra("menuShow", app().getString(R.string.menu_mid_circle))).setup();
        idleUntil(() -> count(feed.get()) == 3);
        click(feed.get(), R.id.imageview_send_circle);
        PostMessageActivity post = start(idleUntilStarted());
        assertEquals("学习圈", text(post, R.id.public_topTv));
        // Sending with no text and no picture is refused with a toast.
        click(post, R.id.public_topTvRight);
        assertEquals("您没有什么要发的吗~写点什么吧", ShadowToast.getTextOfLatestToast());

        GridView grid = post.findViewById(R.id.post_gridview);
        // A new post's grid holds only the "+" cell.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent picker = idleUntilStarted();
        assertEquals("multi_image_selector.MultiImageSelectorActivity", picker.getComponent().getClassName());
        // The picker is started by class name and allows at most 9 pictures.
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture("a.png"));
        picked.add(picture("b.png"));
        // Delivers the picker result as the "select_result" string list, just as the picker would.
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        idleUntil(() -> grid.getAdapter().getCount() == 3); // two pictures and the "+" cell
        // Tapping the first picture's remove button changes the count at once, without waiting on
        // the looper.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_bt).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) post.findViewById(R.id.comment_content)).setText("新的 学习体会");
        // The flag is cleared here so that the assertion after the send shows the send set it.
        Constants.isRefreshCircle = false;
        click(post, R.id.public_topTvRight);
        idleUntilToast("发送成功");
        assertTrue(post.isFinishing());
        assertTrue(Constants.isRefreshCircle);
        // Because the flag is set, resuming the feed reloads it, and the new post appears first.
        feed.pause().resume(); // back on the feed, which reloads
        idleUntil(() -> text(row(feed.get(), 0), R.id.circle_user_content).equals("新的 学习体会"));
        assertEquals(4, count(feed.get()));
        // Only one picture was left after the removal, so the feed shows one picture.
        assertEquals(1, ((GridView) row(feed.get(), 0).findViewById(R.id.circle_gridview_pics)).getAdapter().getCount());

        HomeCircleActivity home = start(new Intent(app(), HomeCircleActivity.class)
                .putExtra("userId", "u2").putExtra("userName", "李四"));
        ListView list = home.findViewById(R.id.listview_refresh);
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        // A post from the current day gets the "今天" header instead of a day and month.
        assertEquals("今天", text(newest, R.id.home_circle_time));
        assertEquals("新的 学习体会", text(newest, R.id.tv_photo_releaseContent));
        assertEquals("共1张", text(newest, R.id.tv_photo_num));
    }

    @Test
    public void withoutAnSdCardNoPictureCanBePicked() {
        loginAs(U2, "123456");
        // With the card removed, tapping "+" shows a toast instead of starting the picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PostMessageActivity post = start(new Intent(app(), PostMessageActivity.class).putExtra("sendType", "0"));
        GridView grid = post.findViewById(R.id.post_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("sdcard已拔出，不能选择照片", ShadowToast.getTextOfLatestToast());
    }

    // ---- post a link ----

    static void copy(String text) {
        // Puts the link on the system clipboard, where the link post screen reads it when it
        // starts.
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void postsALinkFromTheClipboardThenATypedOneGetsHttpAdded() throws Exception {
        loginAs(U2, "123456");
        String url = server.baseUrl() + "content/comment_contentinfo.action?infoId=n2";
        copy(url);
        click(circleTab(), R.id.imageview_send_link);
        PostLinkMessageActivity post = start(idleUntilStarted());
        // The preview view appears once the page at the copied link has been fetched; its title
        // then fills tv_post_title.
        idleUntil(() -> post.findViewById(R.id.view_post_url).getVisibility() == View.VISIBLE);
        assertEquals("学习强国+党建云 使用指南", text(post, R.id.tv_post_title));
        ((EditText) post.findViewById(R.id.comment_content)).setText("值得一读");
        click(post, R.id.public_topTvRight);
        idleUntilToast("发送成功");
        assertTrue(post.isFinishing());

        HomeCircleActivity home = start(new Intent(app(), HomeCircleActivity.class).putExtra("userId", "u2"));
        ListView list = home.findViewById(R.id.listview_refresh);
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        // The link title is shown as it came from the page, with its "+" kept.
        assertEquals("学习强国+党建云 使用指南", text(newest, R.id.link_title)); // the plain title, "+" kept
        assertEquals("值得一读", text(newest, R.id.link_releaseContent));
        // Each circles() call returns a fresh copy, and the last entry is the post just sent.
        JSONObject stored = circles().getJSONObject(circles().length() - 1);
        assertEquals(url, stored.getString("releaseUrl"));
        assertEquals(server.baseUrl() + "files/news_n2.png", stored.getString("linkPhoto"));
        // Link posts are stored with sendType "1", as the course share test also expects.
        assertEquals("1", stored.getString("sendType"));

        // the same link again is not read again: the entry dialog opens; a typed link gets "http://"
        PostLinkMessageActivity again = start(new Intent(app(), PostLinkMessageActivity.class).putExtra("sendType", "1"));
        android.app.Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(entry.isShowing());
        assertEquals("输入链接", ((TextView) entry.findViewById(R.id.dialog_title)).getText().toString());
        ((EditText) entry.findViewById(R.id.dialog_url_content)).setText(server.baseUrl() + "content/none");
        entry.findViewById(R.id.btn_dialog_buy_confirm).performClick();
        idleUntil(() -> entry.isShowing() && "点击可重新输入".equals(text(again, R.id.tv_task_nodata)));
        assertEquals("重新输入", ((TextView) entry.findViewById(R.id.dialog_title)).getText().toString());
        ((EditText) entry.findViewById(R.id.dialog_url_content)).setText(
                server.baseUrl().substring("http://".length()) + "content/comment_contentinfo.action?infoId=n1");
        entry.findViewById(R.id.btn_dialog_buy_confirm).performClick();
        idleUntil(() -> "市直机关召开党建工作会议".equals(text(again, R.id.tv_post_title)));
    }
}
