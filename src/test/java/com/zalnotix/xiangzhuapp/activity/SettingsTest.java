/*
 * Tests the settings screen against the test server: user info, avatar upload, nickname, phone
 * number, and QQ and WeChat binding. Each change is checked on the open screen, through the result
 * the child screen hands back. It is checked again on a freshly opened SetActivity, which shows
 * what the server stored. The avatar test fakes the gallery with a content provider whose rows
 * point at a real PNG file. QQ and WeChat sign-in are faked with Platform.setAuthorizedUser.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens SetActivity and waits until the user's info has arrived. */
	private static SetActivity settings(String phone) {
		SetActivity set = start(SetActivity.class, null);
		// The phone label matches only once the server's user info has arrived, so this wait also
		// serves to reopen the screen and read stored values after a change.
		waitFor("user info", () -> text(set, R.id.phone_tv).equals(phone));
		return set;
	}

	@Test
	public void showsUserInfoAndUploadsPickedAvatar() throws Exception {
		String phone = newUser("");
		SetActivity set = settings(phone);
		// A new user's default nickname is a fixed prefix plus the phone number from index 7 on.
		assertEquals("用户" + phone.substring(7), text(set, R.id.name_tv));
		assertEquals(6, text(set, R.id.yqm_tv).length());
		assertEquals("未绑定", text(set, R.id.qq_tv));
		assertEquals("未绑定", text(set, R.id.wx_tv));
		SpUtils sp = new SpUtils(RuntimeEnvironment.getApplication());
		// The stored avatar has no uploaded path yet, so the check at the end shows that the
		// upload changed it.
		assertFalse(sp.getString("avatar", "").contains("/avatar/"));

		// the gallery answers with a content uri whose _data column is the picked file
		File file = File.createTempFile("head", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 40 x 30 PNG is written so that the picked file can be decoded.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Any query on the "media" authority gets one row holding the file's path, in whatever
		// single column is asked for.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(cols);
				c.addRow(new Object[] { file.getPath() });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		click(set, R.id.head_ll);
		Intent pick = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned uri is on the faked authority, so the screen resolves it to the temp file
		// above.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitForToast("头像上传成功!");

		settings(phone);
		// The avatar path is read after reopening settings, so it reflects the server's stored
		// value.
		assertTrue(sp.getString("avatar", "").contains("/avatar/"));
	}

	/** The gallery has no row (no file path) for the picked image; native graphics decode nothing from it, as a device does. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedImageWithoutFileIsNotUploaded() {
		SetActivity set = settings(newUser(""));
		click(set, R.id.head_ll);
		Intent pick = shadowOf(set).getNextStartedActivity();
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// The failure toast is read with no wait, so the image is refused before any upload is
		// sent.
		assertEquals("头像上传失败!请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameChangeIsReturnedAndStored() {
		String phone = newUser("");
		SetActivity set = settings(phone);
		click(set, R.id.name_ll);
		Intent i = shadowOf(set).getNextStartedActivity();
		SetUsernameActivity a = start(SetUsernameActivity.class, i);
		click(a, R.id.setusername_commit);
		// An empty nickname is refused at once, before any request.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.setusername_et, "小明");
		click(a, R.id.setusername_commit);
		waitFor("nickname saved", a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		// Result 1 carries the new nickname, and SetActivity updates its label from that result.
		shadowOf(set).receiveResult(i, 1, shadowOf(a).getResultIntent());
		assertEquals("小明", text(set, R.id.name_tv));

		// A fresh settings screen shows the same nickname, so the server stored it.
		assertEquals("小明", text(settings(phone), R.id.name_tv));
	}

	/** The SMS code goes to the new number; a number already in use is refused. */
	@Test
	public void phoneChangeNeedsCodeOfUnusedNumber() {
		String taken = newUser("");
		String phone = newUser("");
		SetActivity set = settings(phone);
		click(set, R.id.phone_ll);
		Intent i = shadowOf(set).getNextStartedActivity();
		SetUserphoneActivity a = start(SetUserphoneActivity.class, i);
		// The phone screen reuses the setusername_et id for its number field.
		type(a, R.id.setusername_et, taken);
		click(a, R.id.login_getcaptcha);
		waitForToast("验证码已发送");
		type(a, R.id.login_et_auth_code, server.smsCode(taken));
		click(a, R.id.setusername_commit);
		// The refusal is reached only after a valid code, so it depends on the number already
		// being in use.
		waitForToast("该手机号已被使用");

		String fresh = newPhone();
		type(a, R.id.setusername_et, fresh);
		click(a, R.id.login_getcaptcha);
		waitForToast("验证码已发送");
		type(a, R.id.login_et_auth_code, server.smsCode(fresh));
		click(a, R.id.setusername_commit);
		waitFor("phone saved", a::isFinishing);
		// Result code 2 carries the new number back to SetActivity.
		assertEquals(2, shadowOf(a).getResultCode());
		shadowOf(set).receiveResult(i, 2, shadowOf(a).getResultIntent());
		assertEquals(fresh, text(set, R.id.phone_tv));

		// Only the new number logs in now, with the sign-up password 123456.
		assertFalse(logIn(phone, "123456"));
		assertTrue(logIn(fresh, "123456"));
	}

	/** Platform.setAuthorizedUser stands for the user signing in to QQ / WeChat in their own app. */
	@Test
	public void bindsAndUnbindsQqAndWechat() {
		// nanoTime keeps both open ids new on every run, so neither is already bound on the
		// server.
		String qqId = "qq-" + System.nanoTime(), wxId = "wx-" + System.nanoTime();
		String first = newUser("");
		SetActivity set = settings(first);
		// an authorisation left by an earlier test would stand for another QQ account
		ShareSDK.getPlatform(set, QQ.NAME).removeAccount();
		ShareSDK.getPlatform(set, Wechat.NAME).removeAccount();
		Platform.setAuthorizedUser(QQ.NAME, qqId, "QQ用户");
		click(set, R.id.qq_ll);
		waitFor("qq bound", () -> text(set, R.id.qq_tv).equals("已绑定"));
		// A reopened settings screen still shows QQ bound, so the binding was stored.
		assertEquals("已绑定", text(settings(first), R.id.qq_tv));

		// the same QQ account can't be bound to a second user
		String second = newUser("");
		SetActivity set2 = settings(second);
		ShadowToast.reset();
		click(set2, R.id.qq_ll);
		waitForToast("该账号已绑定其他用户");
		// The refused bind leaves the second user's QQ label unbound.
		assertEquals("未绑定", text(set2, R.id.qq_tv));

		Platform.setAuthorizedUser(Wechat.NAME, wxId, "微信用户");
		click(set2, R.id.wx_ll);
		waitFor("wechat bound", () -> text(set2, R.id.wx_tv).equals("已绑定"));
		SetActivity again = settings(second);
		assertEquals("已绑定", text(again, R.id.wx_tv));
		click(again, R.id.wx_ll);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Unbinding asks for confirmation first; the right-hand button of the dialog confirms.
		confirm.findViewById(R.id.tv_dialog_operation_right).performClick();
		waitForToast("解绑成功");
		assertEquals("未绑定", text(again, R.id.wx_tv));
		// A fresh screen also shows WeChat unbound, so the server removed the binding.
		assertEquals("未绑定", text(settings(second), R.id.wx_tv));
		// Clears the authorised QQ and WeChat users set in this test.
		Platform.setAuthorizedUser(QQ.NAME, null, null);
		Platform.setAuthorizedUser(Wechat.NAME, null, null);
	}
}
