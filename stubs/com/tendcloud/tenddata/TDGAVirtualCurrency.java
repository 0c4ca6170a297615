package com.tendcloud.tenddata;

/** Stand-in for TalkingData's virtual currency events (an outside service): records into TalkingDataGA.events. */
public class TDGAVirtualCurrency {
	public static void onReward(double amount, String reason) {
		TalkingDataGA.record("TDGAVirtualCurrency.onReward", amount, reason);
	}
}
