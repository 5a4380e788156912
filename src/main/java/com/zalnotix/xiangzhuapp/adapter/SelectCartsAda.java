/*
 * Binds Carts.Cart entries to layout_select_confirm rows using the shared ViewHolder class. One
 * inflater, made in the constructor, builds new rows. Recycled rows reuse the holder stored in
 * their tag. Each bind sets the image, title, summary, price and an "x"-prefixed count, and shows
 * or hides stoping_item from the cart's isMoney value.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Carts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectCartsAda extends BaseAdapter {

    List<Carts.Cart> list;
    Context context;
    /**
     * Created once from the constructor's context and reused for every new row.
     */
    LayoutInflater inflater;

    public SelectCartsAda(Context context, List<Carts.Cart> list) {
        // The caller's list is kept by reference, so edits appear after notifyDataSetChanged.
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not follow a cart entry that moves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // New rows get their views found once and cached in the tag, and later binds read them
        // back from it.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_select_confirm, null);
            vh = new ViewHolder();
            vh.iv_icon = (ImageView) view.findViewById(R.id.stoping_item_iv);
            vh.tv_title = (TextView) view.findViewById(R.id.stoping_item_tv_title);
            vh.tv_describe = (TextView) view.findViewById(R.id.stoping_item_tv_describe);
            vh.tv_money = (TextView) view.findViewById(R.id.stoping_item_tv_money);
            vh.stoping_item = (TextView) view.findViewById(R.id.stoping_item);
            vh.tv_stop_count = (TextView) view.findViewById(R.id.tv_stop_count);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        Carts.Cart msg = list.get(i);
        ImageLoader.getInstance().displayImage(msg.getImg_url(), vh.iv_icon);
        vh.tv_title.setText(msg.getTitle());
        vh.tv_describe.setText(msg.getZhaiyao());
        vh.tv_money.setText(msg.getSell_price());
        // For example, a count of 3 is shown as "x3".
        vh.tv_stop_count.setText("x"+msg.getCount());

        // A nonzero isMoney hides stoping_item; a zero value shows it again on a recycled row.
        if(msg.isMoney!=0){
            vh.stoping_item.setVisibility(View.GONE);
        }else{
            vh.stoping_item.setVisibility(View.VISIBLE);
        }

        return view;
    }



}
