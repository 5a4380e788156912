/*
 * Covers the order list, the order details and the review screen against the test server. Each
 * test signs up a user with a recipient and a paid order through the inherited steps, then opens
 * IndentsActivity and reads rows built straight from its adapter. The first test follows a row to
 * its details: it checks prices, the service phones, dialling, express tracking, that no extra
 * Volley threads are left running, and the empty phone when the server answers with an error page.
 * The second checks that leaving the review asks first, that empty text is refused, and that the
 * ratings and text reach the server and mark the row as reviewed.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.feedback.ExpressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class IndentsTest extends ShopSteps {

	/**
	 * A new instance each call reloads from the server, so it shows the order state as it is now.
	 */
	private static IndentsActivity orders() {
		IndentsActivity list = start(IndentsActivity.class, null);
		loaded();
		return list;
	}

	private static View row(IndentsActivity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.indents_listView);
		// Building the row without a convert view reflects the adapter's current data, not a stale
		// recycled view.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling lets the button's listener and the dialog dismissal finish before the caller
		// checks their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myOrdersRowOpensDetailsWhosePhonesDialAndWhoseExpressIsTracked() throws Exception {
		newUser("");
		addRecipient("赵六", "13800000004", true);
		paidOrder("新鲜草莓500g", 1);

		MainActivity main = start(MainActivity.class, null);
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio4);
		click(main, R.id.my_indents);
		IndentsActivity list = start(IndentsActivity.class, shadowOf(main).getNextStartedActivity());
		loaded();
		ListView lv = (ListView) list.findViewById(R.id.indents_listView);
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("新鲜草莓500g  共1种商品", text(row.findViewById(R.id.indents_item_tv_describe)));
		// The row total is the 29.90 goods price plus the 10.00 express fee that the details
		// screen shows.
		assertEquals("￥39.90", text(row.findViewById(R.id.indents_item_tv_money)));
		assertEquals("已付款", text(row.findViewById(R.id.indents_item_tv_situation)));

		// The thread count is taken before opening the details and compared once the phones have
		// loaded, so loading them leaves no extra Volley threads running.
		long threads = volleyThreads();
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		IndentDedetails details = start(IndentDedetails.class, open);
		View goods = ((ViewGroup) details.findViewById(R.id.indentDedetails_lls)).getChildAt(0);
		assertEquals("新鲜草莓500g 29.90 x 1", text(goods.findViewById(R.id.item_indentDedetails_tv_title)) + " "
				+ text(goods.findViewById(R.id.item_indentDedetails_tv_discount_price)) + " "
				+ text(goods.findViewById(R.id.item_indentDedetails_tv_number)));
		assertEquals("10.00", text(details, R.id.indentDedetails_express_fee));
		assertEquals("39.90", text(details, R.id.indentDedetails_money));
		assertEquals("赵六", text(details, R.id.indentDedetails_tv_consignee));
		// The phones come from a separate server call, so this waits until the second number is
		// filled in.
		waitFor("service phones", () -> !text(details, R.id.tv_number2).isEmpty());
		assertEquals("400-800-1234", text(details, R.id.tv_number1));
		assertEquals("0755-88886666", text(details, R.id.tv_number2));
		assertEquals(threads, volleyThreads());

		// with a phone app on the device, a tap on a number dials it
		ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
		ShadowPackageManager pm = shadowOf(details.getPackageManager());
		// Registering a dialer that accepts ACTION_DIAL with tel: data gives the phone tap a
		// handler to resolve.
		pm.addActivityIfNotPresent(dialer);
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		dial.addCategory(Intent.CATEGORY_DEFAULT);
		dial.addDataScheme("tel");
		pm.addIntentFilterForActivity(dialer, dial);
		click(details, R.id.tv_number1);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:400-800-1234"), call.getData());

		click(details, R.id.indentDedetails_but_for_express);
		Intent track = shadowOf(details).getNextStartedActivity();
		assertEquals("顺丰速运", track.getStringExtra("type"));
		// The tracking request carries the express number shown on the details screen.
		assertEquals(text(details, R.id.indentDedetails_tv_express_no), track.getStringExtra("postid"));
		assertTrue(track.getStringExtra("postid").startsWith("SF"));
		ExpressActivity express = start(ExpressActivity.class, track);
		loaded();
		ListView lines = (ListView) express.findViewById(R.id.list);
		// Four tracking lines, newest first: position 0 is the shipping line and position 3 is the
		// submission line.
		assertEquals(4, lines.getAdapter().getCount());
		assertEquals("快件已发往 广东省 深圳市 赵六路1号", text(lines.getAdapter().getView(0, null, lines).findViewById(R.id.item_title)));
		assertEquals("订单已提交，等待付款", text(lines.getAdapter().getView(3, null, lines).findViewById(R.id.item_title)));

		// Reopening the same details while the server returns an error page leaves the phone
		// number empty.
		serveErrorPage();
		IndentDedetails again = start(IndentDedetails.class, open);
		waitForErrorPages(1);
		assertEquals("", text(again, R.id.tv_number1));
	}

	@Test
	public void reviewAsksBeforeLeavingAndItsRatingsAndTextReachTheServer() {
		newUser("");
		addRecipient("孙八", "13800000006", true);
		paidOrder("单人实惠套餐", 1);
		IndentsActivity list = orders();
		row(list, 0).findViewById(R.id.now_indents_item_but_gocomm).performClick();
		Intent review = shadowOf(list).getNextStartedActivity();
		// The order id travels as a string extra and is parsed for the server lookup.
		int orderId = Integer.parseInt(review.getStringExtra("order_id"));

		// leaving asks first: "返回" stays, "确定" leaves without sending
		IndentCommActivity c = start(IndentCommActivity.class, review);
		// The hardware back key raises the same confirmation dialog as back_img.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃本次评价", shadowOf(ask).getMessage().toString());
		// The negative button closes the dialog and keeps the review screen open.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertFalse(c.isFinishing());
		click(c, R.id.back_img);
		// Each back press builds a new dialog, not the one just dismissed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
		// Leaving without sending keeps the order at 已付款.
		assertEquals("已付款", text(row(orders(), 0).findViewById(R.id.indents_item_tv_situation)));

		c = start(IndentCommActivity.class, review);
		((RatingBar) c.findViewById(R.id.room_ratingbar)).setRating(4);
		((RatingBar) c.findViewById(R.id.room_ratingbar1)).setRating(5);
		click(c, R.id.yes_btn);
		// Ratings alone are refused while the text is empty, and the screen stays open.
		waitForToast("评价内容不能为空");
		assertFalse(c.isFinishing());
		type(c, R.id.comm_et, "套餐很新鲜");
		click(c, R.id.yes_btn);
		waitForToast("评价成功");
		assertTrue(c.isFinishing());
		// The server stores the text together with both ratings, 4 and 5.
		assertEquals("套餐很新鲜 (4/5)", server.comment(orderId));

		// Handing the review result to the list triggers its reload, so the already open row also
		// changes to 已评价.
		shadowOf(list).receiveResult(review, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitFor("row reviewed", () -> "已评价".equals(text(row(list, 0).findViewById(R.id.indents_item_tv_situation))));
		View again = row(orders(), 0);
		assertEquals("已评价", text(again.findViewById(R.id.indents_item_tv_situation)));
		// A reviewed order, loaded fresh, no longer shows the review button.
		assertEquals(View.GONE, again.findViewById(R.id.now_indents_item_but_gocomm).getVisibility());
	}
}
