/*
 * Checks under native graphics, where text is laid out and measured, that buttons drawn as a bare
 * shape each have a later TextView sibling that carries their word on the same bounds and on one
 * line. It also checks that a touch at the button's centre still triggers the button's own action.
 * word() finds and checks the label. tap() sends a down and up pair through the root view, so the
 * hierarchy's hit testing picks the receiver as it would on a device. The single test walks the
 * back buttons, the home service button, the detail cart button and the recipient screens.
 */
package com.zalnotix.xiangzhuapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buttons drawn as a bare shape show their word, and a finger's tap on the word still reaches the button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonWordsTest extends ShopSteps {

	/** The word drawn over the control: shown, on one line, on the control's bounds. */
	private static void word(View control, String word) {
		// The label must be a later child of the same parent so that it draws above the control,
		// which is why the search starts just past the control's index.
		ViewGroup parent = (ViewGroup) control.getParent();
		for (int i = parent.indexOfChild(control) + 1; i < parent.getChildCount(); i++) {
			View c = parent.getChildAt(i);
			if (c instanceof TextView && word.equals(text(c))) {
				assertTrue(c.isShown());
				// Both views share one parent, so their parent-relative bounds can be compared
				// directly.
				assertEquals(new Rect(control.getLeft(), control.getTop(), control.getRight(), control.getBottom()),
						new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
				// getLineCount only has a real value after text layout, which the native graphics
				// mode provides.
				assertEquals(1, ((TextView) c).getLineCount());
				return;
			}
		}
		fail("no word " + word + " over the control");
	}

	/** A finger's tap on the middle of the control, through its window. */
	private static void tap(View control) {
		int[] at = new int[2];
		control.getLocationInWindow(at);
		// Centre in window coordinates: a control at (100, 200) in its window with a size of 80x40
		// is tapped at (140, 220).
		float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The event is dispatched from the root, not on the control, so a label that consumed
		// touches would take the tap and the checks on the control's action would fail.
		control.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The UP event reuses the DOWN's down time and point, and comes 50 ms later, so the pair
		// forms one click.
		control.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the work the touch posted to the main looper, so finishing, started activities and
		// toasts are visible to the checks that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void backCloses(Activity a, int id) {
		word(a.findViewById(id), "返回");
		tap(a.findViewById(id));
		assertTrue(a.isFinishing());
	}

	private static void editOpensAlter(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.manage_listView);
		// Rows arrive after a server load, so this waits for exactly the one recipient the test
		// added.
		waitFor("recipient row", () -> list.getChildCount() == 1);
		View edit = list.getChildAt(0).findViewById(R.id.up_img);
		word(edit, "修改");
		tap(edit);
		assertEquals(AlterRecipientsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shapeButtonsShowTheirWordAndTakeTheTap() {
		backCloses(start(RegisterActivity.class, null), R.id.signin_but_return);
		backCloses(start(VipSystemActivity.class, null), R.id.vipsystem_but_return);
		backCloses(start(RemainingActivity.class, null), R.id.yepay_but_return);

		MainActivity main = start(MainActivity.class, null);
		View service = main.findViewById(R.id.kefu_img);
		word(service, "客服");
		tap(service);
		waitFor("service dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_remain_item) != null);
		ShadowDialog.getLatestDialog().dismiss();

		ListView goods = (ListView) main.findViewById(R.id.lv_home_list);
		waitFor("recommended goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
		// A null view at position 0 still fires the list's item click listener.
		goods.performItemClick(null, 0, 0);
		H5DetailsActivity detail = start(H5DetailsActivity.class, shadowOf(main).getNextStartedActivity());
		View cart = detail.findViewById(R.id.h5_but_stoping);
		word(cart, "购物车");
		tap(cart);
		// No user is signed in yet, so the cart button leads to the register screen.
		assertEquals(RegisterActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		backCloses(detail, R.id.h5_but_return);

		// A fresh user with one default recipient gives the manage list the single row that
		// editOpensAlter waits for.
		newUser("");
		addRecipient("张三", "13800000001", true);
		MenageActivity manage = start(MenageActivity.class, null);
		editOpensAlter(manage);
		View delete = manage.findViewById(R.id.manage_but_delete);
		word(delete, "删除");
		// Clears earlier toasts so the one checked next comes from this tap.
		ShadowToast.reset();
		tap(delete);
		assertEquals("请选择您要操作的地址", ShadowToast.getTextOfLatestToast());
		backCloses(manage, R.id.manage_but_return);

		// the chooser hides the delete button, and its word with it
		RecipientsActivity chooser = start(RecipientsActivity.class, new Intent());
		editOpensAlter(chooser);
		// The chooser collapses the delete button's parent to zero width, so the word laid over
		// the button is hidden along with it.
		assertEquals(0, ((View) chooser.findViewById(R.id.manage_but_delete).getParent()).getWidth());
	}
}
