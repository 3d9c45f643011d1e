/*
 * Shows the profile of the user whose token is in Variable.SETTING_USER_TOKEN, sends nickname,
 * password, email and phone edits to EditNickNamePwdActivity, and replaces the avatar from the
 * camera or the gallery. Each onResume fetches the member record from m_member.php into bean and
 * refreshes the nickname, the password label, the email and phone labels and the avatar. An avatar
 * change runs onActivityResult, then decodeFileBitmap, then MySavePic, which writes a JPEG into
 * fileDir off the main thread, and then changePhoto, which posts it to m_update_avatar.php. The
 * progress dialog mDialog opens before that chain, and the upload callbacks and the save-failure
 * branch cancel it. The field flag carries the password mode from the last fetch to the password
 * row's click.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.needhelp.SendHelpActivity;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.MainApplication;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.zenbefen.android.library.basehz.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 个人资料：修改头像、昵称、密码、邮箱和手机号
 * @ClassName: UpdateUserInfoActivity
 */
public class UpdateUserInfoActivity extends BaseActivity {

    /**
     * Key of the intent extra that goEditActivity fills with one of the four values below,
     * choosing which field the edit screen handles.
     */
    public static final String EDIT_TYPE = "EDIT_TYPE";
    public static final int EDIT_TYPE_NICKNAME = 0;
    public static final int EDIT_TYPE_PWD = 1;
    public static final int EDIT_TYPE_EMAIL = 2;
    public static final int EDIT_TYPE_TEL = 3;

    // 设置用户信息
    private final int SETINFO = 1;
    /**
     * SETINFO and CHANGEINFO are sent as the "password" extra. SETINFO is used when the field has
     * no value yet, and CHANGEINFO when it already has one.
     */
    private final int CHANGEINFO = 0;

    private TextView titleTv,backBtn;
    private TextView nickNameTv;
    private ImageView head_pic;
    private LinearLayout updateNickLayout;
    private LinearLayout updateInfoLayout;
    private LinearLayout updatePwdLayout;
    private LinearLayout headPicLayout;
    private TextView updatePwdTv;

    private Button mUpdateCancle;
    private PopupWindow mPopWindow;
    private Button mUpdateEmail,mUpdateTel,mUpdateNickName;
    private HelpUserBean bean;
    /**
     * Holds SETINFO or CHANGEINFO from the last initUserInfo. It starts at 0, which equals
     * CHANGEINFO, and keeps its old value when is_exit_password is neither "0" nor "1".
     */
    private int flag;

    private static final int IMAGE_CODE = 23;
    private static final int IMAGE_CAPTURE_CODE = 12;
    /**
     * Path the camera is told to write to. onActivityResult reads it back for IMAGE_CAPTURE_CODE,
     * so it must still hold the value when the result arrives.
     */
    private String imgPath;
    private ProgressDialog mDialog;
    /**
     * Directory that MySavePic writes compressed avatars into. changeFile sets it during initView.
     */
    private String fileDir;
    /**
     * The pattern yyyyMMddHHmmss gives the 14-digit file names that MySavePic uses.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Registers this activity in SettingActivity.LOGIN_REG_CONTENT. It reads the "bean" extra
     * before initView, because initView uses the bean's type to decide on the password row. Fresh
     * user data is loaded in onResume, not here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        SettingActivity.LOGIN_REG_CONTENT.add(this);
        setContentView(R.layout.user_info);
        // This is null when no "bean" extra is passed, and initView checks for that case.
        bean = (HelpUserBean) getIntent().getSerializableExtra("bean");
        initView();
        setListener();
    }

    /**
     * For accounts of type "sina" or "tencent", the password row is hidden and the info row gets
     * the bottom-rounded background, so it closes the rounded group. The nickname shows the cached
     * Variable.SETTING_USER_NAME until the fetch in onResume updates it.
     */
    protected void initView() {
        // This must run before any MySavePic task, because it sets fileDir.
        changeFile();
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        titleTv = (TextView) findViewById(R.id.header_first_center);
        backBtn = (TextView) findViewById(R.id.header_first_left);
        backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
        titleTv.setText("个人资料");
        head_pic = (ImageView) findViewById(R.id.user_info_head_pic_img);
        nickNameTv = (TextView) findViewById(R.id.user_info_name);
        updatePwdTv = (TextView) findViewById(R.id.user_info_update_pwd_tv);
        headPicLayout = (LinearLayout) findViewById(R.id.user_info_header_layout);
        updateInfoLayout = (LinearLayout) findViewById(R.id.user_info_update_info_layout);
        updatePwdLayout = (LinearLayout) findViewById(R.id.user_info_update_pwd_layout);
        if(bean != null && (TextUtils.equals(bean.getType(),"sina") || TextUtils.equals(bean.getType(),"tencent"))){
            updatePwdLayout.setVisibility(View.GONE);
            updateInfoLayout.setBackgroundResource(R.drawable.round_btn_bottom_select_bg);
        }
        updateNickLayout = (LinearLayout) findViewById(R.id.user_info_update_nick_layout);
        nickNameTv.setText(Variable.SETTING_USER_NAME);
    }

