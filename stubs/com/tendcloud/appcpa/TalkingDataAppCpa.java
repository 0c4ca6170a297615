package com.tendcloud.appcpa;

import android.content.Context;

import com.tendcloud.tenddata.TalkingDataGA;

/** Stand-in for the TalkingData App CPA SDK (an outside service): records into TalkingDataGA.events. */
public class TalkingDataAppCpa {
	/**
	 * Only appends a line to a local list; the real SDK reports events to TalkingData's servers.
	 */
	private static void record(String line) {
		TalkingDataGA.events.add("TalkingDataAppCpa." + line);
	}

	public static void init(Context ctx, String appId, String channelId) {
		record("init " + appId + "/" + channelId);
	}

	public static void onRegister(String userId) {
		record("onRegister " + userId);
	}

	public static void onLogin(String userId) {
		record("onLogin " + userId);
	}

	public static void onPay(String userId, String orderId, int amount, String currency) {
		record("onPay " + userId + "/" + orderId + "/" + amount + "/" + currency);
	}
}
