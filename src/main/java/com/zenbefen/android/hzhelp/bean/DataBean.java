/*
 * Carries one response record as a flat set of private fields, each with a plain getter and setter
 * and no checks or derived values. Only pics and reply_pics are lists; every other field is a
 * single string. Because the class is Serializable, a whole record can be put in an Intent extra
 * or Bundle and read back on another screen.
 */
package com.zenbefen.android.hzhelp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 接口返回的一条数据（求助、金牌帮手、分类、第三方平台等），字段均为接口中的字符串。
 */
public class DataBean implements Serializable {

	/**
	 * Every value stays as text: counts such as attention_num, comment_num and joint_num reach
	 * callers unparsed, so arithmetic or ordering needs a parse where they are read, and a
	 * non-numeric value fails there, not here.
	 */
	private String access_plat_token;
	private String account_avatar;
	private String account_id;
	private String account_name;
	private String appid;
	private String attention_num;
	private String audio_m3u8;
	private String auth_url;
	private String avatar;
	private String avatar_3;
	private String bindMember_name;
	private String bindPlatForms;
	private String bindPlatForms_id;
	private String brief;
	private String comment_num;
	private String content;
	private String create_time;
	/**
	 * dataId is the only camel-case id field; the other ids (account_id, member_id, sort_id,
	 * reply_user_id, recommend_user_id) keep underscores, so the exact spelling matters when a
	 * field is looked up or filled by name.
	 */
	private String dataId;
	private String email;
	/**
	 * The is_* fields are strings, not booleans, so a test of them has to compare against the
	 * exact text the response carries; a null field matches no value.
	 */
	private String is_attention;
	private String is_audio;
	private String is_exit_email;
	private String is_exit_password;
	private String is_img;
	private String is_joint;
	private String is_recommend;
	private String is_reply;
	private String is_video;
	private String joint_num;
	private String m3u8;
	private String member_avatar;
	private String member_id;
	private String member_name;
	private String mobile;
	private String name;
	private String nick_name;
	private String pass_time;
	/**
	 * One of only two list fields; ArrayList is a concrete Serializable type, so the bean stays
	 * serializable with it. Null until set, not an empty list.
	 */
	private ArrayList<String> pics;
	private String picurl;
	private String platform;
	/**
	 * The recommend_* fields form one group and the reply_* fields another; each field is set on
	 * its own, so any one of them may be null while its neighbours hold values.
	 */
	private String recommend_answer;
	private String recommend_avatar;
	private String recommend_time;
	private String recommend_user_id;
	private String recommend_user_name;
	private String reply;
	private String reply_avatar;
	private String reply_is_audio;
	private String reply_m3u8;
	/**
	 * Same shape as pics: null until set, and holds whatever list object the setter was given.
	 */
	private ArrayList<String> reply_pics;
	private String reply_time;
	private String reply_user_id;
	private String reply_user_name;
	private String reply_video;
	private String reply_video_audio;
	private String sort_id;
	private String sort_name;
	private String title;
	/**
	 * token and access_plat_token are two separate fields; setting one leaves the other unchanged.
	 */
	private String token;
	private String type;
	private String video;

	/**
	 * Like every getter in this class, returns the field exactly as stored, null when never set;
	 * no getter substitutes a default.
	 */
	public String getAccess_plat_token() {
		return access_plat_token;
	}

	/**
	 * Like every setter here, stores the argument with no check, so null or an empty string is
	 * kept as given.
	 */
	public void setAccess_plat_token(String access_plat_token) {
		this.access_plat_token = access_plat_token;
	}

	public String getAccount_avatar() {
		return account_avatar;
	}

