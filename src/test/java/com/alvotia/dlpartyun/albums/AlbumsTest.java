/*
 * Exercises the branch style albums. PartyStyleActivity lists albums and opens one in
 * PhotoImagePagerActivity, ImagePagerActivity reacts to pinch and tap, PartyPostPicActivity sends
 * picked pictures with a description, and PartyManageStyleActivity with PartyManagePicActivity
 * deletes albums and single pictures. DeviceImages answers the picture picker's MediaStore query
 * from a static list of paths that the upload test fills. Before each test the three static
 * Constants flags are cleared and user 13800000001 logs in, because a deletion here sets
 * isRefreshCircle and static flags outlive a test. Screens that must reload on return are built
 * with ActivityController, so the test can pause and resume them around the child screen.
 */
package com.alvotia.dlpartyun.albums;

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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.ImagePagerActivity;
import com.alvotia.dlpartyun.activity.PartyManagePicActivity;
import com.alvotia.dlpartyun.activity.PartyManageStyleActivity;
import com.alvotia.dlpartyun.activity.PartyPostPicActivity;
import com.alvotia.dlpartyun.activity.PartyStyleActivity;
import com.alvotia.dlpartyun.activity.PhotoImagePagerActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Branch style albums: gallery, photo viewer, upload, managing albums and their pictures. */
public class AlbumsTest extends AppTest {

