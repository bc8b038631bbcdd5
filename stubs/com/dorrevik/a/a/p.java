// Stand-in for the channel SDK's own copy of Volley, which can't be had: a request, handed on to
// the real Volley's.
package com.dorrevik.a.a;

import com.android.volley.Request;

public class p<T> {
	final Request<T> request;

	public p(Request<T> request) {
		this.request = request;
	}

	/** Cancels the request. */
	public final void h() {
		request.cancel();
	}
}
