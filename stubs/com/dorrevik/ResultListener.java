// Stand-in for the channel SDK, which can't be had: answers a role data submission.
package com.dorrevik;

public interface ResultListener {
	void onResult(Object result);
}
