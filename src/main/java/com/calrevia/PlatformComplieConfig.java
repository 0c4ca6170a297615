/*
 * Holds constants that select the working environment and platform, here the Unity3D marker and
 * the HUANLE marker, whose value is "__CALREVIA__".
 */
package com.calrevia;

/** 平台配置文件 */
public class PlatformComplieConfig {
	// 工作环境
	final public static String WORK_ENV = PlatformComplieConfig.ENV_UNITY3D;
	public final static String ENV_NATIVE = "__NATIVE__";
	public final static String ENV_UNITY3D = "__UNITY3D__";
	
	// 平台
	final public static String PLATFORM_NAME = PlatformComplieConfig.PLATFORM_HUANLE;
    public final static String PLATFORM_HUANLE = "__CALREVIA__";
    public final static String PLATFORM_MUZIWAN = "__MUZIWAN__";
}
