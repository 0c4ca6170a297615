/*
 * Declares the account backend used by HuanleSDKImpl: four requests, each tagged with a gameId,
 * and IHuanleCB, through which register, login and logout results come back as ERROR_CODE values.
 */
package com.calrevia.common;

interface IHuanle{

	public interface IHuanleCB {
		/**
		 * Each constant pairs a style with a number, and the numbers repeat across groups (1 is
		 * REGISTER_SUCCEED, LOGIN_SUCCEED and LOGOUT_SUCCEED), so callers compare constants, as
		 * HuanleSDKImpl does, not getValue.
		 */
		public enum ERROR_CODE {
			// 注册成功
			REGISTER_SUCCEED(ERROR_STYLE.SERVER, 1),
			// 注册失败
			REGISTER_FAILED(ERROR_STYLE.SERVER, 0),
			// 注册用户名无效
			REGISTED_ILLEGAL_USERNAME(ERROR_STYLE.SERVER, -1),
			// 注册昵称包含非法字符
			REGISTED_INVALID_USERNAME_CHAR(ERROR_STYLE.SERVER, -2),
			// 注册号码忙
			REGISTED_USERNAME_CONFLICT(ERROR_STYLE.SERVER, -3),
			// 注册Email格式非法
			REGISTED_EMAIL_FORMAT_ERROR(ERROR_STYLE.SERVER, -4),
			// Email被禁用
			REGISTED_EMAIL_FORBIDDEN(ERROR_STYLE.SERVER, -5),
			// Email已经被使用
			REGISTED_EMAIL_HAD_BEEN_USED(ERROR_STYLE.SERVER, -6),
			// 登录成功
			LOGIN_SUCCEED(ERROR_STYLE.SERVER, 1),
			// 登录失败
			LOGIN_FAILED(ERROR_STYLE.SERVER, 0),
			// 登录用户名或者密码错误
			LOGIN_USERNAME_OR_PASSWORD_ERROR(ERROR_STYLE.SERVER, -1),
			// 登出成功
			LOGOUT_SUCCEED(ERROR_STYLE.SERVER, 1),
			// 登出失败
			LOGOUT_FAILED(ERROR_STYLE.SERVER, 0),

			/**
			 * SDK_ERROR is the only SDK-style code; every other constant is SERVER.
			 */
			SDK_ERROR(ERROR_STYLE.SDK, 0);

			private final ERROR_STYLE _style;
			private final int _value;

			ERROR_CODE(ERROR_STYLE style, int value)
			{
				_style = style;
				_value = value;
			}

			public int getValue() {
				return _value;
			}

			public ERROR_STYLE getStyle() {
				return _style;
			}

		}

		public enum ERROR_STYLE {
			SERVER, SDK
		}

		void onRegisterResponse(ERROR_CODE errorCode);

		void onLogoutResponse(ERROR_CODE errorCode);

		void onLoginResponse(ERROR_CODE errorCode, String message);
	}
	
	
	void register(String username, String password, String email, String gameId);
	void logout(String ticket, String gameId);
	void login(String username, String password, String gameId);
	void fastLogin(String deviceNumber, String gameId);
}
