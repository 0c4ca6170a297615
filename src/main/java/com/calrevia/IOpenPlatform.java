package com.calrevia;

import android.app.Activity;
import android.content.Context;

// 第三方开放平台接口
public interface IOpenPlatform {

	/** 登陆 */
	void login(Activity activity);

	/** 登出 */
	void logout(Context context);

	/** 获取用户信息 */
	void getUserInfo(Context context);

	// 登陆返回回调
	interface IOpenPlatformResponse {
		/**
		 * 登陆回调
		 * 
		 * @param isSucceed
		 *            是否登陆成功
		 */
		void onLogin(boolean isSucceed);

		/**
		 * 登出回调
		 */
		void onLogout();

		/**
		 * 获取用户信息回调
		 * 
		 * @param id
		 *            用户编号
		 * @param image
		 *            头像
		 * @param name
		 *            名字
		 * @param sex
		 *            性别
		 */
		void onGetUserInfo(String id, String image, String name, int sex);
	}
}
