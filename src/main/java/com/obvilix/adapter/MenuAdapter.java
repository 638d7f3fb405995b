/*
 * Adapts a list of MenuItem objects into black 18-size TextViews laid out for a Gallery, reusing
 * any view the widget passes back. The adapter keeps the list reference given to its constructor,
 * so addDatas and deletedatas change that list in place and then notify the widget.
 */
package com.obvilix.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.obvilix.entity.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	Activity activity;
	List<MenuItem> menuItems;
	
	public MenuAdapter(Activity activity, List<MenuItem> menuItems) {
		super();
		this.activity = activity;
		this.menuItems = menuItems;
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes whenever addDatas reorders or
		// replaces the contents.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Size and colour are set only on new views; recycled views already have them, so only the
		// text is reset below.
		if(convertView == null){
			convertView = new TextView(activity);
			convertView.setLayoutParams(new Gallery.LayoutParams(115, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) convertView).setTextSize(18);
			((TextView) convertView).setTextColor(Color.BLACK);
		}
		((TextView) convertView).setText(menuItems.get(position).sName);
		return convertView;
	}
	
	public void addDatas(List list) {
		if (menuItems != null) {
			// The contents are replaced, not appended to; when menuItems is null the new list is
			// dropped, yet observers are still notified.
			menuItems.clear();
			menuItems.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public void deletedatas() {
		if (menuItems != null)
			menuItems.clear();
		notifyDataSetChanged();
	}

}
