/*
 * Turns server JSON text into beans. One routine maps each element of an array onto a DataBean,
 * building every image or media URL by joining a nested object's host, dir, filepath and filename.
 * Others build HelpUserBean lists or a settings bean from third-party profile data, and one tests
 * a response for error markers. Plain fields are read with the inherited parseJsonBykey. Most
 * optional nested parts sit in their own try block, so a bad part leaves only its own field unset.
 */
package com.zenbefen.android.hzhelp.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil extends com.zenbefen.android.library.basehz.util.JsonUtil {

    /**
     * Returns an empty list for null, empty or "[[]]" input. Otherwise the text must be a JSON
     * array of objects: a non-array string or a non-object element throws out of the method, and
     * the partly built list is lost.
     */
    public static ArrayList<Serializable> getDataJsonArrayList(String data)
            throws Exception {
        ArrayList<Serializable> list = new ArrayList<Serializable>();
        if (TextUtils.isEmpty(data) || data.equals("[[]]")) {
            return list;
        }
        JSONArray array = new JSONArray(data);
        int l = array.length();
        for (int i = 0; i < l; i++) {
            DataBean bean = new DataBean();
            JSONObject obj = array.getJSONObject(i);
            bean.setDataId(parseJsonBykey(obj, "id"));
            bean.setSort_id(parseJsonBykey(obj, "sort_id"));
            bean.setMember_id(parseJsonBykey(obj, "member_id"));
            bean.setComment_num(parseJsonBykey(obj, "comment_num"));
            bean.setAttention_num(parseJsonBykey(obj, "attention_num"));
            bean.setJoint_num(parseJsonBykey(obj, "joint_num"));

            try {
                if (obj.has("avatar")) {
                    JSONObject avatarObject = obj.getJSONObject("avatar");
                    // The four parts are concatenated as they are. For example, host "h/", dir
                    // "d/", filepath "p/" and filename "a.jpg" give "h/d/p/a.jpg", so any
                    // separators must already be in the values.
                    String avatar_url = parseJsonBykey(avatarObject, "host")
                            + parseJsonBykey(avatarObject, "dir") + parseJsonBykey(avatarObject, "filepath") + parseJsonBykey(avatarObject, "filename");
                    bean.setAvatar(avatar_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.setCreate_time(parseJsonBykey(obj, "create_time"));
            bean.setName(parseJsonBykey(obj, "name"));
            bean.setTitle(parseJsonBykey(obj, "title"));
            bean.setBrief(parseJsonBykey(obj, "brief"));
            bean.setContent(parseJsonBykey(obj, "content"));
            bean.setIs_recommend(parseJsonBykey(obj, "is_recommend"));
            bean.setIs_reply(parseJsonBykey(obj, "is_reply"));
            bean.setAccount_name(parseJsonBykey(obj, "account_name"));

            try {
                // The getString test skips the field when account_avatar is an empty string. A
                // value that is not an object makes getJSONObject throw, and the catch absorbs it.
                if (obj.has("account_avatar") && !TextUtils.isEmpty(obj.getString("account_avatar")) && obj.getJSONObject("account_avatar") != null) {
                    JSONObject avatarObject = obj.getJSONObject("account_avatar");
                    String avatar_url = parseJsonBykey(avatarObject, "host")
                            + parseJsonBykey(avatarObject, "dir") + parseJsonBykey(avatarObject, "filepath") + parseJsonBykey(avatarObject, "filename");
                    bean.setAccount_avatar(avatar_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Each pic element yields one joined URL, in array order. If any element is not an
                // object, the exception skips setPics, so pics stays unset rather than partly
                // filled.
                if (obj.has("pic") && obj.getJSONArray("pic") != null) {
                    JSONArray picArr = obj.getJSONArray("pic");
                    ArrayList<String> data_list = new ArrayList<String>();
                    for (int k = 0; k < picArr.length(); k++) {
                        JSONObject picobj = picArr.getJSONObject(k);
                        String path = parseJsonBykey(picobj, "host") + parseJsonBykey(picobj, "dir") + parseJsonBykey(picobj, "filepath") + parseJsonBykey(picobj, "filename");
                        data_list.add(path);
                    }
                    bean.setPics(data_list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("reply_avatar") && obj.getJSONObject("reply_avatar") != null) {
                    JSONObject avatarObject = obj.getJSONObject("reply_avatar");
                    String avatar_url = parseJsonBykey(avatarObject, "host")
                            + parseJsonBykey(avatarObject, "dir") + parseJsonBykey(avatarObject, "filepath") + parseJsonBykey(avatarObject, "filename");
                    bean.setReply_avatar(avatar_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Reply pictures are built the same way as pic and stored separately in
                // reply_pics.
                if (obj.has("reply_pic") && obj.getJSONArray("reply_pic") != null) {
                    JSONArray picArr = obj.getJSONArray("reply_pic");
                    ArrayList<String> pic_list = new ArrayList<String>();
                    for (int k = 0; k < picArr.length(); k++) {
                        JSONObject picObj = picArr.getJSONObject(k);
                        String path = parseJsonBykey(picObj, "host") + parseJsonBykey(picObj, "dir") + parseJsonBykey(picObj, "filepath") + parseJsonBykey(picObj, "filename");
                        pic_list.add(path);
                    }
                    bean.setReply_pics(pic_list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.setReply(parseJsonBykey(obj, "reply"));
            bean.setReply_time(parseJsonBykey(obj, "reply_time"));
            bean.setReply_user_id(parseJsonBykey(obj, "reply_user_id"));
            bean.setReply_user_name(parseJsonBykey(obj, "reply_user_name"));

            try {
                if (obj.has("recommend_avatar") && obj.getJSONObject("recommend_avatar") != null) {
                    JSONObject avatarObject = obj.getJSONObject("recommend_avatar");
                    String avatar_url = parseJsonBykey(avatarObject, "host")
                            + parseJsonBykey(avatarObject, "dir") + parseJsonBykey(avatarObject, "filepath") + parseJsonBykey(avatarObject, "filename");
                    bean.setRecommend_avatar(avatar_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.setRecommend_answer(parseJsonBykey(obj, "recommend_answer"));
            bean.setRecommend_time(parseJsonBykey(obj, "recommend_time"));
            bean.setRecommend_user_id(parseJsonBykey(obj, "recommend_user_id"));
            bean.setRecommend_user_name(parseJsonBykey(obj, "recommend_user_name"));
            try {
                if (obj.has("member_avatar")) {
                    JSONObject avatarObject = obj.getJSONObject("member_avatar");
                    String avatar_url = parseJsonBykey(avatarObject, "host")
                            + parseJsonBykey(avatarObject, "dir") + parseJsonBykey(avatarObject, "filepath") + parseJsonBykey(avatarObject, "filename");
                    bean.setMember_avatar(avatar_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.setMember_name(parseJsonBykey(obj, "member_name"));
            bean.setSort_name(parseJsonBykey(obj, "sort_name"));
            bean.setIs_attention(parseJsonBykey(obj, "is_attention"));
            bean.setIs_joint(parseJsonBykey(obj, "is_joint"));
            bean.setAccount_id(parseJsonBykey(obj, "account_id"));


            try {
                // Only the first video entry is read. An empty array makes getJSONObject(0) throw,
                // so the preview URL, m3u8 and is_audio all stay unset. Without an img object the
                // preview is skipped, but m3u8 and is_audio are still read from that same entry.
                if (obj.has("video") && obj.getJSONArray("video") != null) {
                    JSONArray array1 = obj.getJSONArray("video");
                    JSONObject picObject = array1.getJSONObject(0);
                    if (picObject.has("img")) {
                        picObject = picObject.getJSONObject("img");
                        String picUrl = parseJsonBykey(picObject, "host")
                                + parseJsonBykey(picObject, "dir") + parseJsonBykey(picObject, "filepath") + parseJsonBykey(picObject, "filename");
                        bean.setVideo(picUrl);
                    }
                    picObject = array1.getJSONObject(0);
                    bean.setM3u8(parseJsonBykey(picObject, "m3u8"));
                    bean.setIs_audio(parseJsonBykey(picObject, "is_audio"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The key "vodeo_audio" is read as spelled. Only the m3u8 of its first entry is
                // kept, stored as the audio m3u8.
                if (obj.has("vodeo_audio") && obj.getJSONArray("vodeo_audio") != null) {
                    JSONArray array1 = obj.getJSONArray("vodeo_audio");
                    JSONObject picObject = array1.getJSONObject(0);
                    bean.setAudio_m3u8(parseJsonBykey(picObject, "m3u8"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Mirrors the video block for reply_video, filling the reply preview URL, reply
                // m3u8 and reply is_audio from the first entry.
                if (obj.has("reply_video") && obj.getJSONArray("reply_video") != null) {
                    JSONArray array1 = obj.getJSONArray("reply_video");
                    JSONObject picObject = array1.getJSONObject(0);
                    if (picObject.has("img")) {
                        picObject = picObject.getJSONObject("img");
                        String picUrl = parseJsonBykey(picObject, "host")
                                + parseJsonBykey(picObject, "dir") + parseJsonBykey(picObject, "filepath") + parseJsonBykey(picObject, "filename");
                        bean.setReply_video(picUrl);
                    }
                    picObject = array1.getJSONObject(0);
                    bean.setReply_m3u8(parseJsonBykey(picObject, "m3u8"));
                    bean.setReply_is_audio(parseJsonBykey(picObject, "is_audio"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bean.setAppid(parseJsonBykey(obj, "appid"));
            bean.setIs_img(parseJsonBykey(obj, "is_img"));
            bean.setIs_video(parseJsonBykey(obj, "is_video"));
            try {
                if (obj.has("picurl")) {
                    JSONObject avatarObject = obj.getJSONObject("picurl");
                    String avatar_url = parseJsonBykey(avatarObject, "host")
                            + parseJsonBykey(avatarObject, "dir") + parseJsonBykey(avatarObject, "filepath") + parseJsonBykey(avatarObject, "filename");
                    bean.setPicurl(avatar_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reads member_name, the same key given to setMember_name above, so both fields get
            // the same value.
            bean.setNick_name(parseJsonBykey(obj, "member_name"));
            bean.setToken(parseJsonBykey(obj, "token"));
            // Passes the raw avatar value through parseJsonBykey. This is separate from the joined
            // URL that setAvatar received earlier.
            bean.setAvatar_3(parseJsonBykey(obj, "avatar"));
            bean.setPlatform(parseJsonBykey(obj, "platId"));
            // The values are joined without URL encoding. For example, sync_third_auth "A",
            // access_plat_token "T" and oauth_url "U" give "A?access_plat_token=T&oauth_url=U".
            String url = parseJsonBykey(obj, "sync_third_auth") + "?" + "access_plat_token=" + parseJsonBykey(obj, "access_plat_token") + "&" + "oauth_url=" + parseJsonBykey(obj, "oauth_url");
            bean.setAuth_url(url);

            bean.setAccess_plat_token(parseJsonBykey(obj, "access_plat_token"));
            bean.setType(parseJsonBykey(obj, "type"));
            bean.setEmail(parseJsonBykey(obj, "email"));
            bean.setMobile(parseJsonBykey(obj, "mobile"));


            // The is_exist_email and is_exist_password keys feed the setters spelled is_exit.
            bean.setIs_exit_email(parseJsonBykey(obj, "is_exist_email"));
            bean.setIs_exit_password(parseJsonBykey(obj, "is_exist_password"));
            // This block has no try around it, so a bound element missing platform, platform_id or
            // plat_member_name makes getString throw out of the whole method. Entries are joined
            // with "-" only between them: platforms "a" and "b" give "a-b", and ids and names are
            // joined the same way. pass_time is read only when bound is non-empty.
            if (obj.has("bound")) {
                JSONArray bounds = obj.getJSONArray("bound");
                if (bounds != null && bounds.length() > 0) {
                    StringBuilder sbb = new StringBuilder();
                    StringBuilder id_sb = new StringBuilder();
                    String member_name = "";
                    int k = bounds.length();
                    for (int j = 0; j < k; j++) {
                        JSONObject bobj = bounds.getJSONObject(j);
                        if (j == k - 1) {
                            sbb.append(bobj.getString("platform"));
                            id_sb.append(bobj.getString("platform_id"));
                            member_name += bobj.getString("plat_member_name");
                        } else {
                            sbb.append(bobj.getString("platform")).append("-");
                            id_sb.append(bobj.getString("platform_id")).append("-");
                            member_name += bobj.getString("plat_member_name") + "-";
                        }
                    }
                    bean.setBindMember_name(member_name);
                    bean.setBindPlatForms(sbb.toString());
                    bean.setBindPlatForms_id(id_sb.toString());
                    bean.setPass_time(parseJsonBykey(obj, "pass_time"));
                }
            }

            list.add(bean);
        }
        return list;
    }

    /**
     * Reads only the first inner array of the outer array and adds one new DataBean per element of
     * it. An empty outer array makes getJSONArray(0) throw.
     */
    public static ArrayList<Serializable> getInnerDataJsonArrayList(String data)
            throws Exception {
        ArrayList<Serializable> list = new ArrayList<Serializable>();
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        JSONArray array = new JSONArray(data);
        JSONArray array1 = array.getJSONArray(0);
        for (int j = 0; j < array1.length(); j++) {
            DataBean bean = new DataBean();
            JSONObject obj = array1.getJSONObject(j);

            list.add(bean);
        }
        return list;
    }

    /**
     * There is no shortcut for empty input: the text must parse as a JSON array, otherwise
     * JSONException propagates to the caller.
     */
    public static ArrayList<HelpUserBean> getUserBeanList(String data) throws JSONException {
        ArrayList<HelpUserBean> list = new ArrayList<HelpUserBean>();
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            HelpUserBean bean = new HelpUserBean();
            bean.setMember_name(parseJsonBykey(obj, "member_name"));
            bean.setAccess_token(parseJsonBykey(obj, "access_token"));
            bean.setMark(parseJsonBykey(obj, "mark"));
            bean.setType(parseJsonBykey(obj, "type"));
            bean.setName(parseJsonBykey(obj, "name"));
            bean.setEmail(parseJsonBykey(obj, "email"));
            bean.setMemberId(parseJsonBykey(obj, "member_id"));
            bean.setMobile(parseJsonBykey(obj, "mobile"));
            bean.setIs_exit_password(parseJsonBykey(obj, "is_exist_password"));
            try {
                // getString on a nested object returns its JSON text, so the contains("host") test
                // looks inside the avatar before getJSONObject reads it. A missing avatar key
                // throws, and the catch below absorbs it.
                if (!TextUtils.isEmpty(obj.getString("avatar")) && obj.getString("avatar").contains("host")) {
                    JSONObject app_pic = obj.getJSONObject("avatar");
                    String host = JsonUtil.parseJsonBykey(app_pic, "host");
                    String dir = JsonUtil.parseJsonBykey(app_pic, "dir");
                    String filepath = JsonUtil.parseJsonBykey(app_pic, "filepath");
                    String filename = JsonUtil.parseJsonBykey(app_pic, "filename");
                    // The URL is built only when host and filename are non-empty and not the
                    // literal text "null"; dir and filepath are joined unchecked.
                    if (!TextUtils.isEmpty(host) && !"null".equals(host) && !TextUtils.isEmpty(filename) && !"null".equals(filename)) {
                        bean.setAvatarUrl(host + dir + filepath + filename);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // This runs after the avatar block, so a usable logo_display replaces any avatar
                // URL set above. A missing logo_display key throws, is caught, and leaves the
                // avatar result as it was.
                JSONObject app_pic = obj.getJSONObject("logo_display");
                if (app_pic != null) {
                    String host = JsonUtil.parseJsonBykey(app_pic, "host");
                    String dir = JsonUtil.parseJsonBykey(app_pic, "dir");
                    String filepath = JsonUtil.parseJsonBykey(app_pic, "filepath");
                    String filename = JsonUtil.parseJsonBykey(app_pic, "filename");
                    if (!TextUtils.isEmpty(host) && !"null".equals(host) && !TextUtils.isEmpty(filename) && !"null".equals(filename)) {
                        bean.setAvatarUrl(host + dir + filepath + filename);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(bean);
        }

        return list;
    }

    /**
     * Fills the Sina fields from the top-level name, screen_name and avatar_large. When "data" is
     * present and its text is neither empty nor "null", it also reads head, nick, name and openid
     * from it. A data value that is not an object throws out of the method.
     */
    public static HelpUserBean getSettingBean(String data) throws Exception {
        HelpUserBean bean = new HelpUserBean();
        JSONObject obj = new JSONObject(data);

        bean.setSina_name(parseJsonBykey(obj, "name"));
        bean.setSina_screen_name(parseJsonBykey(obj, "screen_name"));
        bean.setSina_avatar_url(parseJsonBykey(obj, "avatar_large"));
        if (obj.has("data") && !TextUtils.isEmpty(obj.getString("data")) && !"null".equals(obj.getString("data"))) {
            JSONObject tencentObj = obj.getJSONObject("data");
            bean.setTencent_head(parseJsonBykey(tencentObj, "head"));
            bean.setTencent_nick(parseJsonBykey(tencentObj, "nick"));
            bean.setName(parseJsonBykey(tencentObj, "name"));
            bean.setTencent_openid(parseJsonBykey(tencentObj, "openid"));
        }
        return bean;
    }

    /**
     * Returns true only when the text contains ErrorCode or ErrorText and also parses as a JSON
     * object. Text with neither marker, null input or a parse failure gives false, since the catch
     * swallows the exception.
     */
    public static boolean isErrorData(String data, Context mContext) {
        try {
            if (data.contains("ErrorCode") || data.contains("ErrorText")) {
                JSONObject obj = new JSONObject(data);
                String error = obj.optString("ErrorCode");
                if (TextUtils.isEmpty(error) || error.equals("null")) {
                    error = obj.optString("ErrorText");
                }
                return true;

            }
        } catch (Exception e) {

        }
        return false;
    }

}
