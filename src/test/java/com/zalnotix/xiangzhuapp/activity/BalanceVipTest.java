/*
 * Runs money and membership flows against the stub server, each on a fresh account. Card top-ups
 * and withdrawals move the balance, unknown cards lock the top-up field after three tries, an
 * invitee's upgrade pays the inviter commission, and VIP upgrades take the price from the balance.
 * Screens are reached through the my page and open, which runs whatever activity a click started.
 * Activity results are handed back by hand, and the error-page cases show screens surviving
 * non-JSON answers.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Balance, card top-up, withdrawal, commission, points log and VIP levels (cards used: 0004-0006, 0500, 1000). */
public class BalanceVipTest extends AppTest {

	@Test
	public void cardTopUpRaisesBalanceAndWithdrawalLowersIt() {
		String phone = newUser("");
		RemainingActivity r = open(myPage(phone), R.id.my_myresidual);
		// A new account starts at zero; the screen fills the value in from the server.
		waitFor("balance", () -> "0.00".equals(text(r, R.id.tv_tixian)));
		click(r, R.id.button_chongzhi);
		Intent top = shadowOf(r).getNextStartedActivity();
		MemberActivity m = start(MemberActivity.class, top);
		type(m, R.id.member_et_Cat, "8800000006");
		click(m, R.id.member_commit);
		waitFor("card accepted", m::isFinishing);
		// Robolectric does not return activity results by itself, so the top-up's result code is
		// passed back to make RemainingActivity reload the balance.
		shadowOf(r).receiveResult(top, shadowOf(m).getResultCode(), null);
		waitFor("balance 100", () -> "100.00".equals(text(r, R.id.tv_tixian)));

		// The same card on a fresh screen must be refused, since the server remembers used cards,
		// and the refused screen stays open.
		MemberActivity again = start(MemberActivity.class, top);
		type(again, R.id.member_et_Cat, "8800000006");
		click(again, R.id.member_commit);
		waitForToast("该卡已被使用");
		assertFalse(again.isFinishing());

		click(r, R.id.button_tixian);
		Intent out = shadowOf(r).getNextStartedActivity();
		WithdrawActivity w = start(WithdrawActivity.class, out);
		assertEquals("100.00", text(w, R.id.ky_money_tv));
		type(w, R.id.money_tv, "30");
		type(w, R.id.wx_et, "pay@example.com");
		click(w, R.id.commit);
		waitFor("withdrawal", w::isFinishing);
		shadowOf(r).receiveResult(out, shadowOf(w).getResultCode(), null);
		// 100 minus the 30 withdrawn leaves 70.00.
		waitFor("balance 70", () -> "70.00".equals(text(r, R.id.tv_tixian)));

		CapitalActivity log = open(r, R.id.tv_detailes);
		waitFor("balance log", () -> rows(log).size() == 2);
		// Newest entry first; withdrawals are negative, top-ups positive.
		assertEquals(Arrays.asList("余额提现到支付宝 pay@example.com -30.0", "充值卡充值 8800000006 100.0"), rows(log));
	}

	@Test
	public void unknownCardsLockTheTopUpAndOverdrawnWithdrawalsAreRefused() {
		MainActivity main = myPage(newUser(""));
		MemberActivity m = open(main, R.id.my_Jb);
		// Card numbers 123450 to 123452, all unknown, are each refused with their own toast after
		// a reset.
		for (int i = 0; i < 3; i++) {
			type(m, R.id.member_et_Cat, "12345" + i);
			ShadowToast.reset();
			click(m, R.id.member_commit);
			waitForToast("卡号不存在");
		}
		type(m, R.id.member_et_Cat, "8800000999");
		click(m, R.id.member_commit);
		// The fourth try shows the lock toast, and the latest toast then complains of an empty
		// number because the field is cleared and disabled.
		assertTrue(ShadowToast.showedToast("卡号输入错误3次,不可再次输入"));
		assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(m.findViewById(R.id.member_et_Cat).isEnabled());
		assertEquals("", text(m, R.id.member_et_Cat));

		RemainingActivity r = open(main, R.id.my_myresidual);
		waitFor("balance", () -> "0.00".equals(text(r, R.id.tv_tixian)));
		WithdrawActivity balance = open(r, R.id.button_tixian);
		type(balance, R.id.money_tv, "5");
		type(balance, R.id.wx_et, "pay@example.com");
		click(balance, R.id.commit);
		waitForToast("可提现余额不足");
		// The commission screen's withdraw button opens the same WithdrawActivity, which must
		// check the commission instead of the balance.
		WithdrawActivity rebate = open(open(main, R.id.my_yongjin), R.id.button_tixuan);
		type(rebate, R.id.money_tv, "5");
		type(rebate, R.id.wx_et, "pay@example.com");
		click(rebate, R.id.commit);
		waitForToast("可提现佣金不足");
		assertFalse(balance.isFinishing() || rebate.isFinishing());
	}

