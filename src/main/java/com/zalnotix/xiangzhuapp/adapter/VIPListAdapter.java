/*
 * Shows the membership levels that can be bought, each row giving the level title and its amount
 * after a yuan sign. Rows are recycled, and a ViewHodler stored as the view tag avoids repeating
 * the view lookups.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Vips;

import java.util.List;

/**
 * 可升级的会员等级列表，每行一个 item_vipshenji：等级名称和价格
 */
public class VIPListAdapter extends BaseAdapter {

    private List<Vips.Vip> list;

    public VIPListAdapter(List<Vips.Vip> list) {
        // 保存调用者的list，notifyDataSetChanged后显示新数据
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Vips.Vip vip = list.get(position);
        ViewHodler hodler;
        // A new row gets its holder created and tagged once; a recycled row reads the holder back
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vipshenji, null, false);
            hodler = new ViewHodler();
            hodler.tv_title = (TextView) convertView.findViewById(R.id.vipsj_tv1);
            hodler.tv_money = (TextView) convertView.findViewById(R.id.vipsj_tv2);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never keeps the previous level's
        // values.
        hodler.tv_title.setText(vip.title);
        hodler.tv_money.setText("￥" + vip.amount);
        return convertView;
    }

    /**
     * Caches the two TextViews of one row.
     */
    class ViewHodler {
        TextView tv_title, tv_money;
    }
}
