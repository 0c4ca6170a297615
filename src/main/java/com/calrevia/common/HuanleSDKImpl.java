/*
 * Connects a Unity game to an account backend. Unity calls Init, Login, Register, FastLogin and
 * Logout, which forward to an IHuanle created in Init, and the IHuanleCB replies are passed back
 * to Unity with UnitySendMessage. A login dialog runs on its own Looper thread, started by
 * ShowLoginView. The callbacks post numbered messages to that thread's handler to dismiss the
 * dialog, show an error or start a follow-up login. messageText holds the current attempt and is
 * saved to a private file when a login succeeds, so the next ShowLoginView can log in again
 * without the dialog. Init must run first, or the other calls do nothing.
 */
package com.calrevia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.beltavex.hot1.R;
import com.calrevia.ICommonSDKPlatform;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class HuanleSDKImpl implements ICommonSDKPlatform {
	
	private String gameId = "";
	private IHuanle itf_huanle_func = null;
	private String notificationObjectName = "";
	/**
	 * Set from the login callback's message, and a non-empty value is what IsUserLogin counts as
	 * logged in; Logout sends it to the backend.
	 */
	private String ticket = "";
	private Activity mActivity = null;
	private myDialog uiObj = null;
	/**
	 * Created on the login thread only once ShowLoginView has run; until then the callbacks find
	 * it null and their messages are dropped.
	 */
	Handler handler;
	/**
	 * Holds "Login/user/password", "Register/user/password" or "FastLogin"; the login thread
	 * splits it on "/" and the login callback saves it.
	 */
	private String messageText = "";
	
	
	
	public HuanleSDKImpl(Activity act)
	{
		this.mActivity = act;
		
	}
	@Override
	public void Init(int appId, String appKey, boolean logEnable,
			boolean isLongConnect, boolean rechargeEnable,
			int rechargeAmount, String closeRechargeAlertMsg,
			String notificationObjectName, boolean isOriPortrait,
			boolean isOriLandscapeLeft, boolean isOriLandscapeRight,
			boolean isOriPortraitUpsideDown) {
		this.gameId = Integer.toString(appId);
		this.notificationObjectName = notificationObjectName;
		
		// The backend is built only once, so a repeated Init updates gameId and the notification
		// object but keeps the first callback.
		if( itf_huanle_func==null )
			itf_huanle_func = new CalreviaHuanle(	new IHuanle.IHuanleCB(){

				@Override
				public void onRegisterResponse(ERROR_CODE errorCode) {
					Log.v("SDK", "onRegisterResponse/" +errorCode.toString());
					if (errorCode == ERROR_CODE.REGISTER_SUCCEED) {
						UnityPlayer.UnitySendMessage(
								HuanleSDKImpl.this.notificationObjectName,
								RegisterCallBack, errorCode.toString());
						// Message 0 makes the login thread log in with the credentials that were
						// just registered.
						Message msg = new Message();
						msg.what = 0;
						if(handler!=null)
							handler.sendMessage(msg);
						
					}
					else{
						Message msg = new Message();
						msg.what =2;
						msg.obj = errorCode;
						if(handler!=null)
							handler.sendMessage(msg);
						
					}
				}

				@Override
				public void onLogoutResponse(ERROR_CODE errorCode) {
					UnityPlayer.UnitySendMessage(
								HuanleSDKImpl.this.notificationObjectName,
								LogoutCallBack, errorCode.toString());
					Log.v("SDK", "onLogoutResponse/" +errorCode.toString());
				}

				@Override
				public void onLoginResponse(ERROR_CODE errorCode, String message) {
					if(errorCode==ERROR_CODE.LOGIN_SUCCEED)
					{
						Log.v("SDK",HuanleSDKImpl.this.notificationObjectName + '/' + LoginCallBack);
						UnityPlayer.UnitySendMessage(
								HuanleSDKImpl.this.notificationObjectName,
								LoginCallBack, message);
						Message msg1 = new Message();
						msg1.what = 1;
						if(handler!=null)
							handler.sendMessage(msg1);
						
						// Saving messageText lets the next ShowLoginView log in without the
						// dialog; on failure the file is emptied so those details are not
						// replayed.
						StorageWrite(FN, messageText);
					}
					else
					{
						Message msg = new Message();
						msg.what =2;
						msg.obj = errorCode;
						if(handler!=null)
							handler.sendMessage(msg);
						StorageWrite(FN, "");
					}
					// The ticket is taken from message whether or not the login succeeded.
					ticket = message;
				}
			} );
	}

	@Override
	public void SetDeviceOrientation(int ori) {
		
	}

	@Override
	public void SetDefaultRechargeAmount(int value) {
		
	}

	@Override
	public void SetRechargeEnable(boolean enable) {
		
	}

	@Override
	public void SetCloseRechargeAlertMessage(String message) {
		
	}

	@Override
	public void Register(String username, String password, String email) {
		if(itf_huanle_func!=null)
		{
			messageText = "Register/" + username + "/" + password;
			itf_huanle_func.register(username, password, email, gameId);
		}
		
	}
	

	
	// A null username shows the login UI; otherwise the credentials are sent to the server
	// and remembered in messageText so they can be stored after a successful login.
	@Override
	public void Login(String username, String password, String params) {
		
		if(username==null)
		{
			ShowLoginView();
			return;
		}
		else if(itf_huanle_func!=null)
		{
			messageText = "Login/" + username + "/" + password;
			itf_huanle_func.login(username, password, gameId);
		}
		
		return;
	}
	
	@Override
	public void Logout() {
		
		messageText = "";
		StorageWrite(FN, messageText);
		// The ticket is cleared before the backend call, so IsUserLogin is false at once; nothing
		// is sent when no ticket was held.
		String theTicket = ticket;
		ticket="";
		if(itf_huanle_func!=null && theTicket.length()>0)
			itf_huanle_func.logout(theTicket, gameId);
	}
	@Override
	public void FastLogin() {
		if(itf_huanle_func!=null)
		{
			messageText = "FastLogin";
			// The device ID is sent instead of a username and password; messageText has no
			// slashes, so the saved file's first field is just "FastLogin".
			itf_huanle_func.fastLogin(getDeviceID(), gameId);
		}
	}
	@Override
	public void ShowUserCentered() {
		
	}

	@Override
	public void CheckUpdate() {
		
	}

	@Override
	public void RechargeCost(int cost) {
		
	}

	@Override
	public void PayGoods(int price, String billNo, String billTitle,
			String roleId, int zoneId) {
		
	}

	@Override
	public boolean IsUserLogin() {
		return ticket.length() > 0;
	}

	@Override
	public void Share(String title, String remarks, String pictureURL,
			String content) {
		
	}

	@Override
	public void SetLogEnable(boolean enable) {
		
	}

	@Override
	public void ShowMessageBox(final String title, final String content) {
		// runOnUiThread moves the dialog onto the activity's UI thread, whichever thread calls
		// this.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity).setTitle(title).setMessage(content)
					.setPositiveButton("确定", null).show();
			}
		});
	}
	
	private Thread UIThread = null;
	/**
	 * The first call starts a thread that owns the login dialog and its message loop; later calls
	 * only post message 3 to that thread to show the login layout again.
	 */
	private void ShowLoginView(){
		Log.v("SDK", "一次就够了");
		if(UIThread == null)
		{
			UIThread = new Thread ( new Runnable(){

				@Override
				public void run() {
					// Looper.prepare must come before new Handler() so the handler binds to this
					// thread's queue; Looper.loop at the end blocks and keeps the thread serving
					// it.
					Looper.prepare();
					if(uiObj==null)
						uiObj = new myDialog(mActivity, _innerItf);
					handler = new Handler() {
			            @Override
			            public void handleMessage(Message msg) 
			            { 
			            	switch(msg.what)
			            	{
			            	case 0:
			            		if(uiObj!=null)
			            		{
			            			// The limit of 3 keeps slashes inside the password, e.g.
			            			// "Register/bob/a/b" gives user bob and password "a/b".
			            			String[] txt = messageText.split("/", 3);
			                    	Login(txt[1], txt[2], gameId);
			            		}
			            		break;
			            	case 1:
			            		if(uiObj!=null)
			            			uiObj.dismiss();
			            		break;
			            	// Codes with no text listed here, such as REGISTER_FAILED or
			            	// SDK_ERROR, leave _msg empty and show nothing.
			            	case 2:
			            		if(uiObj!=null)
			            		{
			            			String _msg="";
			            			IHuanle.IHuanleCB.ERROR_CODE ec = (IHuanle.IHuanleCB.ERROR_CODE)msg.obj;
			            			switch(ec)
			            			{
			            			case REGISTED_EMAIL_FORBIDDEN:
			            				_msg = "Email 被禁用";
			            				break;
			            			case REGISTED_EMAIL_HAD_BEEN_USED:
			            				_msg = "Email 地址已经被使用";
			            				break;
			            			case REGISTED_ILLEGAL_USERNAME:
			            			case REGISTED_INVALID_USERNAME_CHAR:
			            				_msg = "用户名字符不能少于3个或大于15，不能包含特殊符号如$,&,*,%或屏蔽字";
			            				break;
			            			case REGISTED_USERNAME_CONFLICT:
			            				_msg = "用户名已被使用，建议您使用手机号或邮箱注册！";
			            				break;
			            			case LOGIN_FAILED:
			            				_msg = "登录失败";
			            				break;
			            			case LOGIN_USERNAME_OR_PASSWORD_ERROR:
			            				_msg = "用户名或者密码错误";
			            				break;
			            			default:
			            				break;
			            			}
			            			if(!_msg.equals("")){
			            				uiObj.showMessage(_msg);
			            			}
			            		}
			            		break;
			            	case 3:
			            		Log.v("SDK", "handler 3");
	            				uiObj.showDialog(R.layout.logindlg, 300, 300);
	            				Log.v("SDK", "handler 3+");
			            		break;
        					}
			               } 
			        };
			        

					
					// An empty result (no file, or a file emptied by Logout or a failed login)
					// opens the login dialog; otherwise the saved first field chooses between a
					// silent Login and FastLogin.
					String txt = StorageRead(FN);
					if(txt.equals(""))
					{
						uiObj.showDialog(R.layout.logindlg, 300, 300);
					}
					else
					{
						
						String infos[] = txt.split("/", 3);
						if(infos[0].equals("Login"))
						{
							String msg = "欢迎回来  " + infos[1];
							Toast toast = Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Login(infos[1],infos[2], gameId);
						}
						else if(infos[0].equals("FastLogin"))
						{
							String msg = "欢迎回来  骚年";
							Toast toast = Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							FastLogin();
						}
						else
						{
							Log.v("SDK", "handler -1");
		            		uiObj.showDialog(R.layout.logindlg, 300, 300);
		            		Log.v("SDK", "handler -1+");
						}
					}

					Looper.loop();
				}
				
				
			});
			
			UIThread.start();
		}
		else 
		{
  		  Message msg = new Message();
  		  msg.what = 3;
  		  if(handler!=null)
  			  handler.sendMessage(msg);
		}
		
		
	}
	
	private String getDeviceID(){
		
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		return  tm.getDeviceId();
	}
	
	/**
	 * Dialog callbacks: when name matches the action, the fields are submitted and an empty
	 * username or password is ignored; any other name switches the dialog to that action's layout.
	 */
	private myDialogItf _innerItf = new myDialogItf(){

		@Override
		public void onRegister(UI_NAME name, String username, String password,
				String email) {
			if(name==UI_NAME.REGISTER)
			{
				if(username.length()==0 || password.length()==0)
					return;
				Register(username, password, email);
			}
			else
				uiObj.showDialog(R.layout.registerdlg, 300, 300);
		}

		@Override
		public void onLogin(UI_NAME name, String username, String password) {
			if(name==UI_NAME.LOGIN)
			{
				if(username.length()==0 || password.length()==0)
					return;
				Login(username, password, "");
			}
			else
				uiObj.showDialog(R.layout.logindlg, 300, 300);
			
		}
		@Override
		public void onFastLogin()
		{
			FastLogin();
				
		}
	};
	
	private String FN = "udata.bin";
	
	public void StorageWrite(String filename, String text){
		
		try {
			// MODE_PRIVATE replaces the whole file, so it only ever holds the latest text; I/O
			// failures are printed and otherwise ignored.
			FileOutputStream outStream = mActivity.openFileOutput(filename, Context.MODE_PRIVATE);
			try{
				outStream.write(text.getBytes());
				outStream.flush();
				outStream.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String StorageRead(String filename) {
		String ret = "";
		try {
			FileInputStream inputStream = mActivity.openFileInput(filename);
			try {
				// available() sizes the buffer to the whole file, which one read then fills; if
				// the file is missing, the result stays empty.
				int len = inputStream.available();
				byte [] buffer = new byte[len];
				inputStream.read(buffer);
				inputStream.close();
				ret = EncodingUtils.getString(buffer, "UTF-8");
			} catch (IOException e) {
				  e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
