package com.calrevia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calrevia.IStatisticalData.GameAccountType;
import com.calrevia.IStatisticalData.GameGender;
import com.calrevia.stubs.ChargeApiServer;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataTest {
	private TalkingDateStatisticalData4APPCPA stats;

	@Before
	public void setUp() {
		// events is static and shared by every test, so it is cleared first; otherwise lines from
		// earlier tests would shift the expected lists.
		TalkingDataGA.events.clear();
		stats = new TalkingDateStatisticalData4APPCPA(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** As the game does it: the account right after init, with no wait between. */
	private void startGame() {
		stats.initStatisticalGame("game-1", "partner-9");
		stats.initAccount("acc-1");
		// Checks that both setup calls went out in this order, then clears them so each test
		// compares only its own lines.
		assertEquals(Arrays.asList("TalkingDataGA.init game-1/partner-9", "TDGAAccount.setAccount acc-1"), TalkingDataGA.events);
		TalkingDataGA.events.clear();
	}

	@Test
	public void cpaEventsReachTalkingDataAfterInit() {
		// Before initAppCPA a CPA call is expected to record nothing. The full list asserted below
		// has no "early" line, so it is not sent later either.
		stats.onRegister("early");
		assertTrue(TalkingDataGA.events.isEmpty());
		stats.initAppCPA("cpa-1", "channel-2");
		stats.onRegister("u1");
		stats.onLogin("u1");
		stats.onPay("u1", "order-7", 600, "CNY");
		assertEquals(Arrays.asList("TalkingDataAppCpa.init cpa-1/channel-2", "TalkingDataAppCpa.onRegister u1",
				"TalkingDataAppCpa.onLogin u1", "TalkingDataAppCpa.onPay u1/order-7/600/CNY"), TalkingDataGA.events);
	}

	@Test
	public void gameAccountAndEventsReachTalkingData() throws Exception {
		startGame();
		stats.setAccountName("骚年");
		stats.setAccountLevel(12);
		stats.setAccountGameServer("s1");
		stats.setAccountAge(20);
		stats.onAccountPurchase("sword", 2, 30.0);
		stats.onAccountUse("potion", 1);
		stats.onAccountMissionBegin("m1");
		stats.onAccountMissionCompleted("m1");
		stats.onAccountMissionFailed("m2", "timeout");
		stats.onAccountCurrencyReward(100.0, "daily");
		stats.onGameResume();
		stats.onGamePause();
		// Every account line carries acc-1 from initAccount. onResume and onPause record the
		// simple class name, Activity, of the activity built in setUp.
		assertEquals(Arrays.asList("TDGAAccount.setAccountName acc-1/骚年", "TDGAAccount.setLevel acc-1/12",
				"TDGAAccount.setGameServer acc-1/s1", "TDGAAccount.setAge acc-1/20", "TDGAItem.onPurchase sword/2/30.0",
				"TDGAItem.onUse potion/1", "TDGAMission.onBegin m1", "TDGAMission.onCompleted m1",
				"TDGAMission.onFailed m2/timeout", "TDGAVirtualCurrency.onReward 100.0/daily",
				"TalkingDataGA.onResume Activity", "TalkingDataGA.onPause Activity"), TalkingDataGA.events);
	}

	@Test
	public void accountPayReachesTheChargeApi() throws Exception {
		// start() also points http.proxyHost and http.proxyPort at the loopback server, so the
		// request to the fixed charge host lands there.
		ChargeApiServer charge = ChargeApiServer.start();
		try {
			startGame();
			// Logging is switched off and the log cleared right before accountPay, so any line
			// under the debug tag afterwards can only come from the pay call.
			stats.setLogEnable(false);
			ShadowLog.clear();
			stats.accountPay("msg-1", "success", "acc-1", "order-9", 6.0, "CNY", 60.0, 1700000000L,
					"gold60", "alipay", "s1", "1.0", 12, "m3");
			// The record arrives from another thread. The loop polls up to 500 times at 10 ms,
			// about 5 seconds. If nothing arrives, get returns null and the next line fails with a
			// NullPointerException.
			for (int i = 0; i < 500 && !charge.records.containsKey("game-1"); i++) {
				Thread.sleep(10);
			}
			JSONObject record = charge.records.get("game-1").get(0);
			// Compared as a whole string, so key order and number form both count: 6.0 and 60.0
			// must be written as 6 and 60.
			assertEquals("{\"msgID\":\"msg-1\",\"status\":\"success\",\"OS\":\"android\",\"accountID\":\"acc-1\","
					+ "\"orderID\":\"order-9\",\"currencyAmount\":6,\"currencyType\":\"CNY\",\"virtualCurrencyAmount\":60,"
					+ "\"chargeTime\":1700000000,\"iapID\":\"gold60\",\"paymentType\":\"alipay\",\"gameServer\":\"s1\","
					+ "\"gameVersion\":\"1.0\",\"level\":12,\"mission\":\"m3\"}", record.toString());
			assertTrue("no debug lines once logging is off", ShadowLog.getLogsForTag("CALREVIA SDK DEBGU").isEmpty());
		} finally {
			charge.stop();
		}
	}

	@Test
	public void mappingRulesAndOptionalPayFields() throws Exception {
		startGame();
		// Sends every GameAccountType constant in declaration order, so event i belongs to
		// constant i.
		for (GameAccountType type : GameAccountType.values()) {
			stats.setAccountType(type);
		}
		stats.setAccountTypeByString("REGISTERED");
		stats.setAccountGender(GameGender.MALE);
		stats.setAccountGenderByString("FEMALE");
		stats.setAccountGenderByString("UNKNOW");
		List<String> events = TalkingDataGA.events;
		// The loop's lines plus four more: one type set by name and three genders.
		assertEquals(GameAccountType.values().length + 4, events.size());
		// The first six constants must map by position to these names. Any constant after them,
		// such as a seventh, must map to ANONYMOUS.
		String[] expected = { "ANONYMOUS", "REGISTERED", "SINA_WEIBO", "QQ", "QQ_WEIBO", "ND91" };
		for (int i = 0; i < GameAccountType.values().length; i++) {
			assertEquals("TDGAAccount.setAccountType acc-1/" + (i < expected.length ? expected[i] : "ANONYMOUS"), events.get(i));
		}
		assertEquals(Arrays.asList("TDGAAccount.setAccountType acc-1/REGISTERED", "TDGAAccount.setGender acc-1/MALE",
				"TDGAAccount.setGender acc-1/FEMALE", "TDGAAccount.setGender acc-1/UNKNOW"),
				events.subList(GameAccountType.values().length, events.size()));
		try {
			// Lower-case "male" must throw IllegalArgumentException. The empty catch below is the
			// passing path.
			stats.setAccountGenderByString("male");
			throw new AssertionError("a name that is no constant is refused");
		} catch (IllegalArgumentException expectedError) {
		}

		ChargeApiServer charge = ChargeApiServer.start();
		try {
			// Optional fields are passed as -1, "" or null. The expected record stops at
			// virtualCurrencyAmount, so chargeTime, level, mission and the rest must all be left
			// out.
			stats.accountPay("msg-2", "request", "acc-1", "order-10", 1.0, "USD", 10.0, -1, "", null, "", null, -1, "");
			for (int i = 0; i < 500 && !charge.records.containsKey("game-1"); i++) {
				Thread.sleep(10);
			}
			assertEquals("{\"msgID\":\"msg-2\",\"status\":\"request\",\"OS\":\"android\",\"accountID\":\"acc-1\","
					+ "\"orderID\":\"order-10\",\"currencyAmount\":1,\"currencyType\":\"USD\",\"virtualCurrencyAmount\":10}",
					charge.records.get("game-1").get(0).toString());
		} finally {
			charge.stop();
		}
	}
}
