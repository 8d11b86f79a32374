/*
 * Feeds a GridView of expert cards from a list of UserExpert objects. getView inflates a card,
 * fills in the icon, name, description and likes count, and picks one of four backgrounds by
 * position. It also wires two actions: tapping the card opens ExpertActivity with the expert's
 * object id, and tapping the like control runs initBtnLikes. A like first checks login, then
 * queries whether the current user is already in the expert's likes relation. Only if not does it
 * add the user to that relation and increment likesNum on the server in one update, then raise the
 * shown count locally and play a "+1" animation.
 */
package com.mirinex.learnword.fragment3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.mirinex.learnword.bean.UserExpert;
import com.alnemex.person.imp.LoginActivity;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.util.List;

/**
 * 描述: GridView的数据适配器，每个条目显示一个考研大神(UserExpert)的头像、名字、简介和粉丝数，
 * 点击条目跳转到{@link ExpertActivity}，每个用户第一次点击点赞按钮时粉丝数加1
 */
public class ExpertGridViewAdapter extends BaseAdapter{

    /**
     * Used for inflating, loading images and starting activities; launches add
     * FLAG_ACTIVITY_NEW_TASK so they also work when this is not an Activity context.
     */
    private Context context;
    private List<UserExpert> list;

    public ExpertGridViewAdapter(Context context, List<UserExpert> list) {
        super();
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new card is inflated on each call and convertView is not used; the lint suppression
        // above is for this pattern.
        final View view = View.inflate(context, R.layout.grid_item_expert,null);
        RelativeLayout rlMain = (RelativeLayout)view.findViewById(R.id.ll_main);

        // Backgrounds cycle by position. For example, position 5 gives 5 % 4 = 1, which selects
        // bg2.
        int backgrounds[] = new int[]{
                R.drawable.bg1,R.drawable.bg2,R.drawable.bg3,R.drawable.bg4
        };

        //设置背景
        rlMain.setBackgroundResource(backgrounds[position % backgrounds.length]);

        //通过view对象得到布局中的控件
        ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
        TextView tvName = (TextView)view.findViewById(R.id.tv_name);
        TextView tvDesc = (TextView)view.findViewById(R.id.tv_desc);
        TextView tvNum = (TextView)view.findViewById(R.id.tv_num);
        //得到某个条目上的数据
        final UserExpert expert = list.get(position);

        //设置icon的数据
        BmobFile icon = expert.getIcon();
        if(icon != null){
            icon.loadImage(context,ivIcon);
        }

        tvName.setText(expert.getName());
        tvDesc.setText(expert.getDesc());
        // Appending an empty string makes a String, so setText does not treat the number as a
        // resource id.
        tvNum.setText(expert.getLikesNum() + "");//粉丝的数量

        // Like handling needs this card's own tv_num and tv_plus, so it is bound per card with
        // this expert's id.
        initBtnLikes(view,expert.getObjectId());//粉丝的数量增加操作

        //条目被点击的事件监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通过intent对象开启界面，
                Intent intent = new Intent(context, ExpertActivity.class);
                // Uses the same "id" key that ExpertActivity reads.
                intent.putExtra("id",expert.getObjectId());
                // Required to start an activity from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);//执行跳转动作
            }
        });
        return view;
    }

    private void initBtnLikes(View v, final String id) {
        // 加
        final Animation anim_praise = AnimationUtils.loadAnimation(context,
                R.anim.praise);

        // tv_plus is the "+1" label, and tv_num is the same count view that getView filled.
        final TextView tv_plus = (TextView) v.findViewById(R.id.tv_plus);
        final TextView tv_num = (TextView) v.findViewById(R.id.tv_num);

        v.findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login is checked on each tap, not when the card is built.
                final myuser user = BmobUser.getCurrentUser(context, myuser.class);
                if (user == null) {// 没有登录
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//实际上创建了新的任务栈来容纳Activity
                    context.startActivity(intent);//执行跳转动作
                } else {
                    //创建考研大神对象
                    final UserExpert expert = new UserExpert();
                    // An object holding only the id identifies the expert for both the relation
                    // query and the update.
                    expert.setObjectId(id);
                    // 已点赞的用户再点不再计数
                    BmobQuery<myuser> liked = new BmobQuery<myuser>();
                    // Limits the result to users in this expert's likes relation, then to the
                    // current user; a non-empty result means that user has already liked.
                    liked.addWhereRelatedTo("likes", new BmobPointer(expert));
                    liked.addWhereEqualTo("objectId", user.getObjectId());
                    liked.findObjects(context, new FindListener<myuser>() {
                        @Override
                        public void onSuccess(List<myuser> data) {
                            // A repeat like ends here with no message and no change to the count.
                            if (!data.isEmpty()) {
                                return;
                            }
                            //点赞关系中加入当前用户
                            BmobRelation likes = new BmobRelation();
                            likes.add(user);
                            expert.setLikes(likes);
                            //粉丝数量表数量加1（服务器上累加，不覆盖别人的点赞）
                            final int num = Integer.parseInt(tv_num.getText().toString()) + 1;
                            // increment asks the server to add 1 to likesNum, so likes from other
                            // users in the meantime are not overwritten. The local num is the
                            // shown text plus one, so "12" becomes 13.
                            expert.increment("likesNum");

                            // The relation add and the increment go out in one update, and the UI
                            // changes only if it succeeds.
                            expert.update(context, new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    // The shown count is the local value and is not re-read from
                                    // the server.
                                    tv_num.setText(num + "");
                                    if (tv_plus != null) {
                                        tv_plus.setVisibility(View.VISIBLE);//控件可见
                                        tv_plus.startAnimation(anim_praise);
                                        // Hides the "+1" label 1000 ms after its animation starts.
                                        new Handler().postDelayed(new Runnable() {//1s后隐藏"+1"
                                            public void run() {
                                                tv_plus.setVisibility(View.GONE);//控件消失
                                            }
                                        }, 1000);
                                    } else {
                                        Log.i("Log", "null");
                                    }
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    // On failure the server message is shown and the count is left
                                    // unchanged.
                                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String msg) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }
}
