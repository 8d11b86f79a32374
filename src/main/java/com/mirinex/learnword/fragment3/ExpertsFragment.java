/*
 * Fetches UserExpert records from Bmob, newest first, and shows them in a grid through
 * ExpertGridViewAdapter. onCreateView inflates the layout, and initViews finds the grid and starts
 * the query at once. The grid stays empty until the asynchronous callback sets an adapter.
 * newInstance stores a title in the arguments under BUNDLE_TITLE.
 */
package com.mirinex.learnword.fragment3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.mirinex.learnword.bean.UserExpert;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * 查询考研大神列表，并通过数据适配器显示在gridview中
 */
public class ExpertsFragment extends Fragment {

    /**
     * Key under which newInstance stores the title argument.
     */
    public static final String BUNDLE_TITLE = "title";

    private View view;
    private GridView gv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment3,container,false);
        initViews();
        return view;
    }

    private void initViews() {
        gv = (GridView)view.findViewById(R.id.gv);
        findExperts();
    }

    public static ExpertsFragment newInstance(String title){
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE,title);
        ExpertsFragment fragment = new ExpertsFragment();
        fragment.setArguments(bundle);
        return  fragment;
    }

    private void findExperts(){
        BmobQuery<UserExpert> query = new BmobQuery<UserExpert>();
        //按时间降序查询
        query.order("-createdAt");
        //是否有缓存，如果有的话
        boolean isCache = query.hasCachedResult(getActivity(),UserExpert.class);
        //如果在缓存中，就找缓存本地查询，否则再次进行网络查询
        if (isCache){
            // With a cached result, the query reads the cache first and falls back to the network.
            query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);//先查询本地缓存，如果没有再查询网络
        } else {
            // Without a cached result, the query goes straight to the network, because a
            // cache-first lookup would find nothing.
            query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);
        }
        query.findObjects(getActivity(), new FindListener<UserExpert>() {
            @Override
            public void onSuccess(List<UserExpert> data) {
                //获取UserExpert数据源，为适配器初始化，然后设置到gridview
                ExpertGridViewAdapter adapter = new ExpertGridViewAdapter(getActivity(),data);
                // Each successful fetch sets a new adapter built from the returned list, replacing
                // any earlier one.
                gv.setAdapter(adapter);
            }

            @Override
            public void onError(int i, String s) {
                // On failure, the message from the Bmob callback shows as a short toast, using the
                // grid's context.
                Toast.makeText(gv.getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
