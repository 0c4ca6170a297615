/*
 * Base for statistics reporters: it records configuration passed in by the game and, while
 * debugging is on, writes each interface call and its arguments to the debug log under one tag.
 * The CPA and game app ids, channel id and partner id are stored for subclasses, most event
 * methods here only log, and onPay, onGameResume and onGamePause do nothing. Debug logging starts
 * enabled and is switched with setLogEnable. The string-based account setters turn names into enum
 * values before calling the typed setters.
 */
package com.calrevia.statistics;

import android.content.Context;
import android.util.Log;

import com.calrevia.IStatisticalData;

public abstract class AStatisticalData implements IStatisticalData {  
	
	/**
	 * Only stored and returned through isStandaloneGame and setStandaloneGame; nothing else in
	 * this class reads it.
	 */
	protected boolean mStandaloneGame = false;
	/**
	 * Starts true, so every call is logged until setLogEnable(false) is called.
	 */
	protected boolean mDebugEnabled = true;
	/**
	 * These id strings stay empty, not null, until initAppCPA or initStatisticalGame sets them.
	 */
	protected String mCpaAppId = "";
	protected String mChannelId = "";
	protected String mGameAppId = "";
	protected String mGamePartnerId = "";
	/**
	 * Kept from construction for subclasses; nothing in this class reads it.
	 */
	protected Context mDefaultCtx;
	

	public AStatisticalData(Context ctx) {
		mDefaultCtx = ctx;
	}
	
