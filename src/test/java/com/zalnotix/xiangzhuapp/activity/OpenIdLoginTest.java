/*
 * Drives WeChat and QQ sign-in through ShareSDK. Platform.setAuthorizedUser stands for the user
 * signing in to the other app as a given open id. An unknown open id makes RegisterActivity start
 * the QQorWxActivity sign-up form. Once the form returns result 1, RegisterActivity closes.
 * Tapping again then logs the user straight in. The second test shows the form refusing a missing
 * pay password and an unknown invite code, and the server still not knowing that QQ id afterwards.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OpenIdLoginTest extends AppTest {

	/** The user signs in to the other app as this open id; this app holds no earlier authorisation. */
	private static void signedInElsewhere(String platform, String openId, String name) {
		Platform.setAuthorizedUser(platform, openId, name);
		// Removing the account drops any authorisation an earlier test left, so the tap goes
		// through the open id set above.
		ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), platform).removeAccount();
	}

	/** Taps the WeChat or QQ button and waits until the screen closes or opens the sign-up form. */
	private static RegisterActivity tap(int button) {
		RegisterActivity reg = start(RegisterActivity.class, null);
		click(reg, button);
		// A known open id closes the screen, and an unknown one starts the sign-up form; peek
		// leaves that Intent in place for the caller to take.
		waitFor("open-id login", () -> reg.isFinishing() || shadowOf(reg).peekNextStartedActivity() != null);
		return reg;
	}

	@Test
	public void unknownWechatIdSignsUpThenLogsIn() {
		// nanoTime makes the open id new on every run, so the server has not seen it yet.
		String openId = "wx-" + System.nanoTime();
		signedInElsewhere(Wechat.NAME, openId, "微信小王");
		RegisterActivity reg = tap(R.id.signin_Wx_commit);
		assertFalse(reg.isFinishing());
		Intent form = shadowOf(reg).getNextStartedActivity();
		assertEquals(QQorWxActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("该账号尚未注册，请先完善信息", ShadowToast.getTextOfLatestToast());

		QQorWxActivity signUp = start(QQorWxActivity.class, form);
		type(signUp, R.id.zfpwd_et, "888888");
		click(signUp, R.id.commit_tv);
		waitFor("open-id sign up", signUp::isFinishing);
		assertEquals(1, shadowOf(signUp).getResultCode());
		// Passing the form's result code 1 back to RegisterActivity is what makes it finish.
		shadowOf(reg).receiveResult(form, 1, null);
		assertTrue(reg.isFinishing());

		RegisterActivity again = tap(R.id.signin_Wx_commit);
		assertTrue(again.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The default of 110 is far in the past, so this passes only if login stored a "Time"
		// value later than now.
		assertTrue(new SpUtils(RuntimeEnvironment.getApplication()).getLong("Time", 110) > System.currentTimeMillis());
		SetActivity set = start(SetActivity.class, null);
		TextView name = (TextView) set.findViewById(R.id.name_tv);
		waitFor("user info", () -> name.getText().length() > 0);
		// The new account takes its nickname from the name of the open-id account.
		assertEquals("微信小王", name.getText().toString());
		assertEquals("已绑定", ((TextView) set.findViewById(R.id.wx_tv)).getText().toString());
	}

	@Test
	public void qqSignUpFormRefusesNoPayPasswordAndAnUnknownInviteCode() {
		String openId = "qq-" + System.nanoTime();
		signedInElsewhere(QQ.NAME, openId, "QQ小李");
		RegisterActivity reg = tap(R.id.signin_QQ_commit);
		QQorWxActivity signUp = start(QQorWxActivity.class, shadowOf(reg).getNextStartedActivity());
		click(signUp, R.id.commit_tv);
		// The missing pay password is refused at once, with no wait, so no request is sent for it.
		assertEquals("请填写支付密码", ShadowToast.getTextOfLatestToast());

		type(signUp, R.id.zfpwd_et, "888888");
		type(signUp, R.id.code_et, "NOSUCH");
		click(signUp, R.id.commit_tv);
		waitForToast("邀请码不存在");
		// The server refuses the unknown invite code, and the form stays open so that it can be
		// corrected.
		assertFalse(signUp.isFinishing());

		// still unknown to the server
		assertFalse(tap(R.id.signin_QQ_commit).isFinishing());
	}
}
