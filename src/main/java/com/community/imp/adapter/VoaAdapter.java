/*
 * Feeds a list of VoaInfo records into rows built from VoaView, reusing a row that the list hands
 * back and refilling it by position. Unlike the community adapter, it attaches no click listeners,
 * and its rows only display a photo, a title and a number text.
 */
package com.community.imp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class VoaAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VoaInfo> voaInfos;
	public VoaAdapter(Context context) {
		mContext=context;
	}
	/**
	 * The list is stored by reference, so changes made to it later appear once the list is told to
	 * refresh.
	 */
	public VoaAdapter(Context context,ArrayList<VoaInfo> voaInfos){
		this.mContext=context;
		this.voaInfos=voaInfos;
	}
	
	@Override
	public int getCount() {
		return voaInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return voaInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        // 获取list_item布局文件的视图  
		 if(voaInfos==null)
         {
             convertView = null;
         }
		 else
		 {
	        ViewHolder viewHolder = null;  
	          
	        // New rows get a fresh VoaView, while recycled rows are cast back to VoaView and
	        // refilled, so a reused row never keeps an earlier record's content.
	        if(convertView == null)  
	        {  
	            // 获取控件对象  
	        	 viewHolder = new ViewHolder();
	        	 VoaView voaView = new VoaView(mContext,viewHolder);
	        	 voaView.updateView(voaInfos.get(position));
	    		 convertView=voaView;
	            
	            
	            // 设置控件集到convertView  
	            convertView.setTag(viewHolder);  
	        }else  
	        {  
	        	VoaView voaView = (VoaView) convertView;
	        	voaView.updateView(voaInfos.get(position));
	            viewHolder = (ViewHolder) convertView.getTag();  
	        } 
	        return convertView;  
		 }
		 return convertView; 
	    }  
	     
	    public final class ViewHolder{  
	          
	          
	    }  
	      
	    public static abstract class MyClickListener implements View.OnClickListener  
	    {   
			@Override  
	        public void onClick(View v)   
	        {  
	            // 由于我们只知道View v点击，所以这里使用接口中的方法，然后由它的实现类去实现  
	            myOnClick(  (Integer)v.getTag(),v );  
	        }  
	        public abstract void myOnClick(int position,View v);  
	    }  
}
