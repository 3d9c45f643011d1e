/*
 * Walks the profile and account screens end to end against the local backend, then reads the
 * result back through its HTTP API to confirm what was saved. Most tests start from a fresh member
 * via Backend.loginNewMember. Each builds screens with Robolectric, replays the intents they
 * record into the next screen, and supplies results such as camera output or a finished web
 * sign-in by hand. Static fields in Variable carry the session token, user name and third-party
 * platform fields between screens and into the checks. GraphicsMode NATIVE lets Bitmap.compress
 * write a real JPEG for the avatar upload.
 */
package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.setting.BindActivity;
import com.zenbefen.android.hzhelp.setting.ConfirmTelAcvity;
import com.zenbefen.android.hzhelp.setting.EditNickNamePwdActivity;
import com.zenbefen.android.hzhelp.setting.SettingActivity;
import com.zenbefen.android.hzhelp.setting.ShareBindingPlatActivity;
import com.zenbefen.android.hzhelp.setting.UpdateUserInfoActivity;
import com.zenbefen.android.hzhelp.setting.UserInfoConfirmActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    /**
     * Sends a plain GET to the backend on Backend.PORT and reads the whole body as UTF-8;
     * ListsTest and the checks here use it to read server state directly.
     */
    static String get(String path) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + Backend.PORT + "/" + path).openStream();
        String body = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return body;
    }

    static UpdateUserInfoActivity profile(final String name) throws Exception {
        final UpdateUserInfoActivity profile = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
        // Returns only once the profile screen has loaded the member and shows name in its name
        // field, so callers can safely click its rows.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(((TextView) profile.findViewById(R.id.user_info_name)).getText().toString());
            }
        });
        return profile;
    }

    static EditNickNamePwdActivity edit(Activity from, int row) {
        // Clicking a profile row starts the shared edit screen, and its intent says which field to
        // edit; a new activity is built from that intent.
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(EditNickNamePwdActivity.class, intent).setup().get();
    }

    static void submit(EditNickNamePwdActivity edit, String expectedToast) throws Exception {
        edit.findViewById(R.id.edit_ok_nickname_pwd_btn).performClick();
        // The answer comes back asynchronously, so the toast is awaited rather than read at once.
        AccountTest.waitToast(expectedToast);
    }

    @Test
    public void changeTheAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the photo goes to the SD card
        JSONObject me = Backend.loginNewMember();
        UpdateUserInfoActivity profile = profile(me.getString("member_name"));
        // a gallery whose provider gives no file: nothing is uploaded and no dialog is left up
        profile.findViewById(R.id.user_info_header_layout).performClick();
        // Item 1 of the chooser is the gallery and item 0 the camera.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        // No provider is registered for the authority gallery.example in this test, so the app
        // gets no file back from that URI.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/1")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        profile.findViewById(R.id.user_info_header_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF00AA55);
        // The camera is expected to write wherever EXTRA_OUTPUT points, so the test writes a
        // 300x300 JPEG there itself and then returns RESULT_OK with no data intent.
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        AccountTest.waitToast("新头像已成功上传到服务器");

        JSONObject avatar = new JSONArray(get("api/m_member.php?access_token=" + Variable.SETTING_USER_TOKEN))
                .getJSONObject(0).getJSONObject("avatar");
        // The backend stores the upload under dir files/ with its own filename, which is fetched
        // back. Only a size over 100 bytes is checked, not the image content.
        assertEquals("files/", avatar.getString("dir"));
        byte[] jpeg = get("files/" + avatar.getString("filename")).getBytes("ISO-8859-1");
        assertTrue(jpeg.length > 100);
    }

    @Test
    public void editNicknameEmailAndPasswordWithTheirChecks() throws Exception {
        JSONObject me = Backend.loginNewMember();
        // Records the log size before any edit, so assertNoPasswordInUrls(log) starts from this
        // test's own requests.
        int log = Backend.logSize();
        UpdateUserInfoActivity profile = profile(me.getString("member_name"));

        EditNickNamePwdActivity nick = edit(profile, R.id.user_info_update_nick_layout);
        nick.findViewById(R.id.edit_ok_nickname_pwd_btn).performClick();
        // An empty nickname is refused at once, so the toast is read without waiting.
        assertEquals("输入要修改的昵称", ShadowToast.getTextOfLatestToast());
        AccountTest.type(nick, R.id.edit_new_nick_name_et, "市民小王");
        // 市民小王 already exists on the backend, so the server refuses it.
        submit(nick, "昵称已存在！");
        // The suffix is nanoTime modulo 10000 (0 to 9999), so reruns against the same backend
        // seldom reuse a name.
        String newName = "改名" + System.nanoTime() % 10000;
        AccountTest.type(nick, R.id.edit_new_nick_name_et, newName);
        submit(nick, "修改成功");
        // A successful rename also updates the user name held in Variable.
        assertEquals(newName, Variable.SETTING_USER_NAME);

        profile.findViewById(R.id.user_info_update_info_layout).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // The dialog's list may have header rows, so getHeaderViewsCount() gives the position of
        // its first real item, the email entry.
        menu.performItemClick(null, menu.getHeaderViewsCount(), 0);
        Intent emailIntent = shadowOf(profile).getNextStartedActivity();
        // EDIT_TYPE 2 selects the email form of the shared edit screen.
        assertEquals(2, emailIntent.getIntExtra("EDIT_TYPE", -1));
        EditNickNamePwdActivity email = Robolectric.buildActivity(EditNickNamePwdActivity.class, emailIntent).setup().get();
        AccountTest.type(email, R.id.edit_new_email_et, "me@hz.example");
        submit(email, "设置成功");

        EditNickNamePwdActivity pwd = edit(profile, R.id.user_info_update_pwd_layout);
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.edit_old_pwd).getVisibility());
        pwd.findViewById(R.id.edit_ok_nickname_pwd_btn).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        AccountTest.type(pwd, R.id.edit_old_pwd_et, "secret1");
        AccountTest.type(pwd, R.id.edit_new_pwd_et, "abc12");
        AccountTest.type(pwd, R.id.edit_queren_pwd_et, "abc13");
        pwd.findViewById(R.id.edit_ok_nickname_pwd_btn).performClick();
        // Both values are 5 characters, yet the mismatch toast comes first, so the match check
        // runs before the length check.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        AccountTest.type(pwd, R.id.edit_queren_pwd_et, "abc12");
        pwd.findViewById(R.id.edit_ok_nickname_pwd_btn).performClick();
        // Once the two are equal, abc12 (5 characters) fails the 6-to-20 length rule.
        assertEquals("新密码位数应在6到20位之间", ShadowToast.getTextOfLatestToast());
        AccountTest.type(pwd, R.id.edit_new_pwd_et, "new-pass1");
        AccountTest.type(pwd, R.id.edit_queren_pwd_et, "new-pass1");
        submit(pwd, "修改成功");
        Backend.assertNoPasswordInUrls(log);

        JSONObject saved = new JSONArray(get("api/m_member.php?access_token=" + Variable.SETTING_USER_TOKEN)).getJSONObject(0);
        assertEquals("me@hz.example", saved.getString("email"));
        // A login with the new name and new password must return an access_token, which shows that
        // both changes reached the server.
        assertTrue(get("api/m_login.php?type=m2o&member_name=" + java.net.URLEncoder.encode(newName, "UTF-8")
                + "&password=new-pass1").contains("access_token"));
    }

    @Test
    public void changeTheMobileByACode() throws Exception {
        Backend.loginNewMember();
        // 137 plus nanoTime modulo 10^8, zero-padded to 8 digits, makes an 11-digit number: a
        // remainder of 42 gives 13700000042.
        String tel = "137" + String.format("%08d", System.nanoTime() % 100000000);
        EditNickNamePwdActivity edit = Robolectric.buildActivity(EditNickNamePwdActivity.class, new Intent()
                .putExtra("EDIT_TYPE", UpdateUserInfoActivity.EDIT_TYPE_TEL).putExtra("password", 1)).setup().get();
        AccountTest.type(edit, R.id.edit_new_tel_et, tel);
        edit.findViewById(R.id.edit_ok_nickname_pwd_btn).performClick();
        // Submitting moves on to the code confirmation screen, built from the intent the edit
        // screen started.
        ConfirmTelAcvity confirm = AccountTest.follow(edit, ConfirmTelAcvity.class);
        Backend.settle();
        // The code is read from the backend for this number once the send request has settled.
        AccountTest.type(confirm, R.id.tel_confirm_code_et, Backend.smsCode(tel));
        confirm.findViewById(R.id.tel_confirm_ok_btn).performClick();
        AccountTest.waitToast("绑定成功");
        assertEquals(tel, new JSONArray(get("api/m_member.php?access_token=" + Variable.SETTING_USER_TOKEN))
                .getJSONObject(0).getString("mobile"));
    }

    static View row(BindActivity bind, int i) {
        ListView list = (ListView) bind.findViewById(R.id.bound_listview);
        // Builds row i fresh from the adapter, so its buttons reflect the adapter's current data
        // rather than a view on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static void waitRow(final BindActivity bind, final int i, final int visibleButton) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) bind.findViewById(R.id.bound_listview);
                // The list is ready when it holds exactly 2 rows and row i shows the given button:
                // bound_item_bound_btn before binding, bound_item_unbound_btn after.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2
                        && row(bind, i).findViewById(visibleButton).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void bindAThirdPartyAccountThenUnbindIt() throws Exception {
        Backend.loginNewMember();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.account_bind_btn).performClick();
        Intent bindIntent = shadowOf(setting).getNextStartedActivity();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, bindIntent).setup().get();
        // Row 0 starts unbound and offers its bind button.
        waitRow(bind, 0, R.id.bound_item_bound_btn);

        row(bind, 0).findViewById(R.id.bound_item_bound_btn).performClick();
        Backend.settle();
        // The authorization screen is started for a result, and the test builds it from that
        // intent.
        Intent authIntent = shadowOf(bind).getNextStartedActivityForResult().intent;
        ShareBindingPlatActivity auth = Robolectric.buildActivity(ShareBindingPlatActivity.class, authIntent).setup().get();
        WebView web = (WebView) auth.findViewById(R.id.share_binding_plat_interface);
        String page = shadowOf(web).getLastLoadedUrl();
        // the sign-in page (a stand-in on the server) answers as a finished login
        String html = get(page.substring(page.indexOf('/', 8) + 1));
        // Takes the value of the first href attribute in the page.
        String link = html.substring(html.indexOf("href=\"") + 6, html.indexOf('"', html.indexOf("href=\"") + 6));
        // Hands the WebViewClient the link, resolved against the directory of auth.html, as a
        // finished page load, so the app reacts as if the browser had followed it.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.substring(0, page.indexOf("auth.html")) + link);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The sign-in counts as done once Variable.PLATFORM_ID is set and the auth screen
                // is finishing.
                return !android.text.TextUtils.isEmpty(Variable.PLATFORM_ID);
            }
        });
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return auth.isFinishing();
            }
        });
        // The bind screen receives the auth screen's result intent under RESULT_CANCELED, and the
        // success toast is still expected after it.
        shadowOf(bind).receiveResult(authIntent, Activity.RESULT_CANCELED, shadowOf(auth).getResultIntent());
        AccountTest.waitToast("绑定成功");
        waitRow(bind, 0, R.id.bound_item_unbound_btn);

        // A new bind screen built from the same intent loads the binding from the server and shows
        // the platform's member name in row 0.
        BindActivity reopened = Robolectric.buildActivity(BindActivity.class, bindIntent).setup().get();
        waitRow(reopened, 0, R.id.bound_item_unbound_btn);
        assertEquals(Variable.MEMBER_NAME, ((TextView) row(reopened, 0).findViewById(R.id.bound_item_unbound_name)).getText().toString());
        row(reopened, 0).findViewById(R.id.bound_item_unbound_btn).performClick();
        AccountTest.waitToast("解绑成功");
        // Unbinding returns row 0 to its bind button.
        waitRow(reopened, 0, R.id.bound_item_bound_btn);

        // the sign-in page finished again with the spent token
        ShareBindingPlatActivity spent = Robolectric.buildActivity(ShareBindingPlatActivity.class, authIntent).setup().get();
        web = (WebView) spent.findViewById(R.id.share_binding_plat_interface);
        // The token behind link was already used by the first sign-in, so replaying it must be
        // refused.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.substring(0, page.indexOf("auth.html")) + link);
        AccountTest.waitToast("授权失败");
    }

    @Test
    public void confirmAThirdPartyProfileRegistersIt() throws Exception {
        Variable.PLATFORM = "2";
        // Sets the third-party identity directly in Variable. PLATFORM_ID gets a suffix from 0 to
        // 99999 so that it is new to the backend.
        Variable.PLATFORM_ID = "u" + System.nanoTime() % 100000;
        Variable.MEMBER_NAME = "腾讯微博用户";
        UserInfoConfirmActivity confirm = Robolectric.buildActivity(UserInfoConfirmActivity.class, new Intent()
                .putExtra("nick_name", "").putExtra("head_pic", "http://127.0.0.1:" + Backend.PORT + "/img/1E88E5.png")).setup().get();
        confirm.findViewById(R.id.confirm_info_btn).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        AccountTest.type(confirm, R.id.nick_name_confirm_tv, "市民小王");
        confirm.findViewById(R.id.confirm_info_btn).performClick();
        // The server refuses a name that already exists, so its toast is awaited.
        AccountTest.waitToast("用户名已存在");
        String name = "微博" + System.nanoTime() % 10000;
        AccountTest.type(confirm, R.id.nick_name_confirm_tv, name);
        confirm.findViewById(R.id.confirm_info_btn).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Registration is complete once a session token has been stored.
                return !Variable.SETTING_USER_TOKEN.isEmpty();
            }
        });
        assertEquals(name, Variable.SETTING_USER_NAME);
        // The backend's binding lookup for platform 2 and this id must now include the new
        // member's name.
        assertTrue(get("api/check_member_bound.php?platform=2&platform_id=" + Variable.PLATFORM_ID).contains(name));
    }
}
