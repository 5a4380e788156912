/*
 * Tests recipient management and holds the recipient steps that other test classes reuse. fill and
 * add fake the region picker by answering its start with result 999 and a "str" extra, so
 * CascadeActivity never runs. The main test goes through MenageActivity: it adds two recipients,
 * edits the second and makes it the default, then deletes the first. It then chooses the one left
 * in RecipientsActivity. The other tests cover the form's checks, an empty list that offers to add
 * a recipient, and confirming after the list failed to load.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Recipients;

import kankan.wheel.widget.activity.CascadeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RecipientsTest extends AppTest {

	/**
	 * REGION is both the faked picker answer and the address text expected on the list rows, shown
	 * exactly as given, spaces included.
	 */
	static final String REGION = "广东省 深圳市 南山区";

	/** Fills the add/alter form; the region comes as the picker's result (999, "str"). */
	static void fill(Activity a, String name, String phone) {
		type(a, R.id.add_et_username, name);
		type(a, R.id.add_et_phone, phone);
		click(a, R.id.add_et_location);
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(CascadeActivity.class.getName(), picker.getComponent().getClassName());
		// The start of the picker is taken from the activity and answered directly, the same way
		// the real picker returns its result.
		shadowOf(a).receiveResult(picker, 999, new Intent().putExtra("str", REGION));
	}

	/** Adds a recipient through AddRecipientsActivity, as the user does. */
	static AddRecipientsActivity add(Intent i, String name) {
		AddRecipientsActivity a = start(AddRecipientsActivity.class, i);
		fill(a, name, "13800138000");
		click(a, R.id.add_commit);
		waitFor("recipient added", a::isFinishing);
		// Result 999 is what addFrom passes back to the calling screen to make it reload its list.
		assertEquals(999, shadowOf(a).getResultCode());
		return a;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.item_recipients_name)).getText().toString();
	}

	private static boolean isDefault(View row) {
		// A row is the default when its recipients_textView marker is visible.
		return row.findViewById(R.id.recipients_textView).getVisibility() == View.VISIBLE;
	}

	private static void addFrom(MenageActivity m, String name) {
		click(m, R.id.manage_add_recipients);
		Intent i = shadowOf(m).getNextStartedActivity();
		add(i, name);
		// Hands the 999 result back so that MenageActivity reloads its list from the server.
		shadowOf(m).receiveResult(i, 999, null);
	}

	@Test
	public void recipientsAreAddedEditedMadeDefaultDeletedAndChosen() {
		newUser("");
		// This count is compared after the adds, the edit and the delete, and must not have
		// changed.
		long threads = volleyThreads();
		MenageActivity m = start(MenageActivity.class, null);
		ListView list = m.findViewById(R.id.manage_listView);
		addFrom(m, "张三");
		waitFor("first row", () -> list.getAdapter().getCount() == 1);
		assertEquals(REGION, ((TextView) row(list, 0).findViewById(R.id.recipients_detailed_address)).getText().toString());
		// The first recipient becomes the default without the default toggle being touched.
		assertEquals(true, isDefault(row(list, 0)));
		addFrom(m, "李四");
		waitFor("second row", () -> list.getAdapter().getCount() == 2);
		assertFalse(isDefault(row(list, 1)));

		// edit the second one and make it the default
		row(list, 1).findViewById(R.id.up_img).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		AlterRecipientsActivity alter = start(AlterRecipientsActivity.class, i);
		assertEquals("李四", ((TextView) alter.findViewById(R.id.add_et_username)).getText().toString());
		type(alter, R.id.add_et_username, "李四四");
		// rl_default toggles the default flag on the form before the edit is committed.
		click(alter, R.id.rl_default);
		click(alter, R.id.add_commit);
		waitFor("recipient saved", alter::isFinishing);
		// The edit screen's own result code is passed on, so the list reacts as it would on a
		// device.
		shadowOf(m).receiveResult(i, shadowOf(alter).getResultCode(), null);
		waitFor("edited row", () -> name(row(list, 1)).equals("李四四"));
		assertFalse(isDefault(row(list, 0)));
		assertEquals(true, isDefault(row(list, 1)));

		// delete the first (checked by a row tap)
		row(list, 0).performClick();
		click(m, R.id.manage_but_delete);
		waitFor("row deleted", () -> list.getAdapter().getCount() == 1);
		assertEquals("李四四", name(row(list, 0)));
		assertEquals(threads, volleyThreads());

		// the order screens choose from the server's list
		RecipientsActivity r = start(RecipientsActivity.class, new Intent().putExtra("posit", 0));
		ListView choices = r.findViewById(R.id.manage_listView);
		waitFor("choices", () -> choices.getAdapter().getCount() == 1);
		row(choices, 0).performClick();
		// The choice is completed by work posted to the main looper, so the looper is idled before
		// the result is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(111, shadowOf(r).getResultCode());
		Recipients.Recipient chosen = (Recipients.Recipient) shadowOf(r).getResultIntent().getSerializableExtra("Recipient");
		assertEquals("李四四", chosen.accept_name);
		// The edited recipient is still the default, as the server reports it with is_default "1".
		assertEquals("1", chosen.is_default);
	}

	@Test
	public void incompleteRecipientIsNotSentAndNoneLeadsToAdding() {
		newUser("");
		AddRecipientsActivity a = start(AddRecipientsActivity.class, null);
		type(a, R.id.add_et_username, "王五");
		type(a, R.id.add_et_phone, "12345");
		click(a, R.id.add_commit);
		// A phone number of the wrong form is refused at once, with no request sent.
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.add_et_phone, "13800138000");
		click(a, R.id.add_commit);
		ShadowAlertDialog noAddress = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		// With a valid phone but no region picked, a dialog reports the incomplete address, and
		// the screen stays open.
		assertEquals("收件人地址未完善", noAddress.getTitle().toString());
		assertFalse(a.isFinishing());

		// no recipient yet: the chooser offers to add one
		RecipientsActivity r = start(RecipientsActivity.class, null);
		waitFor("empty list", () -> ShadowAlertDialog.getLatestDialog() != null
				&& "没有收件人地址".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString()));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(AddRecipientsActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	/** The list failed to load: confirming chooses nothing and the screen stays. */
	@Test
	public void confirmWithoutListStaysOpen() {
		serveErrorPage();
		RecipientsActivity r = start(RecipientsActivity.class, new Intent().putExtra("posit", 0));
		waitForErrorPages(1);
		click(r, R.id.manage_add_recipients);
		// Without a loaded list the confirm button chooses nothing, so the screen does not finish.
		assertFalse(r.isFinishing());
	}
}
