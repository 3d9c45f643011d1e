/*
 * Restores the signed-in user at startup. It opens the FinalDb database, copies the first stored
 * HelpUserBean into the global setting fields, and then checks any token against the member
 * endpoint. If the reply carries an error marker, it wipes the stored users and clears the
 * globals.
 */
package com.zenbefen.android.hzhelp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.library.basehz.util.Util;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UserUtil {

	public static void initUser(Context c) {
		try {
			// Declared final because the HTTP callback below uses it after initUser has returned.
			final FinalDb fd = FinalDb.create(c, Variable.DATABASE_NAME,
					Variable.IS_DEBUG, Variable.DATABASE_VERSION,
					new FinalDb.DbUpdateListener() {

						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion,
								int newVersion) {
						}
					});
			List<HelpUserBean> users = fd.findAll(HelpUserBean.class);
			if (users != null && users.size() > 0) {
				// Only the first stored row is used. With no rows, the globals keep whatever
				// values they already held.
				HelpUserBean bean = users.get(0);
				Variable.SETTING_USER_NAME = bean.getMember_name();
				Variable.SETTING_USER_TOKEN = bean.getAccess_token();
				Variable.SETTING_USER_EMAIL = bean.getEmail();
				Variable.SETTING_USER_ID = bean.getMemberId();

			}
			// The token checked here is either from the row just loaded or a value already in
			// Variable.
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				String url = Util.getUrl("m_member.php?access_token="
						+ Variable.SETTING_USER_TOKEN, null);
				FinalHttp fh = new FinalHttp();
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// A reply counts as a rejection by the same text markers isErrorData looks
						// for. The stored user rows are then removed through deleteByWhere with no
						// condition, and all four globals are set to empty strings.
						if (!TextUtils.isEmpty(t)
								&& (t.contains("ErrorCode") || t
										.contains("ErrorText"))) {
							fd.deleteByWhere(HelpUserBean.class, null);
							Variable.SETTING_USER_NAME = "";
							Variable.SETTING_USER_TOKEN = "";
							Variable.SETTING_USER_EMAIL = "";
							Variable.SETTING_USER_ID = "";
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});

			}
		} catch (Exception e) {
			// Any exception while opening the database, querying it or starting the request is
			// printed and swallowed, so startup continues.
			e.printStackTrace();
		}
	}
}
