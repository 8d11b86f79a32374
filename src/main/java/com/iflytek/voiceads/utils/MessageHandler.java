/*
 * Delivers ad events to a listener, and runs an ad task, on the main thread, because the handler
 * is bound to the main looper.
 */
package com.iflytek.voiceads.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYAdListener;
import com.iflytek.voiceads.core.AdTask;

public class MessageHandler extends Handler
{
	private IFLYAdListener listener;
	private AdTask task;

	public MessageHandler(){
		super(Looper.getMainLooper());
	}

	public void postMessageDelayed(int what, int delayMillis){
		sendMessageDelayed(obtainMessage(what),delayMillis);
	}

	public void postMessage(int what, Object obj){
		sendMessage(obtainMessage(what,obj));
	}

	public void setListener(IFLYAdListener listener){
		this.listener = listener;
	}

	public void setTask(AdTask task){
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Codes 0 to 3 need a listener set first and code 4 needs a task, otherwise dispatch
		// throws NullPointerException; code 1 expects an AdError in obj, and any other code is
		// ignored.
		switch (msg.what)
		{
			case 0:	listener.onAdReceive();break;
			case 1: listener.onAdFailed((AdError)msg.obj);break;
			case 2: listener.onAdClick(); break;
			case 3: listener.onAdClose(); break;
			case 4: task.execute(); break;
			default:break;
		}
	}

}
