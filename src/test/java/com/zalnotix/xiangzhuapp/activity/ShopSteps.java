/*
 * Shared shopping steps for the cart, order and order-list tests, each driving one screen and
 * handing its started Intent to the next. The main path is goods, to cart popup, to cart, to
 * checkout, to confirm, to submit, and then to pay; paidOrder runs it end to end after a top-up.
 * loaded waits for a screen's loading dialog to close, so steps that open a screen call it before
 * reading data. The card counter is static, so every top-up in the test JVM uses a new card.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.ListData;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shopping steps through the screens, shared by the cart/order and the order-list tests. */
public abstract class ShopSteps extends AppTest {

	// top-up cards kept in seed.json for these tests (a card works once per server)
	private static final AtomicInteger cards = new AtomicInteger();

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Waits until the loading dialog the screen showed last is closed (its server answer arrived). */
	protected static void loaded() {
		// Must be called right after the screen shows its loading dialog: the wait is on that one
		// dialog, and an older, already closed one would end it at once.
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor("server answer", () -> !d.isShowing());
	}

	/** Adds a recipient through AddRecipientsActivity; the address comes back from the region picker. */
	protected static void addRecipient(String name, String phone, boolean isDefault) {
		AddRecipientsActivity a = start(AddRecipientsActivity.class, null);
		type(a, R.id.add_et_username, name);
		type(a, R.id.add_et_phone, phone);
		click(a, R.id.add_et_location);
		// The picker start is answered directly, with the name in the street, so every recipient
		// gets a different address.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 999,
				new Intent().putExtra("str", "广东省 深圳市 " + name + "路1号"));
		if (isDefault) {
			click(a, R.id.rl_default);
		}
		click(a, R.id.add_commit);
		waitFor("recipient saved", a::isFinishing);
	}

	/** Taps the goods row with this title in a pull-to-refresh goods list: the Intent it starts. */
	protected static Intent tapGoods(Activity list, int listId, String title) {
		ListView lv = ((PullToRefreshListView) list.findViewById(listId)).getRefreshableView();
		// The wait is for more than two items; the loop below skips any item that is not a
		// ListData.Data.
		waitFor("goods list", () -> lv.getAdapter().getCount() > 2);
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			Object o = lv.getAdapter().getItem(p);
			if (o instanceof ListData.Data && title.equals(((ListData.Data) o).title)) {
				// The click goes through the list's item listener with no row view, using the
				// position as the id too.
				lv.performItemClick(null, p, p);
				return shadowOf(list).getNextStartedActivity();
			}
		}
		fail("no goods " + title);
		// fail throws, so this return is never reached.
		return null;
	}

	/** H5Activity of goods `title` in the Home_xpActivity list (typeId "1" flash sale, "3" points goods with tag 4). */
	protected static H5Activity goods(String typeId, int tag, String title) {
		Intent in = new Intent().putExtra("typeId", typeId).putExtra("tag", tag);
		// The Intent from the goods row is used to start the detail screen, an H5Activity.
		return start(H5Activity.class, tapGoods(start(Home_xpActivity.class, in), R.id.home_type_lv, title));
	}

	/** Opens the count popup of a detail screen, sets the count with "+" and commits: the popup's view. */
	protected static View addToCart(Activity detail, int addButton, int count) {
		click(detail, addButton);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = popup.getContentView();
		// The "+" button is tapped count - 1 times, so a count of 3 gives two taps from the
		// popup's starting count.
		for (int i = 1; i < count; i++) {
			v.findViewById(R.id.pup_but_jia).performClick();
		}
		// Clears older toasts so that the caller's wait on the add-to-cart toast sees this
		// commit's answer.
		ShadowToast.reset();
		v.findViewById(R.id.pup_but_commit).performClick();
		return v;
	}

	/** The cart opened by H5Activity's cart button, loaded. */
	protected static StopingJfActivity cart(H5Activity from) {
		return cart(from, R.id.h5_but_stoping);
	}

	/** The cart opened by a goods screen's cart button, loaded. */
	protected static StopingJfActivity cart(Activity from, int button) {
		click(from, button);
		StopingJfActivity c = start(StopingJfActivity.class, shadowOf(from).getNextStartedActivity());
		// The cart loads from the server behind a loading dialog, so the wait here comes before
		// any rows are read.
		loaded();
		return c;
	}

	/** Ticks these cart rows and settles: the ConfirmOrderActivity Intent. */
	protected static Intent checkout(StopingJfActivity c, int... rows) {
		ListView lv = (ListView) c.findViewById(R.id.stoping_listView);
		for (int r : rows) {
			// Each row is built fresh from the adapter and its check button tapped; the values are
			// adapter positions.
			lv.getAdapter().getView(r, null, lv).findViewById(R.id.stoping_rbut).performClick();
		}
		click(c, R.id.stoping_but_commit);
		return shadowOf(c).getNextStartedActivity();
	}

	/** ConfirmOrderActivity with its recipients read. */
	protected static ConfirmOrderActivity confirm(Intent in) {
		ConfirmOrderActivity o = start(ConfirmOrderActivity.class, in);
		loaded();
		return o;
	}

	/** Submits the order: the pay screen's Intent. */
	protected static Intent submit(ConfirmOrderActivity o) {
		click(o, R.id.stoping_but_commit);
		// The confirm screen closes once the order is made and then starts the pay screen, whose
		// Intent is returned.
		waitFor("order made", o::isFinishing);
		return shadowOf(o).getNextStartedActivity();
	}

	/** Pays with this pay password; true when the screen closed paid, else the server's message is the toast. */
	protected static boolean pay(xzPayActivity p, String payPassword) {
		type(p, R.id.zfpwd_et, payPassword);
		ShadowToast.reset();
		click(p, R.id.pay_commit);
		// Both success and refusal end in a toast, so any toast ends the wait, and finishing then
		// tells which of the two it was.
		waitFor("pay answer", () -> ShadowToast.getLatestToast() != null);
		return p.isFinishing();
	}

	/** Tops the balance up by 500.00 with a top-up card through MemberActivity. */
	protected static void topUp() {
		MemberActivity m = start(MemberActivity.class, null);
		// The card number is a fixed prefix plus a two-digit counter, so the first call uses the
		// card ending in 01, the next 02, and so on.
		type(m, R.id.member_et_Cat, "88000600" + String.format("%02d", cards.incrementAndGet()));
		click(m, R.id.member_commit);
		waitFor("top-up", m::isFinishing);
	}

	/** A paid express order of `count` x flash-sale goods `title` for the logged-in user (who has a recipient). */
	protected static void paidOrder(String title, int count) {
		// The top-up comes first so that the balance covers the order before the pay step runs.
		topUp();
		// typeId "1" opens the flash-sale list, and the detail screen comes from the goods with
		// this title.
		H5Activity g = goods("1", 2, title);
		addToCart(g, R.id.h5_details_add_stoping, count);
		waitForToast("加入购物车成功");
		// Only the first cart row is ticked, so the cart must hold just this goods for the order
		// to match.
		xzPayActivity p = start(xzPayActivity.class, submit(confirm(checkout(cart(g), 0))));
		assertTrue(pay(p, "888888"));
	}
}
