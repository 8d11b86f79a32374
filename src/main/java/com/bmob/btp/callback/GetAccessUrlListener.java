/*
 * Access-URL listener; success delivers a BmobFile for the requested name.
 */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface GetAccessUrlListener extends BaseListener {
	void onSuccess(BmobFile file);
}
