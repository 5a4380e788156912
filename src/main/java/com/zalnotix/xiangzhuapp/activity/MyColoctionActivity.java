package com.zalnotix.xiangzhuapp.activity;

/**
 * 我的收藏
 */
public class MyColoctionActivity {
}
