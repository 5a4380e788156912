package com.zalnotix.xiangzhuapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.activity.H5DetailsActivity;
import com.zalnotix.xiangzhuapp.activity.ShopSteps;
import com.zalnotix.xiangzhuapp.bean.ListData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends ShopSteps {

	@Test
	public void bannerCyclesByItselfAndATapOpensTheBannersDetailPage() {
		MainActivity main = start(MainActivity.class, null);
		ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		waitFor("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals(0, pager.getCurrentItem());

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
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) {
				shown = pager.getChildAt(i);
			}
		}
		assertTrue(pager.getWidth() > 0);
		assertNotNull(shown);
		shown.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(H5DetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("Tag", 0));
		ListData.Data banner = (ListData.Data) detail.getSerializableExtra("leibie");
		assertEquals("坚果礼盒", banner.title);

		H5DetailsActivity page = start(H5DetailsActivity.class, detail);
		assertEquals("坚果礼盒", ((TextView) page.findViewById(R.id.h5_tv_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.h5_webView)).getLastLoadedUrl();
		assertEquals("/Detail/Index?id=4&user_id=", url.substring(url.indexOf("/Detail")));

		// the banner's goods go into the cart and are listed there
		newUser("");
		addToCart(page, R.id.h5_details_add_stoping, 1);
		waitForToast("加入购物车成功");
		ListView rows = (ListView) cart(page, R.id.h5_but_stoping).findViewById(R.id.stoping_listView);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("坚果精美礼盒", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.stoping_item_tv_title)).getText().toString());
	}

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
		waitFor("rows laid out", () -> list.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("one line each", 1, ((TextView) list.getChildAt(i).findViewById(R.id.kfTextView)).getLineCount());
		}
		View phone = list.getAdapter().getView(0, null, list);
		assertEquals("客服电话：400-800-1234", ((TextView) phone.findViewById(R.id.kfTextView)).getText().toString());
		View qq = list.getAdapter().getView(2, null, list);
		assertEquals("客服QQ 800012345", ((TextView) qq.findViewById(R.id.kfTextView)).getText().toString());

		phone.performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());
	}
}
