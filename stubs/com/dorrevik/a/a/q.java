// Stand-in for the channel SDK's own copy of Volley, which can't be had: the request queue, handed
// on to the real Volley's.
package com.dorrevik.a.a;

import com.android.volley.RequestQueue;

public class q {
	private final RequestQueue queue;

	public q(RequestQueue queue) {
		this.queue = queue;
	}

	/** Adds a request. */
	public final void a(p<?> request) {
		queue.add(request.request);
	}
}
