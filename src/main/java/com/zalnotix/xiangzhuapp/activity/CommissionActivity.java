/*
 * Reuses IntegralActivity's screen with its own title text and action type.
 */
package com.zalnotix.xiangzhuapp.activity;

/**
 * 佣金明细界面
 */
public class CommissionActivity extends IntegralActivity {

	@Override
	protected String getTitleText() {
		return "佣金明细";
	}

	@Override
	protected String getActionType() {
		return "rebatelogPageList";
	}
}
