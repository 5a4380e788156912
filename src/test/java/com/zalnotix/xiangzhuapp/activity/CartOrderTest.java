/*
 * Drives the shop's cart, order and payment screens through the inherited steps, against the test
 * server. It covers goods reaching the right cart from three detail screens and refusals over the
 * stock or when signed out. It also covers settling the picked cart rows, and confirming an order
 * with a recipient, delivery style, date and remark. Finally it covers payment from the balance
 * for money orders or from points for points orders, with their refusals. Carts are read through
 * rows(), which builds each row straight from the adapter. Tests that need an account begin with
 * newUser, and a later step usually depends on toasts or results from the step before it.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Carts;
import com.zalnotix.xiangzhuapp.bean.OfIndents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartOrderTest extends ShopSteps {

	/** "title xcount" of each cart row shown. */
	private static List<String> rows(StopingJfActivity c) {
		// Rows are built from the adapter with no convert view, so rows off screen count too and
		// no layout pass is needed.
		ListView lv = (ListView) c.findViewById(R.id.stoping_listView);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			r.add(text(v.findViewById(R.id.stoping_item_tv_title)) + " " + text(v.findViewById(R.id.tv_stop_count)));
		}
		return r;
	}

	private static H5DetailsActivity searched(String search, String title) {
		// The search screen receives its query as the "search" extra; the row titled title is
		// tapped and the detail screen is started from the intent that tap fired.
		Intent in = new Intent().putExtra("search", search);
		return start(H5DetailsActivity.class, tapGoods(start(HomeSearchActivity.class, in), R.id.home_search_lv, title));
	}

	/** Opens the count popup and sets one more than the stock it shows. */
	private static View overStock(Activity detail) {
		click(detail, R.id.h5_details_add_stoping);
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The stock figure is read from the popup itself, and plus is then pressed once for each
		// unit of that stock.
		int stock = Integer.parseInt(text(v.findViewById(R.id.pup_item_tv_number)));
		for (int i = 0; i < stock; i++) {
			v.findViewById(R.id.pup_but_jia).performClick();
		}
		// Clearing toasts before commit makes getTextOfLatestToast report only the refusal from
		// this commit.
		ShadowToast.reset();
		v.findViewById(R.id.pup_but_commit).performClick();
		return v;
	}

	private static String day(int days) {
		// The L suffix makes the product a long, and the date is formatted in the default time
		// zone; for example, days = 2 gives the calendar date two days after now.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	private static void pickDate(ConfirmOrderActivity o, int days) {
		// the emulated framework clock starts near 1970; on a device the picker reads the clock the app reads
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
		click(o, R.id.stoping_set_dataDialog);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar months and DatePicker months are both zero-based, so the fields pass straight
		// through.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		ShadowToast.reset();
		// The positive button delivers the date to the screen's listener; idling then runs
		// anything it posted, including the toast.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void goodsAddedFromTheThreeDetailScreensReachTheCarts() {
		newUser("");
		H5Activity bag = goods("3", 4, "环保购物袋");
		addToCart(bag, R.id.h5_details_add_stoping, 2);
		waitForToast("加入购物车成功");
		// A successful add also closes the count popup.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		addToCart(searched("草莓", "新鲜草莓500g"), R.id.h5_details_add_stoping, 1);
		waitForToast("加入购物车成功");

		MainActivity main = start(MainActivity.class, null);
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio1);
		// The packages tab builds its list only after the tab is checked, so this waits for the
		// view to exist and to hold its three rows.
		waitFor("packages", () -> main.findViewById(R.id.setmeal_listView) != null
				&& ((ListView) main.findViewById(R.id.setmeal_listView)).getAdapter().getCount() == 3);
		ListView meals = (ListView) main.findViewById(R.id.setmeal_listView);
		// Position 2 is the third package. The click goes to the row view itself, because the row
		// handles its own click.
		View meal = meals.getAdapter().getView(2, null, meals);
		assertEquals("单人实惠套餐", text(meal.findViewById(R.id.setmeal_item_tv_title)));
		meal.performClick();
		DetailsActivity details = start(DetailsActivity.class, shadowOf(main).getNextStartedActivity());
		addToCart(details, R.id.details_add_stoping, 3);
		waitForToast("加入购物车成功");

		// The searched goods and the package land in one cart, while the bag from goods("3", 4, …)
		// lands in the cart reached from its own screen.
		assertEquals(List.of("新鲜草莓500g x1", "单人实惠套餐 x3"), rows(cart(details, R.id.but_stoping)));
		assertEquals(List.of("环保购物袋 x2"), rows(cart(bag)));
	}

	@Test
	public void addingAsksForLoginAndIsRefusedOverTheStock() {
		H5DetailsActivity berries = searched("草莓", "新鲜草莓500g");
		addToCart(berries, R.id.h5_details_add_stoping, 1);
		// Signed out, adding to the cart opens the register screen instead of adding.
		assertEquals(RegisterActivity.class.getName(), shadowOf(berries).getNextStartedActivity().getComponent().getClassName());

		newUser("");
		overStock(berries);
		// The refusal from the search detail arrives later, so it is awaited; the one from the
		// list screen is already there once the commit returns.
		waitForToast("库存不足");
		H5Activity paper = goods("3", 4, "厨房纸巾");
		overStock(paper);
		assertEquals("库存不足,无法添加到购物车", ShadowToast.getTextOfLatestToast());
		// Neither refusal left a row in either cart.
		assertTrue(rows(cart(berries, R.id.h5_but_stoping)).isEmpty());
		assertTrue(rows(cart(paper)).isEmpty());
	}

	@Test
	public void cartListsTheUsersRowsAndSettlesThePickedOnes() {
		newUser("");
		addToCart(goods("1", 2, "单人实惠套餐"), R.id.h5_details_add_stoping, 2);
		waitForToast("加入购物车成功");
		H5Activity card = goods("1", 2, "100元礼品卡");
		addToCart(card, R.id.h5_details_add_stoping, 1);
		waitForToast("加入购物车成功");
		StopingJfActivity c = cart(card);
		assertEquals(List.of("单人实惠套餐 x2", "100元礼品卡 x1"), rows(c));

		click(c, R.id.stoping_but_commit);
		// Committing with nothing picked shows a toast and starts nothing.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());

		// Only row 0 is picked, so the total of 118.00 leaves out the gift card row. The id and
		// count extras are lists with one comma-terminated entry per picked row, and isMoney 0
		// marks a money order.
		Intent in = checkout(c, 0);
		assertEquals("118.00", text(c, R.id.stoping_tv_zong_money));
		assertEquals("3,", in.getStringExtra("id"));
		assertEquals("2,", in.getStringExtra("count"));
		assertEquals("118.00", in.getStringExtra("zongMoney"));
		assertEquals(0, in.getIntExtra("isMoney", -1));
		List<Carts.Cart> picked = (List<Carts.Cart>) in.getSerializableExtra("list_select");
		assertEquals(1, picked.size());
		// The confirmation screen lists only the picked row and keeps the settled total.
		ConfirmOrderActivity o = confirm(in);
		ListView goods = (ListView) o.findViewById(R.id.nlv);
		assertEquals(1, goods.getAdapter().getCount());
		assertEquals("单人实惠套餐", text(goods.getAdapter().getView(0, null, goods).findViewById(R.id.stoping_item_tv_title)));
		assertEquals("118.00", text(o, R.id.stoping_tv_zong_money));
	}

	@Test
	public void orderTakesRecipientDeliveryDateAndRemarkAndIsPricedByTheServer() {
		newUser("");
		addRecipient("张三", "13800000001", false);
		addRecipient("李四", "13800000002", true);
		H5Activity g = goods("1", 2, "新鲜草莓500g");
		addToCart(g, R.id.h5_details_add_stoping, 2);
		waitForToast("加入购物车成功");
		// The hour is read up front because the date the app picks depends on it.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		ConfirmOrderActivity o = confirm(checkout(cart(g), 0));
		// The default recipient, added second, is preselected.
		assertEquals("李四", text(o, R.id.stoping_tv_name));

		click(o, R.id.stoping_set_recipients);
		Intent choose = shadowOf(o).getNextStartedActivity();
		RecipientsActivity r = start(RecipientsActivity.class, choose);
		loaded();
		ListView lv = (ListView) r.findViewById(R.id.manage_listView);
		lv.getAdapter().getView(0, null, lv).performClick();
		waitFor("chosen", r::isFinishing);
		// The chooser's result is handed back by hand, because the two activities were started
		// separately and the result is not routed between them automatically.
		shadowOf(o).receiveResult(choose, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张三", text(o, R.id.stoping_tv_name));
		assertEquals("13800000001", text(o, R.id.stoping_tv_phone));

		click(o, R.id.peisongStyle);
		// The 自提 entry sets the delivery style text that shows on the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ziti).performClick();
		assertEquals("自提", text(o, R.id.peisongText));

		// 18:00 rule: delivery is tomorrow before 18:00, the day after from then on
		pickDate(o, 0);
		// For example, at 17:30 picking today gives tomorrow's date with the "before 18:00" toast,
		// and at 18:10 it gives the day after tomorrow.
		assertEquals(day(hour >= 18 ? 2 : 1), text(o, R.id.stoping_tv_data));
		assertEquals(hour >= 18 ? "当天18点后送货是后天哦" : "当天18点前是明天送货哦", ShadowToast.getTextOfLatestToast());
		// A date five days ahead is beyond the rule and is kept as picked.
		pickDate(o, 5);
		assertEquals(day(5), text(o, R.id.stoping_tv_data));

		click(o, R.id.remarkLayout);
		Dialog remark = ShadowDialog.getLatestDialog();
		((TextView) remark.findViewById(R.id.pwd_et)).setText("放门口");
		remark.findViewById(R.id.tv_dialog_operation_right).performClick();
		assertEquals("放门口", text(o, R.id.remarkEditText));

		xzPayActivity p = start(xzPayActivity.class, submit(o));
		// Two units at 29.90 come to 59.80, and self pickup adds no express fee.
		assertEquals("59.80", text(p, R.id.pay_tv_money));
		assertEquals("0.00", text(p, R.id.pay_express_fee));
		IndentsActivity list = start(IndentsActivity.class, null);
		loaded();
		OfIndents.order_product made = (OfIndents.order_product) ((ListView) list.findViewById(R.id.indents_listView)).getAdapter().getItem(0);
		// The server's record holds the recipient, remark, express choice and amount exactly as
		// the confirmation screen set them.
		assertEquals("张三 放门口 门店自提 59.80", made.accept_name + " " + made.remark + " " + made.express + " " + made.order_amount);
	}

	@Test
	public void payTakesTheBalanceForMoneyOrdersAndPointsForPointsOrders() {
		newUser("");
		addRecipient("王五", "13800000003", true);
		// This test relies on the balance topUp adds, which must cover the 200.00 order.
		topUp();
		H5Activity g = goods("1", 2, "100元礼品卡");
		addToCart(g, R.id.h5_details_add_stoping, 2);
		waitForToast("加入购物车成功");
		xzPayActivity p = start(xzPayActivity.class, submit(confirm(checkout(cart(g), 0))));
		assertEquals("200.00", text(p, R.id.pay_tv_money));
		assertTrue(pay(p, "888888"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A successful balance payment leaves result code 999 on the pay screen.
		assertEquals(999, shadowOf(p).getResultCode());
		RemainingActivity balance = start(RemainingActivity.class, null);
		loaded();
		// The balance shows 300.00 after the 200.00 was paid.
		assertEquals("300.00", text(balance, R.id.tv_tixian));

		// 200 yuan paid earned 200 points: enough for 2 x 100-point bags
		H5Activity bag = goods("3", 4, "环保购物袋");
		addToCart(bag, R.id.h5_details_add_stoping, 2);
		waitForToast("加入购物车成功");
		// points totals are whole points, in the cart and on the order confirmation
		StopingJfActivity pointsCart = cart(bag);
		Intent settle = checkout(pointsCart, 0);
		assertEquals("200", text(pointsCart, R.id.stoping_tv_zong_money));
		ConfirmOrderActivity pointsOrder = confirm(settle);
		assertEquals("200", text(pointsOrder, R.id.stoping_tv_zong_money));
		Intent in = submit(pointsOrder);
		// A points order is sent to yePayActivity, not to the balance pay screen.
		assertEquals(yePayActivity.class.getName(), in.getComponent().getClassName());
		yePayActivity y = start(yePayActivity.class, in);
		assertEquals("200", text(y, R.id.pay_tv_money));
		assertTrue(pay(y, "888888"));
		IntegralActivity log = start(IntegralActivity.class, null);
		loaded();
		ListView lv = ((PullToRefreshListView) log.findViewById(R.id.lv_capital)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with a header, so rows are read from the
		// wrapped adapter.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals(2, a.getCount());
		// The newest entry comes first: the 200 points spent, then the 200 earned from the money
		// order.
		assertEquals("-200.0", text(a.getView(0, null, lv).findViewById(R.id.recipients_textView)));
		assertEquals("200.0", text(a.getView(1, null, lv).findViewById(R.id.recipients_textView)));
		balance = start(RemainingActivity.class, null);
		loaded();
		// Paying in points leaves the balance untouched.
		assertEquals("300.00", text(balance, R.id.tv_tixian));
	}

	@Test
	public void orderAndPayRefusals() {
		newUser("");
		H5Activity g = goods("1", 2, "新鲜草莓500g");
		addToCart(g, R.id.h5_details_add_stoping, 1);
		waitForToast("加入购物车成功");
		Intent settle = checkout(cart(g), 0);
		ConfirmOrderActivity none = confirm(settle);
		click(none, R.id.stoping_but_commit);
		// Submitting without a recipient is refused with a toast.
		assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());

		addRecipient("钱七", "13800000005", true);
		// The same settle intent is confirmed again, now that a default recipient exists.
		xzPayActivity p = start(xzPayActivity.class, submit(confirm(settle)));
		assertFalse(pay(p, "123123"));
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// With the correct password, payment is still refused, because this user has no balance.
		assertFalse(pay(p, "888888"));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		H5Activity bag = goods("3", 4, "环保购物袋");
		addToCart(bag, R.id.h5_details_add_stoping, 1);
		waitForToast("加入购物车成功");
		yePayActivity y = start(yePayActivity.class, submit(confirm(checkout(cart(bag), 0))));
		// This user has spent no money, so there are no points to pay for the bag.
		assertFalse(pay(y, "888888"));
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
	}
}
