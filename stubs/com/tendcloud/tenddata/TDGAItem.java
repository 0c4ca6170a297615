package com.tendcloud.tenddata;

/** Stand-in for TalkingData's item events (an outside service): records into TalkingDataGA.events. */
public class TDGAItem {
	public static void onPurchase(String item, int number, double price) {
		TalkingDataGA.record("TDGAItem.onPurchase", item, number, price);
	}

	public static void onUse(String item, int number) {
		TalkingDataGA.record("TDGAItem.onUse", item, number);
	}
}
