package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Unity engine's UnityPlayer (the host game supplies the real one): the game's
 * activity, and the messages the plug-in sends to the game's objects, kept as
 * {gameObject, method, message} for the example and the tests to read.
 */
public class UnityPlayer {
	public static Activity currentActivity;
	public static final BlockingQueue<String[]> messages = new LinkedBlockingQueue<String[]>();

	/**
	 * Only logs and queues the message, whereas Unity's version calls the method on the named game
	 * object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] { gameObject, method, message });
	}
}
