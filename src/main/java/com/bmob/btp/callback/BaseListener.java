/*
 * Error callback shared by every listener: status code and message.
 */
package com.bmob.btp.callback;

/** 所有回调的父接口 **/
public interface BaseListener {
	void onError(int statuscode, String errormsg);
}
