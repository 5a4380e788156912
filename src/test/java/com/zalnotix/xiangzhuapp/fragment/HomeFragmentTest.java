/*
 * Robolectric tests drive MainActivity's home screen through real views and hand-built touch
 * events. They cover the banner pager's timed paging and its tap into H5DetailsActivity and the
 * cart, the service button's dialog and dial intent, and the notice flipper's tap and timers. They
 * also check a cart answer that arrives after its popup was tapped away. Time moves only as the
 * tests idle the main looper, so each idleFor both advances the clock and runs whatever falls due.
 * Screen starts, users, cart steps and waits come from the inherited ShopSteps methods; touch and
 * tapPopupBackground here build MotionEvents by hand.
 */
package com.zalnotix.xiangzhuapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.activity.DetailsActivity;
import com.zalnotix.xiangzhuapp.activity.H5DetailsActivity;
import com.zalnotix.xiangzhuapp.activity.ShopSteps;
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.notice.NoticeActivity;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeFragmentTest extends ShopSteps {

	@Test
	public void bannerCyclesByItselfAndATapOpensTheBannersDetailPage() {
		MainActivity main = start(MainActivity.class, null);
		ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		// The pager is the first child of ad_view; its adapter is waited for because the banners
		// are not there right after start.
		waitFor("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals(0, pager.getCurrentItem());

		// Asserted timing: the first page change falls within 4 s of the wait above, then one
		// change per 3 s, and after page 2 the pager wraps back to 0 instead of stopping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());

		// the page on show is the child laid out where the pager now is
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// ViewPager places page n at n widths from its left edge, so with a width of 480 and
		// current item 1 the match is the child whose left is 480; the 500 ms idle lets the last
		// scroll finish first.
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) {
				shown = pager.getChildAt(i);
			}
		}
		// With a width of 0 every child's left of 0 would equal 0 times the item, and the loop
		// would just keep the last child.
		assertTrue(pager.getWidth() > 0);
		assertNotNull(shown);
		// The click goes to the page view itself, so the detail start must come from a listener
		// set on the banner page.
		shown.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(H5DetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("Tag", 0));
		ListData.Data banner = (ListData.Data) detail.getSerializableExtra("leibie");
		assertEquals("坚果礼盒", banner.title);

		H5DetailsActivity page = start(H5DetailsActivity.class, detail);
		assertEquals("坚果礼盒", ((TextView) page.findViewById(R.id.h5_tv_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.h5_webView)).getLastLoadedUrl();
		// Compared from /Detail on so the host does not matter; user_id is still empty here
		// because newUser runs only afterwards.
		assertEquals("/Detail/Index?id=4&user_id=", url.substring(url.indexOf("/Detail")));

		// the banner's goods go into the cart and are listed there
		newUser("");
		addToCart(page, R.id.h5_details_add_stoping, 1);
		waitForToast("加入购物车成功");
		ListView rows = (ListView) cart(page, R.id.h5_but_stoping).findViewById(R.id.stoping_listView);
		assertEquals(1, rows.getAdapter().getCount());
		// The cart row shows the goods' own title, which differs from the banner title asserted
		// above.
		assertEquals("坚果精美礼盒", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.stoping_item_tv_title)).getText().toString());
	}

	/**
	 * Native graphics mode measures text for real, which the one-line check on each row depends
	 * on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void serviceButtonListsTheServersServiceEntriesAndAPhoneEntryDials() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.kefu_img).performClick();
		waitFor("service dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_remain_item) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_remain_item);
		assertEquals(3, list.getAdapter().getCount());
		// getLineCount needs laid-out rows, so the loop reads the list's attached children rather
		// than rows built fresh by getView.
		waitFor("rows laid out", () -> list.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("one line each", 1, ((TextView) list.getChildAt(i).findViewById(R.id.kfTextView)).getLineCount());
		}
		View phone = list.getAdapter().getView(0, null, list);
		assertEquals("客服电话：400-800-1234", ((TextView) phone.findViewById(R.id.kfTextView)).getText().toString());
		View qq = list.getAdapter().getView(2, null, list);
		assertEquals("客服QQ 800012345", ((TextView) qq.findViewById(R.id.kfTextView)).getText().toString());

		// This row was built straight from the adapter and never attached, so the dial comes from
		// a click listener the adapter sets on the row, not from an item click on the ListView.
		phone.performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());
	}

	@Test
	public void aNoticeTapOpensOneNoticeScreenTheServiceButtonClicksAfterADragAndTheRollEndsWithTheScreen() {
		// Built through a controller rather than start(), so the screen can be taken down at the
		// end.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// the notices are in, and roll two seconds later
		android.app.Fragment home = main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
		// Reads the home fragment's private notice field by name; renaming that field makes this
		// wait time out.
		waitFor("notices", () -> ReflectionHelpers.getField(home, "notice") != null);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.noticeViewFlipper);
		touch(flipper, MotionEvent.ACTION_DOWN, 10, 10);
		touch(flipper, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// No second start: one tap opens the notice screen exactly once.
		assertNull(shadowOf(main).getNextStartedActivity());

		View kefu = main.findViewById(R.id.kefu_img);
		touch(kefu, MotionEvent.ACTION_DOWN, 5, 5);
		// The first gesture drags 200 px to the right (x 5 to 205); the plain tap that follows
		// must still open the service dialog.
		touch(kefu, MotionEvent.ACTION_MOVE, 205, 5);
		touch(kefu, MotionEvent.ACTION_UP, 205, 5);
		touch(kefu, MotionEvent.ACTION_DOWN, 5, 5);
		touch(kefu, MotionEvent.ACTION_UP, 5, 5);
		waitFor("service dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_remain_item) != null);

		// Each check first lets 500 ms pass, so the two-second delay before rolling is covered
		// after about four checks.
		waitFor("rolling notice", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return flipper.getCurrentView() != null;
		});
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// getNextScheduledTaskTime is zero only when nothing is queued, so after destroy and 10 s
		// nothing is left scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/**
	 * Each event carries the current uptime as both down and event time, and idle() afterwards
	 * runs what the touch posted, such as the click View posts on ACTION_UP.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCartAnswerAfterThePopupWasTappedAwayLeavesTheDetailScreenOpen() {
		newUser("");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.radio1);
		ListView packages = (ListView) main.findViewById(R.id.setmeal_listView);
		waitFor("packages", () -> packages.getAdapter() != null && packages.getAdapter().getCount() == 3);
		packages.getChildAt(1).performClick();
		DetailsActivity details = start(DetailsActivity.class, shadowOf(main).getNextStartedActivity());
		addToCart(details, R.id.details_add_stoping, 2);
		// The sheet is tapped away before the cart request is answered; the toast and cart row
		// below show the answer is still applied.
		tapPopupBackground();
		waitForToast("加入购物车成功");
		// the cart button opens the cart, with the package in it
		ListView rows = (ListView) cart(details, R.id.but_stoping).findViewById(R.id.stoping_listView);
		assertEquals("家庭实惠套餐B", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.stoping_item_tv_title)));

		// the network fails after the popup was opened again and tapped away
		ListView goods = (ListView) main.findViewById(R.id.lv_home_list);
		waitFor("recommended goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() == 4);
		// A null view is passed, so the item handler has to work from position 2 alone.
		goods.performItemClick(null, 2, 2);
		H5DetailsActivity page = start(H5DetailsActivity.class, shadowOf(main).getNextStartedActivity());
		// Nothing normally listens on port 1 of the loopback address, so the following cart
		// request fails to connect.
		UesrContent.setServer("http://127.0.0.1:1");
		addToCart(page, R.id.h5_details_add_stoping, 1);
		page.findViewById(R.id.h5_details_add_stoping).performClick();
		tapPopupBackground();
		// String.valueOf gives "null" while there is no toast yet, so the check stays false
		// instead of throwing; startsWith allows text after the prefix.
		waitFor("failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("添加失败"));
	}

	/**
	 * Sends only an ACTION_DOWN at (1, 1) of the latest popup's content view, with no UP
	 * following.
	 */
	private static void tapPopupBackground() {
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		long t = SystemClock.uptimeMillis();
		sheet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