	@Test
	public void invitedUsersUpgradeEarnsCommissionThatCanBeWithdrawn() {
		String inviter = newUser("");
		SetActivity set = open(myPage(inviter), R.id.set_img);
		// The invite code appears once settings has loaded it from the server.
		waitFor("invite code", () -> !text(set, R.id.yqm_tv).isEmpty());
		String code = text(set, R.id.yqm_tv);
		String invitee = newUser(code);
		MainActivity main = myPage(invitee);
		// The top-up gives the invitee balance for the upgrade.
		topUp(main, "8800000500");
		RouPayActivity pay = upgrade(main, "银卡会员", "888888");
		waitFor("upgrade", pay::isFinishing);

		// Logs the inviter back in, since the invitee's login replaced the stored user.
		assertTrue(logIn(inviter, "123456"));
		ConmissionallActivity c = open(myPage(inviter), R.id.my_yongjin);
		// 19.90 is a tenth of the 199.0 silver-level price.
		assertEquals("19.90", text(c, R.id.tv_yongjin));
		CommissionActivity log = open(c, R.id.tv_detailes);
		waitFor("commission log", () -> rows(log).size() == 1);
		// The log names the invitee by nickname.
		assertEquals("团队成员用户" + invitee.substring(7) + "升级会员佣金 19.9", rows(log).get(0));

		click(c, R.id.button_tixuan);
		Intent out = shadowOf(c).getNextStartedActivity();
		WithdrawActivity w = start(WithdrawActivity.class, out);
		assertEquals("19.90", text(w, R.id.ky_money_tv));
		type(w, R.id.money_tv, "10");
		type(w, R.id.wx_et, "pay@example.com");
		click(w, R.id.commit);
		waitFor("withdrawal", w::isFinishing);
		shadowOf(c).receiveResult(out, shadowOf(w).getResultCode(), null);
		// 19.90 minus the 10 withdrawn leaves 9.90.
		waitFor("commission 9.90", () -> "9.90".equals(text(c, R.id.tv_yongjin)));
	}

