/*
 * Covers DataUploadActivity, where the user picks an activity, adds photos, videos, voice clips
 * and a written experience and submits them, and ZXingCodeActivity, where a scanned code signs the
 * user in and opens a result page. Before each test the Media provider is registered under the
 * media store authority and under videos. Helpers play the camera, the video recorder and a held
 * talk button, and each feeds its result back to the upload screen. Submit checks its inputs one
 * at a time, so the first test supplies them in order and checks each refusal's toast before
 * adding the next input. The scan helper hands a decoded result straight to the scanner's private
 * callback.
 */
package com.alvotia.dlpartyun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.DataUploadActivity;
import com.alvotia.dlpartyun.activity.OnlineReviewActivity;
import com.alvotia.dlpartyun.activity.ZXingCodeActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.voice.VoicePlayClickListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hyphenate.chatuidemo.ui.RecorderVideoActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The activities: the data upload and the QR sign-in. */
public class UploadAndSignInTest extends AppTest {

    /**
     * The device's media store: its scanner answers a file's own Uri, and each recorded video (its
     * path in the Uri) is a row with its path and length.
     */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            cursor.addRow(new Object[]{uri.getPath(), 2000});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets setupContentProvider finish. Insert, update, delete and getType
            // below change nothing and report nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void device() {
        // Marks external storage as mounted and registers Media under MediaStore.AUTHORITY and
        // under videos, the authority of the Uris that recordVideo and the frameless video case
        // build.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Media.class, "videos");
    }

    /** The device's last known location. */
    static void locate() {
        // A GPS fix at latitude 38.9 and longitude 121.6. The upload screen shows it with five
        // decimals, as 纬度 38.90000, 经度 121.60000.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(38.9);
        location.setLongitude(121.6);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent folders first, so a path chosen by the screen's recorder can be
        // written even when its folder does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static void tapItem(AdapterView<?> grid, int position) {
        // Passes a null view and the position as id, like ActivitiesTest.tap, but captures no
        // intent.
        grid.performItemClick(null, position, position);
    }

    static void delete(AdapterView<?> grid, int position) {
        // Presses the item_grida_bt button in a freshly built cell. In the tests below this
        // removes that item, as the counts after each call show.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_grida_bt).performClick();
    }

    /** The camera writes a picture to the file the screen asked for. */
    static void takePhoto(DataUploadActivity upload, AdapterView<?> photos) throws Exception {
        // The last cell is the add cell, so tapping count - 1 asks for a new picture. The screen
        // names the output file in EXTRA_OUTPUT, and a 40x30 PNG is written there before RESULT_OK
        // is delivered with no data. The wait then requires exactly one more cell.
        int count = photos.getAdapter().getCount();
        tapItem(photos, count - 1);
        Intent camera = idleUntilStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> photos.getAdapter().getCount() == count + 1);
    }

    /** The recorder answers a video of the media store. */
    static void recordVideo(DataUploadActivity upload, AdapterView<?> videos, String name) throws Exception {
        tapItem(videos, videos.getAdapter().getCount() - 1);
        Intent recorder = idleUntilStarted();
        assertEquals(RecorderVideoActivity.class.getName(), recorder.getComponent().getClassName());
        File video = new File(app().getCacheDir(), name);
        write(video, new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        shadowOf(upload).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.parse("content://videos" + video.getAbsolutePath())));
    }

    /** Holds the talk button for two seconds; the device's recorder fills the clip's file. */
    static void recordVoice(View talk, ListView voices) throws Exception {
        // Two seconds of looper time pass between down and up, so the clip is listed as 2''. The
        // list must have grown by one right after the up event, with no further idling.
        int count = voices.getAdapter().getCount();
        Thread.sleep(5); // the recorder names its file by the wall clock
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(count + 1, voices.getAdapter().getCount());
        View bubble = voices.getAdapter().getView(count, null, voices).findViewById(R.id.bubble);
        // The clip's path is held in the private filePath field of the new bubble's click
        // listener. It is read by reflection and three bytes are written there, so the clip exists
        // on disk when the upload sends it.
        Field clip = VoicePlayClickListener.class.getDeclaredField("filePath");
        clip.setAccessible(true);
        write(new File((String) clip.get(shadowOf(bubble).getOnClickListener())), new byte[]{4, 5, 6});
    }

    @Test
    public void uploadChecksItsInputsInOrderAndTheServerKeepsTheMaterial() throws Exception {
        loginAs("13800000001", "123456");
        locate();
        // resumed, before the main looper runs the location's answer
        DataUploadActivity upload = Robolectric.buildActivity(DataUploadActivity.class).create().start().resume().get();
        View submit = upload.findViewById(R.id.btn_submit);
        // The screen is resumed but the looper has not yet delivered the fix, so the location
        // check is the first refusal.
        submit.performClick();
        assertEquals("请先获取地址", ShadowToast.getTextOfLatestToast());
        // Once the coordinates are shown, the missing activity is the next refusal, and the
        // activity row still shows its prompt text.
        idleUntil(() -> text(upload, R.id.upload_location).startsWith("纬度"));
        assertEquals("请选择您正在参加的活动", text(upload, R.id.upload_activity));
        submit.performClick();
        assertEquals("请选择一个活动", ShadowToast.getTextOfLatestToast());

        // The activity row opens OnlineReviewActivity with showAction DataUploadActivity. Tapping
        // its first row finishes the picker, and its result code and intent are passed back by
        // hand to fill in the activity name.
        upload.findViewById(R.id.view_activity).performClick();
        Intent pick = idleUntilStarted();
        assertEquals(OnlineReviewActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("DataUploadActivity", pick.getStringExtra("showAction"));
        OnlineReviewActivity picker = start(pick);
        ListView activities = ActivitiesTest.loaded(picker);
        activities.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(upload).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("七一主题党日", text(upload, R.id.upload_activity));
        submit.performClick();
        // With an activity chosen, the next refusal is about photos.
        assertEquals("拍点照片吧", ShadowToast.getTextOfLatestToast());

        AdapterView<?> photos = upload.findViewById(R.id.gridview_photos);
        // Two photos, then the first one deleted, leaves two cells: one photo and the add cell.
        // Videos go from 1 cell to 3 to 2 the same way.
        takePhoto(upload, photos);
        takePhoto(upload, photos);
        delete(photos, 0);
        assertEquals(2, photos.getAdapter().getCount());
        AdapterView<?> videos = upload.findViewById(R.id.gridview_videos);
        recordVideo(upload, videos, "v1.mp4");
        recordVideo(upload, videos, "v2.mp4");
        assertEquals(3, videos.getAdapter().getCount());
        delete(videos, 1);
        assertEquals(2, videos.getAdapter().getCount());
        tapItem(videos, 0);
        // Tapping the remaining video cell starts an intent whose data is v1.mp4's file Uri, so
        // the deleted cell was v2.mp4.
        assertEquals(Uri.fromFile(new File(app().getCacheDir(), "v1.mp4")), idleUntilStarted().getData());
        // The voice plus button reveals the talk button. Two clips are recorded, and deleting the
        // first leaves one.
        upload.findViewById(R.id.im_voice_plus).performClick();
        View talk = upload.findViewById(R.id.btn_press_to_speak);
        assertEquals(View.VISIBLE, talk.getVisibility());
        ListView voices = upload.findViewById(R.id.list_voice);
        recordVoice(talk, voices);
        recordVoice(talk, voices);
        assertEquals("2''", ActivitiesTest.row(voices, 0, R.id.tv_length));
        delete(voices, 0);
        assertEquals(1, voices.getAdapter().getCount());

        submit.performClick();
        // With media present, the written experience is the last check. Once it is filled in, the
        // upload succeeds and the screen finishes.
        assertEquals("写点心得吧", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.comment_content)).setText("重温誓词 再学党章");
        submit.performClick();
        idleUntilToast("上传成功");
        assertTrue(upload.isFinishing());

        // Reads the stored review for party p1, activity a1 and user u1 through the same Retrofit
        // service, blocking on the first emission, and checks the saved experience and the size of
        // each media array.
        JSONObject info = RetrofitManager.getInstance().getPublicApiService().sendReviewPersonInfoReq(
                "{\"partyId\":\"p1\",\"activityId\":\"a1\",\"personId\":\"u1\",\"versionIdentifiers\":\"96\"}")
                .toBlocking().first().getJSONObject("result");
        assertEquals("重温誓词 再学党章", info.getString("activityExperience"));
        assertEquals(2, info.getJSONArray("photoArray").length());
        assertEquals(2, info.getJSONArray("videoArray").length());
        assertEquals(2, info.getJSONArray("voiceArray").length());
    }

    @Test
    public void aRefusedOrFailedUploadSaysSoAndStays() throws Exception {
        loginAs("13800000001", "123456");
        // Starts with activityId none and title 无, so no activity has to be picked before
        // submitting.
        Intent intent = new Intent(app(), DataUploadActivity.class).putExtra("activityId", "none").putExtra("activityTitle", "无");
        DataUploadActivity upload = start(intent);
        // without a fix the place can't be named; a tap tries again
        idleUntil(() -> text(upload, R.id.upload_location).equals("获取当前地址失败"));
        // After the fix exists, tapping the location text retries and shows both coordinates
        // padded to five decimals.
        locate();
        upload.findViewById(R.id.upload_location).performClick();
        idleUntil(() -> text(upload, R.id.upload_location).equals("纬度 38.90000, 经度 121.60000"));
        takePhoto(upload, upload.findViewById(R.id.gridview_photos));
        ((EditText) upload.findViewById(R.id.comment_content)).setText("心得");
        // The first submit is answered with the failure toast. After server.stop the second submit
        // gets the connection-error toast, and the screen stays open both times.
        upload.findViewById(R.id.btn_submit).performClick();
        idleUntilToast("上传失败");
        server.stop();
        upload.findViewById(R.id.btn_submit).performClick();
        idleUntilToast("网络连接异常");
        assertFalse(upload.isFinishing());
    }

    @Test
    public void aCancelledPhotoAndAVideoWithoutAFrameAddNothing() throws Exception {
        loginAs("13800000001", "123456");
        DataUploadActivity upload = start(DataUploadActivity.class);
        AdapterView<?> photos = upload.findViewById(R.id.gridview_photos);
        // On an empty grid cell 0 is the add cell. A cancelled camera result adds nothing, so
        // after one real photo cell 0 is that photo, and tapping it passes exactly one big image.
        tapItem(photos, 0);
        shadowOf(upload).receiveResult(idleUntilStarted(), Activity.RESULT_CANCELED, null);
        takePhoto(upload, photos);
        tapItem(photos, 0);
        assertEquals(1, idleUntilStarted().getStringArrayListExtra("imageBig").size());

        AdapterView<?> videos = upload.findViewById(R.id.gridview_videos);
        // No retriever frame is registered for noframe.mp4, so the returned video is dropped and
        // the grid keeps only its add cell.
        tapItem(videos, 0);
        File video = new File(app().getCacheDir(), "noframe.mp4");
        write(video, new byte[]{1, 2, 3});
        shadowOf(upload).receiveResult(idleUntilStarted(), Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.parse("content://videos" + video.getAbsolutePath())));
        assertEquals(1, videos.getAdapter().getCount());
    }

    static ZXingCodeActivity scan(String text) throws Exception {
        // the device plays the scanner's beep (its sound is an asset the media player doesn't know)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ZXingCodeActivity scanner = start(ZXingCodeActivity.class);
        // Hands a QR_CODE Result with the given text to the scanner's private callback field by
        // reflection, so no camera frame is needed. Its raw bytes and points are null.
        Field callback = ZXingCodeActivity.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        return scanner;
    }

    static String signInPage(String flag) {
        // The expected result page for activity a2 and user u1. The tests expect flag 100 after a
        // first sign-in, 300 on a repeat and 200 when the request fails.
        return Constants.WEB_BASE_URL + "h5/h5_showSignUp.action?promotionID=a2&userID=u1&flag=" + flag;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedCodeSignsInAndOpensTheResultPage() throws Exception {
        loginAs("13800000001", "123456");
        ZXingCodeActivity scanner = scan("a2_20240605");
        Intent result = idleUntilStarted();
        assertEquals(BrowserActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(signInPage("100"), result.getStringExtra("httpUrl"));
        assertEquals("签到结果", result.getStringExtra("linkTitle"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aSecondScanIsAlreadySignedAWrongCodeIsRefusedAndAFailureShowsTheFailedPage() throws Exception {
        loginAs("13800000001", "123456");
        // The first scan signs in, and its started page is taken off the queue so that the second
        // scan's page is the one read next.
        scan("a2_1");
        idleUntilStarted();
        scan("a2_2");
        assertEquals(signInPage("300"), idleUntilStarted().getStringExtra("httpUrl"));

        // A code outside the sign-in form gets a toast and finishes the scanner without starting a
        // page.
        ZXingCodeActivity wrong = scan("hello");
        idleUntilToast("二维码错误~请扫描签到二维码");
        assertTrue(wrong.isFinishing());

        server.stop();
        scan("a2_3");
        assertEquals(signInPage("200"), idleUntilStarted().getStringExtra("httpUrl"));
    }
}
