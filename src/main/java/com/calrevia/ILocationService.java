package com.calrevia;

/**
 * Location source used through load/unload and start/stop locating.
 */
public interface ILocationService {
	/** 加载 */
	void load();
	/** 卸载 */
	void unload();
	/** 开始定位 */
	void startLocating();
	/** 停止定位 */
	void stopLocating();
	/** 返回位置合法性 */
	boolean isLegalLocation();
	/** 返回经度 */
	double getLongitude();
	/** 返回维度 */
	double getLatitude();
	/** 已经加载完成 */
	boolean onLoaded();
}
