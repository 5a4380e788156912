/*
 * Drives MainActivity's bottom tabs against the stub server. The package and school tabs must list
 * the server's items and open their details, and the school list must load again after recreation.
 * The my page must send a logged-out user to login, then show the nickname once logged in and open
 * the right screen from each row. Row texts are read through HomeTabTest's helpers.
 */
package com.zalnotix.xiangzhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.activity.ConmissionallActivity;
import com.zalnotix.xiangzhuapp.activity.DetailsActivity;
import com.zalnotix.xiangzhuapp.activity.H5DetailsActivity;
import com.zalnotix.xiangzhuapp.activity.IndentsActivity;
import com.zalnotix.xiangzhuapp.activity.IntegralActivity;
import com.zalnotix.xiangzhuapp.activity.LinQuRecipientsActivity;
import com.zalnotix.xiangzhuapp.activity.MemberActivity;
import com.zalnotix.xiangzhuapp.activity.MemberreceiveActivity;
import com.zalnotix.xiangzhuapp.activity.MyTeamActivity;
import com.zalnotix.xiangzhuapp.activity.RegisterActivity;
import com.zalnotix.xiangzhuapp.activity.RemainingActivity;
import com.zalnotix.xiangzhuapp.activity.SetActivity;
import com.zalnotix.xiangzhuapp.activity.VipShenJiActivity;
import com.zalnotix.xiangzhuapp.activity.VipSystemActivity;
import com.zalnotix.xiangzhuapp.bean.MainBean;
import com.zalnotix.xiangzhuapp.fragment.HomeTabTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTabsTest extends AppTest {

	@Test
	public void packageTabListsPackagesAndARowOpensItsDetails() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.radio1);
		ListView list = (ListView) main.findViewById(R.id.setmeal_listView);
		// The tab loads asynchronously, so the test waits for the stub's three packages before
		// reading the titles.
		waitFor("packages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("家庭实惠套餐A", "家庭实惠套餐B", "单人实惠套餐"), HomeTabTest.titles(list));

		// Clicking the second row must start DetailsActivity carrying that row's MainBean.Leibie
		// under "leibie"; the details screen is then run with that same intent.
		list.getChildAt(1).performClick();
		Intent row = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("家庭实惠套餐B", ((MainBean.Leibie) row.getSerializableExtra("leibie")).title);
		DetailsActivity details = start(DetailsActivity.class, row);
		assertEquals("五口之家一周蔬菜肉蛋", ((TextView) details.findViewById(R.id.details_tv_zhaiyao)).getText().toString());
		// The price is shown with two decimals.
		assertEquals("168.00", ((TextView) details.findViewById(R.id.details_price)).getText().toString());
	}

	@Test
	public void schoolTabListsItsCategoryAndAnArticleOpensWithItsChannel() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.radio2);
		ListView list = (ListView) main.findViewById(R.id.listc);
		waitFor("articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("如何挑选新鲜蔬菜", "鸡蛋的保存方法", "草莓清洗小窍门"),
				HomeTabTest.texts(list, R.id.indents_item_tv_title));

		list.getChildAt(1).performClick();
		// Runs the intent the row started, so the page sees exactly the extras the list passed.
		H5DetailsActivity page = start(H5DetailsActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("鸡蛋的保存方法", ((TextView) page.findViewById(R.id.h5_tv_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.h5_webView)).getLastLoadedUrl();
		// Only the part from "/Detail" is compared, so the stub's changing port does not matter;
		// user_id is empty because this test logs no one in.
		assertEquals("/Detail/Index?id=102&user_id=", url.substring(url.indexOf("/Detail")));
		// The article's channel name must reach the cart popup.
		assertEquals("香主学院", HomeTabTest.channelShownInCartPopup(page));
	}

	@Test
	public void schoolTabListsItsCategoryAgainAfterTheActivityIsRecreated() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.radio2);
		// recreate() destroys the activity and rebuilds it with saved state; the new instance's
		// list must load again.
		c.recreate();
		ListView list = (ListView) c.get().findViewById(R.id.listc);
		waitFor("articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	@Test
	public void myPageAsksForLoginFirstThenOpensEachRowsScreen() {
		// Kept as a controller so pause and resume can be driven after login.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		click(main, R.id.radio4);
		TextView name = (TextView) main.findViewById(R.id.my_name);
		assertEquals("未登录", name.getText().toString());
		// Before login, a row click opens RegisterActivity instead of the row's own screen.
		click(main, R.id.my_yongjin);
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		String phone = newPhone();
		signUp(phone, "123456", "888888", "");
		assertTrue(logIn(phone, "123456"));
		// Pausing and resuming makes the my page fetch the newly logged-in user's info.
		c.pause().resume();
		// The nickname is "用户" plus the phone's last four digits: 13901234567 gives 用户4567.
		waitFor("nickname", () -> name.getText().toString().equals("用户" + phone.substring(7)));

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i]. The head
		// and the settings icon both open SetActivity.
		int[] rows = { R.id.my_head, R.id.set_img, R.id.my_indents, R.id.my_myresidual, R.id.my_yongjin, R.id.my_integral,
				R.id.my_Jb, R.id.my_Receive, R.id.my_addressManager, R.id.my_teem, R.id.my_hy_zd, R.id.my_vipshenji };
		Class<?>[] screens = { SetActivity.class, SetActivity.class, IndentsActivity.class, RemainingActivity.class,
				ConmissionallActivity.class, IntegralActivity.class, MemberActivity.class, MemberreceiveActivity.class,
				LinQuRecipientsActivity.class, MyTeamActivity.class, VipSystemActivity.class, VipShenJiActivity.class };
		// the row that opens LinQuRecipientsActivity says it claims a package to a recipient
		assertEquals("领取套餐给收件人", ((TextView) main.findViewById(R.id.my_addressManager)).getText().toString());
		// Kept so the commission screen can be run with the extras the my page put in.
		Intent commission = null;
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			if (screens[i] == ConmissionallActivity.class) {
				commission = opened;
			}
		}
		// the commission screen shows what the my page stored from the user's info
		Activity rebate = start(ConmissionallActivity.class, commission);
		// A fresh account has no commission, shown as 0.00.
		assertEquals("0.00", ((TextView) rebate.findViewById(R.id.tv_yongjin)).getText().toString());
	}
}
