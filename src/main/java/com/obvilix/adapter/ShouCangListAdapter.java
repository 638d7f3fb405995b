/*
 * Shows a list of Listitem entries as ListView rows, each with its title in black and its u_date
 * text. Rows are reused through convertView, and each gets a touch listener that sets its
 * background to white when a touch ends. A Handler finds a row image in the list by its URL tag
 * and sets a bitmap sent in the message.
 */
package com.obvilix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.activity.R;
import com.obvilix.entity.Listitem;

import java.util.ArrayList;
import java.util.List;

public class ShouCangListAdapter extends BaseAdapter {
	private Activity activity;
	private ListView listView;
	public List<Listitem> datas;
	boolean isFav = false;
	/**
	 * Each message must carry "imgurl", matching a view tag inside listView, and a non-empty
	 * Bitmap list under "value"; only the first bitmap is shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// findViewWithTag searches only the rows now in the list, so if no row has this URL
			// tag the result is null and the bitmap is dropped.
			View v = listView.findViewWithTag(msg.getData().getString("imgurl"));
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked")
				ArrayList<Bitmap> mBitmap = msg
						.getData().<Bitmap> getParcelableArrayList("value");
				((ImageView) v).setImageBitmap(mBitmap.get(0));
			}
		}
	};

	public ShouCangListAdapter(Activity activity, List datas, ListView listView) {
		this.activity = activity;
		this.datas = datas;
		this.listView = listView;
	}
	
	public ShouCangListAdapter(Activity activity, List datas, ListView listView, boolean isFav) {
		this.activity = activity;
		this.datas = datas;
		this.listView = listView;
		this.isFav = isFav;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are added or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Listitem li = datas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.listitem_shoucang, null);

		}
		TextView title;
		TextView date;
		title = (TextView) convertView.findViewById(R.id.item_title);
		date = (TextView) convertView.findViewById(R.id.date);

		date.setText(li.u_date);

		title.setText(li.title);
		title.setTextColor(Color.BLACK);
		final View view = convertView;
		// A new listener replaces the old one each time a row is bound, so a reused row never
		// keeps one for an earlier item.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(null);
					view.setBackgroundColor(Color.WHITE);
					
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the list's own click and scroll
				// handling still runs.
				return false;
			}
		});

		return convertView;
	}

	public void addDatas(List list) {
		if (datas != null)
			datas.addAll(list);
		// This runs even when datas is null and nothing was added.
		notifyDataSetChanged();
	}
	public void deletedatas() {
		if (datas != null)
			datas.clear();
		notifyDataSetChanged();
	}
}
