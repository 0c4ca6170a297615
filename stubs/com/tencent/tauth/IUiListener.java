package com.tencent.tauth;

/** Stand-in for the Tencent SDK's listener (a sign-in service). */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
