/*
 * Holds the signed-in user's profile as plain fields with accessors and no logic. Besides the
 * account's own fields it has separate sina_* and tencent_* groups, so one object can hold both
 * groups at once; Serializable lets the whole object be passed between screens.
 */
package com.zenbefen.android.hzhelp.bean;

import java.io.Serializable;

/**
 * 登录用户，经 FinalDb 保存（id 为主键）。
 */
public class HelpUserBean implements Serializable {

	/**
	 * int key field; it is 0 until setId is called, while every String field starts as null.
	 */
	private int id;
	/**
	 * Kept as plain text; the class stores no expiry or issue time next to it.
	 */
	private String access_token;
	private String avatarUrl;
	private String email;
	private String is_exit_password;
	private String mark;
	private String member_name;
	private String memberId;
	private String mobile;
	private String name;
	/**
	 * The three sina_* fields are set independently of the tencent_* fields below, so either group
	 * may be null while the other is filled.
	 */
	private String sina_avatar_url;
	private String sina_name;
	private String sina_screen_name;
	/**
	 * The tencent_* fields hold their own head, nick and openid values apart from avatarUrl and
	 * name above.
	 */
	private String tencent_head;
	private String tencent_nick;
	private String tencent_openid;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIs_exit_password() {
		return is_exit_password;
	}

	public void setIs_exit_password(String is_exit_password) {
		this.is_exit_password = is_exit_password;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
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

	public String getSina_avatar_url() {
		return sina_avatar_url;
	}

	public void setSina_avatar_url(String sina_avatar_url) {
		this.sina_avatar_url = sina_avatar_url;
	}

	public String getSina_name() {
		return sina_name;
	}

	public void setSina_name(String sina_name) {
		this.sina_name = sina_name;
	}

	public String getSina_screen_name() {
		return sina_screen_name;
	}

	public void setSina_screen_name(String sina_screen_name) {
		this.sina_screen_name = sina_screen_name;
	}

	public String getTencent_head() {
		return tencent_head;
	}

	public void setTencent_head(String tencent_head) {
		this.tencent_head = tencent_head;
	}

	public String getTencent_nick() {
		return tencent_nick;
	}

	public void setTencent_nick(String tencent_nick) {
		this.tencent_nick = tencent_nick;
	}

	public String getTencent_openid() {
		return tencent_openid;
	}

	public void setTencent_openid(String tencent_openid) {
		this.tencent_openid = tencent_openid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
