package com.mirinex.learnword;

import com.melnetix.learnword.R;

/**
 * Fixed values of the app. Arrays that share a preference index come in pairs of the same length
 * and order: bookitems/tableitems ("table"), learntimesitems/learnnumberitems ("number"),
 * timesitems/numberitems ("times"), sleeptimeitems/sleeptime ("sleeptime"), bgitems and the lock
 * background gallery ("bgimg").
 */
public final class Constants {

	public static final String Bmob_APPID = "learnword";

	public static final String NotLogin = "请先登录";
	public static final String NetworkUnConnected = "网络未连接";
	public static final String PostEditTextNull = "评论内容不能为空";
	public static final String PostSucceed = "评论成功";
	public static final String PostFailed = "评论失败";

	// 词库表名，与bookitems一一对应
	public static final String[] tableitems = { "word_cet4", "word_cet6", "word_kaoyan" };
	public static final String[] bookitems = { "四级词汇", "六级词汇", "考研词汇" };

	// 每日学习单词数，与learntimesitems一一对应
	public static final int[] learnnumberitems = { 10, 20, 30, 50 };
	public static final String[] learntimesitems = { "10个", "20个", "30个", "50个" };

	// 锁屏方式，顺序与LockActivity1、2、3对应
	public static final String[] styleitems = { "手势填词", "选择释义", "滑动浏览" };

	// 每次解锁的单词数，与numberitems一一对应
	public static final String[] timesitems = { "1个", "3个", "5个", "10个" };
	public static final int[] numberitems = { 1, 3, 5, 10 };

	// 锁屏背景
	public static final int[] bgitems = { R.drawable.lock_bg1, R.drawable.lock_bg2,
			R.drawable.lock_bg3, R.drawable.lock_bg4, R.drawable.lock_bg5,
			R.drawable.lock_bg6 };

	// 通知栏单词刷新间隔，与sleeptime(毫秒)一一对应
	public static final String[] sleeptimeitems = { "1分钟", "5分钟", "15分钟", "30分钟" };
	public static final int[] sleeptime = { 60000, 300000, 900000, 1800000 };
}
