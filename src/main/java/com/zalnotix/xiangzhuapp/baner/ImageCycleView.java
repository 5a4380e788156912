/*
 * Auto-rotating banner made of a ViewPager of ImageViews with a row of dot indicators over it.
 * setImageResources builds one image and one dot per ADInfo and leaves image loading and clicks to
 * the listener. It then starts a Handler task that moves to the next page every three seconds.
 * Page changes, by swipe or by the task, recolour the dots. pushImageCycle stops the task and
 * startImageCycle restarts it.
 */
package com.zalnotix.xiangzhuapp.baner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图：ViewPager + 圆点指示器
 */
public class ImageCycleView extends FrameLayout {

	// 轮播间隔
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private List<View> mDots = new ArrayList<View>();
	private List<ADInfo> mInfos = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;

	private Handler mHandler = new Handler();

	/**
	 * With three images and page 2 showing, (2 + 1) % 3 moves to page 0; with one image or none
	 * the task only reschedules itself.
	 */
	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
			}
			// Reposts itself, so it keeps running until pushImageCycle removes it.
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		mIndicator.setOrientation(LinearLayout.HORIZONTAL);
		int padding = dp(6);
		mIndicator.setPadding(padding, padding, padding, padding);
		addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * 设置轮播图的数据源和监听，并开始轮播
	 */
	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener imageCycleViewListener) {
		mListener = imageCycleViewListener;
		// Kept as passed in; the click handlers look entries up in mInfos by position.
		mInfos = infoList;
		// Old images and dots are dropped, so a second call replaces the banner instead of adding
		// to it.
		mImageViews.clear();
		mDots.clear();
		mIndicator.removeAllViews();
		for (int i = 0; i < infoList.size(); i++) {
			final int position = i;
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(mInfos.get(position), position, v);
					}
				}
			});
			// The listener must be non-null whenever the list has items, because displayImage is
			// called here without a check.
			mListener.displayImage(infoList.get(i).getUrl(), imageView);
			mImageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			mIndicator.addView(dot, lp);
			mDots.add(dot);
		}
		mViewPager.setAdapter(new CyclePagerAdapter());
		// Marks the first dot to match page 0, since a new adapter starts there.
		selectDot(0);
		startImageCycle();
	}

	/**
	 * 开始轮播
	 */
	public void startImageCycle() {
		// Removing any pending task first keeps repeated calls from stacking timers.
		pushImageCycle();
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	/**
	 * 暂停轮播
	 */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	private int dp(int value) {
		// Converts dp to pixels with rounding; at density 2.75, 6 dp gives 16.5 + 0.5 = 17 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the ImageView built for this position; destroyItem detaches it so it can be
			// added again later.
			ImageView imageView = mImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图的图片加载和点击事件
	 */
	public static interface ImageCycleViewListener {

		/**
		 * 加载图片
		 */
		public void displayImage(String imageURL, ImageView imageView);

		/**
		 * 点击图片
		 */
		public void onImageClick(ADInfo info, int postion, View imageView);
	}
}
