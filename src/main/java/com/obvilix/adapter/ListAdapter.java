/*
 * List adapter for Listitem news entries, with an optional ad view at position 0. setAdview
 * inserts a null placeholder at index 0 so that the data positions line up, and getView returns
 * the ad view there. Items with cid 47, or every item when isFav is set, use a layout with a
 * description and a thumbnail. The thumbnail comes from the image folder or from a background
 * download delivered to handler h. Other items use a compact layout with a read/unread dot.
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
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.FileUtils;
import com.ellavel.ad.AdAdapter;

import java.io.IOException;
import java.util.List;

/**
 * 可以加载图片的adapter
 */
public class ListAdapter  extends BaseAdapter implements AdAdapter {
	private Activity ac;
	public List<Listitem> datas;
	private ListView lv;
	boolean hasAdview;
	boolean isFav = false;
	/**
	 * The list is stored as given, so addDatas, deletedatas and setAdview change the caller's
	 * list.
	 */
	public ListAdapter(Activity ac, List datas, ListView lv) {
		this.ac = ac;
		this.datas = datas;
		this.lv = lv;
	}
	public ListAdapter(Activity ac, List datas, ListView lv,boolean isFav) {
		this.ac   = ac;
		this.datas = datas;
		this.lv    = lv;
		this.isFav = isFav;
	}
	View adview;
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
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		// Position 0 holds the null placeholder while an ad is set; without this early return,
		// li.cid would be read on null.
		if(this.adview !=null && position == 0){
			return adview;
		}
		final Listitem li = datas.get(position);
		if (li.cid.intValue() == 47 || isFav) {
			// A recycled view is reused only when it contains item_des, which marks the full
			// layout; otherwise a fresh one is inflated.
			if(v==null||v.findViewById(R.id.item_des)==null)
				v = LayoutInflater.from(ac).inflate(R.layout.listitem,null);
			TextView title = (TextView)v.findViewById(R.id.item_title);
			TextView content = (TextView)v.findViewById(R.id.item_des);
			TextView date = (TextView)v.findViewById(R.id.date);
			date.setText(li.u_date);
			String des = li.des;
			// The literal text "null" is shown as empty.
			if(des!=null&&"null".equals(des)){
				des = "";
			}
			content.setText(des);
			title.setText(li.title);
			title.setTextColor(Color.BLACK);
			if ("1".equals(li.read) || (1 == li.read.intValue())) {
				title.setTextColor(Color.GRAY);
			}
			final String icon = li.icon;
			final ImageView iv = (ImageView) v.findViewById(R.id.newsHead);
			// Hiding and untagging first stops a recycled view from showing a stale image or
			// receiving another row's download.
			iv.setVisibility(View.GONE);
			iv.setTag(null);
			// Icons of 10 characters or fewer after trimming are treated as missing.
			if (icon != null && icon.trim().length() > 10 ) {
				final String imagename = FileUtils.convertPathToName(icon);
				if (FileUtils.isFileExist("image/" + imagename)) {
						try {
							iv.setImageBitmap(FileUtils.getImageSd(imagename));
							iv.setVisibility(View.VISIBLE);
						} catch (IOException e) {
							e.printStackTrace();
						}
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							AndroidNetUtil.downloadFile(li.icon, h);
						}
						}).start();
					// The view stays hidden until h finds it by this tag and makes it visible.
					iv.setTag(icon);
					}
			} else {
					iv.setImageBitmap(null);
			}
		}else{
			// The "point" id marks the compact layout, the same way item_des marks the full one.
			if(v==null||v.findViewById(R.id.point)==null)
				v = LayoutInflater.from(ac).inflate(R.layout.listitem_genti,null);
			TextView title = (TextView)v.findViewById(R.id.item_title);
			TextView date = (TextView)v.findViewById(R.id.date);
			ImageView iv = (ImageView) v.findViewById(R.id.point);
			title.setText(li.title);
			date.setText(li.u_date);
			title.setTextColor(Color.BLACK);
			iv.setImageResource(R.drawable.redpoint);
			if ("1".equals(li.read) || (1 == li.read.intValue())) {
				iv.setImageResource(R.drawable.postion);
				title.setTextColor(Color.GRAY);
			}
		}
	
		final View view=v;
		// On release the row background is reset to white; returning false lets the list still
		// handle clicks.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					 break;
				case MotionEvent.ACTION_UP:
					  view.setBackgroundDrawable(null);
					  view.setBackgroundColor(Color.WHITE);
					  break;
				} 
				return false;
			}
		});
		return v;
	}
	
	private Handler h=new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			View v = lv.findViewWithTag(msg.getData().getString("imgurl"));
    		if(v!=null){
    			v.setVisibility(View.VISIBLE);
    			((ImageView) v).setImageBitmap((Bitmap)msg.getData().getParcelableArrayList("value").get(0));
    		}
		};
	};
	
	public void addDatas(List re){
		if ( datas != null ){
			datas.addAll(re);
		}
		notifyDataSetChanged();
	}
	
	public void deletedatas(){
		if ( datas != null ){
			datas.clear();
		}
		// The placeholder was cleared with the data, so the ad view is dropped as well to keep
		// getView from returning it for a real item.
		adview = null;
		notifyDataSetChanged();
	}
	
	@Override
	public void setHasAd(boolean ad) {
		hasAdview = ad;
	}
	
	@Override
	public void setAdview(View v){
		// Skips an empty list, and also skips when index 0 is already null. For example, a second
		// call finds the placeholder from the first call and inserts nothing.
		if(datas==null||datas.isEmpty()||datas.get(0)==null)
			return ;
		datas.add(0, null);
		this.adview=v;
		this.notifyDataSetChanged();
	}
}
