// Stand-in for the channel SDK's own copy of Volley, which can't be had: an error, whose cause is
// the real Volley's.
package com.dorrevik.a.a;

public class w extends Exception {
	public w(Throwable cause) {
		super(cause);
	}
}
