/*
 * Checks the team screen of the first user in an invite chain four users long. Each user signs up
 * with the invite code of the user before, so the chain is a, then b, then c, then d. Each user's
 * code is read from the settings screen of whoever is logged in. Logged in as a, the team screen
 * shows one member on each of levels A, B and C, and each level lists the phone of that member.
 * Tapping the inviter button shows that a has no inviter, and for b it shows a's phone. The other
 * tests cover the team screen with an error page served and sign-up with an unknown invite code.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyTeamTest extends AppTest {

	/** The logged-in user's invite code, as the settings screen shows it. */
	private static String pollCode() {
		SetActivity set = start(SetActivity.class, null);
		TextView code = (TextView) set.findViewById(R.id.yqm_tv);
		// The code is filled in only after the server answers, so the label is polled until it is
		// non-empty.
		waitFor("invite code", () -> code.getText().length() > 0);
		return code.getText().toString();
	}

	/** Phones listed on the team tab at this pager position. */
	private static List<String> members(MyTeamActivity team, int position) {
		// Pager fragments are found by the "android:switcher:<pager id>:<position>" tag that
		// FragmentPagerAdapter gives them, so a tab's fragment must exist before it is read; the
		// tabs are clicked first for that reason.
		PullToRefreshListView list = (PullToRefreshListView) team.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.orders_vp + ":" + position).getView().findViewById(R.id.lista);
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		// The list may or may not be wrapped with header views, so it is unwrapped only when it
		// is.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> phones = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row shows the member's phone in the view with id indents_item_tv_money.
			phones.add(((TextView) a.getView(i, null, lv).findViewById(R.id.indents_item_tv_money)).getText().toString());
		}
		return phones;
	}

	@Test
	public void teamShowsEachLevelsCountAndMembers() {
		String a = newUser("");
		String codeA = pollCode();
		String b = newUser(codeA);
		// pollCode runs before newUser, so it reads the code of the user made just before, and
		// each new user joins one level further down.
		String c = newUser(pollCode());
		String d = newUser(pollCode());
		// The team screen is viewed as a, the top of the chain, so b, c and d fall on levels A, B
		// and C.
		assertTrue(logIn(a, "123456"));

		MyTeamActivity team = start(MyTeamActivity.class, null);
		TextView levelC = (TextView) team.findViewById(R.id.radio_set_c);
		// The level labels read as "level(count)"; the wait is on C, and A and B are then read
		// straight from the screen.
		waitFor("counts", () -> levelC.getText().toString().equals("C级(1)"));
		assertEquals("A级(1)", ((TextView) team.findViewById(R.id.radio_set_a)).getText().toString());
		assertEquals("B级(1)", ((TextView) team.findViewById(R.id.radio_set_b)).getText().toString());

		waitFor("level A", () -> members(team, 0).size() == 1);
		assertEquals(List.of(b), members(team, 0));
		click(team, R.id.radio_set_b);
		waitFor("level B", () -> members(team, 1).size() == 1);
		assertEquals(List.of(c), members(team, 1));
		click(team, R.id.radio_set_c);
		waitFor("level C", () -> members(team, 2).size() == 1);
		assertEquals(List.of(d), members(team, 2));
		// back at A, its rebuilt page loads again: each member shows once
		click(team, R.id.radio_set_a);
		// Here the loading dialog is waited on rather than the row count, because the old row
		// already makes the count 1; the exact list check below then shows that the reload added
		// no duplicate rows.
		waitFor("level A again", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(b), members(team, 0));

		// A has no inviter: the server says so; B's inviter is A
		ShadowToast.reset();
		click(team, R.id.higherTextView);
		waitForToast("暂无上级");
		assertTrue(logIn(b, "123456"));
		MyTeamActivity teamB = start(MyTeamActivity.class, null);
		click(teamB, R.id.higherTextView);
		// The inviter dialog reuses the row layout, so the inviter's phone is read from the same
		// view id as a team member's phone.
		waitFor("inviter", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.indents_item_tv_money) != null);
		TextView inviter = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.indents_item_tv_money);
		assertEquals(a, inviter.getText().toString());
	}

	@Test
	public void teamScreenBearsAnErrorPage() {
		serveErrorPage();
		MyTeamActivity team = start(MyTeamActivity.class, null);
		// The team screen's own requests bring the count to 3; tapping the inviter button makes
		// one more request, which also gets the error page.
		waitForErrorPages(3);
		click(team, R.id.higherTextView);
		waitForErrorPages(4);
	}

	@Test
	public void unknownInviteCodeIsRefusedAtSignUp() {
		String phone = newPhone();
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.login_et_username, phone);
		click(a, R.id.login_getcaptcha);
		waitForToast("验证码已发送");
		// The SMS code is read from the test server for this phone, as a user would read it from
		// the message.
		type(a, R.id.login_et_auth_code, server.smsCode(phone));
		type(a, R.id.login_et_password, "123456");
		type(a, R.id.login_et_Pay_password, "888888");
		type(a, R.id.login_et_yaoqiMa, "NOSUCH");
		ShadowToast.reset();
		click(a, R.id.login_commit);
		waitForToast("邀请码不存在");
		// The refusal keeps the sign-up screen open, and no account is made, since logging in with
		// that phone fails.
		assertTrue(!a.isFinishing() && !logIn(phone, "123456"));
	}
}
