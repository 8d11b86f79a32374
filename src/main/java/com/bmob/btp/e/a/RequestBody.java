package com.bmob.btp.e.a;

/**
 * 请求数据定义
 *
 */
public interface RequestBody {
	/** 请求数据转换(字节)**/
	public byte[] toBytes();
}
