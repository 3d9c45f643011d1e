/*
 * Lets a signed-in user bind or unbind third-party platform accounts. onCreate reads three
 * dash-separated lists (bound platform ids, their account ids, their display names), then
 * get_plat.php loads every platform into BoundAdapter, after which getUserInfo reloads the lists
 * from the server and redraws the rows. The bind button fetches an auth URL and opens
 * ShareBindingPlatActivity for a result, and onActivityResult then calls boundAction; the unbind
 * button calls unboundAction. Both paths end in getUserInfo on success, so the rows are redrawn
 * from server data after a change.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * @function 账号绑定页面
 * 
 */
public class BindActivity extends BaseActivity {
    private TextView backBtn;
    private TextView mHeaderTextView;
    private ListView mListview;
    private Context mContext;
    private SQLiteDatabase db;
    private BoundAdapter mBoundAdapter;
    private String access_token;
    /**
     * Rebuilt from plat_form on each bindView; the unbind handler reads it by index in step with
     * the account-id list.
     */
    private List<String> platList;
    /**
     * plat_form, plat_form_id and member_name are parallel dash-separated strings, where entry i
     * of each describes the same binding. Example: "1-3", "a-b", "x-y" means platform 3 is bound
     * with account id b and shown as y.
     */
    private String plat_form;

    private String plat_form_id;
    private String member_name;

