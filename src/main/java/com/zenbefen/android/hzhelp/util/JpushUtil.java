/*
 * Registers the device with JPush. It builds a tag set from the version code, the debug or release
 * build type, the channel string resource, the SIM serial, the phone number and a fixed string,
 * and checks each tag. It then sets the tags, starts JPush and loads the stored notification
 * preference into a global flag.
 */
package com.zenbefen.android.hzhelp.util;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;
import com.zenbefen.android.library.basehz.util.Util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JpushUtil {

	public static boolean isValidTagAndAlias(String s) {
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	public static void initJpush(Context c,SharedPreferenceService sf) {
		if (sf==null) {
			sf = SharedPreferenceService.getInstance(c);
		}
		String v = null;
		if (Variable.IS_DEBUG) {
			v = "debug";
		}else {
			v = "release";
		}
		Util.i("init", "该版本是：" + v);
		String phone = Util.getPhoneNum(c);
		String iccid = Util.getICCID(c);
		// An empty phone number or SIM serial is replaced by a fixed digit string, so every slot
		// still contributes a tag.
		if (TextUtils.isEmpty(phone)) {
			phone = "00000000000";
		}
		if (TextUtils.isEmpty(iccid)) {
			iccid = "00000000000000000000";
		}
		String[] sArray = new String[] { Util.getVersionCode(c) + "",
				v, c.getResources().getString(R.string.umeng_channel),
				iccid, phone, "0916"};
		// LinkedHashSet keeps the insertion order and collapses equal values, so two identical
		// entries become a single tag.
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			// One invalid entry returns at once: no tags are set, JPush is not started and
			// IS_REVEIVE_NOTIFY keeps its previous value.
			if (!isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		JPushInterface.setAliasAndTags(c,null, tagSet);
		JPushInterface.init(c);
		Variable.IS_REVEIVE_NOTIFY = sf.get("IS_REVEIVE_NOTIFY", true);
	}

}
