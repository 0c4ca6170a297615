package com.calrevia;

/**
 * Statistics collection for game sessions, app CPA, accounts, in-game currency, missions and
 * payments.
 */
public interface IStatisticalData {
	
	// 游戏数据收集接口方法
	/**
	 * 初始化统计接口游戏数据收集
	 * 
	 * @param gameID 统计游戏编号
	 * @param channel 渠道编号
	 */
	void initStatisticalGame(String gameID, String channel);
	void setLogEnable(boolean isEnable);
	void onGamePause();
	void onGameResume();
	
	/**
	 * 初始化统计接口CPA数据收集
	 * 
	 * @param appID 程序唯一标识
	 * @param channelId 渠道编号
	 */
	void initAppCPA(String appID, String channelId);
	
	
	
	// 账号数据收集接口
	public enum GameGender {
		/**
		 * These names define name() and valueOf(); renaming one changes any string matched against
		 * it.
		 */
		UNKNOW, 
		MALE, 
		FEMALE
	}
	
	public void setAccountName(String name);
	public void setAccountLevel(int level);
	public void setAccountGameServer(String server);
	public void setAccountGender(GameGender gender);
	public void setAccountGenderByString(String gender);
	public void setAccountAge(int age);
	
	/**
	 * 游戏账号类型
	 */
	public enum GameAccountType {
		/**
		 * Declaration order fixes ordinal(); add new types at the end so existing values keep
		 * theirs.
		 */
		ANONYMOUS,
		REGISTERED,
		SINA_WEIBO,
		QQ,
		QQ_WEIBO,
		ND91,
		TYPE1,
		TYPE2,
		TYPE3,
		TYPE4,
		TYPE5,
		TYPE6,
		TYPE7,
		TYPE8,
		TYPE9,
		TYPE10
	}
	
	public void setAccountType(GameAccountType type);
	public void setAccountTypeByString(String type);
	/** 
	 * 初始化账号,搭配setAccountName 使用
	 */
	void initAccount(String absoluteAccountId);
	/** 用户注册成功后,调用本方法 */
	void onRegister(String accountName);
	/** 用户登陆游戏成功后,调用本方法 */ 
	void onLogin(String accountName);
	/** 每次充值成功后,调用本方法，传入游戏服务器返回的充值信息 */ 
	void onPay(String userId, String orderId, int amount, String currency);
	/** 游戏内账户获赠虚拟货币 */
	void onAccountCurrencyReward(double currencyAmount, String reason);
	/** 游戏内账户通过现金购买虚拟货币 */
	void onAccountPurchase(String item, int amount, double price);
	/** 游戏内转账至游戏服务器 */
	void onAccountUse(String item, int amount);
	/** 游戏内任务开始 */
	void onAccountMissionBegin(String mission);
	/** 游戏内任务完成 */
	void onAccountMissionCompleted(String mission);
	/** 游戏内任务失败 */
	void onAccountMissionFailed(String mission, String reason);
	/**
	 * The standalone flag set here is the one isStandaloneGame reports.
	 */
	void setStandaloneGame(boolean isStandalone);
	boolean isStandaloneGame();
	
	//支付接口
	/**
	 * 支付接口
	 * 
	 * @param msgID 消息编号
	 * @param status 支付状态
	 * @param accountID 账号名称，建议账号名称加上渠道名称，如果无账号通行证，直接传角色ID
	 * @param orderID 支付该单的订单号
	 * @param currencyAmount 支付的现金金额
	 * @param currencyType 货币类型。（CNY人民币；USD美元）
	 * @param virtualCurrencyAmount 支付游戏货币的数量
	 * @param chargeTime 充值时间，-1 不传
	 * @param iapID 游戏中充值产品的ID，空则不传
	 * @param paymentType 充值渠道，空则不传
	 * @param gameServer 传服务器名称，空则不传
	 * @param gameVersion 游戏版本，空则不传
	 * @param level 角色级别，-1 不传
	 * @param mission 当前任务，空则不传
	 */
	void accountPay(String msgID,String status, String accountID, String orderID, double currencyAmount, String currencyType, double virtualCurrencyAmount,
			long chargeTime, String iapID, String paymentType, String gameServer, String gameVersion,
			int level, String mission);
}
