package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TalkingData game analytics SDK (an outside service). Every call of the
 * TalkingData stand-ins is recorded in events, as "Class.method value/value", for a run to read.
 */
public class TalkingDataGA {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	static void record(String event, Object... values) {
		StringBuilder line = new StringBuilder(event);
		for (int i = 0; i < values.length; i++) {
			line.append(i == 0 ? " " : "/").append(values[i]);
		}
		events.add(line.toString());
	}

	/**
	 * Only records the call, whereas TalkingData's SDK starts collecting and reporting analytics
	 * here.
	 */
	public static void init(Context ctx, String appId, String partnerId) {
		record("TalkingDataGA.init", appId, partnerId);
	}

	public static void onResume(Activity activity) {
		record("TalkingDataGA.onResume", activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		record("TalkingDataGA.onPause", activity.getClass().getSimpleName());
	}
}
