/*
 * Turns a list of ListData.Data items into item_setmeal rows for a ListView-style AdapterView. The
 * view asks getCount for the row count, then calls getView for each visible position. getView
 * builds a row and its ViewHodler, or reuses a recycled row's holder. It then fills in the image,
 * title, summary, two prices and the sold count.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomelistAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, which is kept by reference and not
     * copied. Changes to that list appear after notifyDataSetChanged, and a null argument makes
     * getCount throw.
     */
    private List<ListData.Data> list = new ArrayList();

    public HomelistAdapter(List<ListData.Data> list){
        this.list =list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListData.Data leibie = list.get(position);
        ViewHodler hodler;

        // Only a fresh row pays for inflation and findViewById. A recycled row already carries its
        // holder in the tag, so scrolling skips the lookups.
        if(convertView==null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setmeal,null,false);
            hodler = new ViewHodler();
            hodler.icon_iv = (ImageView) convertView.findViewById(R.id.setmeal_item_iv);
            hodler.tv_title = (TextView) convertView.findViewById(R.id.setmeal_item_tv_title);
            hodler.tv_describe = (TextView) convertView.findViewById(R.id.setmeal_item_tv_describe);
            hodler.tv_money = (TextView) convertView.findViewById(R.id.setmeal_item_tv_money);
            hodler.tv_money2 = (TextView) convertView.findViewById(R.id.setmeal_item_tv_money2);
            hodler.tv_situation = (TextView) convertView.findViewById(R.id.setmeal_item_tv_situation);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }

        //加载图片
        ImageLoader.getInstance().displayImage(leibie.img_url,hodler.icon_iv);

        // Every view is set on each call, so a recycled row keeps no text from the item it showed
        // before.
        hodler.tv_title.setText(leibie.title);
        hodler.tv_describe.setText(leibie.zhaiyao);
        hodler.tv_money.setText("￥"+leibie.sell_price);
        hodler.tv_money2.setText("￥"+leibie.market_price);
        // setFlags replaces the paint's whole flag set with strike-through alone, and redoing it
        // on each bind keeps recycled rows looking the same.
        hodler.tv_money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);    //中划线
        hodler.tv_situation.setText("已售"+leibie.f_sales_volumes);
        return convertView;
    }

    /**
     * Holds one row's child views; it is created once per inflated row and reached later through
     * the row's tag.
     */
    class ViewHodler{
        ImageView icon_iv;
        TextView tv_title,tv_describe,tv_money,tv_money2,tv_situation;
    }
}
