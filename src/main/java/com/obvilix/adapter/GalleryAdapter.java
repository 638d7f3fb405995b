/*
 * Supplies gallery cells that show each list item's title and description, and places downloaded
 * bitmaps into image views found under a parent view. setData must be called before the adapter is
 * used, because getCount and getView read the list directly. The handler takes an "imgurl" string
 * and a "value" parcelable list from the message bundle. It finds the view tagged with that URL
 * and shows the list's first element as its bitmap. It does nothing when the adapter was built
 * without a parent view.
 */
package com.obvilix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.activity.R;
import com.obvilix.entity.Listitem;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Activity mContext;
    private List<Listitem> datas;
    private View p_view;
    
	public GalleryAdapter(Activity c,View vv) {
        mContext = c;
        p_view=vv;
    }
	
	public GalleryAdapter(Activity c) {
        mContext = c;
    }

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list element at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List data){
		this.datas = data;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
			if ( v == null ){
				 v = LayoutInflater.from(mContext).inflate(R.layout.main_image, null);
				 // Only newly inflated cells get these parameters, 510 pixels wide and the
				 // gallery's full height; recycled cells keep theirs.
				 v.setLayoutParams(new Gallery.LayoutParams(510, Gallery.LayoutParams.FILL_PARENT));
			}
			TextView title=(TextView) v.findViewById(R.id.main_title);
			TextView content=(TextView) v.findViewById(R.id.main_content);
			title.setText(datas.get(position).title);
			content.setText(datas.get(position).des);
			return v;
	}
	
	final Handler h=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle m=msg.getData();
			if(p_view!=null){
				// Matches by tag equal to the URL; if no view carries that tag, the bitmap is
				// dropped.
				View v=p_view.findViewWithTag(m.getString("imgurl"));
				if(v!=null){
					((ImageView) v).setImageBitmap((Bitmap)m.getParcelableArrayList("value").get(0));
				}
			}
		}
	};
}
