// Stand-in for the channel SDK's own copy of Volley, which can't be had: the listeners of a
// response.
package com.dorrevik.a.a;

public final class r {
	public interface a {
		void a(w error);
	}

	public interface b<T> {
		void a(T response);
	}
}
