/*
 * Lists customer-service entries, one kefu_item row each, and reuses rows through convertView. A
 * row whose category_id is "46" shows its title as a phone number and opens the dialer on tap.
 * Every other row shows the plain title and does nothing on tap.
 */
package com.zalnotix.xiangzhuapp.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.HomeKF;

import java.util.List;

/**
 * 在线客服列表，每行一个 kefu_item；category_id "46" 的是客服电话，点击拨号
 */
public class KFListAdapter extends BaseAdapter {

    private List<HomeKF.KFData> list;

    public KFListAdapter(List<HomeKF.KFData> list) {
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
        final HomeKF.KFData data = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kefu_item, null, false);
        }
        TextView kfTextView = (TextView) convertView.findViewById(R.id.kfTextView);
        // Putting the constant first keeps a null category_id on the plain branch.
        if ("46".equals(data.category_id)) {
            kfTextView.setText("客服电话：" + data.title);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only fills the number into the dialer; the user still places the
                    // call.
                    intent.setData(Uri.parse("tel:" + data.title));
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            kfTextView.setText(data.title);
            // Clears any dial listener that a recycled row may still carry from an earlier phone
            // entry.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