	public void setAccount_avatar(String account_avatar) {
		this.account_avatar = account_avatar;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAttention_num() {
		return attention_num;
	}

	public void setAttention_num(String attention_num) {
		this.attention_num = attention_num;
	}

	public String getAudio_m3u8() {
		return audio_m3u8;
	}

	public void setAudio_m3u8(String audio_m3u8) {
		this.audio_m3u8 = audio_m3u8;
	}

	public String getAuth_url() {
		return auth_url;
	}

	public void setAuth_url(String auth_url) {
		this.auth_url = auth_url;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_3() {
		return avatar_3;
	}

	public void setAvatar_3(String avatar_3) {
		this.avatar_3 = avatar_3;
	}

	public String getBindMember_name() {
		return bindMember_name;
	}

	public void setBindMember_name(String bindMember_name) {
		this.bindMember_name = bindMember_name;
	}

	public String getBindPlatForms() {
		return bindPlatForms;
	}

	public void setBindPlatForms(String bindPlatForms) {
		this.bindPlatForms = bindPlatForms;
	}

	public String getBindPlatForms_id() {
		return bindPlatForms_id;
	}

	public void setBindPlatForms_id(String bindPlatForms_id) {
		this.bindPlatForms_id = bindPlatForms_id;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getIs_exit_email() {
		return is_exit_email;
	}

	public void setIs_exit_email(String is_exit_email) {
		this.is_exit_email = is_exit_email;
	}

	public String getIs_exit_password() {
		return is_exit_password;
	}

	public void setIs_exit_password(String is_exit_password) {
		this.is_exit_password = is_exit_password;
	}

	public String getIs_img() {
		return is_img;
	}

	public void setIs_img(String is_img) {
		this.is_img = is_img;
	}

	public String getIs_joint() {
		return is_joint;
	}

	public void setIs_joint(String is_joint) {
		this.is_joint = is_joint;
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public String getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	public String getIs_video() {
		return is_video;
	}

	public void setIs_video(String is_video) {
		this.is_video = is_video;
	}

	public String getJoint_num() {
		return joint_num;
	}

	public void setJoint_num(String joint_num) {
		this.joint_num = joint_num;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getPass_time() {
		return pass_time;
	}

	public void setPass_time(String pass_time) {
		this.pass_time = pass_time;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
	 * this bean.
	 */
	public ArrayList<String> getPics() {
		return pics;
	}

	/**
	 * Keeps the caller's list by reference; later changes to that list show through getPics.
	 */
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getRecommend_answer() {
		return recommend_answer;
	}

	public void setRecommend_answer(String recommend_answer) {
		this.recommend_answer = recommend_answer;
	}

	public String getRecommend_avatar() {
		return recommend_avatar;
	}

	public void setRecommend_avatar(String recommend_avatar) {
		this.recommend_avatar = recommend_avatar;
	}

	public String getRecommend_time() {
		return recommend_time;
	}

	public void setRecommend_time(String recommend_time) {
		this.recommend_time = recommend_time;
	}

	public String getRecommend_user_id() {
		return recommend_user_id;
	}

	public void setRecommend_user_id(String recommend_user_id) {
		this.recommend_user_id = recommend_user_id;
	}

	public String getRecommend_user_name() {
		return recommend_user_name;
	}

	public void setRecommend_user_name(String recommend_user_name) {
		this.recommend_user_name = recommend_user_name;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReply_avatar() {
		return reply_avatar;
	}

	public void setReply_avatar(String reply_avatar) {
		this.reply_avatar = reply_avatar;
	}

	public String getReply_is_audio() {
		return reply_is_audio;
	}

	public void setReply_is_audio(String reply_is_audio) {
		this.reply_is_audio = reply_is_audio;
	}

	public String getReply_m3u8() {
		return reply_m3u8;
	}

	public void setReply_m3u8(String reply_m3u8) {
		this.reply_m3u8 = reply_m3u8;
	}

	/**
	 * Returns the stored list itself, so edits by the caller change this bean as well.
	 */
	public ArrayList<String> getReply_pics() {
		return reply_pics;
	}

	/**
	 * Keeps the caller's list by reference, as setPics does.
	 */
	public void setReply_pics(ArrayList<String> reply_pics) {
		this.reply_pics = reply_pics;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public String getReply_video() {
		return reply_video;
	}

	public void setReply_video(String reply_video) {
		this.reply_video = reply_video;
	}

	public String getReply_video_audio() {
		return reply_video_audio;
	}

	public void setReply_video_audio(String reply_video_audio) {
		this.reply_video_audio = reply_video_audio;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public String getSort_name() {
		return sort_name;
	}

	public void setSort_name(String sort_name) {
		this.sort_name = sort_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
