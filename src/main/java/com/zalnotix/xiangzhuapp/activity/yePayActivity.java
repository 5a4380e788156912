/*
 * Reuses xzPayActivity's whole payment flow and changes only the layout through getLayout.
 */
package com.zalnotix.xiangzhuapp.activity;

import com.zalnotix.xiangzhuapp.R;

/**
 * 积分订单支付界面：与 xzPayActivity 相同，服务器按订单的 isMoney 扣积分
 */
public class yePayActivity extends xzPayActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_yepay;
	}
}
