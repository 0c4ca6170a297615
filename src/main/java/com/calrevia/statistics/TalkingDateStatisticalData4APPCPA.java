/*
 * Forwards analytics calls to two TalkingData SDKs after first passing each one to the superclass:
 * install, register, login and pay events go to TalkingDataAppCpa, and account, item, mission,
 * virtual currency, resume and pause events go to TalkingDataGA. Two flags gate the SDKs: CPA
 * calls are dropped until initAppCPA has run, and game calls are dropped until initStatisticalGame
 * has finished on its background thread. The account setters also need initAccount to have created
 * mAccount. Payment records bypass the SDK: accountPay builds a JSON record, wraps it in a
 * one-element array, gzips it and posts it on a new thread to a charge path keyed by mGameAppId.
 */
package com.calrevia.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.calrevia.IStatisticalData;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkingDateStatisticalData4APPCPA extends AStatisticalData{
	/**
	 * Set only by initAppCPA; while false the register, login and pay overrides still reach the
	 * superclass but nothing reaches TalkingDataAppCpa.
	 */
	protected  boolean			mCPAInitialised  = false;
	/**
	 * Written on the init thread started by initStatisticalGame and read on the callers' threads,
	 * hence volatile.
	 */
	protected  volatile boolean	mGameInitialised = false;

	/**
	 * Null until initAccount runs after game init; every account setter checks it and silently
	 * does nothing while it is null.
	 */
	private TDGAAccount			mAccount		 = null;
	
	public TalkingDateStatisticalData4APPCPA(Context ctx) {
		super(ctx);
	}	
	
	@Override
	public void initAppCPA(String appId, String channelId) {
		super.initAppCPA(appId, channelId);
		TalkingDataAppCpa.init(mDefaultCtx, appId, channelId);
		mCPAInitialised = true;
	}
	
	@Override
	public void onRegister(String userId) {
		super.onRegister(userId);
		if (mCPAInitialised) {
			TalkingDataAppCpa.onRegister(userId);
		}
	}

	@Override
	public void onLogin(String userId) {
		super.onLogin(userId);
		if (mCPAInitialised) {
			TalkingDataAppCpa.onLogin(userId);
		}
	}

	@Override
	public void onPay(String userId,String orderId,int amount,String currency) {
		super.onPay(userId, orderId, amount, currency);
		if (mCPAInitialised) {
			TalkingDataAppCpa.onPay(userId, orderId, amount, currency);
		}
	}

	@Override
	public void setLogEnable(boolean bEnable) {
		super.setLogEnable(bEnable);
	}
	
	
	
	@Override
	public void initStatisticalGame(final String appId, final String partnerId) {
		super.initStatisticalGame(appId, partnerId);
		
		// the game SDK is initialised on its own thread with its own Looper; the caller waits for
		// it, so that the account and events the game sends next are not dropped
		final CountDownLatch initialised = new CountDownLatch(1);
		// Looper.prepare gives this thread a message queue before init, and Looper.loop then keeps
		// the thread serving it; nothing in this class quits the loop, so the thread lasts for the
		// life of the process.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// countDown sits in finally so the waiting caller is released even if init throws,
				// in which case mGameInitialised stays false and all game calls are skipped.
				try {
					TalkingDataGA.init(mDefaultCtx, appId, partnerId);
					mGameInitialised = true;
				} finally {
					initialised.countDown();
				}
				Looper.loop();
			}
		}).start();
		// If the wait is interrupted, the method returns at once with the interrupt swallowed, and
		// init may not have finished yet, so game calls made right after can be dropped.
		try {
			initialised.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initAccount(String accountId) {
		super.initAccount(accountId);
		// Called before game init finishes, this leaves mAccount null, and later setters ignore
		// their values until initAccount is called again.
		if (mGameInitialised) {
			mAccount = TDGAAccount.setAccount(accountId);
		}
	}
	
	/**
	 * Maps one to one by name; any constant not listed falls to ANONYMOUS, and a null argument
	 * throws NullPointerException at the switch.
	 */
	private TDGAAccount.AccountType convertGameAccountType2TDGAAccountType(IStatisticalData.GameAccountType value) {
		TDGAAccount.AccountType retType = TDGAAccount.AccountType.ANONYMOUS;
		switch (value) {
		case ANONYMOUS:
			retType = TDGAAccount.AccountType.ANONYMOUS;
			break;
		case REGISTERED:
			retType = TDGAAccount.AccountType.REGISTERED;
			break;
		case SINA_WEIBO:
			retType = TDGAAccount.AccountType.SINA_WEIBO;
			break;
		case QQ:
			retType = TDGAAccount.AccountType.QQ;
			break;
		case QQ_WEIBO:
			retType = TDGAAccount.AccountType.QQ_WEIBO;
			break;
		case ND91:
			retType = TDGAAccount.AccountType.ND91;
			break;
		default:
			retType = TDGAAccount.AccountType.ANONYMOUS;
			break;
		}
		return retType;
	}
	
	@Override
	public void setAccountType(IStatisticalData.GameAccountType type) {
		super.setAccountType(type);
		if (mGameInitialised && null != mAccount) {
			mAccount.setAccountType(convertGameAccountType2TDGAAccountType(type));
		}
	}


	@Override
	public void setAccountName(String name) {
		super.setAccountName(name);
		if (mGameInitialised && null != mAccount) {
			mAccount.setAccountName(name);
		}
	}

	@Override
	public void setAccountLevel(int level) {
		super.setAccountLevel(level);
		if (mGameInitialised && null != mAccount) {
			mAccount.setLevel(level);
		}
	}

	@Override
	public void setAccountGameServer(String zone) {
		super.setAccountGameServer(zone);
		if (mGameInitialised && null != mAccount) {
			mAccount.setGameServer(zone);
		}
	}
	
	/**
	 * UNKNOW is the starting value, so any gender not matched by a case is reported as UNKNOW.
	 */
	private TDGAAccount.Gender convertGameGender2TDGAGender(IStatisticalData.GameGender value) {
		TDGAAccount.Gender retGender = TDGAAccount.Gender.UNKNOW;
		switch (value) {
		case UNKNOW:
			retGender = TDGAAccount.Gender.UNKNOW;
			break;
		case MALE:
			retGender = TDGAAccount.Gender.MALE;
			break;
		case FEMALE:
			retGender = TDGAAccount.Gender.FEMALE;
			break;
		default:
			break;
		}
		return retGender;
	}

	@Override
	public void setAccountGender(IStatisticalData.GameGender gender) {
		super.setAccountGender(gender);
		if (mGameInitialised && null != mAccount) {
			mAccount.setGender(convertGameGender2TDGAGender(gender));
		}
	}

	@Override
	public void setAccountAge(int age) {
		super.setAccountAge(age);
		if (mGameInitialised && null != mAccount) {
			mAccount.setAge(age);
		}
	}
	
	/**
	 * Encodes with the platform default charset; out.close must run before toByteArray so the GZIP
	 * trailer is written into baos. Returns null if an IOException occurs.
	 */
	private static byte[] gzip(String content) {
		byte[] ret = null;
		ByteArrayOutputStream baos = null;
		GZIPOutputStream out        = null;
		
		try {
			baos = new ByteArrayOutputStream();
			out  = new GZIPOutputStream(baos);
			out.write(content.getBytes());
			out.close();
			baos.close();
			ret = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Always writes msgID, status, OS, accountID, orderID and both amounts. The optional fields
	 * use sentinels: -1 for chargeTime and level, and null or empty for the strings. For example,
	 * chargeTime -1, level 5 and iapID "" give a record with level 5 and neither chargeTime nor
	 * iapID.
	 */
	private static String createAccountPayData(String msgID, String status,
			String accountID, String orderID, double currencyAmount, String currencyType, 
			double virtualCurrencyAmount, long chargeTime, 
			String iapID,String paymentType,String gameServer,String gameVersion,
			int level,String mission) throws JSONException {
		
		JSONObject map   = new JSONObject();
		map.put("msgID", msgID);
		map.put("status", status);
		map.put("OS", "android");
		map.put("accountID", accountID);
		map.put("orderID", orderID);
		map.put("currencyAmount", currencyAmount);
		map.put("currencyType", currencyType);
		map.put("virtualCurrencyAmount", virtualCurrencyAmount);
		
		if (-1 != chargeTime) {
			map.put("chargeTime", chargeTime);
		}
		if (null != iapID && !"".equals(iapID)) {
			map.put("iapID", iapID);
		}
		if (null != paymentType && !"".equals(paymentType)) {
			map.put("paymentType", paymentType);
		}
		if (null != gameServer && !"".equals(gameServer)) {
			map.put("gameServer", gameServer);
		}
		if (null != gameVersion && !"".equals(gameVersion)) {
			map.put("gameVersion", gameVersion);
		}
		if (-1 != level) {
			map.put("level", level);
		}
		if (null != mission && !"".equals(mission)) {
			map.put("mission", mission);
		}
		return map.toString();
	}
	
	@Override
	public void accountPay(final String msgID, final String status, final String accountID,
			String orderID, double currencyAmount, String currencyType, double virtualCurrencyAmount, long chargeTime,
			String iapID,String paymentType,String gameServer,String gameVersion,int level,String mission) {
		super.accountPay(msgID, status, accountID, orderID, currencyAmount, currencyType, virtualCurrencyAmount, chargeTime, iapID, paymentType, gameServer, gameVersion, level, mission);
		
		// If building the JSON fails, data stays empty and the request body becomes the empty
		// array "[]".
		String data = "";
		try {
			data = createAccountPayData(msgID, status, accountID, orderID, currencyAmount, currencyType, virtualCurrencyAmount, chargeTime, iapID, paymentType, gameServer, gameVersion, level, mission);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The brackets turn the single record into a JSON array holding one element before
		// compression.
		final byte[] dataByte = gzip('[' + data + "]");
		
		if (0 < dataByte.length) {
			// The HTTP post runs on its own thread so the caller never waits on the network; the
			// response is logged only when mDebugEnabled is set.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClient httpClient = new HttpClient("api.talkinggame.com", "80", "/api/charge/" + mGameAppId);
					String rsp = httpClient.doPost(dataByte);
					if (mDebugEnabled) {
						Log.d("CALREVIA SDK DEBGU", rsp);
					}
				}
			});
			thread.start();
		}
	}	
	
	
	/**
	 * Item, mission and currency events are reported only once game init has succeeded; they do
	 * not need initAccount.
	 */
	@Override
	public void onAccountPurchase(String item,int number,double price) {
		super.onAccountPurchase(item, number, price);
		if (mGameInitialised) {
			TDGAItem.onPurchase(item, number, price);
		}
	}
	
	@Override
	public void onAccountUse(String item,int number) {
		super.onAccountUse(item, number);
		if (mGameInitialised) {
			TDGAItem.onUse(item, number);
		}
	}
	
	@Override
	public void onAccountMissionBegin(String missionId) {
		super.onAccountMissionBegin(missionId);
		if (mGameInitialised) {
			TDGAMission.onBegin(missionId);
		}
	}
	
	@Override
	public void onAccountMissionCompleted(String missionId) {
		super.onAccountMissionCompleted(missionId);
		if (mGameInitialised) {
			TDGAMission.onCompleted(missionId);
		}
	}
	
	@Override
	public void onAccountMissionFailed(String missionId, String cause) {
		super.onAccountMissionFailed(missionId, cause);
		if (mGameInitialised) {
			TDGAMission.onFailed(missionId, cause);
		}
	}
	
	@Override
	public void onAccountCurrencyReward(double currencyAmount, String source) {
		super.onAccountCurrencyReward(currencyAmount, source);
		if (mGameInitialised) {
			TDGAVirtualCurrency.onReward(currencyAmount, source);
		}
	}
	
	/**
	 * Unlike the other overrides, this skips the superclass. The cast requires the constructor's
	 * context to be an Activity, or a ClassCastException is thrown.
	 */
	@Override
	public void onGameResume() {
		if (mGameInitialised) {
			TalkingDataGA.onResume((Activity)mDefaultCtx);
		}
	}
	
	@Override
	public void onGamePause() {
		if (mGameInitialised) {
			TalkingDataGA.onPause((Activity)mDefaultCtx);
		}
	}
}
