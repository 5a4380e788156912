/*
 * Binds HHData objects, read through their getters, to item_taocan rows that each carry a
 * RadioButton. getView inflates a row and caches its views in a ViewHodler tag, or reuses a
 * recycled row. It then sets the image, title, summary, remaining stock and two prices, and
 * decides the radio state from the position alone. The data list is the caller's reference and
 * must be non-null.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.activity.HHData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemAdapter extends BaseAdapter {

    private List<HHData> data = new ArrayList();
    public Map<Integer, Boolean> ItemNumString;

    /**
     * Stores the list without copying, so the caller and the adapter see the same entries.
     */
    public MemAdapter(List<HHData> data){
        this.data =data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id belongs to a slot, not to an HHData item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;

        // A new row is inflated only when no recycled view is offered, and its views are found
        // once and kept in the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_taocan,null,false);
            hodler = new ViewHodler();
            hodler.icon_iv = (ImageView) convertView.findViewById(R.id.stoping_item_iv);
            hodler.recipients_rbut = (RadioButton) convertView.findViewById(R.id.recipients_rbut);
            hodler.tv_title = (TextView) convertView.findViewById(R.id.stoping_item_tv_title);
            hodler.tv_describe = (TextView) convertView.findViewById(R.id.stoping_item_tv_describe);
            hodler.tv_situation = (TextView) convertView.findViewById(R.id.stoping_item_tv_situation);
            hodler.tv_money = (TextView) convertView.findViewById(R.id.stoping_item_tv_money);
            hodler.tv_money1 = (TextView) convertView.findViewById(R.id.stoping_item_tv_money1);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }

        // The item is read after the holder is settled, so fresh and recycled rows bind the same
        // way.
        HHData leibie = data.get(position);
        ImageLoader.getInstance().displayImage(leibie.getImg_url(),hodler.icon_iv);
        hodler.tv_title.setText(leibie.getTitle());
        hodler.tv_describe.setText(leibie.getZhaiyao());
        // For example, a getStock_quantity of 5 shows "剩余库存: 5".
        hodler.tv_situation.setText("剩余库存: "+leibie.getStock_quantity());
        // A getSell_price of 99 shows "￥99". The market price below gets the same prefix.
        hodler.tv_money.setText("￥"+leibie.getSell_price());
        hodler.tv_money1.setText("￥"+leibie.getMarket_price());
        // setFlags swaps in strike-through as the only paint flag, and it is reapplied on each
        // bind so recycled rows match.
        hodler.tv_money1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);    //中划线

        // Only position 0 is checked; a recycled row is unchecked for any other position.
        hodler.recipients_rbut.setChecked(position==0);

        return convertView;
    }


    /**
     * Caches one row's views, including the radio button that is reset on every bind.
     */
    class ViewHodler{
        public ImageView icon_iv;
        public TextView tv_title,tv_describe,tv_situation,tv_money,tv_money1;
        public RadioButton recipients_rbut;
    }

}
