/*
 * Drives a branch's review screens against the test server: one test pages through a branch's
 * review list and refreshes it, and the other writes a review while signed out, then checks that
 * the list, the branch page and the server all show it. Each screen is built from the intent the
 * previous screen started, using helpers shared from FindOrderJobsTest. Results are handed back
 * with receiveResult, because Robolectric does not route them between screens built separately.
 * Both tests start the app in one city before running, so the branch names they look up resolve
 * there.
 */
package cn.com.telrinex.takeout.query;

import static cn.com.telrinex.takeout.query.FindOrderJobsTest.branch;
import static cn.com.telrinex.takeout.query.FindOrderJobsTest.next;
import static cn.com.telrinex.takeout.query.FindOrderJobsTest.open;
import static cn.com.telrinex.takeout.query.FindOrderJobsTest.signIn;
import static cn.com.telrinex.takeout.query.FindOrderJobsTest.text;
import static cn.com.telrinex.takeout.query.FindOrderJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MyRatingBar;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.pingjia.PingJiaBean;
import cn.com.telrinex.takeout.pingjia.PingJiaSendActivity;
import cn.com.telrinex.takeout.pingjia.PingJiaShowActivity;
import cn.com.telrinex.takeout.pingjia.PingJiaUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Reading a branch's reviews and writing one (needs the stub server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewJobsTest {

	/**
	 * Runs before each test, so every test begins with a freshly started app in the same city,
	 * where the branch names used below must exist.
	 */
	@Before
	public void startInGuangzhou() throws Exception {
		Host.startIn("广州", 3);
	}

	/** The branch page's newest review opens the list with the reviews it holds. */
	private static PingJiaShowActivity reviews(FenDianActivity shop) {
		// Tapping the branch page's first review row starts the review list, and the returned
		// screen is the one open builds for that type.
		shop.findViewById(R.id.takeout_fendian_layout_center_pj_layout1).performClick();
		return open(PingJiaShowActivity.class);
	}

	/**
	 * Reads the texts from the wrapped adapter, so the footer row the list adds is never counted.
	 * The cast assumes every item is a PingJiaBean.
	 */
	private static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < rows.getWrappedAdapter().getCount(); i++) {
			out.add(((PingJiaBean) rows.getWrappedAdapter().getItem(i)).getText());
		}
		return out;
	}

	private static void loaded(final Activity screen) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loading frame turning GONE is how this test tells that a fetch has finished.
				return screen.findViewById(R.id.takeout_dianpin_framelayout).getVisibility() == View.GONE;
			}
		});
	}

	private static void more(ListView list) throws Exception {
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The last adapter position is the footer, so clicking its view asks for the next page.
		// This only works while the footer is still present.
		rows.getView(rows.getCount() - 1, null, list).performClick();
		loaded((Activity) list.getContext());
	}

	@Test
	public void reviewsPageOnWithMoreAndRefresh() throws Exception {
		PingJiaShowActivity page = reviews(branch("肯德基"));// 正佳广场店: 26 reviews
		ListView list = (ListView) page.findViewById(R.id.takeout_dianpin_layout_listview);
		Host.screenshot(page, new File("target/reviews.png"));
		// The first page holds 13 reviews. The next tap adds 12 to reach 25, and the last tap adds
		// the remaining 1 to reach 26, after which the footer is gone.
		assertEquals(13, shown(list).size());
		more(list);
		assertEquals(25, shown(list).size());
		assertEquals(1, list.getFooterViewsCount());
		more(list);
		List<String> all = shown(list);
		// Comparing the set size with the list size shows that no review was loaded twice across
		// the three pages.
		assertEquals(26, new LinkedHashSet<String>(all).size());
		assertEquals(26, all.size());
		assertEquals("会再点的。", all.get(0));
		assertEquals("汉堡很新鲜。", all.get(25));
		assertEquals(0, list.getFooterViewsCount());
		page.getmRightButton().performClick();// 刷新
		loaded(page);
		// After a refresh the list must still show the same 26 texts in the same order.
		assertEquals(all, shown(list));
		// opened with the branch alone, the screen fetches the first page itself
		Intent alone = new Intent(page, PingJiaShowActivity.class);
		// Only the branch extra is copied, so the new screen gets no reviews handed in and has to
		// fetch them itself. It should then show exactly the first 13 texts of the full list.
		alone.putExtra("fenbean", page.getIntent().getSerializableExtra("fenbean"));
		PingJiaShowActivity fetched = open(PingJiaShowActivity.class, alone);
		loaded(fetched);
		assertEquals(all.subList(0, 13), shown((ListView) fetched.findViewById(R.id.takeout_dianpin_layout_listview)));
	}

	private static void rate(Activity a, int bar, float stars) {
		((MyRatingBar) a.findViewById(bar)).setRating(stars);
	}

	@Test
	public void writingAReviewSignsInFirstAndTheBranchReloads() throws Exception {
		// The button id picks one particular branch of the brand rather than the one branch(name)
		// opens.
		FenDianActivity shop = branch("肯德基", R.id.takeout_brand_layout_center_buttonText_fd1);// 天河城店
		shop.findViewById(R.id.takeout_fendian_layout_center_pj_layout1).performClick();
		// The started intent is kept so that results can later be delivered against the request
		// that opened the list.
		Intent listIntent = next();
		PingJiaShowActivity list = open(PingJiaShowActivity.class, listIntent);
		list.findViewById(R.id.takeout_dianpin_button_add).performClick();
		Intent sendIntent = next();
		PingJiaSendActivity send = open(PingJiaSendActivity.class, sendIntent);
		rate(send, R.id.takeout_dianpin_send_myrating_weidao, 5);
		rate(send, R.id.takeout_dianpin_send_myrating_fenliang, 4);
		rate(send, R.id.takeout_dianpin_send_myrating_sudu, 2);
		rate(send, R.id.takeout_dianpin_send_myrating_sum, 4);
		Host.screenshot(send, new File("target/review-send.png"));
		// After signIn the submit goes on and is refused, because the review text is still empty.
		send.getmRightButton().performClick();// 提交, signed out: sign-in first, then it goes on
		signIn(send);
		assertEquals("评论内容不能为空", toast());
		((cn.com.telrinex.takeout.comm.EditTextEx) send.findViewById(R.id.takeout_dianpin_send_edittext)).getEdittext().setText("鸡腿堡很香。");
		// Lets two seconds of queued main-thread work run before submitting again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		send.getmRightButton().performClick();
		final PingJiaSendActivity sent = send;
		// The post runs in the background, and the screen finishing marks that it came back.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// The result holds 4 under the sore extra, the value the sum bar was given.
		assertEquals(4, shadowOf(send).getResultIntent().getIntExtra("sore", 0));
		// The list gets the send screen's result and reloads, which puts the new review first.
		shadowOf(list).receiveResult(sendIntent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
		loaded(list);
		assertEquals("鸡腿堡很香。", shown((ListView) list.findViewById(R.id.takeout_dianpin_layout_listview)).get(0));
		list.finish();
		// The branch page gets the list's result code with no data, and it then reloads its newest
		// reviews.
		shadowOf(shop).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
		FindOrderJobsTest.idle(shop);
		// The condition never turns true, so this wait only lets background work and main-thread
		// posts run for its bound of 1000 before the checks below.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 1000);
		// The new review now heads the branch page, with an older review below it.
		assertEquals("鸡腿堡很香。", text(shop, R.id.takeout_fendian_layout_center_pj_text1));
		assertEquals("天河这家送得挺快。", text(shop, R.id.takeout_fendian_layout_center_pj_text2));
		// Reads the newest review back from the server, one per page, to check that every rating
		// was sent: weidao 5, fenliang 4, sudu 2 and sum 4, as the bars were set.
		PingJiaBean posted = PingJiaUtil.getDataList(HttpPostGetUitl.sendPostAuto(PingJiaUtil.get_url,
				new String[] { "page", "subtype", "toid", "fromtype", "per" },
				new String[] { "1", "1", "3001", "0", "1" }, 15000), null).get(0);
		assertEquals("小明", posted.getName());
		assertEquals("4", posted.getRating());
		assertEquals("5", posted.getMeiwei());
		assertEquals("4", posted.getFenliang());
		assertEquals("2", posted.getSudu());
	}
}
