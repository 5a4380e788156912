/*
 * Robolectric tests cover the home tab and the list screens it opens. Recommended rows and the
 * rolling notice lead to their pages, the four category buttons open a paged list, and search by
 * text pages its matches. Every list screen must stay open when it gets an error page where JSON
 * is expected. Lists are read by building each adapter row and keeping those that carry the
 * asked-for TextView, and paging is driven by a hand-made pull-up drag. channelShownInCartPopup,
 * pullUp, titles and texts are public static for use elsewhere; start, click, type and the waits
 * come from AppTest.
 */
package com.zalnotix.xiangzhuapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.activity.H5Activity;
import com.zalnotix.xiangzhuapp.activity.H5DetailsActivity;
import com.zalnotix.xiangzhuapp.activity.HomeSearchActivity;
import com.zalnotix.xiangzhuapp.activity.Home_xpActivity;
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.notice.NoticeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeTabTest extends AppTest {

	@Test
	public void recommendedRowAndNoticeOpenTheirPages() {
		MainActivity main = start(MainActivity.class, null);
		ListView goods = (ListView) main.findViewById(R.id.lv_home_list);
		waitFor("recommended goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("家庭实惠套餐A", "坚果精美礼盒", "新鲜草莓500g", "散养土鸡蛋30枚"), titles(goods));

		// This plain list has no header row, so position 2 is titles index 2; in the
		// pull-to-refresh lists below positions are shifted by one.
		goods.performItemClick(goods.getChildAt(2), 2, 2);
		Intent row = shadowOf(main).getNextStartedActivity();
		assertEquals(H5DetailsActivity.class.getName(), row.getComponent().getClassName());
		H5DetailsActivity page = start(H5DetailsActivity.class, row);
		assertEquals("新鲜草莓500g", ((TextView) page.findViewById(R.id.h5_tv_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.h5_webView)).getLastLoadedUrl();
		// user_id is empty because no user is set up in this test.
		assertEquals("/Detail/Index?id=8&user_id=", url.substring(url.indexOf("/Detail")));
		assertEquals("生鲜", channelShownInCartPopup(page));

		// the notice starts rolling two seconds after the server's answer
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.noticeViewFlipper);
		waitFor("rolling notice", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return flipper.getCurrentView() != null;
		});
		TextView notice = (TextView) flipper.getCurrentView().findViewById(R.id.notice_tv);
		assertEquals("满99元包邮", notice.getText().toString());
		notice.performClick();
		NoticeActivity notices = start(NoticeActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(Arrays.asList("新用户注册即可参与积分兑换", "满99元包邮", "会员套餐每月可领"),
				texts((ListView) notices.findViewById(R.id.fragment_listView), R.id.item_title));
	}

	/** Waits for the page's channel name answer, then shows it where the page shows it: the add-to-cart sheet. */
	public static String channelShownInCartPopup(H5DetailsActivity page) {
		// Stops on either the page's private title field being set or any toast; the assertNull
		// then fails fast on an error toast instead of timing out. The field is read by name, so
		// renaming it breaks the wait.
		waitFor("channel name", () -> ReflectionHelpers.getField(page, "title") != null || ShadowToast.getLatestToast() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		// The channel name is only visible once the add-to-cart sheet is open, so the button is
		// clicked and the latest popup's content is read.
		click(page, R.id.h5_details_add_stoping);
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return ((TextView) sheet.findViewById(R.id.pup_tv_leiBie)).getText().toString();
	}

	@Test
	public void categoryButtonsOpenTheirListsWhichPageToTheEnd() {
		MainActivity main = start(MainActivity.class, null);
		int[] buttons = { R.id.xp_ll, R.id.xl_ll, R.id.rx_ll, R.id.jf_ll };
		List<Intent> opened = new ArrayList<>();
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			Intent list = shadowOf(main).getNextStartedActivity();
			assertEquals(Home_xpActivity.class.getName(), list.getComponent().getClassName());
			// typeId is the button's index as text: xp_ll 0, xl_ll 1, rx_ll 2, jf_ll 3, so
			// opened.get(3) below is the points list.
			assertEquals("" + i, list.getStringExtra("typeId"));
			opened.add(list);
		}

		Home_xpActivity points = start(Home_xpActivity.class, opened.get(3));
		assertEquals("积分兑换", ((TextView) points.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView ptr = (PullToRefreshListView) points.findViewById(R.id.home_type_lv);
		ListView lv = ptr.getRefreshableView();
		waitFor("first page", () -> titles(lv).size() == 3);
		assertEquals(Arrays.asList("不锈钢保温杯", "环保购物袋", "厨房纸巾"), titles(lv));
		assertEquals("积分300", texts(lv, R.id.setmeal_item_tv_money).get(0));

		pullUp(ptr);
		waitForToast("无数据");
		// Clearing the toast makes the next assert pass only on a fresh one, read right after
		// pullUp with no wait, so it must arrive within pullUp's 400 ms idle.
		ShadowToast.reset();
		pullUp(ptr);
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(3, titles(lv).size());

		// Position 2 gives the second goods, 环保购物袋 (titles index 1): adapter position 0 is the
		// pull-to-refresh header row, which titles() skips.
		lv.performItemClick(null, 2, 2);
		Intent detail = shadowOf(points).getNextStartedActivity();
		assertEquals(H5Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("环保购物袋", ((ListData.Data) detail.getSerializableExtra("leibie")).title);
		assertEquals(4, detail.getIntExtra("Tag", 0));
	}

	@Test
	public void searchListsMatchesPageByPage() {
		MainActivity main = start(MainActivity.class, null);
		type(main, R.id.et_searchHome, " 礼 ");
		click(main, R.id.iv_searchHome);
		Intent gifts = shadowOf(main).getNextStartedActivity();
		// The extra is the typed text with its surrounding spaces trimmed: " 礼 " becomes "礼".
		assertEquals("礼", gifts.getStringExtra("search"));
		HomeSearchActivity found = start(HomeSearchActivity.class, gifts);
		ListView lv = ((PullToRefreshListView) found.findViewById(R.id.home_search_lv)).getRefreshableView();
		waitFor("matches", () -> titles(lv).size() == 4);
		assertEquals(Arrays.asList("坚果精美礼盒", "茶叶精美礼盒", "100元礼品卡", "200元礼品卡"), titles(lv));
		// Position 1 is again one past the titles index, giving the first match.
		lv.performItemClick(null, 1, 1);
		assertEquals("坚果精美礼盒", ((ListData.Data) shadowOf(found).getNextStartedActivity().getSerializableExtra("leibie")).title);

		// an empty search lists every shop goods, five to a page
		type(main, R.id.et_searchHome, "");
		click(main, R.id.iv_searchHome);
		HomeSearchActivity all = start(HomeSearchActivity.class, shadowOf(main).getNextStartedActivity());
		PullToRefreshListView ptr = (PullToRefreshListView) all.findViewById(R.id.home_search_lv);
		waitFor("page 1", () -> titles(ptr.getRefreshableView()).size() == 5);
		pullUp(ptr);
		waitFor("page 2", () -> titles(ptr.getRefreshableView()).size() == 10);
		// Five to a page: after one pull the tenth title, index 9, is 有机蔬菜组合.
		assertEquals("有机蔬菜组合", titles(ptr.getRefreshableView()).get(9));
		pullUp(ptr);
		waitForToast("无数据");
		assertEquals(10, titles(ptr.getRefreshableView()).size());

		// Reset so the waitForToast below cannot be met by the earlier 无数据 toast.
		ShadowToast.reset();
		type(main, R.id.et_searchHome, "榴莲");
		click(main, R.id.iv_searchHome);
		HomeSearchActivity none = start(HomeSearchActivity.class, shadowOf(main).getNextStartedActivity());
		waitForToast("无数据");
		assertEquals(0, titles(((PullToRefreshListView) none.findViewById(R.id.home_search_lv)).getRefreshableView()).size());
	}

	@Test
	public void anErrorPageInsteadOfJsonLeavesEveryListScreenOpen() {
		// Set before any screen starts, so every request those screens make gets the error page.
		serveErrorPage();
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.kefu_img).performClick();
		click(main, R.id.radio1);
		click(main, R.id.radio2);
		// These two screens are started with hand-built intents rather than through the home
		// screen's buttons.
		start(HomeSearchActivity.class, new Intent().putExtra("search", "礼"));
		start(Home_xpActivity.class, new Intent().putExtra("typeId", "0"));
		// banner, notice, recommended, service, packages, school, search, new goods
		waitForErrorPages(8);
		assertEquals(View.VISIBLE, main.findViewById(R.id.textviewc).getVisibility());
	}

	/** The user's pull-up gesture: scroll to the list's end, drag up past the footer, let go; then let the list settle. */
	public static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Lets 100 ms pass so the list is laid out before its height is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Scrolling one list height per row reaches at least the end as long as no row is taller
		// than the list; scrolls past the end do nothing more.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.scrollListBy(lv.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// All events share time t; the upward moves grow from 40 to 2000 px, the last far past any
		// footer.
		for (float dy : new float[] { 40, 60, 80, 2000 }) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 2000, 0));
		// 400 ms are then idled so what the release started can run and the list can settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The titles the list's goods rows show (pull-to-refresh header and footer rows have none). */
	public static List<String> titles(ListView lv) {
		return texts(lv, R.id.setmeal_item_tv_title);
	}

	public static List<String> texts(ListView lv, int id) {
		List<String> r = new ArrayList<>();
		// A null adapter yields an empty list; each row is built fresh with no convertView, and
		// rows lacking the id are skipped, so header, three goods rows and footer give three
		// texts.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
			if (t != null) {
				r.add(t.getText().toString());
			}
		}
		return r;
	}
}
