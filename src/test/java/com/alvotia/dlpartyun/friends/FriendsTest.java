/*
 * Exercises the friends screens with Robolectric: the contact list grouped by pinyin letter with
 * its side index, searching and adding users, matching the device's phone contacts against users,
 * a person's profile with chat, timeline and add or delete, and the pinyin grouping on its own. A
 * nested content provider plays the device contacts: tests fill its static rows and register it
 * under the contacts authority, and the app's queries are answered from those rows. Helpers wait
 * for lists to load before reading them and render rows through the adapters, so assertions see
 * what a user would. Static change flags and the provider's rows are cleared before every test
 * because they outlive a single test.
 */
package com.alvotia.dlpartyun.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.AddFriendActivity;
import com.alvotia.dlpartyun.activity.CheckPhoneFriendActivity;
import com.alvotia.dlpartyun.activity.MyFriendsActivity;
import com.alvotia.dlpartyun.activity.PersonDetailActivity;
import com.alvotia.dlpartyun.bean.MyFriends;
import com.alvotia.dlpartyun.widget.sortview.AssortView;
import com.alvotia.dlpartyun.widget.sortview.PinyinAdapter;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Friends: contacts, search and add, phone contacts, a person's profile and chat. */
public class FriendsTest extends AppTest {

    /** The device's contacts (Phone rows), as the contacts provider gives them to the app. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static so tests can fill it before the provider instance exists; reset clears it before
         * every test.
         */
        static final List<String[]> rows = new ArrayList<>(); // display_name, sort_key, data4, data1

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query from rows, copying only the requested columns in the requested
         * order, looked up by name in the fixed column list.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> columns = List.of("display_name", "sort_key", "data4", "data1");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                // Any selection is treated as a match of data1 against the first argument; with no
                // selection every row is returned.
                if (selection != null && !row[3].equals(args[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row[columns.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void reset() {
        Constants.isFriendChage = false;
        Constants.addSuccessFriend = false;
        Constants.deleteFriend = false;
        // Also clears the device contacts, so a test without device calls sees an empty provider
        // once it is registered.
        DeviceContacts.rows.clear();
    }

    private static ExpandableListView groupedList(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.elist);
        // Waits until the adapter is set and the list shown, which happens once the friends
        // response has been handled.
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The group letters and, per group, the names the rows show (and their buttons' words). */
    private static String groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Every group is expected to be expanded when shown.
            assertTrue(list.isGroupExpanded(g));
            out.append(((TextView) adapter.getGroupView(g, true, null, list)).getText()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                out.append(text(row, R.id.friend_user_name));
                Button add = row.findViewById(R.id.btn_add_friend);
                if (add != null) out.append('/').append(add.getText());
                out.append(' ');
            }
        }
        return out.toString().trim();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float y) {
        // A single touch event at x = 5 and the given y, which is enough to hit the narrow side
        // index.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
    }

    private static ListView search(AddFriendActivity screen, String key) {
        EditText edit = screen.findViewById(R.id.search_edittext);
        shadowOf(screen).setCurrentFocus(edit); // the user taps into the field
        edit.setText(key);
        screen.findViewById(R.id.btn_search_activity).performClick();
        ListView list = screen.findViewById(R.id.listview_refresh);
        // Waits for either at least one result row or the no-data toast, so both hits and misses
        // return.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 || "没有找到数据~".equals(ShadowToast.getTextOfLatestToast()));
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void device(String name, String sortKey, String phone) {
        // data4 holds the number with "+86" and no spaces, data1 the raw text: "138 0000 0001"
        // becomes "+8613800000001".
        DeviceContacts.rows.add(new String[]{name, sortKey, "+86" + phone.replace(" ", ""), phone});
    }

    // the friends grouped by pinyin under their letters, the index, a friend, "新的朋友".
    @Test
    public void contactsGroupFriendsByPinyinAndOpenProfileAndSearch() {
        loginAs("13800000001", "123456");
        MyFriendsActivity screen = openMineEntry("通讯录");
        ExpandableListView list = groupedList(screen);
        assertEquals("L:李四 W:王五", groups(list));

        // The list shows one row at a time: "W" on the index moves it to the W group.
        list.getLayoutParams().height = 10;
        list.requestLayout();
        AssortView assort = screen.findViewById(R.id.assort);
        // The index is split into 27 equal slots; 22.5 slots down is the middle of slot 22, which
        // is expected to map to W.
        float slot = assort.getHeight() / 27f;
        touch(assort, MotionEvent.ACTION_DOWN, slot * 22.5f);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertEquals("W", ((TextView) popup.getContentView()).getText().toString());
        // Flat position 2 is the W group header: the L header is 0 and its only friend 1.
        idleUntil(() -> list.getFirstVisiblePosition() == 2);
        touch(assort, MotionEvent.ACTION_UP, slot * 22.5f);
        assertFalse(popup.isShowing());

        // Position 1 is the first friend under L; the profile opens with flag 0 for a contact.
        list.performItemClick(new View(screen), 1, 0);
        Intent profile = idleUntilStarted();
        assertEquals(PersonDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(0, profile.getIntExtra("flag", -1));
        assertEquals("u2", profile.getStringExtra("userId"));

        screen.findViewById(R.id.layout_new_friends).performClick();
        assertEquals(AddFriendActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
    }

    // search, "加好友" makes a friend, the row reads "已添加" (also when searched again).
    @Test
    public void searchAndAddFriend() {
        loginAs("13800000001", "123456");
        AddFriendActivity screen = start(AddFriendActivity.class);
        ListView list = search(screen, "赵");
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("赵六", text(row, R.id.friend_user_name));
        assertEquals("加好友", text(row, R.id.btn_add_friend));
        row.findViewById(R.id.btn_add_friend).performClick();
        idleUntilToast("添加成功");
        assertEquals("已添加", text(row(list, 0), R.id.btn_add_friend));
        // Adding a friend raises the change flag so the contact list knows to reload.
        assertTrue(Constants.isFriendChage);

        MyFriendsActivity contacts = start(MyFriendsActivity.class);
        assertEquals("L:李四 W:王五 Z:赵六", groups(groupedList(contacts)));
    }

    // the device's contacts that are users, grouped, the device's name shown; add one.
    @Test
    public void phoneContactsThatAreUsersAndAddOne() {
        device("老王", "lao wang", "13800000003");
        device("张三", "zhang san", "138 0000 0001");
        device("外卖", "wai mai", "13912345678");
        // Registered after the rows are added; the logged-in user then matches the device numbers
        // against users.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        loginAs("13800000002", "123456");
        CheckPhoneFriendActivity screen = start(CheckPhoneFriendActivity.class);
        ExpandableListView list = groupedList(screen);
        // The number that matches no user is left out, and rows show the device's names rather
        // than the users' names.
        assertEquals("W:老王/加好友 Z:张三/已添加", groups(list));

        // Adds the first child of the first group; the same list then reads the contact as added.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.btn_add_friend).performClick();
        idleUntilToast("添加成功");
        assertEquals("W:老王/已添加 Z:张三/已添加", groups(list));
    }

    // a friend's profile (from the contacts): chat, "ta的动态", delete; the contacts change.
    @Test
    public void friendProfileChatTimelineAndDelete() {
        loginAs("13800000001", "123456");
        // Waits for the chat login to finish, since the chat button checks that setting.
        idleUntil(() -> settings().getBoolean("chatIsSuccess", false));
        ActivityController<MyFriendsActivity> contacts = Robolectric.buildActivity(MyFriendsActivity.class).setup();
        groupedList(contacts.get()).performItemClick(new View(contacts.get()), 1, 0);
        PersonDetailActivity profile = start(idleUntilStarted());
        assertEquals("李四", text(profile, R.id.text_user_name));
        assertEquals("13800000002", text(profile, R.id.text_user_phone));
        assertEquals("第一党支部", text(profile, R.id.text_user_partyName));

        profile.findViewById(R.id.btn_enter_person_home).performClick();
        Intent chat = idleUntilStarted();
        assertEquals("com.hyphenate.chatuidemo.ui.ChatActivity", chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("userId"));

        profile.findViewById(R.id.public_topTvRight).performClick();
        Intent timeline = idleUntilStarted();
        assertEquals("com.alvotia.dlpartyun.activity.HomeCircleActivity", timeline.getComponent().getClassName());
        assertEquals("u2", timeline.getStringExtra("userId"));
        assertEquals("李四", timeline.getStringExtra("userName"));

        assertEquals("删除好友", text(profile, R.id.btn_add_friend));
        profile.findViewById(R.id.btn_add_friend).performClick();
        // Deleting finishes the profile, and resuming the contact list makes it reload without the
        // deleted friend.
        idleUntilToast("刪除成功");
        assertTrue(profile.isFinishing());
        contacts.pause().resume();
        idleUntil(() -> "W:王五".equals(groups(contacts.get().findViewById(R.id.elist))));
    }

    // Profile from the search (flag 1): adding there finishes it and the search row reads "已添加".
    @Test
    public void addingOnSearchedProfileMarksTheSearchRow() {
        loginAs("13800000001", "123456");
        ActivityController<AddFriendActivity> controller = Robolectric.buildActivity(AddFriendActivity.class).setup();
        ListView list = search(controller.get(), "赵六");
        // A profile opened from the search gets flag 1; adding there finishes it.
        list.performItemClick(row(list, 0), 0, 0);
        PersonDetailActivity profile = start(idleUntilStarted());
        assertEquals("赵六", text(profile, R.id.text_user_name));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_enter_person_home).getVisibility());
        assertEquals("添加好友", text(profile, R.id.btn_add_friend));
        profile.findViewById(R.id.btn_add_friend).performClick();
        idleUntilToast("添加成功");
        assertTrue(profile.isFinishing());
        // Resuming the search screen marks the searched row as added.
        controller.pause().resume();
        assertEquals("已添加", text(row(list, 0), R.id.btn_add_friend));
    }

    // Profile from the phone contacts (flag 2, the serialized list): adding marks the contact once.
    @Test
    public void addingOnPhoneContactProfileMarksTheContact() {
        device("老王", "lao wang", "13800000003");
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        loginAs("13800000002", "123456");
        ActivityController<CheckPhoneFriendActivity> controller = Robolectric.buildActivity(CheckPhoneFriendActivity.class).setup();
        groupedList(controller.get()).performItemClick(new View(controller.get()), 1, 0);
        PersonDetailActivity profile = start(idleUntilStarted());
        // The profile shows the user's own name and town, not the device contact's name.
        assertEquals("王五", text(profile, R.id.text_user_name));
        assertEquals("春柳街道", text(profile, R.id.text_user_townNames));
        profile.findViewById(R.id.btn_add_friend).performClick();
        idleUntilToast("添加成功");
        controller.pause().resume();
        // After resuming, the contact is marked added once, not listed twice.
        assertEquals("W:老王/已添加", groups(controller.get().findViewById(R.id.elist)));
    }

    // Own profile from the branch (flag 3): no add/delete, chat answers "不要自言自语~吆！"; an unknown
    // relation hides the add button; a failed chat login blocks the chat.
    @Test
    public void profileButtonsByWhoIsShown() {
        loginAs("13800000001", "123456");
        // Flag 3 with the user's own id: the add button and town line are hidden and chat is
        // refused with a toast.
        Intent own = new Intent(app(), PersonDetailActivity.class).putExtra("flag", 3).putExtra("userId", "u1")
                .putExtra("userName", "张三").putExtra("userPhone", "13800000001").putExtra("userFriendShip", "");
        PersonDetailActivity profile = start(own);
        assertEquals(View.GONE, profile.findViewById(R.id.btn_add_friend).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.view_townNames).getVisibility());
        profile.findViewById(R.id.btn_enter_person_home).performClick();
        assertEquals("不要自言自语~吆！", ShadowToast.getTextOfLatestToast());

        idleUntil(() -> settings().getBoolean("chatIsSuccess", false));
        // The chat login flag is forced back to false to make the chat button fail.
        settings().edit().putBoolean("chatIsSuccess", false).commit();
        // A copy of the intent for another user; the empty friendship value still hides the add
        // button.
        Intent other = new Intent(own).putExtra("userId", "u3").putExtra("userPhone", "13800000003");
        profile = start(other);
        assertEquals(View.GONE, profile.findViewById(R.id.btn_add_friend).getVisibility());
        profile.findViewById(R.id.btn_enter_person_home).performClick();
        assertEquals("聊天服务器登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // Search without matches, and load-more past the last page.
    @Test
    public void searchEndsAndMisses() {
        loginAs("13800000001", "123456");
        AddFriendActivity screen = start(AddFriendActivity.class);
        ListView list = search(screen, "钱七");
        assertEquals("没有找到数据~", ShadowToast.getTextOfLatestToast());
        // A miss hides the result list as well as showing the toast.
        assertEquals(View.GONE, list.getVisibility());

        list = search(screen, "138");
        assertEquals(2, list.getAdapter().getCount());
        View refresh = screen.findViewById(R.id.refresh); // pulled up at the end of the list
        // Dragging from y = 600 up to 0 at the end of the list pulls up for the next page.
        touch(refresh, MotionEvent.ACTION_DOWN, 600);
        touch(refresh, MotionEvent.ACTION_MOVE, 300);
        touch(refresh, MotionEvent.ACTION_MOVE, 0);
        touch(refresh, MotionEvent.ACTION_UP, 0);
        idleUntilToast("没有更多数据");
        // The pull-up adds no rows: the first page already held every match.
        assertEquals(2, list.getAdapter().getCount());
    }

    // Phone contacts: no contacts provider (permission refused), no numbers, numbers of no user.
    @Test
    public void phoneContactsFailures() {
        loginAs("13800000002", "123456");
        CheckPhoneFriendActivity screen = start(CheckPhoneFriendActivity.class);
        // With no provider registered the contacts query fails, and the message goes both on
        // screen and into a toast.
        assertEquals("获得通讯录失败，可能您禁止了权限", text(screen, R.id.no_permission));
        assertEquals("获得通讯录失败，可能您禁止了权限", ShadowToast.getTextOfLatestToast());

        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        screen = start(CheckPhoneFriendActivity.class);
        // The registered provider has no rows yet.
        assertEquals("本地通讯录没有联系人", text(screen, R.id.no_permission));

        device("外卖", "wai mai", "13912345678");
        CheckPhoneFriendActivity third = start(CheckPhoneFriendActivity.class);
        // A number that matches no user leads to the reload layout with its no-data text.
        idleUntil(() -> "没有数据".equals(text(third, R.id.reload_text)));
        assertEquals(View.VISIBLE, third.findViewById(R.id.layout_reload).getVisibility());
    }

    // Pinyin grouping: Chinese names by the pinyin of their first character, Latin by its letter,
    // anything else under "#"; groups and rows in pinyin order (not in character-code order).
    @Test
    public void pinyinGroupsAndOrder() throws Exception {
        StringBuilder rows = new StringBuilder();
        String[] names = {"王五", "刘备", "lucy", "李四", "123", "Zed"};
        for (int i = 0; i < names.length; i++) {
            rows.append(i == 0 ? "" : ",").append(new JSONObject().put("friendId", "f" + i).put("friendName", names[i]).put("friendPhoto", ""));
        }
        // Wraps the rows in the same envelope a friends response has, so toParse builds the list.
        List<MyFriends> friends = new MyFriends().toParse(new JSONObject("{\"status\":\"100\",\"result\":{\"friendArray\":[" + rows + "]}}"));
        PinyinAdapter adapter = new PinyinAdapter(app(), friends);
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(adapter.getAssort().getHashList().getKeyList().get(g)).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                String child = (String) adapter.getChild(g, c);
                // Keeps the text before the first comma and the tail from the last "。"; the
                // expected string shows these as the name and the friend id.
                out.append(child, 0, child.indexOf(',')).append(child.substring(child.lastIndexOf('。'))).append(' ');
            }
        }
        // "#" comes first; L holds three names ordered by pinyin, so order follows pronunciation
        // and not character codes.
        assertEquals("#:123。f4 L:李四。f3 刘备。f1 lucy。f2 W:王五。f0 Z:Zed。f5", out.toString().trim());
        // Letters without names, such as A, get no group.
        assertEquals(-1, adapter.getAssort().getHashList().indexOfKey("A"));
    }
}
