/*
 * Runs the member flow against the test server and checks how many packages a member can receive.
 * A fresh user with one recipient is refused a package. After two top-ups they upgrade to the
 * first group of the upgrade list and then receive twice: once through MemberreceiveActivity and
 * once through LinQuRecipientsActivity. A third receipt is refused, and the received list then
 * shows both packages. topUp and linQu are the shared steps, and the seed cards must differ from
 * every other test class because each card is accepted only once. The other tests cover choosing a
 * scrolled recipient row and the package screen's error page.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MemberTest extends AppTest {

	/** Tops up 100.00 through MemberActivity with a seed card no other test class uses (a card works once). */
	private static void topUp(String card) {
		MemberActivity m = start(MemberActivity.class, null);
		type(m, R.id.member_et_Cat, card);
		click(m, R.id.member_commit);
		// The screen closes only when the card is accepted, so finishing is the success signal; a
		// refused card keeps it open and this wait is never met.
		waitFor("top-up", m::isFinishing);
	}

	/** LinQuRecipientsActivity receives for its first (default) recipient; returns the toast. */
	private static String linQu(boolean succeeds) {
		LinQuRecipientsActivity l = start(LinQuRecipientsActivity.class, null);
		ListView list = l.findViewById(R.id.manage_listView);
		// Exactly one row is expected, so callers must have added a single recipient, which then
		// becomes the default one used here.
		waitFor("recipients", () -> list.getAdapter().getCount() == 1);
		// Clears older toasts so that the wait below is met only by the answer to this tap.
		ShadowToast.reset();
		click(l, R.id.manage_add_recipients);
		waitFor("receive answer", () -> ShadowToast.getLatestToast() != null);
		// Success closes the screen and a refusal leaves it open; the toast text is returned so
		// that the caller can tell which refusal it got.
		assertEquals(succeeds, l.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void upgradedMemberReceivesPackagesUpToGroupLimit() {
		newUser("");
		// This single recipient is the default that linQu and the package screen fill in; the name
		// is checked again at the package screen.
		RecipientsTest.add(null, "赵六");
		// the "my" page stores what the member screens read (group amount, package channel)
		MainActivity main = start(MainActivity.class, null);
		((android.widget.RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radio4);
		SpUtils sp = new SpUtils(RuntimeEnvironment.getApplication());
		// A non-empty fl_id in the shared preferences shows that the "my" page has stored the user
		// info the member screens read.
		waitFor("user info", () -> !sp.getString("fl_id", "").isEmpty());
		// Before any upgrade the member level itself is refused, and the screen stays open.
		assertEquals("您的会员等级不能领取套餐", linQu(false));

		// silver (199.00, receive_count 2) is the cheapest group that may receive: two 100.00 cards
		topUp("8800000002");
		// Two 100.00 cards give 200.00, which covers the 199.00 price of the group.
		topUp("8800000003");
		VipShenJiActivity vip = start(VipShenJiActivity.class, null);
		ListView groups = vip.findViewById(R.id.vipshenji_lv);
		waitFor("groups", () -> groups.getAdapter().getCount() > 0);
		// Builds the row views so that getChildAt(0) is not null; the list has not been laid out
		// on a screen.
		shadowOf(groups).populateItems();
		// Tapping a group only starts RouPayActivity; the Intent is taken below and the screen is
		// started by hand.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		Intent i = shadowOf(vip).getNextStartedActivity();
		assertEquals(RouPayActivity.class.getName(), i.getComponent().getClassName());
		// The first row carries group id "2", the group that the receipts below depend on.
		assertEquals("2", i.getStringExtra("id"));
		RouPayActivity pay = start(RouPayActivity.class, i);
		type(pay, R.id.yepay_et_Cat, "888888");
		click(pay, R.id.yepay_commit);
		// The pay screen closes once the upgrade is paid; the success toast is checked after that.
		waitFor("upgrade", pay::isFinishing);
		assertEquals("升级成功", ShadowToast.getTextOfLatestToast());

		// MemberreceiveActivity: pick a package of the channel, the default recipient is filled in
		MemberreceiveActivity r = start(MemberreceiveActivity.class, null);
		ListView packages = r.findViewById(R.id.stoping_listView);
		// Committing needs both a package row and the filled-in default recipient, so the wait
		// covers both of them.
		waitFor("packages", () -> packages.getAdapter() != null && packages.getAdapter().getCount() > 0
				&& ((TextView) r.findViewById(R.id.stoping_tv_name)).getText().toString().equals("赵六"));
		shadowOf(packages).populateItems();
		packages.getChildAt(0).performClick();
		// The tapped package's title is kept so that it can be found in the received list at the
		// end.
		String title = ((TextView) packages.getChildAt(0).findViewById(R.id.stoping_item_tv_title)).getText().toString();
		ShadowToast.reset();
		click(r, R.id.stoping_but_commit);
		waitForToast("领取成功");
		// A successful receipt moves on to the received-packages screen.
		assertEquals(MycollectionActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

		// With receive_count 2, this second receipt uses the last one, so the next attempt is
		// refused with the used-up message.
		assertEquals("领取成功", linQu(true));
		assertEquals("领取次数已用完", linQu(false));

		MycollectionActivity c = start(MycollectionActivity.class, null);
		ListView received = ((PullToRefreshListView) c.findViewById(R.id.lv_capital)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with headers, so rows are counted on the
		// wrapped adapter and no header row is counted.
		ListAdapter rows = ((HeaderViewListAdapter) received.getAdapter()).getWrappedAdapter();
		waitFor("received list", () -> rows.getCount() > 0);
		List<String> titles = new ArrayList<>();
		for (int n = 0; n < rows.getCount(); n++) {
			// getView with a null convertView builds a fresh row for every position, whether or
			// not that row is on screen.
			titles.add(((TextView) rows.getView(n, null, received).findViewById(R.id.item_title)).getText().toString());
		}
		// Exactly two entries: the package chosen above and the silver-member package received
		// through linQu.
		assertEquals(2, titles.size());
		assertTrue(titles.toString(), titles.contains(title));
		assertTrue(titles.toString(), titles.contains("银卡会员套餐"));
	}

	@Test
	public void recipientRowsBelowTheScreenCanBeChosen() {
		newUser("");
		// Eight recipients are more than fit on the screen, as the check below the wait confirms.
		for (int n = 0; n < 8; n++) {
			RecipientsTest.add(null, "收件人" + n);
		}
		LinQuRecipientsActivity l = start(LinQuRecipientsActivity.class, null);
		ListView list = l.findViewById(R.id.manage_listView);
		waitFor("recipients", () -> list.getAdapter().getCount() == 8 && list.getChildCount() > 0);
		assertTrue(list.getChildCount() < 8);
		list.getChildAt(1).performClick();
		// Each row's tag holds its RadioButton; choosing row 1 must also uncheck row 0, the first
		// default.
		assertTrue(((RadioButton) list.getChildAt(1).getTag()).isChecked());
		assertFalse(((RadioButton) list.getChildAt(0).getTag()).isChecked());
		list.setSelection(5);
		// Scrolling to position 5 and idling the main looper lays the list out again, so child 0
		// now shows a row from below the first screen.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).performClick();
		// The click on that reused row view must check the row it now shows.
		assertTrue(((RadioButton) list.getChildAt(0).getTag()).isChecked());
	}

	@Test
	public void packageScreenBearsAnErrorPage() {
		// With an error page served, the package screen's requests get it instead of data; the
		// expected count is 2.
		serveErrorPage();
		start(MemberreceiveActivity.class, null);
		waitForErrorPages(2);
	}
}
