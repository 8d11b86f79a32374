/*
 * Thumbnail listener; success receives the thumbnail's name as a string.
 */
package com.bmob.btp.callback;

public interface ThumbnailListener extends BaseListener {
	void onSuccess(String thumbnailName);
}
