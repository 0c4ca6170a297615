package com.tendcloud.tenddata;

/** Stand-in for TalkingData's mission events (an outside service): records into TalkingDataGA.events. */
public class TDGAMission {
	public static void onBegin(String missionId) {
		TalkingDataGA.record("TDGAMission.onBegin", missionId);
	}

	public static void onCompleted(String missionId) {
		TalkingDataGA.record("TDGAMission.onCompleted", missionId);
	}

	public static void onFailed(String missionId, String cause) {
		TalkingDataGA.record("TDGAMission.onFailed", missionId, cause);
	}
}
