/*
 * Slice-task submission listener; success receives the resulting file name string.
 */
package com.bmob.btp.callback;

public interface SubmitListener extends BaseListener {
	void onSuccess(String fileName);
}
