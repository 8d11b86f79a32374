/*
 * Listener whose success callback receives the server reply as an untyped Object.
 */
package com.bmob.btp.callback;

/** 回调服务端的应答: StatusResponse或ListResponse **/
public interface CommonListener extends BaseListener {
	void onSuccess(Object reply);
}
