/*
 * Collects a phone number and sends it down one of two flows. The OK button checks connectivity,
 * then that the input is not empty, then its format through isMobileNO. In the binding flow
 * (boolean "from" extra) it goes straight to ConfirmTelAcvity. Otherwise action asks
 * m_check_mobile_bind.php whether the number is already bound, then opens ConfirmTelAcvity for an
 * unbound number or LoginByPhoneActivity for a bound one. goBack2CheckPhone finishes the
 * activities held in the static activityList.
 */
package com.zenbefen.android.hzhelp.setting;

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
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.hzhelp.util.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @function 输入手机号页面
 * 
 */
public class CheckPhoneActivity extends BaseActivity {
    private EditText mPhoneEt;
    private Button mOkBtn;
    private HelpUserBean bean;
    /**
     * Taken from the intent and forwarded to ConfirmTelAcvity only when it is not empty.
     */
    private String old_num;
    private boolean isFromBind =false;
    /**
     * Static, so it outlives any single instance; goBack2CheckPhone empties it after finishing its
     * entries.
     */
    public static ArrayList<BaseActivity> activityList = new ArrayList<BaseActivity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingActivity.LOGIN_REG_CONTENT.add(this);
        setContentView(R.layout.user_login_tel_1);
        // Defaults to false, which selects the phone-login flow.
        isFromBind = getIntent().getBooleanExtra("from", false);
        old_num = getIntent().getStringExtra("old_num");
        bean = (HelpUserBean) getIntent().getSerializableExtra("telBean");
        initView();

    }

    private void initHeadView() {
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.detail_header);
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView) headerLayout.findViewById(R.id.header_first_center)).setText("手机号登录");
        // The binding flow replaces the login title.
        if(isFromBind){
            ((TextView) headerLayout.findViewById(R.id.header_first_center)).setText("绑定手机号");
        }
        TextView backBtn = (TextView) headerLayout.findViewById(R.id.header_first_left);
        backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
        headerLayout.findViewById(R.id.header_first_right).setVisibility(View.GONE);
    }

    private void initView() {
        initHeadView();
        mPhoneEt = (EditText) findViewById(R.id.tel_login_input_et);
        mOkBtn = (Button) findViewById(R.id.tel_login_ok_btn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces neither count as input nor break the format check.
                final String tel = mPhoneEt.getText().toString().trim();
                // Connectivity is checked before the input, so an offline user sees that message
                // first.
                if (!Util.isConnected(mContext)) {
                    showToast(getResources().getString(R.string.no_connection));
                    return;
                }
                if (TextUtils.isEmpty(tel)) {
                    showToast("请输入手机号");
                    return;
                } else if (!CheckPhoneActivity.isMobileNO(tel)) {
                    showToast("手机号格式不正确");
                    return;
                }
                // The binding flow skips the server check and goes straight to confirmation.
                if(isFromBind){
                    Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
                    intent.putExtra("tel", tel);
                    intent.putExtra("from", isFromBind);
                    if(!TextUtils.isEmpty(old_num)){
                        intent.putExtra("old_num", old_num);
                    }
                    startActivity(intent);
                } else{
                    action(tel);
                }
            }
        });
    }

    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: 13x; 15x except 4; or 18 followed by 0 or 5-9.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4\\D])|(18[05-9]))\\d{8}$");
        // Example: 13800000000 matches, 15400000000 fails on the 4, and the 10-digit 1380000000
        // fails the length.
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void action(final String tel) {
        String url = Util.getUrl("m_check_mobile_bind.php?tel=" + tel, null);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    // is_bind is read from the first object of the reply array. Empty or "0" means
                    // the number is not bound yet, and any other value sends the user to log in
                    // with it. Example: "1" opens LoginByPhoneActivity.
                    String is_bind = JsonUtil.parseJsonBykey(new JSONArray(t).getJSONObject(0), "is_bind");
                    if (TextUtils.isEmpty(is_bind) || "0".equals(is_bind)) {
                        Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
                        intent.putExtra("tel", tel);
                        intent.putExtra("from", isFromBind);
                        if(!TextUtils.isEmpty(old_num)){
                            intent.putExtra("old_num", old_num);
                        }
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, LoginByPhoneActivity.class);
                        // The login path forwards telBean but not old_num.
                        intent.putExtra("telBean", bean);
                        intent.putExtra("tel", tel);
                        intent.putExtra("from", isFromBind);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.error_connection));
                }
            }

            // A request failure while offline shows the no-connection message; any other failure
            // shows the generic error.
            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (!Util.isConnected(mContext)) {
                    showToast(getResources().getString(R.string.no_connection));
                    return;
                }
                showToast(getResources().getString(R.string.error_connection));
            }
        });
    }
    
    /**
     * Finishes every activity registered in activityList; null entries are skipped. The list is
     * then emptied, so finished activities are not kept.
     */
    public static void goBack2CheckPhone(){
        for(BaseActivity activity:activityList){
            if(activity != null){
                activity.finish();
            }
        }
        activityList.clear();
    }
    
}
