/*
 * Feeds a list of CommunityInfo records into rows built from CommunityView, and reuses rows the
 * list hands back through convertView. CommunityView fills the ViewHolder with its share, comment
 * and like layouts. getView then stamps each of those layouts with the row position and attaches
 * the caller's MyClickListener, which turns a click back into that position.
 */
package com.community.imp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CommunityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommunityInfo> communityinfos;
	private MyClickListener mListener;
	/**
	 * Leaves the record list and listener unset, so getView takes its null branch and returns a
	 * null row.
	 */
	public CommunityAdapter(Context context) {
		mContext=context;
	}
	public CommunityAdapter(Context context,ArrayList<CommunityInfo> communityinfos,MyClickListener listener){
		this.mContext=context;
		this.communityinfos=communityinfos;
		this.mListener = listener;
	}
	
	@Override
	public int getCount() {
		return communityinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return communityinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        // 获取list_item布局文件的视图  
		 if(communityinfos==null)
         {
             convertView = null;
         }
		 else
		 {
	        ViewHolder viewHolder = null;  
	          
	        if(convertView == null)  
	        {  
	            // 获取控件对象  
	        	 viewHolder = new ViewHolder();
	        	 CommunityView communityview = new CommunityView(mContext,viewHolder);
	        	 communityview.updateView(communityinfos.get(position));
	    		 convertView=communityview;
	            
	            
	            // 设置控件集到convertView  
	            convertView.setTag(viewHolder);  
	        }else  
	        {  
	        	// A recycled row was built by the branch above, so the cast holds and the same
	        	// holder comes back from its tag.
	        	CommunityView communityview = (CommunityView) convertView;
	        	communityview.updateView(communityinfos.get(position));
	            viewHolder = (ViewHolder) convertView.getTag();  
	        } 
	        
	        //按钮的tag保存当前位置，点击时由监听器取回
	        viewHolder.share.setTag(position);
	        viewHolder.comment.setTag(position);
	        viewHolder.like.setTag(position);
	        viewHolder.share.setOnClickListener(mListener);
	        viewHolder.comment.setOnClickListener(mListener);
	        viewHolder.like.setOnClickListener(mListener);
	        return convertView;  
		 }
		 return convertView; 
	    }  
	     
	    //转发，评论，赞按钮
	    public final class ViewHolder{  
	        public LinearLayout share,comment,like;  
	          
	    }  
	      
	    /**
	     * Reads the Integer tag set in getView and passes it to myOnClick, so a clicked view
	     * without that tag would fail the cast or unboxing.
	     */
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
