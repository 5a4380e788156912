package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

	@Test
	public void signedUpPhoneLogsInWithItsPasswordOnly() {
		String phone = newPhone();
		signUp(phone, "abc123", "888888", "");
		assertFalse(logIn(phone, "wrong1"));
		assertTrue(logIn(phone, "abc123"));
		SpUtils sp = new SpUtils(RuntimeEnvironment.getApplication());
		assertTrue(sp.getLong("Time", 110) > System.currentTimeMillis());
	}
}