    /**
     * Makes sure the image-cache directory from Util.getPath exists, because MySavePic writes the
     * compressed avatar there.
     */
    protected void changeFile() {
        fileDir = com.zenbefen.android.hzhelp.util.Util.getPath(MainApplication.getInstance());
        File file = new File(fileDir);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * Fetches the member record with the access token. If the first parsed user is non-null it
     * replaces bean, and initUserInfo then runs with the new or the old bean. A parse exception,
     * such as get(0) on an empty list, is caught and printed, and the screen stays as it was.
     */
    private void getUserInfo() {
        String url = Util.getUrl("m_member.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    // The response is parsed twice: once for the null check and once for the value
                    // that is stored.
                    if(JsonUtil.getUserBeanList(t).get(0) != null){
                        bean = JsonUtil.getUserBeanList(t).get(0);
                    }
                    initUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // The message depends on connectivity when the failure is reported. With no
                // connection it shows no_connection, otherwise load_fail.
                if(!Util.isConnected(mContext)){
                    showToast(getResources().getString(R.string.no_connection));
                }else {
                    showToast(getResources().getString(R.string.load_fail));
                }
            }
        });
    }

    /**
     * Nothing is refreshed when member_name is empty, including the avatar and the password label.
     * Otherwise the name is also cached in Variable.SETTING_USER_NAME, and the avatar is requested
     * at 60 by 60 or replaced by the default drawable.
     */
    private void initUserInfo() {
        if (!TextUtils.isEmpty(bean.getMember_name())) {
            Variable.SETTING_USER_NAME = bean.getMember_name();
            nickNameTv.setText(bean.getMember_name());
            //is_exit_password为0表示“设置密码”,为1表示“修改密码”
            if(bean.getIs_exit_password() != null && bean.getIs_exit_password().equals("0")){
                updatePwdTv.setText("设置密码");
                flag = SETINFO;
            }else if(bean.getIs_exit_password() != null && bean.getIs_exit_password().equals("1")){
                updatePwdTv.setText("修改密码");
                flag = CHANGEINFO;
            }
            // The email and phone buttons exist only after initPopWindow has inflated the popup.
            // Before that they are null, and setEmailTelText would throw.
            if(mUpdateEmail != null && mUpdateTel!= null) {
                setEmailTelText();
            }
            if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(bean.getAvatarUrl(), 60, 60), head_pic);
            }else {
                head_pic.setImageResource(R.drawable.biz_pc_default_small_profile_bg);
            }
        }
    }

    /**
     * The avatar, info and password rows check connectivity first and show no_connection when
     * offline. The nickname row and the back button do not check.
     */
    private void setListener() {
        updateNickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The nickname is always edited in CHANGEINFO mode, at both call sites.
                goEditActivity(EDIT_TYPE_NICKNAME,CHANGEINFO);
            }
        });

        headPicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!Util.isConnected(mContext)){
                    showToast(getResources().getString(R.string.no_connection));
                }else {
                    onChangePhotoAction( );
                }
            }
        });

        updateInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!Util.isConnected(mContext)){
                    showToast(getResources().getString(R.string.no_connection));
                }else {
                    showPopDialog();
                }
            }
        });

        updatePwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!Util.isConnected(mContext)){
                    showToast(getResources().getString(R.string.no_connection));
                }else {
                    // Passes the mode that the last initUserInfo stored, so a user without a
                    // password gets the set-password form.
                    goEditActivity(EDIT_TYPE_PWD,flag);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Maps the index of the chosen alert item to an edit screen. Index 0 opens the email edit, and
     * index 1 opens the phone edit. Each uses SETINFO when that bean value is null or empty and
     * CHANGEINFO otherwise.
     */
    private  void showPopDialog(){

        MMAlert.showAlert(this, "修改资料",
                new String[]{"修改邮箱"},
                null,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {


                            case 0:
                                if(bean.getEmail() != null && !"".equals(bean.getEmail())){
                                    goEditActivity(EDIT_TYPE_EMAIL,CHANGEINFO);
                                }else {
                                    goEditActivity(EDIT_TYPE_EMAIL,SETINFO);
                                }
                                break;

                            case 1:
                                if(bean.getMobile() != null && !"".equals(bean.getMobile())){
                                    goEditActivity(EDIT_TYPE_TEL,CHANGEINFO);
                                }else {
                                    goEditActivity(EDIT_TYPE_TEL,SETINFO);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Creates the popup on the first call. On later calls it dismisses the existing one, then
     * shows it at the bottom centre, anchored on the user_info_popwindow view.
     */
    private void showDialog(){
        getPopWindow();
        mPopWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.black));
        mPopWindow.showAtLocation((View) findViewById(R.id.user_info_popwindow), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                 0, 0);

    }
    /**
     * The first call inflates the popup. Later calls only dismiss the existing window and return.
     */
    private void getPopWindow() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            return;
        } else {
            initPopWindow();
        }
    }

    /**
     * Builds a full-width popup that wraps its content. It is focusable and touchable outside its
     * bounds, so a touch outside can close it. Every action button dismisses the popup before it
     * acts.
     */
    private void initPopWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_user_info, null, false);
        mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setAnimationStyle(R.style.AnimBottom);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);

        mUpdateEmail = (Button) view.findViewById(R.id.user_center_change_email);
        mUpdateNickName = (Button) view.findViewById(R.id.user_center_change_nick_name);
        mUpdateTel = (Button) view.findViewById(R.id.user_center_change_telephone);
        // The labels are set from the current bean at once, and initUserInfo refreshes them after
        // each fetch.
        setEmailTelText();
        mUpdateCancle = (Button) view.findViewById(R.id.user_center_cancle);

        mUpdateCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });

        mUpdateEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                if(bean.getEmail() != null && !"".equals(bean.getEmail())){
                    goEditActivity(EDIT_TYPE_EMAIL,CHANGEINFO);
                }else {
                    goEditActivity(EDIT_TYPE_EMAIL,SETINFO);
                }
            }
        });

        mUpdateNickName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                goEditActivity(EDIT_TYPE_NICKNAME,CHANGEINFO);
            }
        });

        mUpdateTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                if(bean.getMobile() != null && !"".equals(bean.getMobile())){
                    goEditActivity(EDIT_TYPE_TEL,CHANGEINFO);
                }else {
                    goEditActivity(EDIT_TYPE_TEL,SETINFO);
                }
            }
        });
    }

    /**
     * Passes the current nickname, mobile and email so the edit screen gets them. The parameter
     * flag hides the field of the same name, so the argument, not this.flag, becomes the
     * "password" extra.
     */
    private void goEditActivity(int type,int flag) {
        Intent intent = new Intent(this, EditNickNamePwdActivity.class);
        intent.putExtra("nick_name", bean.getMember_name());
        intent.putExtra("mobile", bean.getMobile());
        intent.putExtra("email", bean.getEmail());
        intent.putExtra("password",flag);
        intent.putExtra(EDIT_TYPE, type);
        startActivity(intent);
    }

    /**
     * Chooses the set or change label for each button from whether bean holds a non-empty value.
     * It needs bean, mUpdateEmail and mUpdateTel to be non-null.
     */
    private void setEmailTelText() {
        if (bean.getEmail() != null && !bean.getEmail().equals("")) {
            mUpdateEmail.setText("修改邮箱");
        } else {
            mUpdateEmail.setText("设置邮箱");
        }
        if (bean.getMobile() != null && !bean.getMobile().equals("")) {
            mUpdateTel.setText("修改手机号");
        } else {
            mUpdateTel.setText("设置手机号");
        }
    }

    /**
     * Refetches every time the screen comes to the front, including on return from the edit
     * screen, so saved edits show up here.
     */
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    private void onChangePhotoAction( ) {
        new AlertDialog.Builder(mContext).setTitle("修改头像").setItems(new String[]{"打开相机拍照","从相册中选择","取消"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        switch (which) {
                            case 0: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The path is kept in imgPath because onActivityResult takes the
                                // photo from this file, not from the result intent.
                                imgPath = Environment.getExternalStorageDirectory() + "/" +new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                                startActivityForResult(intent, IMAGE_CAPTURE_CODE);
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, IMAGE_CODE);
                                break;
                            }

                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * 处理拍照或相册选图的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results whose resultCode is not RESULT_OK do nothing. A camera result uses imgPath. A
        // gallery result resolves the returned content Uri through the ContentResolver.
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        String path = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_CAPTURE_CODE:
                    path =imgPath;
                    break;
                case IMAGE_CODE: {
                    // With no result intent, path stays null and no upload starts.
                    if (null != data) {
                        Uri uri = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor cursor = cr.query(uri, filePath, null, null, null);
                        // Only the first row of the query result is read, and only the DATA
                        // column, which is taken as a file path on the device. A provider without
                        // rows or without that column gives no path.
                        if (cursor != null) {
                            if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0) {
                                path = cursor.getString(cursor.getColumnIndex(filePath[0]));
                            }
                            cursor.close();
                        }
                    }
                    break;
                }
            }
            // The progress dialog opens only when a path was found and the upload will start; the
            // upload callbacks cancel it.
            if(!TextUtils.isEmpty(path)) {
                mDialog = new ProgressDialog(mContext);
                mDialog.setMessage("正在上传新头像...");
                mDialog.show();
                decodeFileBitmap(path);
            }




        }
    }

    /**
     * 调整头像
     * @param filepath
     */
    private void decodeFileBitmap(String filepath) {
        // The bitmap from SendHelpActivity.getSmallBitmap is shown as the avatar at once, before
        // the upload finishes. The same bitmap is then handed to MySavePic.
        Bitmap bitmap = SendHelpActivity.getSmallBitmap(filepath);
        head_pic.setImageBitmap(bitmap);
        new MySavePic().execute(bitmap);
    }
    /**
     * This always returns null. Offline, it shows no_connection and cancels mDialog. Otherwise it
     * posts the access token and the avatar to m_update_avatar.php as AjaxParams. Exceptions
     * thrown while building the request are only printed.
     */
    private Bundle changePhoto(String path){
        if (!Util.isConnected(this)) {
            showToast(getResources().getString(R.string.no_connection));
            mDialog.cancel();
        } else {
            try {
                AjaxParams params = new AjaxParams();
                params.put("access_token", Variable.SETTING_USER_TOKEN);
                params.put("avatar",new File(path));
                params.put("avatar",path);
                String url = Util.getUrl("m_update_avatar.php", null);
                fh.post(url, params,new AjaxCallBack<String>(){
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);

                    }

                    @Override
                    public void onSuccess(String t) {
                        if(mDialog != null)
                            mDialog.cancel();
                        try {
                            // The parse only decides whether the toast and the refetch happen. If
                            // it throws, neither runs, and the result is not stored in the field
                            // bean. getUserInfo then reloads the avatar URL from the server.
                            HelpUserBean bean = JsonUtil.getUserBeanList(t).get(0);
                            showToast("新头像已成功上传到服务器");
                            getUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        if(mDialog != null)
                            mDialog.cancel();
                        showToast("上传失败");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace( );
            }
        }

        return null;
    }

    /**
     * Compresses the bitmap to a file off the main thread. onPostExecute then runs on the main
     * thread and either starts the upload or ends the wait. The field filepath links the two
     * steps, because doInBackground sets it and onPostExecute reads it.
     */
    class MySavePic extends AsyncTask<Bitmap, String, String> {
        String filepath = null;

        protected String doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];
            // Example: a fileDir of "/cache" gives "/cache/" followed by 14 digits and ".jpg".
            filepath = fileDir + "/" + dateFormat.format(new Date()) + (".jpg");
            File file = new File(filepath);
            String result;
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file.getPath());
                // JPEG quality 80 of 100 keeps the file small for upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
                // This message is shown as a toast in onPostExecute. The upload starts only after
                // "处理成功".
                result = "处理成功";
            } catch (Exception e) {
                e.printStackTrace();
                result = "处理失败";
            } finally {
                // Runs on both outcomes. fout is still null here if opening the file failed.
                Util.closeStream(fout);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            CustomToast.makeText(UpdateUserInfoActivity.this, result, Toast.LENGTH_SHORT).show();
            if ("处理成功".equals(result)) {
                changePhoto(filepath);
            } else {
                // mDialog was created in onActivityResult before this task started, so it is set
                // when this branch runs.
                mDialog.cancel();
            }
        }
    }
}
