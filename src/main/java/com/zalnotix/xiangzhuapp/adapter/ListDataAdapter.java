/*
 * Renders ListData.Data items as item_setmeal rows in an AdapterView. It uses one LayoutInflater,
 * made in the constructor, for every new row. getView reuses recycled rows through the ViewHodler
 * kept in each row's tag, then binds the image, title, summary, raw prices and remaining stock.
 * The list is the caller's own reference, so edits to it show after notifyDataSetChanged.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.content.Context;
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

public class ListDataAdapter extends BaseAdapter {

    private List<ListData.Data> list = new ArrayList();
    /**
     * Obtained once from the constructor's context, so each getView call avoids looking it up
     * again.
     */
    private LayoutInflater mInflater;
    private Context context;

    public ListDataAdapter(Context context,List<ListData.Data> list){
        // The list must be non-null, since getCount and getItem read it directly.
        this.list=list;
        this.mInflater = LayoutInflater.from(context);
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
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListData.Data leibie = list.get(position);
        ViewHodler hodler;

        if(convertView==null){
            // No parent is passed, so the row is built detached, and the AdapterView attaches
            // whatever getView returns.
            convertView = mInflater.inflate(R.layout.item_setmeal, null);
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

        ImageLoader.getInstance().displayImage(leibie.img_url,hodler.icon_iv);

        hodler.tv_title.setText(leibie.title);
        hodler.tv_describe.setText(leibie.zhaiyao);
        // Both prices are shown exactly as stored, with no currency sign added here.
        hodler.tv_money.setText(leibie.sell_price);
        hodler.tv_money2.setText(leibie.market_price);
        hodler.tv_money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);    //中划线
        // For example, a stock_quantity of 12 is shown as "剩余库存: 12".
        hodler.tv_situation.setText("剩余库存: "+leibie.stock_quantity);
        return convertView;
    }


    class ViewHodler{
        ImageView icon_iv;
        TextView tv_title,tv_describe,tv_money,tv_money2,tv_situation;
    }

}
