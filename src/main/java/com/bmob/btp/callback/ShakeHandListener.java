/*
 * Handshake listener; success receives the untyped reply object of either step.
 */
package com.bmob.btp.callback;

/** 握手结果: ConnectionInfo(第一次)或ShakeHandResponse(第二次), 在连接的读线程上回调 **/
public interface ShakeHandListener extends BaseListener {
	void onSuccess(Object reply);
}
