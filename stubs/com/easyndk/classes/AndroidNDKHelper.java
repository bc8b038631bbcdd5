// Stand-in for the bridge to the native game, which no registry serves and which is not here:
// each message for the game is logged under the tag "AndroidNDKHelper".
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
	private static Object receiver;

	public static void SetNDKReciever(Object receiver) {
		AndroidNDKHelper.receiver = receiver;
	}

	public static void SendMessageWithParameters(String methodName, JSONObject parameters) {
		Log.i("AndroidNDKHelper", methodName + " " + parameters);
	}
}
