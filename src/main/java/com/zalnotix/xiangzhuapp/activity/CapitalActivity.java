/*
 * Reuses IntegralActivity's screen, overriding only its title text and action type.
 */
package com.zalnotix.xiangzhuapp.activity;

/**
 * 余额明细界面
 */
public class CapitalActivity extends IntegralActivity {

	@Override
	protected String getTitleText() {
		return "余额明细";
	}

	@Override
	protected String getActionType() {
		return "amountlogPageList";
	}
}
