// Stand-in for the channel SDK's own copy of Volley, which can't be had: a thread check.
package com.dorrevik.a.a.b;

import android.os.Looper;

public final class aa {
	/** Throws unless called on the main thread. */
	public static void a() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be called on the main thread");
		}
	}
}
