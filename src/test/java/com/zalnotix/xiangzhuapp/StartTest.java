/*
 * Starts whatever activity the manifest marks as launcher and requires it to be MainActivity. It
 * waits for the home tab's banner and four recommended goods from the stub server, then checks the
 * tab labels. Finally it renders the window with native graphics into target/home.png and requires
 * more than a near-blank picture.
 */
package com.zalnotix.xiangzhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the launcher screen on the server, drawn to target/home.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsTheHomeTabWithTheServersGoods() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		assertEquals(MainActivity.class, type);
		Activity main = start(type, launch);

		ViewGroup banner = (ViewGroup) main.findViewById(R.id.ad_view);
		ListView goods = (ListView) main.findViewById(R.id.lv_home_list);
		// The banner's first child is its ViewPager; an adapter there means the banner data has
		// arrived.
		waitFor("banner and recommended goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() == 4
				&& ((android.support.v4.view.ViewPager) banner.getChildAt(0)).getAdapter() != null);
		View first = goods.getChildAt(0);
		assertEquals("家庭实惠套餐A", ((TextView) first.findViewById(R.id.setmeal_item_tv_title)).getText().toString());
		String[] tabs = { "首页", "套餐", "学院", "我的" };
		int[] ids = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio4 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(tabs[i], ((TextView) main.findViewById(ids[i])).getText().toString());
		}

		// the notice rolls in two seconds after the server's answer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		View decor = main.getWindow().getDecorView();
		// Drawn at the decor view's laid-out size; the target directory is created when missing.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Set<Integer> colours = new HashSet<>();
		// Every second pixel in both directions is sampled. More than 20 distinct colours shows
		// real content was rendered, not a blank or single-colour window.
		for (int y = 0; y < bmp.getHeight(); y += 2) {
			for (int x = 0; x < bmp.getWidth(); x += 2) {
				colours.add(bmp.getPixel(x, y));
			}
		}
		assertTrue("distinct colours: " + colours.size(), colours.size() > 20);
	}
}
