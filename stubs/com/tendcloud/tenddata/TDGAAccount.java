package com.tendcloud.tenddata;

/** Stand-in for TalkingData's game account (an outside service): records into TalkingDataGA.events. */
public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91
	}

	public enum Gender {
		UNKNOW, MALE, FEMALE
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Only records the call in TalkingDataGA's list; the real SDK sends account data to
	 * TalkingData's servers.
	 */
	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("TDGAAccount.setAccount", accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.record("TDGAAccount.setAccountType", accountId, type);
	}

	public void setAccountName(String name) {
		TalkingDataGA.record("TDGAAccount.setAccountName", accountId, name);
	}

	public void setLevel(int level) {
		TalkingDataGA.record("TDGAAccount.setLevel", accountId, level);
	}

	public void setGameServer(String server) {
		TalkingDataGA.record("TDGAAccount.setGameServer", accountId, server);
	}

	public void setGender(Gender gender) {
		TalkingDataGA.record("TDGAAccount.setGender", accountId, gender);
	}

	public void setAge(int age) {
		TalkingDataGA.record("TDGAAccount.setAge", accountId, age);
	}
}