    private int position;
    /**
     * Set true once a bind or unbind succeeds and back to false after getUserInfo has redrawn the
     * rows.
     */
    private boolean mIsNotifyDataChange = false;
    String mToboundPlatId = "1";
    /**
     * Holds at most one dialog; every path that dismisses it also nulls it.
     */
    ProgressDialog mProgressDialog = null;
    String mWeiboName = null;
    /**
     * Filled by loginWithNewWeibo and sent later by boundAction as access_plat_token, so a bind
     * depends on a loginWithNewWeibo having run in the same activity instance.
     */
    private String mAccessPlatToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.bound);
        // Joins SettingActivity.LOGIN_REG_CONTENT, the same shared list CheckPhoneActivity
        // registers in.
        SettingActivity.LOGIN_REG_CONTENT.add(this);
        
        // Initial values only; getUserInfo replaces all three with the server's copy.
        member_name = getIntent().getStringExtra("member_name");
        plat_form = getIntent().getStringExtra("plat_form");
        plat_form_id = getIntent().getStringExtra("plat_form_id");
        
        getViews();
        // Starts the load chain: platform list, then adapter, then bound accounts.
        getSharePlats();
    }

    private void getViews() {
        mListview = (ListView) findViewById(R.id.bound_listview);
        mHeaderTextView = (TextView) findViewById(R.id.header_first_center);
        mHeaderTextView.setText("账号绑定");
        backBtn = (TextView) findViewById(R.id.header_first_left);
        backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void getSharePlats() {
        String url = Util.getUrl("get_plat.php?", null);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    // A parse error is only printed, leaving the list without an adapter.
                    ArrayList<Serializable> data_list =JsonUtil.getDataJsonArrayList(t);
                    getPlatHandler(data_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Request failures are ignored, so the list stays empty.
            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });
    }

    /**
     * The adapter must exist before getUserInfo runs, because its success path calls
     * notifyDataSetChanged on mBoundAdapter; with a null adapter that call would throw into its
     * catch and the update would be dropped.
     */
    private void getPlatHandler(ArrayList<Serializable> data_list) {
        mBoundAdapter = new BoundAdapter(data_list);
        mListview.setAdapter(mBoundAdapter);
        // 已绑定的平台
        getUserInfo();
    }

    /**
     * One row per platform returned by get_plat.php; each item is a DataBean, and rows are drawn
     * from the activity's current dash lists.
     */
    private class BoundAdapter extends BaseAdapter {
        private ArrayList<Serializable> data_list;
        private LayoutInflater mInflater;

        public BoundAdapter(ArrayList<Serializable> data_list) {
            this.data_list = data_list;
        }

        @Override
        public int getCount() {
            return data_list.size();
        }

        @Override
        public Object getItem(int position) {
            return data_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Requires a numeric data id; anything else makes Long.parseLong throw
            // NumberFormatException.
            return Long.parseLong(((DataBean) data_list.get(position)).getDataId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are inflated once and their children cached in a HoldView tag; recycled
            // views go straight to bindView.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bound_item, null);
                HoldView hv = new HoldView();
                hv.img = (ImageView) convertView.findViewById(R.id.bound_item_img);
                hv.platName = (TextView) convertView.findViewById(R.id.bound_item_plat_name_tv);
                hv.boundBtn = (Button) convertView.findViewById(R.id.bound_item_bound_btn);
                hv.unBoundBtn = (Button) convertView.findViewById(R.id.bound_item_unbound_btn);
                hv.boundName = (TextView) convertView.findViewById(R.id.bound_item_unbound_name);
                convertView.setTag(hv);
            }
            bindView(convertView, position);
            return convertView;
        }

        /**
         * Re-splits the three dash lists on every call so a row reflects the values last written
         * by getUserInfo. A row whose id appears in plat_form shows the unbind button and the
         * matching name; any other row shows only the bind button.
         */
        public void bindView(View convertView, int position) {
            final HoldView hv = (HoldView) convertView.getTag();
            final DataBean bean = (DataBean) data_list.get(position);
            
            mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(bean.getPicurl(), 50, 50), hv.img);
            hv.platName.setText(bean.getName());
            // Empty or null strings give null arrays, which mean nothing is bound.
            final String[] platsArr = TextUtils.isEmpty(plat_form) ? null : plat_form.split("-");
            final String[] platsIdArr = TextUtils.isEmpty(plat_form_id) ? null : plat_form_id.split("-");
            final String[] member_nameArr = TextUtils.isEmpty(member_name) ? null : member_name.split("-");
            platList = null;
            if (platsArr != null)
                platList = new ArrayList<String>(Arrays.asList(platsArr));
            if (platList != null && platList.contains(bean.getDataId())) {
                hv.boundBtn.setVisibility(View.GONE);
                hv.unBoundBtn.setVisibility(View.VISIBLE);
                hv.boundName.setVisibility(View.VISIBLE);
                // The name is taken at the same index as the id in plat_form, so member_name needs
                // at least as many entries as plat_form.
                if (member_nameArr != null) {
                    for (int i = 0; i < platList.size(); i++) {
                        if (platList.get(i).equals(bean.getDataId())) {
                            hv.boundName.setText(member_nameArr[i]);
                            // Text size follows name length: 12 to 19 characters get 11sp, 1 to 11
                            // get 13sp, and anything else (empty, or 20 and up) gets 11sp.
                            // Example: a 14-character name gets 11sp and a 6-character one 13sp.
                            if (member_nameArr[i].length() >= 12 && member_nameArr[i].length() < 20)
                                hv.boundName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                            else if (member_nameArr[i].length() < 12 && member_nameArr[i].length() > 0)
                                hv.boundName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            else
                                hv.boundName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                            hv.boundName.setText(member_nameArr[i]);
                            break;
                        } else {
                            continue;
                        }
                    }
                }
            } else {
                hv.boundBtn.setVisibility(View.VISIBLE);
                hv.unBoundBtn.setVisibility(View.GONE);
                hv.boundName.setVisibility(View.GONE);
            }
            // Binding starts from the platform's data id; listeners are set again on each bind
            // because rows are recycled.
            hv.boundBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithNewWeibo(bean.getDataId());
                }
            });

            // Finds this platform's index in platList and takes the account id at the same index
            // of plat_form_id; if nothing matches, the local plat_form_id stays null and is passed
            // on as it is.
            hv.unBoundBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> platsIdList = null;
                    // Local variable shadowing the field of the same name.
                    String plat_form_id = null;
                    if (platsIdArr != null)
                        platsIdList = new ArrayList<String>(Arrays.asList(platsIdArr));
                    if (platsIdList != null) {
                        for (int i = 0; i < platsIdList.size(); i++) {
                            if (platList.get(i).equals(bean.getDataId())) {
                                plat_form_id = platsIdList.get(i);
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                    unboundAction(bean.getDataId(), plat_form_id);
                }
            });
        }
    }

    /**
     * Calls member_unbind.php with the user token, the platform id and the account id. A reply
     * containing ErrorCode shows that code's value, and one that then fails to parse shows the
     * failure toast; any other reply shows success and refreshes the rows through getUserInfo.
     */
    protected void unboundAction(String id, String plat_formId) {
        showProgressDialog();
        String url = Util.getUrl("member_unbind.php?access_token=" + Variable.SETTING_USER_TOKEN + "&platform=" + id + "&platform_id=" + plat_formId, null);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // The dialog is closed in both callbacks so it does not outlive the request.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    if (t.contains("ErrorCode")) {
                        JSONObject obj = new JSONObject(t);
                        showToast(obj.getString("ErrorCode"));
                    } else {
                        showToast("解绑成功");
                        mIsNotifyDataChange = true;
                        getUserInfo();
                    }
                } catch (Exception e) {
                    showToast("解绑失败");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * Closes any visible dialog before creating a new one, so repeated calls leave a single dialog
     * on screen.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("正在加载...");
        mProgressDialog.show();
    }

    /**
     * Row child views cached in each row's tag so bindView avoids repeated lookups.
     */
    static class HoldView {
        ImageView img;
        TextView platName;
        Button boundBtn;
        Button unBoundBtn;
        TextView boundName;
    }

    /**
     * Sends the bind request built from the global Variable fields plus mAccessPlatToken. An error
     * reply shows the failure toast and returns before the dialog is touched; otherwise any dialog
     * is closed, success is shown and getUserInfo redraws the rows.
     */
    protected void boundAction() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Variable.SETTING_USER_TOKEN);
        map.put("plat_member_name", Variable.MEMBER_NAME);
        map.put("platform", Variable.PLATFORM);
        map.put("platform_id", Variable.PLATFORM_ID);
        map.put("access_plat_token", mAccessPlatToken);

        String url = Util.getUrl("member_bind.php?", map);

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (JsonUtil.isErrorData(t, mContext)){
                    showToast("绑定失败");
                    return;
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                if (JsonUtil.isErrorData(t, mContext))
                    showToast("该帐号已被绑定");
                else {
                    showToast("绑定成功");
                    mIsNotifyDataChange = true;
                    getUserInfo();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }
        });
    }

    /**
     * Reloads the user's bindings from get_member_by_token.php. The first DataBean of the reply
     * replaces the three dash lists, then notifyDataSetChanged makes every visible row run
     * bindView again. An empty reply or a parse error throws into the catch and keeps the old
     * values.
     */
    private void getUserInfo() {
        String url = Util.getUrl("get_member_by_token.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    DataBean bean = (DataBean) JsonUtil.getDataJsonArrayList(t).get(0);
                    plat_form = bean.getBindPlatForms();
                    plat_form_id = bean.getBindPlatForms_id();
                    member_name = bean.getBindMember_name();
                    
                    mBoundAdapter.notifyDataSetChanged();
                    mIsNotifyDataChange = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }
        });
    }

    /**
     * Asks get_access_url.php for the platform's auth URL and access token, keeps the token for
     * boundAction, and opens ShareBindingPlatActivity with request code 0; its result returns
     * through onActivityResult.
     */
    private void loginWithNewWeibo(String id) {
        String url = Util.getUrl("get_access_url.php?id=" + id, null);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    DataBean bean = (DataBean) JsonUtil.getDataJsonArrayList(t).get(0);
                    Intent intent = new Intent(mContext, ShareBindingPlatActivity.class);
                    intent.putExtra("plat_url", bean.getAuth_url());
                    mAccessPlatToken = bean.getAccess_plat_token();
                    intent.putExtra("token", mAccessPlatToken);
                    intent.putExtra("index", position);
                    intent.putExtra("flag", 1);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The launched screen may end without setting a result (intent null). Any result other
        // than 1 closes this screen as well.
        if (intent != null && 1 == intent.getIntExtra("result", 0)) {
            // Binding is attempted only when Variable.MEMBER_NAME holds a name; otherwise the
            // screen stays open and no request is sent.
            if (!TextUtils.isEmpty(Variable.MEMBER_NAME))
                boundAction();
        } else {
            finish();
        }
    }
    /**
     * Closes the screen with a slide-out-top animation; overridePendingTransition has to follow
     * finish to apply to this exit.
     */
    @Override
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_top);
    }
}
