/*
 * Only the two-argument constructor exists, so the view can be inflated from layouts but not built
 * from a Context alone.
 */
package com.zalnotix.xiangzhuapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 嵌套在ScrollView中的ListView：同ListViewForScrollView，按全部条目的高度测量
 */
public class NoScrollListView extends ListViewForScrollView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
