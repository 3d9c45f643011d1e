/*
 * Exercises the screen for posting a help request. The steps are: choose a category and a
 * recipient from grid dialogs, enter text and a phone number, attach photos from a camera result
 * and a video from a gallery result, and send to the local backend. Camera results are produced by
 * writing a real JPEG to the EXTRA_OUTPUT path the app asked for; gallery results come from a
 * ContentProvider registered in the test. One test posts a complete request and reads it back from
 * the server. The other walks through the form's refusals in order, each step building on the
 * state the previous one left.
 */
package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.needhelp.SendHelpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendHelpTest extends AppTestBase {

    /** The gallery app's answer for a picked video: one row with its id and file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Needs no setup; returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query, for any URI or selection, answers the same single row: id 7 and file path
         * /sdcard/DCIM/v.mp4.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
            c.addRow(new Object[]{"7", "/sdcard/DCIM/v.mp4"});
            return c;
        }

        /**
         * Any URI is reported as video/mp4.
         */
        public String getType(Uri uri) {
            return "video/mp4";
        }

        /**
         * Writes are not supported: nothing is stored and no row is counted as changed.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static SendHelpActivity open() throws Exception {
        SendHelpActivity send = Robolectric.buildActivity(SendHelpActivity.class).setup().get();
        // Lets the newly built screen's pending work finish before the screen is returned.
        Backend.settle();
        return send;
    }

    static void pick(SendHelpActivity send, int layout, int item, String expected, int textView) {
        // Tapping the row opens a dialog whose choose_listview grid holds the choices.
        send.findViewById(layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.choose_listview);
        // The item's view is built from the grid's adapter and passed as the clicked view, with
        // item as both position and id; the form must then show expected in textView.
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        assertEquals(expected, ((TextView) send.findViewById(textView)).getText().toString());
    }

    /** The camera app's answer: a picture written where the app asked for it. */
    static void takePhoto(SendHelpActivity send, final int slot) throws Exception {
        send.findViewById(R.id.send_help_upload_img_btn).performClick();
        // Item 0 of the chooser is the camera.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        // Writes a 640x480 JPEG to the output path, then sends RESULT_OK with no data intent.
        FileOutputStream file = new FileOutputStream(out.getPath());
        picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        file.close();
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        final View thumb = send.findViewById(slot);
        // The picture is handled asynchronously; the step is done when the given thumbnail slot
        // becomes visible.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumb.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The posting screen keeps its photos on the SD card, as on a device that has one. */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void postARequestWithTwoPhotos() throws Exception {
        JSONObject me = Backend.loginNewMember();
        // 我的地盘 → 我的求助, empty for a new member; its header's right button posts
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        View area = ListsTest.myArea(main);
        ListsTest.waitText(area, "快去求助吧");
        // The header's right button starts the posting screen, and its intent is replayed below.
        main.findViewById(R.id.header_first_right).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        // Stopping the main screen here lets restart().resume() at the end act as a return to it.
        mainScreen.pause().stop();
        final SendHelpActivity send = Robolectric.buildActivity(SendHelpActivity.class, post).setup().get();
        Backend.settle();
        // Picks grid item 1 in each dialog: category 城市管理, then recipient 城管帮手.
        pick(send, R.id.send_help_choose_class_layout, 1, "城市管理", R.id.send_help_choose_class_tv);
        pick(send, R.id.send_help_choose_obj_layout, 1, "城管帮手", R.id.send_help_choose_obj_tv);
        ((EditText) send.findViewById(R.id.send_help_content_et)).setText("楼下井盖松动，晚上走路很危险");
        ((EditText) send.findViewById(R.id.send_help_tel_tv)).setText("13812345678");
        // Photos fill slots 1 and 2 in order.
        takePhoto(send, R.id.send_help_photo_img_1);
        takePhoto(send, R.id.send_help_photo_img_2);

        send.findViewById(R.id.header_first_right).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A successful post closes the posting screen.
        assertTrue(send.isFinishing());

        // Reads the member's requests back from the backend; a new member has posted only this
        // one, so item 0 is the new request.
        InputStream in = new URL("http://127.0.0.1:" + Backend.PORT + "/mobile/api/app/seekhelp.php?member_id="
                + me.getString("member_id") + "&access_token=" + me.getString("access_token")).openStream();
        JSONObject posted = new JSONArray(new String(in.readAllBytes(), "UTF-8")).getJSONObject(0);
        in.close();
        assertEquals("楼下井盖松动，晚上走路很危险", posted.getString("title"));
        assertEquals("城管帮手", posted.getString("account_name"));
        assertEquals("城市管理", posted.getString("sort_name"));
        assertEquals(2, posted.getJSONArray("pic").length());
        JSONObject pic = posted.getJSONArray("pic").getJSONObject(0);
        InputStream photo = new URL(pic.getString("host") + pic.getString("dir") + pic.getString("filepath") + pic.getString("filename")).openStream();
        byte[] jpeg = photo.readAllBytes();
        photo.close();
        // The photo URL is host + dir + filepath + filename. The bytes FF D8 at its start are the
        // JPEG start-of-image marker, which shows the stored file is a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // back on the main screen that started it, 我的求助 shows the new request
        mainScreen.restart().resume();
        ListsTest.waitText(area, "楼下井盖松动，晚上走路很危险");
    }

    @Test
    public void refusalsOfTheForm() throws Exception {
        Backend.loginNewMember();
        SendHelpActivity send = open();
        EditText content = (EditText) send.findViewById(R.id.send_help_content_et);
        View sendBtn = send.findViewById(R.id.header_first_right);

        // With no content, the send is refused before any other check.
        sendBtn.performClick();
        assertEquals("请输入求助内容", ShadowToast.getTextOfLatestToast());

        StringBuilder tooLong = new StringBuilder();
        // 101 characters against a limit of 100: the counter reports 101 - 100 = 1 character over.
        for (int i = 0; i < 101; i++) {
            tooLong.append('字');
        }
        content.setText(tooLong);
        assertTrue(((TextView) send.findViewById(R.id.send_help_conent_num_tv)).getText().toString().contains("已超出1个字"));
        sendBtn.performClick();
        assertEquals("求助内容超过字数限制！", ShadowToast.getTextOfLatestToast());

        content.setText("求助");
        ((EditText) send.findViewById(R.id.send_help_tel_tv)).setText("12ab");
        // 12ab is not a valid phone number, so sending is refused.
        sendBtn.performClick();
        assertEquals("输入电话号码不合法", ShadowToast.getTextOfLatestToast());

        // a camera file that is no picture takes no slot
        send.findViewById(R.id.send_help_upload_img_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        // Three bytes written as the camera output cannot be decoded as an image.
        java.nio.file.Files.write(java.nio.file.Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[]{1, 2, 3});
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        AccountTest.waitToast("处理失败");
        assertEquals(View.GONE, send.findViewById(R.id.send_help_photo_img_1).getVisibility());

        takePhoto(send, R.id.send_help_photo_img_1);
        takePhoto(send, R.id.send_help_photo_img_2);
        // Slots 1 to 3 are now full, so a fourth picture is refused and its toast is read at once.
        takePhoto(send, R.id.send_help_photo_img_3);
        send.findViewById(R.id.send_help_upload_img_btn).performClick();
        assertEquals("最多上传三张图片", ShadowToast.getTextOfLatestToast());

        // Tapping a photo asks whether to delete it; the positive button confirms, and slot 2 is
        // hidden.
        send.findViewById(R.id.send_help_photo_img_2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertEquals(View.GONE, send.findViewById(R.id.send_help_photo_img_2).getVisibility());

        // the server refuses a session it no longer knows: the post fails and the text stays
        Variable.SETTING_USER_TOKEN = "0123456789abcdef";
        ((EditText) send.findViewById(R.id.send_help_tel_tv)).setText("");
        // Clearing the phone number lets the form pass its own checks; otherwise the 12ab refusal
        // above would stop it before it reaches the server.
        sendBtn.performClick();
        AccountTest.waitToast("上传失败");
        assertEquals("求助", content.getText().toString());

        ShadowContentResolver.registerProviderInternal("gallery", Robolectric.setupContentProvider(Gallery.class));
        send.findViewById(R.id.send_help_upload_video_btn).performClick();
        // For video, item 1 of the chooser is the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/video/7")));
        assertEquals(View.VISIBLE, send.findViewById(R.id.send_help_video_img).getVisibility());
        // With one video already attached, another is refused.
        send.findViewById(R.id.send_help_upload_video_btn).performClick();
        assertEquals("只能上传一段视频", ShadowToast.getTextOfLatestToast());

        // The header's left button asks for confirmation before leaving unsent content, so the
        // screen stays open.
        send.findViewById(R.id.header_first_left).performClick();
        assertEquals("编辑内容尚未发送，确定离开该页面？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!send.isFinishing());
    }
}
