/*
 * toBytes and serialize each call the other, so whichever one a subclass overrides supplies the
 * bytes for both.
 */
package com.bmob.btp.e.a;

import java.io.Serializable;

/**
 * 请求数据的父类: 子类实现toBytes()或serialize()之一
 */
public abstract class BaseRequest implements RequestBody, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public byte[] toBytes() {
		return serialize();
	}

	public byte[] serialize() {
		return toBytes();
	}
}
