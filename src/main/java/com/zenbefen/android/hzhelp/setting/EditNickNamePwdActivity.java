/*
 * Shows a settings screen for changing or first setting one account field (nick name, password,
 * email or mobile), picked by the intent extras read in onCreate. initEditViews shows the matching
 * layout, and the OK button runs commitAction, which checks the input and passes it to change.
 * change either sends a GET or POST to the server, or, for mobile, opens ConfirmTelAcvity. The
 * network callback hands the reply to showUpdateResult, which parses it, shows a toast and closes
 * the screen on success. The shared fields mEditType, flag and dialog link these steps.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.util.JsonUtil;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 昵称、密码信息修改
 */
public class EditNickNamePwdActivity extends BaseActivity implements View.OnClickListener {

    /** 编辑区域 */
    private LinearLayout mEditNickLayout, mEditPwdLayout, mEditTelLayout, mEditEmailLayout;

    private LinearLayout mOldTelLayout, mNewTelLayout;// 电话
    private LinearLayout mOldEmailLayout, mNewEmailLayout;// 邮箱
    private TextView mOldNickNameTv, mOldEmailTv;
    private LinearLayout mPwdLayout;// 旧密码布局
    private EditText mOldPwdTv, mNewNickNameEt, mNewPwdEt, mNewRePwdEt, mNewEmailEt;
    private TextView mOldTelTv, mEditPwdTv;
    private EditText mNewTelEt;// 更换后的信息

    private TextView backBtn;// 返回键
    private Button mOkBtn;// 确定

    /**
     * Values from the intent extras: nickName always fills the old-nick label, while email and
     * mobile are shown only when flag is not 1.
     */
    private String nickName, email, mobile;
    // 重新编辑的内容: 0 nick, 1 pwd, 2 email, 3 mobile
    private int mEditType;
    /** 详细数据修改导航名称 */
    private TextView mHeaderDetailNameTv;

    /**
     * Created in the callback's onStart and dismissed in onFailure or showUpdateResult, so at most
     * the latest request's dialog is held here.
     */
    private ProgressDialog dialog;

    // 判断密码是否是初次设置
    private int flag;

    private View mEditView;

    /**
     * Views must be found before setListener and initEditViews touch them, and flag must be read
     * before initEditViews, which branches on it; a missing EDIT_TYPE or password extra defaults
     * to 0, meaning nick name in change mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_nicknamepwd_edite);
        SettingActivity.LOGIN_REG_CONTENT.add(this);
        getView();
        setListener();
        mEditType = getIntent().getIntExtra("EDIT_TYPE", 0);
        nickName = getIntent().getStringExtra("nick_name");
        email = getIntent().getStringExtra("email");
        mobile = getIntent().getStringExtra("mobile");
        flag = getIntent().getIntExtra("password", 0);
        initEditViews(mEditType);

    }

    /**
     * Looks up every view once; the back button gets its click listener here, while the OK button
     * gets its listener in setListener.
     */
    protected void getView() {
        backBtn = (TextView) this.findViewById(R.id.header_first_left);
        backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
        backBtn.setOnClickListener(this);

        mEditNickLayout = (LinearLayout) findViewById(R.id.nickname_edite_layout);
        mEditPwdLayout = (LinearLayout) findViewById(R.id.pwd_edite_layout);
        mEditTelLayout = (LinearLayout) findViewById(R.id.tel_edite_layout);
        mEditEmailLayout = (LinearLayout) findViewById(R.id.email_edite_layout);
        // 原始数据布局
        mOldTelLayout = (LinearLayout) findViewById(R.id.old_tel_layout);
        mOldEmailLayout = (LinearLayout) findViewById(R.id.old_email_layout);
        mOldNickNameTv = (TextView) findViewById(R.id.edit_old_nick_name_tv);
        mOldPwdTv = (EditText) findViewById(R.id.edit_old_pwd_et);

        mNewNickNameEt = (EditText) findViewById(R.id.edit_new_nick_name_et);
        mNewPwdEt = (EditText) findViewById(R.id.edit_new_pwd_et);
        mNewRePwdEt = (EditText) findViewById(R.id.edit_queren_pwd_et);
        mOldTelTv = (TextView) findViewById(R.id.edit_old_tel_tv);
        mNewTelEt = (EditText) findViewById(R.id.edit_new_tel_et);
        mOldEmailTv = (TextView) findViewById(R.id.edit_old_email_tv);
        mNewEmailEt = (EditText) findViewById(R.id.edit_new_email_et);
        mNewTelLayout = (LinearLayout) findViewById(R.id.new_tel_layout);
        mNewEmailLayout = (LinearLayout) findViewById(R.id.new_email_layout);

        mOkBtn = (Button) findViewById(R.id.edit_ok_nickname_pwd_btn);

        mHeaderDetailNameTv = (TextView) this.findViewById(R.id.header_first_center);
        mEditPwdTv = (TextView) findViewById(R.id.edit_new_pwd_tv);
        mPwdLayout = (LinearLayout) findViewById(R.id.edit_old_pwd);

        mEditView = findViewById(R.id.edit_layout);
    }

