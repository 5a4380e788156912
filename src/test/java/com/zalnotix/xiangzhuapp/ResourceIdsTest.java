/*
 * Checks that every static int in R's nested classes that the runtime resource table knows maps
 * back to the same type and field name. This keeps the ids used in code in step with the packaged
 * resources.
 */
package com.zalnotix.xiangzhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The committed R.java stays the app's R: each entry the resource table holds has its name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyTableEntryOfRJavaResolvesToItsName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int held = 0;
		for (Class<?> type : R.class.getClasses()) {
			// styleable holds attribute index arrays and positions, not resource ids.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
					continue;
				}
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					// Ids the table does not know are skipped, not failed.
					continue;
				}
				held++;
				assertEquals("com.zalnotix.xiangzhuapp:" + type.getSimpleName() + "/" + f.getName(), name);
			}
		}
		// At least 200 matches are required, so the loop cannot pass by skipping everything.
		assertTrue("the table holds the app's resources", held > 200);
		assertEquals("fragment_home", res.getResourceEntryName(R.layout.fragment_home));
	}
}
