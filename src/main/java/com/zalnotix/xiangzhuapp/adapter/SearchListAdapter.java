/*
 * Lists ListData.Data items as item_setmeal rows for an AdapterView. getView inflates a row and
 * stores its child views in a ViewHodler tag, or reuses a recycled row's holder. It then writes
 * the image, title, summary, both prices with a currency sign, and the sold count. The list is
 * held by reference from the constructor.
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

public class SearchListAdapter extends BaseAdapter {

    /**
     * The constructor overwrites this with its argument, so a null list makes getCount and getItem
     * throw.
     */
    private List<ListData.Data> list = new ArrayList();

    public SearchListAdapter(List<ListData.Data> list){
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
        // Ids equal positions, so they change when entries before an item are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListData.Data leibie = list.get(position);
        ViewHodler hodler;

        // Inflation and findViewById run only for new rows. Recycled rows take their holder from
        // the tag, which keeps scrolling cheap.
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

        // Each view is set on every call, so no text from a recycled row's earlier item remains.
        hodler.tv_title.setText(leibie.title);
        hodler.tv_describe.setText(leibie.zhaiyao);
        // For example, a sell_price of 20 shows "￥20", and the market price below uses the same
        // prefix.
        hodler.tv_money.setText("￥"+leibie.sell_price);
        hodler.tv_money2.setText("￥"+leibie.market_price);
        // setFlags leaves strike-through as the paint's only flag, and it is reapplied each time a
        // row is bound.
        hodler.tv_money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);    //中划线
        hodler.tv_situation.setText("已售"+leibie.f_sales_volumes);
        return convertView;
    }

    class ViewHodler{
        ImageView icon_iv;
        TextView tv_title,tv_describe,tv_money,tv_money2,tv_situation;
    }
}