    /** The device's pictures, as the picker stand-in reads them from MediaStore. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static so it can be filled before Robolectric creates the provider. It is cleared at the
         * start of the upload test because it outlives each test.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri and the selection and returns one DATA row per path, in list order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void logIn() {
        Constants.isRefreshCircle = false;
        Constants.isDelAllPics = false;
        Constants.isDelMembers = false;
        loginAs("13800000001", "123456");
    }

    private static Intent branchExtras(Class<?> screen) {
        // Party p1 has two albums in these tests, while p9 in the error test has none. memberType
        // is passed through as 1.
        return new Intent(app(), screen).putExtra("partyId", "p1").putExtra("memberType", "1");
    }

    private static int count(AdapterView<?> list) {
        // Counts zero while no adapter is set, so a wait can begin before the first answer
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void waitForRows(AdapterView<?> list, int rows) {
        // Waits for an exact count. A list that settles on any other number never satisfies it.
        idleUntil(() -> count(list) == rows);
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void galleryOpensAnAlbumInTheViewerAtItsLastViewedPicture() {
        PartyStyleActivity gallery = start(branchExtras(PartyStyleActivity.class));
        GridView grid = gallery.findViewById(R.id.listview_refresh);
        // Two album tiles are shown, and the top bar carries the gallery title.
        waitForRows(grid, 2);
        assertEquals("支部风采", text(gallery, R.id.public_topTv));

        grid.performItemClick(null, 1, 1);
        // The gallery starts the viewer for a result, so the intent is taken from the for-result
        // queue, and the viewer's result is later passed back by hand.
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(PhotoImagePagerActivity.class.getName(), open.getComponent().getClassName());
        PhotoImagePagerActivity viewer = start(open);
        assertEquals("1/2", text(viewer, R.id.textview_cur_position_image) + text(viewer, R.id.textview_total_image));
        assertEquals("主题党日合影", text(viewer, R.id.textview_image_dec));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        viewer.finish();
        shadowOf(gallery).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        grid.performItemClick(null, 1, 1);
        PhotoImagePagerActivity again = start(shadowOf(gallery).getNextStartedActivityForResult().intent);
        assertEquals("2", text(again, R.id.textview_cur_position_image));
        assertEquals("重温入党誓词", text(again, R.id.textview_image_dec));
    }

    @Test
    public void viewerSwipesCountsAndSavesThePicture() {
        // Two picture URLs from the server's files path. With no imageDec extra the description
        // line is gone.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(server.baseUrl() + "files/style_1.png");
        urls.add(server.baseUrl() + "files/style_2.png");
        PhotoImagePagerActivity viewer = start(new Intent(app(), PhotoImagePagerActivity.class)
                .putStringArrayListExtra("imageSmall", urls).putStringArrayListExtra("imageBig", urls));
        assertEquals("1/2", text(viewer, R.id.textview_cur_position_image) + text(viewer, R.id.textview_total_image));
        assertEquals(View.GONE, viewer.findViewById(R.id.textview_image_dec).getVisibility());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2", text(viewer, R.id.textview_cur_position_image));

        // Saving toasts a fixed prefix followed by the saved file's path. The file is named after
        // the URL's last segment, style_2.png, and must not be empty.
        viewer.findViewById(R.id.btn_save_image).performClick();
        idleUntil(() -> latestToast() != null && latestToast().startsWith("图片已保存至"));
        // The path is whatever follows the prefix, so a different toast prefix would break this
        // parse.
        File saved = new File(latestToast().substring("图片已保存至".length()));
        assertEquals("style_2.png", saved.getName());
        assertTrue(saved.length() > 0);
    }

    private static void touch(View view, int action, float... xy) {
        // Builds one multi-pointer event from x,y pairs: pointer i gets id i and the coordinates
        // xy[2i] and xy[2i+1]. So 100,100,160,100 means two fingers 60 px apart. The x and y
        // precision are 1, and the other fields are 0.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void uploadViewerZoomsAPinchFromCloseFingersAndClosesOnlyOnATap() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(server.baseUrl() + "files/style_1.png");
        ImagePagerActivity viewer = start(new Intent(app(), ImagePagerActivity.class).putStringArrayListExtra("imageBig", urls));
        View image = ((ViewGroup) viewer.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image);
        // The pointer index sits in the action's upper bits, so 1 << ACTION_POINTER_INDEX_SHIFT
        // makes the POINTER_DOWN and POINTER_UP events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 5 px apart and spread to 60 px, a pinch that must leave the viewer
        // open. Afterwards a single finger that moves 2 px right and 1 px down counts as a tap and
        // finishes it.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 105, 100);
        touch(image, MotionEvent.ACTION_MOVE, 100, 100, 160, 100);
        touch(image, MotionEvent.ACTION_POINTER_UP | second, 100, 100, 160, 100);
        touch(image, MotionEvent.ACTION_UP, 100, 100);
        assertFalse(viewer.isFinishing());
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_UP, 102, 101);
        assertTrue(viewer.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadSendsThePickedPicturesAndTheGalleryShowsTheNewAlbum() throws Exception {
        // Storage is marked mounted before picking, because the error test shows that a removed
        // card is refused before any picker opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceImages.paths.clear();
        // Writes two real 40x30 PNG files into the cache and lists their paths, then registers
        // DeviceImages under the media authority.
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(app().getCacheDir(), name);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            DeviceImages.paths.add(file.getAbsolutePath());
        }
        Robolectric.setupContentProvider(DeviceImages.class, "media");

        ActivityController<PartyStyleActivity> galleryScreen =
                Robolectric.buildActivity(PartyStyleActivity.class, branchExtras(PartyStyleActivity.class)).setup();
        PartyStyleActivity gallery = galleryScreen.get();
        GridView albums = gallery.findViewById(R.id.listview_refresh);
        waitForRows(albums, 2);
        // The right title button starts the post screen, and the gallery is paused as it would be
        // when another screen comes to the front.
        gallery.findViewById(R.id.public_topTvRight).performClick();
        galleryScreen.pause();
        PartyPostPicActivity post = start(idleUntilStarted());

        // Sending with nothing picked is refused with a toast, and the screen stays open.
        post.findViewById(R.id.public_topTvRight).performClick();
        assertEquals("没有要传的嘛！", latestToast());

        GridView photos = post.findViewById(R.id.post_gridview);
        // The first cell opens the picker for a result.
        photos.performItemClick(null, 0, 0);
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        Activity picker = start(pick);
        // The picker's views are reached by position: the root's second child is the grid and its
        // first child is the confirm button. Cells 1 and 2 are chosen, and the confirmed result is
        // passed back by hand.
        GridView pictures = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        pictures.performItemClick(null, 1, 1);
        pictures.performItemClick(null, 2, 2);
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Three cells means two pictures plus the add cell. Deleting cell 0 leaves one picture,
        // which is why the new album later opens with a single image.
        waitForRows(photos, 3);

        photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_grida_bt).performClick();
        assertEquals(2, count(photos));
        ((EditText) post.findViewById(R.id.comment_content)).setText("支部活动剪影");
        post.findViewById(R.id.public_topTvRight).performClick();
        idleUntilToast("发送成功");
        assertTrue(post.isFinishing());

        // On resume the gallery reloads. The new album comes first, with one picture and the typed
        // description.
        galleryScreen.resume();
        waitForRows(albums, 3);
        albums.performItemClick(null, 0, 0);
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(1, open.getStringArrayListExtra("imageBig").size());
        assertEquals("支部活动剪影", open.getStringArrayListExtra("imageDec").get(0));
    }

    @Test
    public void managerSelectsAllOrNoneAndDeletesTheChosenAlbums() {
        PartyManageStyleActivity manage = start(branchExtras(PartyManageStyleActivity.class));
        ListView rows = manage.findViewById(R.id.listview_refresh);
        waitForRows(rows, 2);
        // The bottom bar, layout_, is visible while there are albums.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_).getVisibility());
        View selectAll = manage.findViewById(R.id.btn_select_all);

        // Delete with nothing checked is refused with a toast. Select-all flips its label to the
        // deselect text and back again.
        manage.findViewById(R.id.btnDelete).performClick();
        assertEquals("您还没有选择所要删除的内容~", latestToast());
        selectAll.performClick();
        assertEquals("全不选", text(manage, R.id.btn_select_all));
        selectAll.performClick();
        assertEquals("全选", text(manage, R.id.btn_select_all));

        ((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.checkbox)).setChecked(true);
        manage.findViewById(R.id.btnDelete).performClick();
        idleUntilToast("删除成功");
        assertEquals(1, count(rows));
        assertTrue(Constants.isRefreshCircle);

        // Select-all and delete remove the last album. The empty list shows the no-albums text on
        // the reload panel and hides the bottom bar.
        selectAll.performClick();
        manage.findViewById(R.id.btnDelete).performClick();
        idleUntil(() -> count(rows) == 0 && manage.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        assertEquals("亲，你还木有上传过图集风采哟", text(manage, R.id.reload_text));
        assertEquals(View.GONE, manage.findViewById(R.id.layout_).getVisibility());
    }

    @Test
    public void deletingPicturesShrinksTheAlbumAndTheEmptyAlbumGoes() {
        ActivityController<PartyManageStyleActivity> manageScreen = Robolectric.buildActivity(
                PartyManageStyleActivity.class, branchExtras(PartyManageStyleActivity.class)).setup();
        PartyManageStyleActivity manage = manageScreen.get();
        ListView rows = manage.findViewById(R.id.listview_refresh);
        waitForRows(rows, 2);
        // course_number on row 1 holds that album's picture count, 2, which matches the two cells
        // of the picture grid.
        String albumOfTwo = text(rows.getAdapter().getView(1, null, rows), R.id.course_number);
        assertEquals("2", albumOfTwo);
        rows.performItemClick(null, 1, 1);
        manageScreen.pause();
        PartyManagePicActivity pics = start(idleUntilStarted());
        GridView grid = pics.findViewById(R.id.pic_gridview);
        assertEquals(2, count(grid));

        // Before selection mode is on, tapping a picture opens the viewer.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_gridview).performClick();
        assertEquals(PhotoImagePagerActivity.class.getName(), idleUntilStarted().getComponent().getClassName());

        // The right title button switches to selection mode: its label changes to the cancel text
        // and the delete button appears. With nothing selected, delete is refused.
        pics.findViewById(R.id.public_topTvRight).performClick();
        assertEquals("取消", text(pics, R.id.public_topTvRight));
        assertEquals(View.VISIBLE, pics.findViewById(R.id.btn_del_pics).getVisibility());
        pics.findViewById(R.id.btn_del_pics).performClick();
        assertEquals("您还没有选择要删除的图片呢！", latestToast());
        // In selection mode a tap selects the picture. Deleting it leaves one cell, and the screen
        // stays open while the album still has a picture.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_gridview).performClick();
        pics.findViewById(R.id.btn_del_pics).performClick();
        idleUntilToast("删除成功");
        assertEquals(1, count(grid));
        assertFalse(pics.isFinishing());

        manageScreen.resume();
        // On resume the manage list reloads, and row 1 now reports one picture.
        idleUntil(() -> count(rows) == 2 && "1".equals(text(rows.getAdapter().getView(1, null, rows), R.id.course_number)));

        // Toasts are reset so that the wait below matches only the second success toast, not the
        // one already shown.
        ShadowToast.reset();
        // Deleting the album's last picture finishes the picture screen. After a pause and resume
        // the manage list is down to one album.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_gridview).performClick();
        pics.findViewById(R.id.btn_del_pics).performClick();
        idleUntilToast("删除成功");
        assertTrue(pics.isFinishing());
        manageScreen.pause().resume();
        waitForRows(rows, 1);
    }

    private static String text(View view, int id) {
        // Takes a View so it also works on rows built by an adapter, which belong to no activity.
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryAndUploadErrorPaths() {
        // With the card removed, tapping the add cell only shows the toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PartyPostPicActivity post = start(new Intent(app(), PartyPostPicActivity.class).putExtra("partyId", "p1"));
        ((GridView) post.findViewById(R.id.post_gridview)).performItemClick(null, 0, 0);
        assertEquals("sdcard已拔出，不能选择照片", latestToast());
        assertNull(shadowOf(post).getNextStartedActivity());

        // Party p9 has no albums, so the gallery ends on the reload panel with the no-data text.
        PartyStyleActivity gallery = start(new Intent(app(), PartyStyleActivity.class).putExtra("partyId", "p9"));
        idleUntil(() -> gallery.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        assertEquals("亲~暂没有数据~查看其它功能吧~", text(gallery, R.id.reload_text));
    }
}
