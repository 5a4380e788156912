/*
 * Builds a recipient address with the real cascade region picker instead of a faked picker result.
 * Province, city and district are picked in turn, each choice filling the next spinner. The street
 * is then typed and the picker's result 999 is handed back to AddRecipientsActivity, which shows
 * the joined address. The recipient is then saved and read back from RecipientsActivity with its
 * name, phone and full address.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.R;

import kankan.wheel.widget.activity.CascadeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecipientRegionTest extends AppTest {

	private static void pick(CascadeActivity c, int spinner, int position) {
		((Spinner) c.findViewById(spinner)).setSelection(position);
		// Spinner selection callbacks are posted to the main looper, so idling it runs the
		// listener that fills the next spinner before the next pick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedRegionFillsTheAddressAndTheSavedRecipientIsListed() {
		newUser("");
		AddRecipientsActivity add = start(AddRecipientsActivity.class, null);
		click(add, R.id.add_et_location);
		Intent toPicker = shadowOf(add).getNextStartedActivity();
		assertEquals(CascadeActivity.class.getName(), toPicker.getComponent().getClassName());

		CascadeActivity picker = start(CascadeActivity.class, toPicker);
		// Position 1 is picked at each level, in order, because each spinner's items depend on the
		// choice above it.
		pick(picker, R.id.id_province, 1);
		pick(picker, R.id.id_city, 1);
		pick(picker, R.id.id_district, 1);
		assertEquals("宁波市", ((Spinner) picker.findViewById(R.id.id_city)).getSelectedItem());
		type(picker, R.id.add_et, "中山路1号");
		click(picker, R.id.btn_confirm);
		assertTrue(picker.isFinishing());
		assertEquals(999, shadowOf(picker).getResultCode());
		// The picker's own result Intent is passed on, so the address shown comes from what the
		// picker built.
		shadowOf(add).receiveResult(toPicker, 999, shadowOf(picker).getResultIntent());
		// Province, city, district and street are joined here with no separators between them.
		String address = "浙江省宁波市江北区中山路1号";
		assertEquals(address, ((TextView) add.findViewById(R.id.add_et_location)).getText().toString());

		type(add, R.id.add_et_username, "王小明");
		type(add, R.id.add_et_phone, "13800001111");
		click(add, R.id.add_commit);
		waitFor("saved", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		RecipientsActivity list = start(RecipientsActivity.class, null);
		ListView lv = (ListView) list.findViewById(R.id.manage_listView);
		waitFor("recipients", () -> lv.getAdapter().getCount() == 1);
		// A fresh row from the adapter is read, so the check does not depend on the list's layout.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王小明", ((TextView) row.findViewById(R.id.item_recipients_name)).getText().toString());
		assertEquals("13800001111", ((TextView) row.findViewById(R.id.item_recipients_phone)).getText().toString());
		assertEquals(address, ((TextView) row.findViewById(R.id.recipients_detailed_address)).getText().toString());
	}
}