    protected void setListener() {
        mOkBtn.setOnClickListener(this);
    }

    /**
     * Only the OK and back buttons are routed here; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_ok_nickname_pwd_btn:
                commitAction();
                break;
            case R.id.header_first_left:
                this.goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 提交更改
     */
    private void commitAction() {
        // mEditType stays fixed for the activity's life, so every press runs the same branch;
        // values outside 0 to 3 do nothing.
        switch (mEditType) {
            case 0:// 昵称修改
                changeNickName();
                break;
            case 1:// 密码
                changePwd();
                break;
            case 2:// 邮箱
                changeEmail();
                break;
            case 3:// 手机
                changeMobile();
                break;
            default:
                break;
        }
    }

    /**
     * Nick name, mobile and email share this pattern: empty text shows a toast, and anything else
     * goes to change as typed, with no format check.
     */
    private void changeNickName() {
        String newNickName = mNewNickNameEt.getText().toString();
        if (TextUtils.isEmpty(newNickName)) {
            showToast("输入要修改的昵称");
        } else {
            change(newNickName);
        }
    }

    private void changeMobile() {
        String newMobile = mNewTelEt.getText().toString();
        if (TextUtils.isEmpty(newMobile)) {
            showToast("输入要修改的手机号");
        } else {
            change(newMobile);
        }
    }

    private void changeEmail() {
        String newEmail = mNewEmailEt.getText().toString();
        if (TextUtils.isEmpty(newEmail)) {
            showToast("输入需要修改的Email");
        } else {
            change(newEmail);
        }
    }

