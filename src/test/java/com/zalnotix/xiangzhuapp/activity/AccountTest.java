/*
 * Runs account flows end to end through the stub server. A signed-up phone must log in with its
 * own password only. PassActivity must reset the login password with an SMS code. A pay-password
 * change from settings must need the login password, and the new pay password is then checked
 * through RouPayActivity's upgrade answer.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void signedUpPhoneLogsInWithItsPasswordOnly() {
		String phone = newPhone();
		signUp(phone, "abc123", "888888", "");
		assertFalse(logIn(phone, "wrong1"));
		assertTrue(logIn(phone, "abc123"));
		SpUtils sp = new SpUtils(RuntimeEnvironment.getApplication());
		// Login must store a "Time" later than now; the default 110 would fail this.
		assertTrue(sp.getLong("Time", 110) > System.currentTimeMillis());
	}

	/** PassActivity: phone + SMS code; the code is checked before the new login password is set. */
	@Test
	public void loginPasswordIsResetWithSmsCode() {
		String phone = newUser("");
		PassActivity a = start(PassActivity.class, null);
		type(a, R.id.pass_phonumber, phone);
		click(a, R.id.pass_getcaptcha);
		waitForToast("验证码已发送");
		String code = server.smsCode(phone);
		// a pay password typed, then the login-password choice taken again
		click(a, R.id.radio_set_payPassword);
		type(a, R.id.pass_pay_password, "666666");
		click(a, R.id.radio_set_uesrPassword);
		type(a, R.id.pass_userpassword, "new321");
		// A code certain to differ from the logged one, so the first commit must be refused.
		type(a, R.id.pass_captcha, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.pass_commit);
		waitForToast("验证码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.pass_captcha, code);
		click(a, R.id.pass_commit);
		waitFor("password changed", a::isFinishing);
		// The old password must stop working once the new one is set.
		assertFalse(logIn(phone, "123456"));
		assertTrue(logIn(phone, "new321"));
	}

	/** SetActivity's "修改密码" opens PassActivity (type "2"); the pay password needs the login password. */
	@Test
	public void payPasswordIsChangedFromSettings() {
		String phone = newUser("");
		SetActivity set = start(SetActivity.class, null);
		click(set, R.id.pwd_ll);
		Intent i = shadowOf(set).getNextStartedActivity();
		assertEquals(PassActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("type"));
		PassActivity a = start(PassActivity.class, i);
		click(a, R.id.radio_set_payPassword);
		assertEquals(View.VISIBLE, a.findViewById(R.id.zhifu_mima).getVisibility());
		type(a, R.id.pass_phonumber, phone);
		click(a, R.id.pass_getcaptcha);
		waitForToast("验证码已发送");
		type(a, R.id.pass_captcha, server.smsCode(phone));
		// A wrong login password makes the pay-password change fail, even with a valid SMS code.
		type(a, R.id.pass_userpassword, "wrong1");
		type(a, R.id.pass_pay_password, "666666");
		ShadowToast.reset();
		click(a, R.id.pass_commit);
		waitForToast("修改错误");

		type(a, R.id.pass_userpassword, "123456");
		click(a, R.id.pass_commit);
		waitFor("pay password changed", a::isFinishing);

		// the upgrade screen checks the pay password before the balance
		assertEquals("支付密码错误", upgradeAnswer("888888"));
		assertEquals("余额不足", upgradeAnswer("666666"));
	}

	private static String upgradeAnswer(String payPassword) {
		// Extras for the upgrade screen: level id "2" at price "199.0".
		Intent i = new Intent().putExtra("id", "2").putExtra("money", "199.0");
		RouPayActivity a = start(RouPayActivity.class, i);
		type(a, R.id.yepay_et_Cat, payPassword);
		ShadowToast.reset();
		click(a, R.id.yepay_commit);
		waitFor("upgrade answer", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
