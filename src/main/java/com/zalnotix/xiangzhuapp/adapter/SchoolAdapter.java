/*
 * Shows ShoolData.Shool entries as item_teem rows. Each new row is inflated with the stored
 * context, and its views are kept in a ViewHodler tag for reuse. getView then binds the image,
 * title, content and summary, and attaches a click listener to the row.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.ShoolData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {

    /**
     * Used only to inflate new rows in getView.
     */
    private Context cxt;
    private List<ShoolData.Shool> Datas;

    public SchoolAdapter(Context cxt, List<ShoolData.Shool> Data){
        this.Datas=Data;
        this.cxt=cxt;
    }

    @Override
    public int getCount() {
        return Datas.size();
    }

    @Override
    public Object getItem(int position) {
        return Datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an entry that moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if(convertView==null){
            // The row is inflated without a parent, so only the AdapterView attaches it.
            convertView = View.inflate(cxt, R.layout.item_teem,null);
            hodler = new ViewHodler();
            hodler.icon_iv = (ImageView) convertView.findViewById(R.id.setmeal_item_iv);
            hodler.tv_title = (TextView) convertView.findViewById(R.id.indents_item_tv_title);
            hodler.tv_money = (TextView) convertView.findViewById(R.id.indents_item_tv_money);
            hodler.tv_situation = (TextView) convertView.findViewById(R.id.indents_item_tv_situation);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }

        ShoolData.Shool hh = Datas.get(position);
        ImageLoader.getInstance().displayImage(hh.img_url,hodler.icon_iv);

       hodler.tv_title.setText(hh.title);
        // content goes into the view named tv_money and zhaiyao into tv_situation; the field names
        // follow the layout ids, not the data they show.
        hodler.tv_money.setText(hh.content);
        hodler.tv_situation.setText(hh.zhaiyao);

        // A new listener object is attached on every bind and replaces the one a recycled row had.
        // Its onClick has no body.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    class ViewHodler{
        private ImageView icon_iv;
        private TextView tv_title,tv_money,tv_situation;
    }
}
