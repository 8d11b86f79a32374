/*
 * Builds the JSON request body for a download transfer and encodes it to bytes. The fields map to
 * the short keys fn, pn, to, nt, dr, bt, sbt, pt, sn, dn, rp and ep. Several constructor arguments
 * are not stored: pn is always 1, to and rp are always false, and dr, bt and sbt are always 0.
 * Only fileName, netType, progressType, sequenceNumber, downloadNumber and enablePush come from
 * the caller.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基本数据json参数<br>
 * {"fn":"filename", "pn" :"1", "to":"true", "nt":"1", "dr":"12.2","bt":"350", "sbt": "2345", "pt": 2, "sn" : 13,"dn": 2,"rp":"false","ep":"true"}
 */
public final class TransferRequest extends BaseRequest {

	
	private static final long serialVersionUID = 1L;

	/** 文件名**/
	private String fileName;
	/** 页码**/
	private int pageNumber;
	private boolean enabled;
	private String netType;
	private int dataRate;
	private int bytesTransferred;
	private int sentBytes;
	private int progressType;
	private int sequenceNumber;
	private int downloadNumber;
	private boolean resumable;
	private boolean enablePush;
	
	public TransferRequest(String fileName,int pageNumber, 
			boolean enabled, String netType, int dataRate,
			int bytesTransferred, int sentBytes, int progressType,
			int sequenceNumber, int downloadNumber, 
			boolean resumable, boolean enablePush){
		this.fileName=fileName;
		this.pageNumber=1;
		this.enabled=false;
		this.netType= netType;
		this.dataRate=0;
		this.bytesTransferred=0;
		this.sentBytes=0;
		this.progressType=progressType;
		this.sequenceNumber=sequenceNumber;
		this.downloadNumber=downloadNumber;
		this.resumable=false;
		this.enablePush=enablePush;
	}
	
	/**
	 * Serializes the fields in a fixed key order. If a JSONException occurs, it falls back to
	 * encoding an empty string instead of throwing.
	 */
	@Override
	public final byte[] toBytes() {
		byte[] buf = null;
		try{
			JSONObject jsonRBD=new JSONObject(); 
			jsonRBD.put("fn", fileName);
			jsonRBD.put("pn", pageNumber);
			jsonRBD.put("to", enabled);
			jsonRBD.put("nt", netType);
			jsonRBD.put("dr", dataRate);
			jsonRBD.put("bt",  bytesTransferred);
			jsonRBD.put("sbt",  sentBytes);
			jsonRBD.put("pt",  progressType);
			jsonRBD.put("sn",  sequenceNumber);
			jsonRBD.put("dn",  downloadNumber);
			jsonRBD.put("rp",  resumable);
			jsonRBD.put("ep",  enablePush);
			BmobLog.i("GetData6\u8bf7\u6c42\u53d1\u9001\u7684json:"+jsonRBD.toString());
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes(jsonRBD.toString());
		}catch (JSONException e){
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes("");
		}
		return buf;
	}
}
