/*
 * Drives the account screens end to end through Robolectric against the local server on
 * Backend.PORT: login from settings, registration, logout, session restore at start, and the
 * phone-number flow of SMS code, password setting, password reset and login. Screens are built
 * directly or reached through follow, which reads the intent the previous screen started, and text
 * is typed into EditTexts before each click. Outcomes that depend on the server arrive from
 * background requests, so those checks poll with waitToast, waitFinishing or Backend.waitFor while
 * the main looper runs. Local validation toasts are asserted straight after the click. Session
 * state is read back from the static fields in Variable and from the app's afinal database.
 */
package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.setting.CheckPhoneActivity;
import com.zenbefen.android.hzhelp.setting.ConfirmTelAcvity;
import com.zenbefen.android.hzhelp.setting.LoginActivity;
import com.zenbefen.android.hzhelp.setting.LoginByPhoneActivity;
import com.zenbefen.android.hzhelp.setting.RegisterActivity;
import com.zenbefen.android.hzhelp.setting.SettingActivity;
import com.zenbefen.android.hzhelp.setting.SettingPasswordActivity;
import com.zenbefen.android.hzhelp.share.Authorize;
import com.zenbefen.android.hzhelp.util.UserUtil;
import com.zenbefen.android.library.basehz.util.SystemPropertyUtil;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class AccountTest extends AppTestBase {

    /**
     * Opens the afinal database the app itself writes, using the app's name and version from
     * Variable, so a test can seed user rows before a screen starts or count the rows afterwards.
     */
    static FinalDb db() {
        return FinalDb.create(RuntimeEnvironment.getApplication(), Variable.DATABASE_NAME, false, Variable.DATABASE_VERSION, null);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Polls until the latest toast carries this text, running the main looper between checks, and
     * fails once Backend.waitFor runs out of tries. An older toast with the same text satisfies it
     * at once, which is why the phone test resets ShadowToast between two identical failures.
     */
    static void waitToast(final String text) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * A finished screen is how these tests see that its background request succeeded, so this
     * polls isFinishing under the same time limit.
     */
    static void waitFinishing(final Activity a) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * Pops the next intent that from started and checks its target class by name. It then builds
     * that activity with the intent, so its extras reach it, and takes it through setup. Each call
     * consumes one started intent.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void logInByNameAndPasswordFromSettings() throws Exception {
        // The log line count is taken before any request, so the final password check only looks
        // at requests this test made.
        int log = Backend.logSize();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // When logged out, the settings screen shows the login/register entry and hides the logout
        // button.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.login_reg_enter_layout).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.exitlogin_btn).getVisibility());
        setting.findViewById(R.id.login_btn).performClick();
        LoginActivity login = follow(setting, LoginActivity.class);

        // With both fields empty the check runs before any request, so the toast is already there
        // right after the click.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_name_et, "市民小王");
        type(login, R.id.user_pwd_et, "wrong1");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password needs a server round trip, so the test waits for the toast instead of
        // asserting it.
        waitToast("用户名或密码错误");
        type(login, R.id.user_pwd_et, "wang123");
        login.findViewById(R.id.login_btn).performClick();
        waitFinishing(login);

        // After login the member id the server holds for this user, "1", is in Variable, and the
        // name is stored as the first HelpUserBean row.
        assertEquals("1", Variable.SETTING_USER_ID);
        assertEquals("市民小王", db().findAll(HelpUserBean.class).get(0).getMember_name());
        // A fresh settings screen reads the stored login and shows the account info and user name
        // in place of the login entry.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.account_info_enter_layout).getVisibility());
        assertEquals("市民小王", ((TextView) again.findViewById(R.id.user_name_tv)).getText().toString());
        // No request since the test began may carry password= in its URL, so the password has to
        // be sent somewhere other than the query string.
        Backend.assertNoPasswordInUrls(log);
    }

    @Test
    public void thirdPartyRowsReachTheSignInStandIns() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The third-party rows are added after the screen loads, so the test waits for exactly two
        // before it clicks.
        final ViewGroup rows = (ViewGroup) login.findViewById(R.id.sina_tencent_layout);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() == 2;
            }
        });
        // A click on the first row ends in the authorization-failed toast, while a click on the
        // second starts Authorize for a result.
        rows.getChildAt(0).findViewById(R.id.setting_other_plat_login).performClick();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.setting_other_plat_login).performClick();
        assertEquals(Authorize.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void registerChecksItsFieldsThenLogsIn() throws Exception {
        int log = Backend.logSize();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View submit = reg.findViewById(R.id.submit);
        // Validation runs in a fixed order: empty name, then name format, password length and
        // password match. Each of these toasts appears without a request, so each is asserted
        // straight after its click.
        submit.performClick();
        assertEquals("姓名为空", ShadowToast.getTextOfLatestToast());
        // A single Chinese character is below the two-character minimum for Chinese names, so the
        // format toast appears even though both passwords are valid.
        type(reg, R.id.user_name_et, "张");
        type(reg, R.id.user_pwd_et, "secret1");
        type(reg, R.id.user_pwd_et2, "secret1");
        submit.performClick();
        assertEquals("请输入2-7位的中文或4-14位的字符", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.user_name_et, "市民小王");
        // Three characters fall below the six-character password minimum.
        type(reg, R.id.user_pwd_et, "123");
        type(reg, R.id.user_pwd_et2, "123");
        submit.performClick();
        assertEquals("密码长度应在6到20位之间", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.user_pwd_et, "secret1");
        type(reg, R.id.user_pwd_et2, "secret2");
        submit.performClick();
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.user_pwd_et2, "secret1");
        // Every local check passes now, so the request goes out and the server refuses a name that
        // is already registered.
        submit.performClick();
        waitToast("用户名已存在");

        // The suffix is nanoTime modulo 1000, a value from 0 to 999, so the name changes from run
        // to run. For a nanoTime ending in 4821 the name is "新人821".
        String name = "新人" + System.nanoTime() % 1000;
        type(reg, R.id.user_name_et, name);
        submit.performClick();
        waitFinishing(reg);
        // Registering logs the new member in: the name is in Variable and a non-empty token was
        // stored.
        assertEquals(name, Variable.SETTING_USER_NAME);
        assertTrue(Variable.SETTING_USER_TOKEN.length() > 0);
        Backend.assertNoPasswordInUrls(log);
    }

    @Test
    public void logOutFromSettings() throws Exception {
        // Logs a new member in through the server and mirrors that member into the database, which
        // is the state the settings screen expects after an earlier login.
        JSONObject user = Backend.loginNewMember();
        HelpUserBean bean = new HelpUserBean();
        bean.setMember_name(user.getString("member_name"));
        bean.setAccess_token(user.getString("access_token"));
        db().save(bean);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.exitlogin_btn).getVisibility());
        // Logout is asserted without waiting: the click clears the token, empties the HelpUserBean
        // table and switches the screen back to the login entry.
        setting.findViewById(R.id.exitlogin_btn).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.login_reg_enter_layout).getVisibility());
        assertEquals("", Variable.SETTING_USER_TOKEN);
        assertEquals(0, db().findAll(HelpUserBean.class).size());
    }

    @Test
    public void sessionIsRestoredAtStartAndDroppedWhenTheServerNoLongerKnowsTheToken() throws Exception {
        SystemPropertyUtil.initSystemProperties(RuntimeEnvironment.getApplication(), null);
        JSONObject user = Backend.loginNewMember();
        // The token and stored rows are cleared first, so only the row saved below can restore the
        // session.
        Variable.SETTING_USER_TOKEN = "";
        db().deleteByWhere(HelpUserBean.class, null);
        HelpUserBean bean = new HelpUserBean();
        bean.setMember_name(user.getString("member_name"));
        bean.setAccess_token(user.getString("access_token"));
        bean.setMemberId(user.getString("member_id"));
        db().save(bean);
        // initUser reads the stored row, and after settle the token and member id from that row
        // are back in Variable.
        UserUtil.initUser(RuntimeEnvironment.getApplication());
        Backend.settle();
        assertEquals(user.getString("access_token"), Variable.SETTING_USER_TOKEN);
        assertEquals(user.getString("member_id"), Variable.SETTING_USER_ID);

        // The row is replaced by one holding a token the server never issued. initUser asks the
        // server about it, and once the reply arrives the token is emptied and the row deleted.
        db().deleteByWhere(HelpUserBean.class, null);
        bean.setAccess_token("0123456789abcdef");
        db().save(bean);
        UserUtil.initUser(RuntimeEnvironment.getApplication());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Variable.SETTING_USER_TOKEN.isEmpty();
            }
        });
        assertEquals(0, db().findAll(HelpUserBean.class).size());
    }

    @Test
    public void phoneRegistrationByCodeThenPasswordResetAndPhoneLogin() throws Exception {
        int log = Backend.logSize();
        HelpUserBean shouji = new HelpUserBean();
        shouji.setMark("shouji");
        shouji.setName("手机号");
        // Builds an 11-digit mobile number from "139" plus nanoTime modulo 10^8 padded to eight
        // digits. A nanoTime ending in 12345 gives 13900012345.
        String tel = "139" + String.format("%08d", System.nanoTime() % 100000000);
        CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class,
                new Intent().putExtra("telBean", shouji)).setup().get();
        // Empty and too-short numbers are refused locally, with no request.
        check.findViewById(R.id.tel_login_ok_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(check, R.id.tel_login_input_et, "1234");
        check.findViewById(R.id.tel_login_ok_btn).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(check, R.id.tel_login_input_et, tel);
        // An unregistered number leads to ConfirmTelAcvity. The settle calls let the check request
        // and the code request finish before the code is read.
        check.findViewById(R.id.tel_login_ok_btn).performClick();
        Backend.settle();
        ConfirmTelAcvity confirm = follow(check, ConfirmTelAcvity.class);
        Backend.settle();
        // The code is read from the line the server printed for this number.
        String code = Backend.smsCode(tel);
        // Picks a code that must differ from the real one: "111111" when the real code is
        // "000000", and "000000" otherwise.
        type(confirm, R.id.tel_confirm_code_et, code.equals("000000") ? "111111" : "000000");
        confirm.findViewById(R.id.tel_confirm_ok_btn).performClick();
        waitToast("验证码输入不正确");
        type(confirm, R.id.tel_confirm_code_et, code);
        confirm.findViewById(R.id.tel_confirm_ok_btn).performClick();
        Backend.settle();
        // A correct code moves on to SettingPasswordActivity. There, mismatched entries are
        // refused locally, and matching ones log in with the number as the user name.
        SettingPasswordActivity password = follow(confirm, SettingPasswordActivity.class);
        type(password, R.id.set_pwd_et, "phone12");
        type(password, R.id.set_pwd_again_et, "phone13");
        password.findViewById(R.id.set_pwd_login_btn).performClick();
        assertEquals("两次密码没输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(password, R.id.set_pwd_et, "phone12");
        type(password, R.id.set_pwd_again_et, "phone12");
        password.findViewById(R.id.set_pwd_login_btn).performClick();
        waitFinishing(password);
        assertEquals(tel, Variable.SETTING_USER_NAME);

        // 已注册的号码：密码登录，输错两次后重设密码
        Variable.SETTING_USER_TOKEN = "";
        // A second CheckPhoneActivity for the same number now leads to LoginByPhoneActivity,
        // because the number is registered.
        check = Robolectric.buildActivity(CheckPhoneActivity.class, new Intent().putExtra("telBean", shouji)).setup().get();
        type(check, R.id.tel_login_input_et, tel);
        check.findViewById(R.id.tel_login_ok_btn).performClick();
        Backend.settle();
        LoginByPhoneActivity byPhone = follow(check, LoginByPhoneActivity.class);
        for (int i = 0; i < 2; i++) {
            type(byPhone, R.id.login_tel_pwd_et, "wrong99");
            byPhone.findViewById(R.id.login_tel_login_btn).performClick();
            waitToast("密码错误");
            // Clearing the toast makes the next waitToast wait for the second failure instead of
            // matching the first one.
            ShadowToast.reset();
        }
        // The forgotten-password entry is visible after two failed attempts.
        assertEquals(View.VISIBLE, byPhone.findViewById(R.id.login_tel_forgte_layout).getVisibility());
        byPhone.findViewById(R.id.login_tel_forgte_layout).performClick();
        confirm = follow(byPhone, ConfirmTelAcvity.class);
        Backend.settle();
        // The reset reuses the code screen. smsCode keeps the last matching log line, so it
        // returns the code sent for this reset and not the one from registration.
        type(confirm, R.id.tel_confirm_code_et, Backend.smsCode(tel));
        confirm.findViewById(R.id.tel_confirm_ok_btn).performClick();
        Backend.settle();
        password = follow(confirm, SettingPasswordActivity.class);
        type(password, R.id.set_pwd_et, "phone34");
        type(password, R.id.set_pwd_again_et, "phone34");
        password.findViewById(R.id.set_pwd_login_btn).performClick();
        // Setting the new password logs in, so the test waits for a token instead of a finished
        // screen.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Variable.SETTING_USER_TOKEN.isEmpty();
            }
        });

        // The LoginByPhoneActivity from before the reset is still alive. With the token cleared,
        // it logs in with the new password and finishes.
        Variable.SETTING_USER_TOKEN = "";
        type(byPhone, R.id.login_tel_pwd_et, "phone34");
        byPhone.findViewById(R.id.login_tel_login_btn).performClick();
        waitFinishing(byPhone);
        assertEquals(tel, Variable.SETTING_USER_NAME);
        Backend.assertNoPasswordInUrls(log);
    }
}
