// Stand-in for the channel SDK, which can't be had: how its dialogs answer.
package com.dorrevik;

public interface CallbackListener<T> {
	void callback(int status, T data);
}