	@Override
	public void initAppCPA(String appId, String channelId) {
	    // The log line is built only when debugging is on, but the values below are stored either
	    // way.
	    if (mDebugEnabled) {
			String logStr = "interface Call: initAppCPA | arg = "+appId+"/"+channelId;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
		mCpaAppId = appId;
		mChannelId = channelId;
	}

	@Override
	public void onRegister(String userId) {
	    if (mDebugEnabled) {
			String logStr = "interface Call: onRegister | arg = "+userId;
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	@Override
	public void onLogin(String userId) {
	    if (mDebugEnabled) {
			String logStr = "interface Call: onLogin | arg = "+userId;
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	/**
	 * A no-op in this class; no payment data is logged or stored.
	 */
	@Override
	public void onPay(String userId, String orderId, int amount,
			String currency) {
		
	}

	@Override
	public void setLogEnable(boolean bEnable) { 
		 // This verbose line is written regardless of the flag, so turning logging off still
		 // produces one line.
		 Log.v("SDK", String.valueOf(bEnable));
		 mDebugEnabled = bEnable;
	}

	@Override
	public void initStatisticalGame(String appId, String partnerId) {
	    if (mDebugEnabled) {
			String logStr = "interface Call: initStatisticalGame | arg = "+appId+"/"+partnerId;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
		mGameAppId = appId;
		mGamePartnerId = partnerId;
	}

	public void onGameResume() {};
	public void onGamePause() {};
	
	public boolean isStandaloneGame() {
		return mStandaloneGame;
	}
	public void setStandaloneGame(boolean isSG) {
		mStandaloneGame = isSG;
	}
	
	
	/////////////////////////
	/// Account CFG
	//////////////////////////
	public void initAccount(String accountId) {
		if (mDebugEnabled) {
			String logStr = "interface Call: initAccount | arg = "+accountId;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }	
	}	
	public void setAccountType(GameAccountType type) {
		if (mDebugEnabled) {
			String logStr = "interface Call: setAccountType | arg = "+type.toString();
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
	}
	public void setAccountName(String name) {
		if (mDebugEnabled) {
			String logStr = "interface Call: setAccountName | arg = "+name;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
	}	
	public void setAccountLevel(int level) {
		if (mDebugEnabled) {
			String logStr = "interface Call: setAccountLevel | arg = "+level;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
	}
	
	public void setAccountGameServer(String gameServer) {
		if (mDebugEnabled) {
			String logStr = "interface Call: setAccountGameServer | arg = "+gameServer;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
	}

	public void setAccountGender(GameGender gender) {
		if (mDebugEnabled) {
			String logStr = "interface Call: setAccountGender | arg = "+gender.toString();
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
	}
	public void setAccountAge(int age) {
		if (mDebugEnabled) {
			String logStr = "interface Call: setAccountAge | arg = "+age;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
	}	
	
	////////////////////////////////////
	private GameGender convertGenderFromStr(String gameGenderStr) {
		// Enum.valueOf needs the exact, case-sensitive constant name; a name GameGender does not
		// declare throws IllegalArgumentException, and null throws NullPointerException.
		return GameGender.valueOf(gameGenderStr);
	}
	private GameAccountType convertAccountFromStr(String typeStr) {
		return GameAccountType.valueOf(typeStr);
	}
	
	@Override
	public void setAccountTypeByString(String typeString) {
	    if (mDebugEnabled) {
			String logStr = "interface Call: setAccountTypeByString | arg = "+typeString;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
		// The raw string is logged first and the typed setter then logs the converted value, so
		// one call gives two log lines while debugging is on.
		setAccountType(convertAccountFromStr(typeString));
	}

	public void setAccountGenderByString(String genderStr) {
		if (mDebugEnabled) {
			String logStr = "interface Call: setAccountGenderByString | arg = "+genderStr;
			Log.d("CALREVIA SDK DEBGU", logStr);
	    }
		setAccountGender(convertGenderFromStr(genderStr));
	}
	
	/////////////////////////////////
	/// Game flow
	///////////////////////////////
	public void accountPay(String msgID, String status, String accountID, String orderID, 
			double currencyAmount, String currencyType, double virtualCurrencyAmount, long chargeTime,
			String iapID, String paymentType, String gameServer, String gameVersion,
			int level, String mission) {
		// The arguments are joined with "/" in parameter order, so a log reader must count
		// positions to tell the fields apart; nothing is stored or sent.
		if (mDebugEnabled) {
		    String logStr = "interface Call: accountPay | arg = "+
		    		msgID+"/"+
		    		status+"/"+
		    		accountID+"/"+
		    		orderID+"/"+
					Double.toString(currencyAmount)+"/"+
					currencyType+"/"+
					Double.toString(virtualCurrencyAmount)+"/"+
					Long.toString(chargeTime)+"/"+
					iapID+"/"+
					paymentType+"/"+
					gameServer+"/"+
					gameVersion+"/"+
					Integer.toString(level)+"/"+
					mission;
			
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	public void onAccountPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
		if (mDebugEnabled) {
		    String logStr = "interface Call: onAccountPurchase | arg = "+
		    		item+"/"+
		    		Integer.toString(itemNumber)+"/"+
		    		Double.toString(priceInVirtualCurrency);
			
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	public void onAccountUse(String item, int itemNumber) {
		if (mDebugEnabled) {
		    String logStr = "interface Call: onAccountUse | arg = "+
		    		item+"/"+
		    		Integer.toString(itemNumber);
			
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	public void onAccountMissionBegin(String missionId) {
		if (mDebugEnabled) {
		    String logStr = "interface Call: onAccountMisssionBegin | arg = "+
		    		missionId;
			
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	public void onAccountMissionCompleted(String missionId) {
		if (mDebugEnabled) {
		    String logStr = "interface Call: onAccountMissionCompleted | arg = "+
		    		missionId;
			
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	public void onAccountMissionFailed(String missionId, String cause) {
		if (mDebugEnabled) {
		    String logStr = "interface Call: onAccountMissionFailed | arg = "+
		    		missionId+"/"+cause;
			
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}

	/**
	 * Like the other account event methods, this one only logs here and keeps no state.
	 */
	public void onAccountCurrencyReward(double virtualCurrencyAmount, String reason) {
	    if (mDebugEnabled) {
			String logStr = "interface Call: onAccountCurrencyReward | arg = "+
					Double.toString(virtualCurrencyAmount)+"/"+reason;
			Log.d("CALREVIA SDK DEBGU", logStr);	    	
	    }
	}
	
}