    /**
     * Checks run in order: both new fields filled, then equal, then the old password present when
     * its row is visible, then the length and finally connectivity; only the first failing check
     * shows a toast.
     */
    private void changePwd() {
        String oldPwd = mOldPwdTv.getText().toString();
        String newPwd = mNewPwdEt.getText().toString();
        String reNewPwd = mNewRePwdEt.getText().toString();
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(reNewPwd)) {
            showToast("输入不能为空");
        } else {
            if (!newPwd.equals(reNewPwd)) {
                showToast("两次密码输入不一致");
            } else if (!(mPwdLayout.getVisibility() == View.VISIBLE && TextUtils
                    .isEmpty(oldPwd))) {
                // Limits are inclusive: "abc12" (5 chars) is rejected and "abc123" (6) passes; on
                // rejection both new fields are cleared and focus returns to the first one.
                if (newPwd.length() < 6 || newPwd.length() > 20) {
                    showToast("新密码位数应在6到20位之间");
                    mNewPwdEt.setText("");
                    mNewRePwdEt.setText("");
                    mNewPwdEt.setFocusable(true);
                    mNewPwdEt.setFocusableInTouchMode(true);
                    mNewPwdEt.requestFocus();
                } else {
                    if (Util.isConnected(this)) {
                        // The joined string is only passed along; the password branch of change
                        // reads the old and new values straight from the fields.
                        change(oldPwd + "-" + newPwd + "-" + reNewPwd);
                    } else {
                        this.showToast(this.getString(R.string.no_connection));
                    }
                }

            } else {
                showToast("输入不能为空");
            }
        }

    }

    /**
     * 数据上传更改
     * 
     * @param newString 新的值；密码修改时新旧密码直接取自输入框，放在请求体中发送
     */
    private void change(final String newString) {
        // The result is either a GET URL with query parameters or, when body is set, a POST; the
        // mobile case leaves before any request is sent.
        String url = null;
        AjaxParams body = null;
        switch (mEditType) {
            case 0:// 昵称更改
                // Token and name are URL-encoded before going into the query; if encoding throws,
                // the exception is printed and url stays null.
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token",
                            Util.enCodeUtf8(Variable.SETTING_USER_TOKEN));
                    params.put("member_name", Util.enCodeUtf8(newString));
                    url = Util.getUrl("m_update_name.php", params);
                    break;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    break;
                }
            case 1:// 密码更改
                // The password values go in a POST body, not the URL, and the confirmation field
                // is not sent.
                body = new AjaxParams();
                body.put("access_token", Variable.SETTING_USER_TOKEN);
                body.put("old_password", mOldPwdTv.getText().toString());
                body.put("password", mNewPwdEt.getText().toString());
                url = Util.getUrl("m_update_pass.php", null);
                break;
            case 2:// 邮箱地址更改
                // Unlike the nick name branch, token and email are put into the query without
                // calling Util.enCodeUtf8.
                Map<String, String> emailParams = new HashMap<String, String>();
                emailParams.put("access_token", Variable.SETTING_USER_TOKEN);
                emailParams.put("email", newString);
                url = Util.getUrl("m_update_email.php", emailParams);
                break;
            case 3:// 手机号码更改：新号码先收验证码，验证页再绑定
                // A new number is not sent here; ConfirmTelAcvity receives it with from=true, and
                // the return skips the request and callback below.
                Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
                intent.putExtra("tel", newString);
                intent.putExtra("from", true);
                startActivity(intent);
                return;
            default:
                break;
        }
        // One callback serves every request type; which result handling applies is decided later
        // from mEditType.
        AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(mContext, null, "等待...");
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onSuccess(String t) {
                showUpdateResult(t);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!Util.isConnected(mContext)) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.load_fail));
                }
            }
        };
        // fh comes from BaseActivity; a non-null body means the password branch ran.
        if (body != null) {
            fh.post(url, body, callBack);
        } else {
            fh.get(url, callBack);
        }
    }

    /**
     * 显示更改的结果
     * 
     * @param data
     */
    private void showUpdateResult(String data) {
        // The dialog is closed first so it never outlives the reply, even when parsing throws.
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            JSONObject jsonObject;
            // Replies are taken as either a bare object holding ErrorCode or an array whose first
            // element is the result object; an empty array throws JSONException and lands in the
            // catch.
            if (data.contains("ErrorCode")) {
                jsonObject = new JSONObject(data);
            } else {
                JSONArray array = new JSONArray(data);
                jsonObject = array.getJSONObject(0);
            }
            String ErrorCode = JsonUtil.parseJsonBykey(jsonObject, "ErrorCode");
            // ErrorCode counts as an error only when non-empty, not the text "null" in any case,
            // and not starting with "0x": "NICK_NAME_EXIST" shows the duplicate-name toast, while
            // "0x0000" moves on to the ErrorText check.
            if (!TextUtils.isEmpty(ErrorCode) && !ErrorCode.equalsIgnoreCase("null")
                    && !ErrorCode.startsWith("0x")) {
                if (ErrorCode.equalsIgnoreCase("NICK_NAME_EXIST")) {
                    showToast("昵称已存在！");
                } else {
                    showToast(ErrorCode);
                }
            } else if (jsonObject.has("ErrorText")
                    && !TextUtils.isEmpty(jsonObject.getString("ErrorText"))
                    && !jsonObject.getString("ErrorText").equalsIgnoreCase("null")) {
                if (jsonObject.getString("ErrorText").equalsIgnoreCase("NICK_NAME_EXIST")) {
                    showToast("昵称已存在！");
                } else {
                    showToast(jsonObject.getString("ErrorText"));
                }
            } else {
                // Success for nick name stores the returned member_name in
                // Variable.SETTING_USER_NAME; if that key is missing, getString throws and the
                // catch shows the failure toast.
                if (mEditType == 0) {
                    Variable.SETTING_USER_NAME = jsonObject.getString("member_name");
                    showToast("修改成功");
                    goBack();
                } else if (mEditType == 3) {
                    showToast();
                    goBack();
                } else if (mEditType == 2) {
                    showToast();
                    goBack();
                } else if (mEditType == 1) {
                    showToast();
                    goBack();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mEditType == 1 || mEditType == 3 || mEditType == 2) {
                showToast();
                goBack();
            } else {
                showToast("修改失败");
            }
        }
    }

    /**
     * flag 1 means the field is being set for the first time, so the wording says set rather than
     * changed.
     */
    private void showToast() {
        if (flag == 1)
            showToast("设置成功");
        else
            showToast("修改成功");
    }

    /**
     * flag判断是否是设置操作
     * 
     * @param editType
     */
    private void initEditViews(int editType) {
        mOldNickNameTv.setText(nickName);
        if (editType == 0) {// 昵称
            mHeaderDetailNameTv.setText(R.string.change_nick_name);
            mEditNickLayout.setVisibility(View.VISIBLE);
            mEditPwdLayout.setVisibility(View.GONE);
            mEditTelLayout.setVisibility(View.GONE);
            mEditEmailLayout.setVisibility(View.GONE);

        } else if (editType == 1) {// 密码
            // Setup mode hides the old password row, relabels the new one and gives it a
            // top-rounded background so it starts the group; change mode keeps the old row and
            // uses a center background.
            if (flag == 1) {
                mEditPwdTv.setText("密码:");
                mPwdLayout.setVisibility(View.GONE);
                // 显示新密码的布局背景
                this.findViewById(R.id.edit_new_pwd).setBackgroundResource(R.drawable.round_btn_top_select_bg);
                mHeaderDetailNameTv.setText(R.string.set_pwd);
                this.findViewById(R.id.edit_queren_pwd_tv).setPadding(0, 0, 0, 0);
            } else {
                mHeaderDetailNameTv.setText(R.string.change_pwd);
                mEditPwdTv.setText("新密码:");
                mPwdLayout.setVisibility(View.VISIBLE);
                // 显示新密码的布局背景
                this.findViewById(R.id.edit_new_pwd).setBackgroundResource(R.drawable.round_btn_center_select_bg);
            }
            mEditPwdLayout.setVisibility(View.VISIBLE);
            mEditNickLayout.setVisibility(View.GONE);
            mEditTelLayout.setVisibility(View.GONE);
            mEditEmailLayout.setVisibility(View.GONE);
        } else if (editType == 3) {// 手机
            // For mobile and email, setup mode hides the old-value row and gives the new row a
            // fully rounded background, since it stands alone; change mode shows the current value
            // from the extras.
            if (flag == 1) {
                mHeaderDetailNameTv.setText(R.string.set_mobile);
                mOldTelLayout.setVisibility(View.GONE);
                // 显示新手机号的布局背景
                mNewTelLayout.setBackgroundResource(R.drawable.round_btn_select_bg);
            } else {
                mHeaderDetailNameTv.setText(R.string.change_mobile);
                mOldTelLayout.setVisibility(View.VISIBLE);
                mOldTelTv.setText(mobile);
            }

            mEditTelLayout.setVisibility(View.VISIBLE);
            mEditNickLayout.setVisibility(View.GONE);
            mEditPwdLayout.setVisibility(View.GONE);
            mEditEmailLayout.setVisibility(View.GONE);
        } else if (editType == 2) {// 邮箱
            if (flag == 1) {
                mHeaderDetailNameTv.setText(R.string.set_email);
                mOldEmailLayout.setVisibility(View.GONE);
                // 显示新邮箱的布局背景
                mNewEmailLayout.setBackgroundResource(R.drawable.round_btn_select_bg);
            } else {
                mHeaderDetailNameTv.setText(R.string.change_email);
                mOldEmailLayout.setVisibility(View.VISIBLE);
                mOldEmailTv.setText(email);
            }
            mEditEmailLayout.setVisibility(View.VISIBLE);
            mEditNickLayout.setVisibility(View.GONE);
            mEditPwdLayout.setVisibility(View.GONE);
            mEditTelLayout.setVisibility(View.GONE);
        }
    }

}
