/*
 * Builds a JSON upload body with entity id, type, flags, file type and list type plus a dr list of
 * BatchItem objects. dr is stored as the text of a JSONArray, so the records travel as a string
 * value inside the object rather than as a nested array.
 */
package com.bmob.btp.e.a;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量上传请求
 * {
 *	"eid": "eventIds",
 *	"et": "eventType",
 *	"ef": "ef value",
 *	"ft": "fileType",
 *	"lt": "listType",
 *	"dr": [
 *		   {
 *				"ip": "ip address",
 *				"p": "port",
 *				"pt": "serverType",
 *				"pv": "pipe version",
 *				"nt": "netType" , 
 * 				"pos":"position" ,
 *				"est": "eventSource",
 *				"eet": "eventExtras",
 *				"er": "errorType",
 *				"rs": "resultStatus",
 *				"rt": "retryCount",
 *				"eds": "elapsedMs"	
 *			}
 *		]
 *	}
 *
 */
public final class BatchUploadRequest  extends BaseRequest {

	private static final long serialVersionUID = 1L;
	
	private long entityId;
	private short entityType;
	private long entityFlags;
	private String fileType;
	private int listType;
	private List<BatchItem> records;
	
	public BatchUploadRequest(long entityId, short entityType,
			long entityFlags, String fileType, int listType,
			List<BatchItem> records) {
		super();
		this.entityId = entityId;
		this.entityType = entityType;
		this.entityFlags = entityFlags;
		this.fileType = fileType;
		this.listType = listType;
		this.records = records;
	}

	@Override
	public final byte[] toBytes() {
		byte[] buf = null;
		try {
			JSONObject jsonRBD=new JSONObject();
			jsonRBD.put("eid", entityId );
			jsonRBD.put("et",  entityType );
			jsonRBD.put("ef", entityFlags );
			jsonRBD.put("ft",  fileType);
			jsonRBD.put("lt",  listType);
			JSONArray dr = new JSONArray();
			// A null or empty record list still produces dr with the text of an empty array.
			if(records != null && records.size() > 0){
				for(BatchItem item:records){
					dr.put(item.toJSONObject());
				}
			}
			jsonRBD.put("dr",  dr.toString());
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes(jsonRBD.toString());
		} catch (JSONException e) {
			buf = cn.bmob.v3.helper.codec.ByteCodec.stringToBytes("");
		}
		return buf;
	}
	
	

}
