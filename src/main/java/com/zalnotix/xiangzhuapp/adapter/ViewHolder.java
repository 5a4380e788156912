/*
 * Caches one cart row's child views; SelectCartsAda keeps it as the row's tag.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public ImageView iv_icon;
    public TextView tv_title, tv_describe, tv_money, stoping_item, tv_stop_count;
}
