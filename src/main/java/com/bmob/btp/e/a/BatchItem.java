/*
 * One record in a batch upload, combining server endpoint details with event source, extras, error
 * reason, result status, retry count and elapsed time. It serializes itself either as a JSONObject
 * for BatchUploadRequest's list or as encoded bytes on its own.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatchItem  extends BaseRequest{
	
	private static final long serialVersionUID = 1L;
	private int resultStatus;//请求结果的状态编码。
	private int retryCount;//客户端总共的重试次数
	private long elapsedMs;//请求连接到响应的总耗时
	private String eventSource;
	private String eventExtra;
	private String errorReason;
	private ServerEndpoint endpoint;
	
	public BatchItem(ServerEndpoint endpoint, String eventSource,String eventExtra,
			String errorReason, int resultStatus,int retryCount,long elapsedMs){
		this.endpoint=endpoint;
		this.eventExtra=eventExtra;
		this.errorReason=errorReason;
		this.retryCount=retryCount;
		this.resultStatus=resultStatus;
		this.eventSource=eventSource;
		this.elapsedMs=elapsedMs;
		
	}
	
	public final String getEventSource() {
		return eventSource;
	}

	public final String getEventExtra() {
		return eventExtra;
	}

	public final String getErrorReason() {
		return errorReason;
	}

	public final int getResultStatus() {
		return resultStatus;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final long getElapsedMs() {
		return elapsedMs;
	}

	public final ServerEndpoint getEndpoint() {
		return endpoint;
	}

	/**
	 * endpoint must be non-null, since every endpoint getter is called on it. A JSONException is
	 * swallowed, so the keys put before the failure are still returned.
	 */
	public final JSONObject toJSONObject(){
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("ip", endpoint.getIp());
			json.put("p", endpoint.getPort());
			json.put("pt", endpoint.getServerType());
			json.put("pv", endpoint.getPipeVersion());
			json.put("nt", endpoint.getNetType());
			json.put("pos", endpoint.getPosition());
			json.put("est", eventSource);
			json.put("eet", eventExtra);
			json.put("er", errorReason);
			json.put("rs", resultStatus);
			json.put("rt", retryCount);
			json.put("eds", elapsedMs);
		} catch (JSONException e) {
			
		}
		
		return json;
		
	}
	
	@Override
	public final byte[] toBytes() {
		return cn.bmob.v3.helper.codec.ByteCodec.stringToBytes(toJSONObject().toString());
	}
	
	/**
	 * This text covers only the error reason, event source, extras and retry count. The result
	 * status, elapsed time and endpoint are left out.
	 */
	@Override
	public final String toString(){
		return "er = "+errorReason+",est = "+eventSource+",eet = "+eventExtra+",rt"+retryCount;
	}

}