	@Test
	public void pointsLogShowsUpgradeGiftAndEndsWithNoData() {
		MainActivity main = myPage(newUser(""));
		topUp(main, "8800001000");
		RouPayActivity pay = upgrade(main, "金卡会员", "888888");
		waitFor("upgrade", pay::isFinishing);
		// Counted before the points screen opens, to show later that paging added no request
		// queue.
		long threads = volleyThreads();
		IntegralActivity points = open(main, R.id.my_integral);
		waitFor("points log", () -> rows(points).size() == 1);
		// The gold upgrade's points gift is the only entry.
		assertEquals("升级金卡会员赠送积分 600.0", rows(points).get(0));
		ShadowToast.reset();
		// Pulling past the end asks for the next page. The page is empty, so the "no data" toast
		// appears and the single row stays.
		pullUp(points.findViewById(R.id.lv_capital));
		waitForToast("无数据");
		assertEquals(1, rows(points).size());
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void balanceAndPointsScreensBearAnErrorPageInsteadOfData() {
		MainActivity main = myPage(newUser(""));
		// From here every request gets the HTML page; the balance screen must survive it.
		serveErrorPage();
		RemainingActivity r = open(main, R.id.my_myresidual);
		waitForErrorPages(1);
		click(r, R.id.button_tixian);
		// With no balance parsed, the withdraw button starts nothing.
		assertNull(shadowOf(r).getNextStartedActivity());
		IntegralActivity points = open(main, R.id.my_integral);
		waitForErrorPages(2);
		// The second page answered is the points screen's, which must show no rows.
		assertTrue(rows(points).isEmpty());
	}

	@Test
	public void vipLevelsAreListedAndUpgradeTakesThePriceFromTheBalance() {
		String phone = newUser("");
		MainActivity main = myPage(phone);
		VipSystemActivity levels = open(main, R.id.my_hy_zd);
		ListView lv = levels.findViewById(R.id.system_vip);
		// All four levels come from the server; the fourth is diamond.
		waitFor("levels", () -> lv.getAdapter().getCount() == 4);
		assertEquals("钻石会员", text(lv.getAdapter().getView(3, null, lv), R.id.item_title));

		topUp(main, "8800000004");
		topUp(main, "8800000005");
		// Two cards leave 1.00 after the 199.0 price, so together they add 200.00.
		RouPayActivity pay = upgrade(main, "银卡会员", "888888");
		waitForToast("升级成功");
		assertTrue(pay.isFinishing());
		// A successful upgrade finishes the pay screen and returns to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		RemainingActivity r = open(main, R.id.my_myresidual);
		waitFor("balance 1", () -> "1.00".equals(text(r, R.id.tv_tixian)));
		VipShenJiActivity higher = open(main, R.id.my_vipshenji);
		// Only the levels above silver remain on offer.
		waitFor("higher levels", () -> vipTitles(higher).equals(Arrays.asList("金卡会员", "钻石会员")));
	}

	@Test
	public void upgradeIsRefusedForWrongPayPasswordOrTooSmallBalanceAndSaysWhenTheServerIsGone() {
		String phone = newUser("");
		MainActivity main = myPage(phone);
		// A new account with no balance: a wrong pay password fails first, and the right one then
		// hits the balance check.
		RouPayActivity pay = upgrade(main, "银卡会员", "111111");
		waitForToast("支付密码错误");
		type(pay, R.id.yepay_et_Cat, "888888");
		ShadowToast.reset();
		click(pay, R.id.yepay_commit);
		waitForToast("余额不足");
		// An address the stub is not on, so the request fails and the app shows its network
		// message.
		UesrContent.setServer("http://127.0.0.1:1");
		RouPayActivity offline = start(RouPayActivity.class, pay.getIntent());
		type(offline, R.id.yepay_et_Cat, "888888");
		click(offline, R.id.yepay_commit);
		waitForToast("升级失败,请检查网络状况后，重试");
		// Restores the stub so the level check below can reach it.
		pointAppAtServer();
		assertFalse(pay.isFinishing());
		VipShenJiActivity higher = open(main, R.id.my_vipshenji);
		// Three higher levels still offered means no upgrade took place.
		waitFor("levels unchanged", () -> vipTitles(higher).size() == 3);
	}

	@Test
	public void levelIsPricedBeforeTheMyPageStoresTheCurrentOne() {
		newUser("");
		VipShenJiActivity v = start(VipShenJiActivity.class, null);
		waitFor("levels", () -> vipTitles(v).size() == 3);
		ListView lv = v.findViewById(R.id.vipshenji_lv);
		// The first level's price must travel with the item, even though no my page has stored the
		// current level.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("199.0", shadowOf(v).getNextStartedActivity().getStringExtra("money"));
	}

	@Test
	public void vipLevelsBearAnErrorPage() {
		serveErrorPage();
		start(VipSystemActivity.class, null);
		// Passes when the error page is answered and the screen handles it without an exception.
		waitForErrorPages(1);
	}

	/** Drags the list up past its end, as a finger does. */
	private static void pullUp(View list) {
		// A short idle first lets the list finish its initial layout and load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Each move grows by a quarter with integer division: 40, 50, 62, 77, 96 and onward to
		// just under 2000 pixels, like an accelerating drag.
		for (int d = 40; d < 2000; d += d / 4) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y - d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y - 2000, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's "my" page, once it has loaded the user's info. */
	private static MainActivity myPage(String phone) {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.radio4);
		// The nickname shows once the user's info has loaded.
		waitFor("my page", () -> ("用户" + phone.substring(7)).equals(text(main, R.id.my_name)));
		return main;
	}

	/** Clicks a view and runs the screen it starts. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int id) {
		click(from, id);
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the started intent, so T is unchecked; a wrong T fails at the
			// caller's assignment.
			return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void topUp(MainActivity main, String card) {
		MemberActivity m = open(main, R.id.my_Jb);
		type(m, R.id.member_et_Cat, card);
		click(m, R.id.member_commit);
		// The card screen closing means the top-up was accepted.
		waitFor("top-up " + card, m::isFinishing);
	}

	/** Picks a level on VipShenJiActivity and submits the pay password on the RouPayActivity it opens. */
	private static RouPayActivity upgrade(MainActivity main, String level, String payPassword) {
		VipShenJiActivity v = open(main, R.id.my_vipshenji);
		waitFor("levels", () -> vipTitles(v).contains(level));
		ListView lv = v.findViewById(R.id.vipshenji_lv);
		int i = vipTitles(v).indexOf(level);
		// Clicks row i with position and id both i, as a tap would.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Intent intent = shadowOf(v).getNextStartedActivity();
		RouPayActivity pay = start(RouPayActivity.class, intent);
		type(pay, R.id.yepay_et_Cat, payPassword);
		ShadowToast.reset();
		click(pay, R.id.yepay_commit);
		// Returns right after the click; the caller waits for the outcome.
		return pay;
	}

	private static List<String> vipTitles(VipShenJiActivity v) {
		ListView lv = v.findViewById(R.id.vipshenji_lv);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so titles are read without the list being
			// laid out.
			r.add(text(lv.getAdapter().getView(i, null, lv), R.id.vipsj_tv1));
		}
		return r;
	}

	/** Rows of a balance / commission / points log: remark and value. */
	private static List<String> rows(Activity log) {
		ListView lv = ((PullToRefreshListView) log.findViewById(R.id.lv_capital)).getRefreshableView();
		ListAdapter a = lv.getAdapter();
		// The list wraps its adapter when it has header or footer views; unwrapping keeps those
		// out of the rows.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> r = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			// Each row reads as remark, a space and the value, such as "充值卡充值 8800000006 100.0".
			r.add(text(row, R.id.item_recipients_name) + " " + text(row, R.id.recipients_textView));
		}
		return r;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
