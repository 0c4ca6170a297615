/*
 * Callbacks from myDialog's two screens, where UI_NAME tells which screen sent each call.
 */
package com.calrevia.common;

/** What the login and register screens of myDialog report to HuanleSDKImpl. */
public interface myDialogItf {
	public enum UI_NAME {
		LOGIN, REGISTER
	}
	
	void onLogin(UI_NAME name, String username, String password);
	void onRegister(UI_NAME name, String username, String password, String email);
	void onFastLogin();
}
