/*
 * Walks the community tab's expert grid through an expert's page, one of their posts and that
 * post's comment board, all under Robolectric with seeded rows. Each screen is built from the
 * intent the previous tap started, fetched with next() and opened with open(). Likes are checked
 * on grid cells. A signed-out like goes to login, a signed-in like raises the count on the cell
 * and later on the expert page, and the same user liking twice adds only one. Comments go through
 * a dialog whose positive button posts the text. The board is polled until its progress pane hides
 * before its rows are read.
 */
package com.mirinex.learnword.fragment3;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.tap;
import static com.mirinex.learnword.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnemex.person.imp.LoginActivity;
import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;
import com.mirinex.learnword.Steps;
import com.mirinex.learnword.bean.ExpertComment;
import com.mirinex.learnword.bean.UserExpert;
import com.mirinex.learnword.bean.UserExpertPost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Experts: the first page of the community tab, an expert's page, a post and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ExpertsTest {

	@Before
	public void setUp() {
		Steps.realClock();
	}

	/** Waits for the comment screen's query to show a pane. */
	private static ExpertCommentActivity comments(Intent intent) throws InterruptedException {
		ExpertCommentActivity screen = open(ExpertCommentActivity.class, intent).get();
		// Polls at most 100 times, 20 ms apart with idle() between, so the wait gives up after
		// about two seconds. It returns the screen even if the progress pane is still showing.
		for (int i = 0; i < 100 && screen.findViewById(R.id.layout_progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			idle();
		}
		return screen;
	}

	/**
	 * Collects comment contents in adapter order; the test below expects a new comment at index 0.
	 */
	private static List<String> shown(ExpertCommentActivity screen) {
		ListAdapter rows = ((ListView) screen.findViewById(R.id.lv_comment)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((ExpertComment) rows.getItem(i)).getContent());
		}
		return out;
	}

	/**
	 * Reads the latest dialog, so it relies on the tap having just shown one. The final idle()
	 * lets the post and any toast finish before the caller checks them.
	 */
	private static void addComment(ExpertCommentActivity screen, String text) {
		tap(screen, R.id.iv_add);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void gridLikeExpertPagePostAndItsComments() throws Exception {
		Steps.signOut();
		MainActivity main = Steps.main().get();
		tap(main, R.id.b3);
		GridView grid = (GridView) main.findViewById(R.id.gv);
		ListAdapter experts = grid.getAdapter();
		// The grid lists the three seeded experts in a fixed order.
		assertEquals(asList("Chen Hao", "Li Na", "Wang Lei"), asList(((UserExpert) experts.getItem(0)).getName(),
				((UserExpert) experts.getItem(1)).getName(), ((UserExpert) experts.getItem(2)).getName()));
		// Builds the third expert's cell straight from the adapter, outside the grid's layout, so
		// clicks on it run the adapter's own listeners.
		View cell = experts.getView(2, null, grid);
		assertEquals("Vocabulary coach, ten years of exam preparation", text(cell, R.id.tv_desc));

		// While signed out, a like opens login instead of counting.
		cell.findViewById(R.id.like).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		Steps.signIn(false);
		int likes = Integer.parseInt(text(cell, R.id.tv_num));
		cell.findViewById(R.id.like).performClick();
		// Runs exactly two posted tasks rather than idling. That way the raised count and the plus
		// mark can be read before the one-second work that hides the mark.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(String.valueOf(likes + 1), text(cell, R.id.tv_num));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_plus).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, cell.findViewById(R.id.tv_plus).getVisibility());

		cell.performClick();
		ExpertActivity expert = open(ExpertActivity.class, next()).get();
		assertEquals("Wang Lei", text(expert, R.id.tv_username));
		// The expert page's follower count already includes the like just given.
		assertEquals("粉丝：" + (likes + 1), text(expert, R.id.tv_likenum));
		assertEquals("Beijing|Haidian Language School", text(expert, R.id.tv_location) + "|" + text(expert, R.id.tv_company));
		ListView posts = (ListView) expert.findViewById(R.id.list);
		// The posts list has header views, so rows come from the wrapped adapter, where index 0 is
		// the first post.
		ListAdapter rows = ((HeaderViewListAdapter) posts.getAdapter()).getWrappedAdapter();
		assertEquals(asList("Review at the right time", "Learn roots, not lists"),
				asList(((UserExpertPost) rows.getItem(0)).getTitle(), ((UserExpertPost) rows.getItem(1)).getTitle()));
		View row = rows.getView(1, null, posts);
		// The reader count shows with a fixed prefix on the row and again on the post page.
		assertEquals("阅读量：120", text(row, R.id.tv_reader));

		row.performClick();
		ExpertPostActivity post = open(ExpertPostActivity.class, next()).get();
		assertEquals("Learn roots, not lists", text(post, R.id.tv_title));
		assertEquals("阅读量：120", text(post, R.id.tv_reader));
		assertTrue(text(post, R.id.tv_content).startsWith("Group words by their roots"));

		tap(post, R.id.comment);
		ExpertCommentActivity board = comments(next());
		// The last two comments are the seeded ones. A new comment must go to the top and grow the
		// list by exactly one.
		List<String> before = shown(board);
		assertEquals(asList("Which roots should I start with?", "Roots helped me a lot, thank you!"),
				before.subList(before.size() - 2, before.size()));
		addComment(board, "Start with port and spect.");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Start with port and spect.", shown(board).get(0));
		assertEquals(before.size() + 1, shown(board).size());
		// Renders row 0 as well, to check that the adapter's view shows the new text and not only
		// its data.
		assertEquals("Start with port and spect.", text(((ListView) board.findViewById(R.id.lv_comment)).getAdapter()
				.getView(0, null, null), R.id.tv_content));
	}

	@Test
	public void likesCountOncePerUserAndAddUp() throws Exception {
		Steps.signIn(false);
		MainActivity main = Steps.main().get();
		tap(main, R.id.b3);
		GridView grid = (GridView) main.findViewById(R.id.gv);
		// Two separately built views of the same expert; older is used later by a different user,
		// so it still holds the count from before the likes.
		View cell = grid.getAdapter().getView(1, null, grid), older = grid.getAdapter().getView(1, null, grid);
		int likes = Integer.parseInt(text(cell, R.id.tv_num));
		// The same signed-in user likes twice with idles between, and only one of those likes may
		// count.
		cell.findViewById(R.id.like).performClick();
		idle();
		cell.findViewById(R.id.like).performClick();
		idle();
		// The second signIn brings a different user, whose like through older adds the second
		// count, giving likes + 2 on the expert page.
		Steps.signIn(false);
		older.findViewById(R.id.like).performClick();
		idle();
		cell.performClick();
		assertEquals("粉丝：" + (likes + 2), text(open(ExpertActivity.class, next()).get(), R.id.tv_likenum));
	}

	@Test
	public void unknownExpertOrPostShowsAnEmptyPage() {
		// An id with no matching row leaves the page's fields empty rather than failing.
		Intent expert = new Intent(app(), ExpertActivity.class).putExtra("id", "noSuchRow");
		assertEquals("", text(open(ExpertActivity.class, expert).get(), R.id.tv_username));
		Intent post = new Intent(app(), ExpertPostActivity.class).putExtra("id", "noSuchRow");
		assertEquals("", text(open(ExpertPostActivity.class, post).get(), R.id.tv_title));
	}

	@Test
	public void commentNeedsASignedInUserANetworkAndText() throws Exception {
		Steps.signOut();
		Intent intent = new Intent(app(), ExpertCommentActivity.class).putExtra("id", "seedPost05");
		ExpertCommentActivity board = comments(intent);
		// A post with no comments shows the empty-data pane.
		assertEquals(View.VISIBLE, board.findViewById(R.id.layout_noData).getVisibility());

		// While signed out, posting warns the user and opens login.
		addComment(board, "Nice");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		Steps.signIn(false);
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Keeps the real network info so it can be restored; null makes the app see no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		addComment(board, "Nice");
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());

		shadowOf(network).setActiveNetworkInfo(online);
		// Empty text is refused, and the board keeps its empty pane because nothing was added.
		addComment(board, "");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, board.findViewById(R.id.layout_noData).getVisibility());
	}
}
