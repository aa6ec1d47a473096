/*
 * Loads the logged-in user by parsing the JSON stored under "userInfo" again on every call. An
 * empty entry or JSON that fails to parse returns null.
 */
package com.lanrivo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.SharedPreUtils;
import com.lanrivo.entity.EntityUser;

/**
 * 读取登录时保存的用户信息("userInfo")，未登录时为null
 */
public class GetUserInfoObject {

	public static EntityUser getObject(Context context) {
		String json = SharedPreUtils.getInfo(context, "userInfo");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return GsonQuick.toObject(json, EntityUser.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
