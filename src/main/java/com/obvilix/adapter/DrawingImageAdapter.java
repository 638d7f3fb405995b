/*
 * Gallery adapter that shows one image per PicListItem and caches downloaded bitmaps by URL in the
 * public map. When a bitmap is already cached, getView shows it at once. Otherwise it starts a
 * thread that hands the URL and handler h to AndroidNetUtil.downloadFile, and tags the ImageView
 * with that URL. When the handler receives the message, it caches the bitmap and looks up the
 * tagged view inside p_view to display it.
 */
package com.obvilix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obvilix.activity.R;
import com.obvilix.entity.PicListItem;
import com.obvilix.utils.AndroidNetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawingImageAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares the list most recently given to a constructor; the cast
	 * requires an ArrayList.
	 */
	static ArrayList<PicListItem> alist;
	private Context context;
	public HashMap<String, Bitmap> map=new HashMap<String, Bitmap>();
	private View p_view;
	
	public DrawingImageAdapter(Context context,List<PicListItem> mlist,View vv){
		this.context=context;
		DrawingImageAdapter.alist=(ArrayList<PicListItem>)mlist;
		this.p_view=vv;
	}
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the PicListItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout li = null;
		if (convertView == null) {
			li = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.drawingdetails_item, null);
		} else {
			li = (FrameLayout) convertView;
		}
		// Recycled cells get these fixed 480x450 gallery params and padding too, so all cells have
		// the same size.
		li.setLayoutParams(new Gallery.LayoutParams(480, 450));
		li.setPadding(10, 0, 10, 0);
		ImageView imageView = (ImageView) li.findViewById(R.id.image_item);
		final String icon  = alist.get(position).url;
		if(icon!=null&&icon.length()>0){
			if(map.get(icon)!=null){
				try{
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(map.get(icon));
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				new Thread(new Runnable() {
					@Override
					public void run() {
						AndroidNetUtil.downloadFile(icon, h);
					}
				}).start();
				// The URL tag is what the handler uses to find this ImageView inside p_view when
				// the download arrives.
				imageView.setTag(icon); 
			 }
		}
		return li;
	}
	/**
	 * Reads the "imgurl" string and the first element of the "value" list. The bitmap is cached
	 * only when p_view is non-null, and it is shown only if a view with that tag still exists.
	 */
	final Handler h=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle m=msg.getData();
			if(p_view!=null){
				View v=p_view.findViewWithTag(m.getString("imgurl"));
				Bitmap bm=(Bitmap) m.getParcelableArrayList("value").get(0);
				map.put(m.getString("imgurl"), bm);
					if(v!=null&&bm!=null){
							v.setVisibility(View.VISIBLE);
							((ImageView) v).setImageBitmap(bm);
					}
				}
			}
		};
}
