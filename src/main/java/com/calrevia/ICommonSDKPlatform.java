/*
 * Declares the operations a platform SDK bridge provides: setup, account login, registration and
 * logout, payment and recharge settings, a user center, update checks and sharing. The string
 * constants give one name for each user or payment callback.
 */
package com.calrevia;

public interface ICommonSDKPlatform {
	/**
	 * Each constant's value is the same text as its name.
	 */
	static final String LoginCallBack = "LoginCallBack";
	static final String RegisterCallBack = "RegisterCallBack";
	static final String LogoutCallBack = "LogoutCallBack";
	static final String PayCallBack = "PayCallBack";
	static final String VerifyingUpdatePassCallBack = "VerifyingUpdatePassCallBack";
	static final String UserViewClosedCallBack = "UserViewClosedCallBack";
	
	/**
	 * All configuration is passed in this single call, including game ID, app key, orientation and
	 * flags for logging, billing, recharge and login options.
	 */
	void Init(int gameID,String appKey,boolean populateBillingInterface, boolean log, boolean customRecharge,int orientation, 
			String rechargeNoticeMessage, String notificationObjectName, 
			boolean rechargeForceWifi, boolean useHuanyuLogin, boolean useMomoLogin, boolean closeNDLag);
	void ShowMessageBox(String title, String message);
	void CheckUpdate();
	boolean IsUserLogin();
	void ShowUserCentered();
	void FastLogin();
	void Login(String username, String password, String payCode);
	void Register(String username, String password, String email);
	void Logout();
	void PayGoods(int uid, String itemId, String itemCode,String itemName, int amount);
	void RechargeCost(int cost);
	void SetCloseRechargeAlertMessage(String msg);
	void SetDeviceOrientation(int orientation);
	void SetDefaultRechargeAmount(int cost);
	void SetLogEnable(boolean enable);
	void SetRechargeEnable(boolean enable);
	
	// share
	void Share(String title, String text, String imagePath, String url);
}
