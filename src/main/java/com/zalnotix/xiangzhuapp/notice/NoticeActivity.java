/*
 * Lists the notices passed in from another screen as a NoticeData extra, each row showing the
 * title and the add time. No network call is made, and the list stays fixed for the life of the
 * screen.
 */
package com.zalnotix.xiangzhuapp.notice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.NoticeData;

import java.util.List;

/**
 * 公告列表界面：显示首页传来的 NoticeData
 */
public class NoticeActivity extends Activity {

	private Button but_return;
	private ListView mListView;
	private List<NoticeData.Notice> notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_notice);
		// The extra under NoticeData.EXTRA must be present and its msg must be non-null, because
		// getCount reads notice.size().
		NoticeData noticeData = (NoticeData) getIntent().getSerializableExtra(NoticeData.EXTRA);
		notice = noticeData.msg;
		but_return = (Button) findViewById(R.id.but_return);
		mListView = (ListView) findViewById(R.id.fragment_listView);
		but_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is set once and never notified, because the notice list does not change.
		mListView.setAdapter(new MyAdapter());
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notice.size();
		}

		@Override
		public Object getItem(int position) {
			return notice.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored.
			View view = View.inflate(NoticeActivity.this, R.layout.fragment_notice_list_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.item_title);
			TextView tv_time = (TextView) view.findViewById(R.id.time);
			tv_title.setText(notice.get(position).title);
			tv_time.setText(notice.get(position).Add_time);
			return view;
		}
	}
}
