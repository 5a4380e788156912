/*
 * Shows the my_dialog_5 layout in a title-less dialog with a transparent window background. Its
 * two text views are exposed so callers attach their own click handlers. setSizeAndPosition then
 * places and sizes the window on screen.
 */
package com.zalnotix.xiangzhuapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;

/**
 * 配送方式dialog：快递 / 自提
 */
public class MyDialog extends Dialog {

	public TextView tv_kuaidi;
	public TextView tv_ziti;

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.my_dialog_5, null);
		tv_kuaidi = (TextView) view.findViewById(R.id.tv_kuaidi);
		tv_ziti = (TextView) view.findViewById(R.id.tv_ziti);
		setContentView(view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 设置dialog的位置和大小
	 * @param x 横向偏移
	 * @param y 纵向偏移
	 * @param w 宽度，0 时按屏幕宽度 * widthRatio
	 * @param h 高度，0 时包裹内容
	 * @param widthRatio 占屏幕宽度的比例
	 * @param gravity 位置，例如 Gravity.BOTTOM
	 */
	public void setSizeAndPosition(int x, int y, int w, int h, float widthRatio, int gravity) {
		Window window = getWindow();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = x;
		lp.y = y;
		// With w 0 and widthRatio 0.8 on a 1080-pixel-wide screen, the width becomes 864; any
		// non-zero w is taken as pixels and the ratio is ignored.
		lp.width = w == 0 ? (int) (dm.widthPixels * widthRatio) : w;
		lp.height = h == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : h;
		lp.gravity = gravity;
		window.setAttributes(lp);
	}
}
