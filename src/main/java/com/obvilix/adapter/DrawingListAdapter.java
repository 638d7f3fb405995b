/*
 * Grid adapter for PicItem entries that adds one extra trailing cell used as a load-more row. For
 * each real item it chooses a read or unread title background. It then fills the image from the
 * in-memory hashlist, from a file in the image folder decoded at half size, or from a background
 * download delivered to handler h. The handler finds the target view in the grid by its URL tag.
 * addDatas and deletedatas change the static datas list and refresh the grid.
 */
package com.obvilix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvilix.activity.R;
import com.obvilix.entity.PicItem;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawingListAdapter extends BaseAdapter {
	private Activity ac;
	private GridView lv;
	
	/**
	 * Static and shared by all instances; the constructor replaces it, and addDatas changes the
	 * caller's list itself.
	 */
	public static List<PicItem> datas;
	private HashMap<String,Bitmap> hashlist = new HashMap<String, Bitmap>();
	/**
	 * Reassigned to the current cell's bar on each getView, so getProgressBar returns the bar of
	 * the most recently bound cell.
	 */
	public static ProgressBar load_more_image;
	BitmapFactory.Options o = new BitmapFactory.Options();
	public DrawingListAdapter(Activity ac, List<PicItem> datas, GridView lv) {
		// A sample size of 2 decodes at half width and half height; for example, a 400x300 file
		// becomes 200x150. Only the SD-file path in getView uses these options.
		o.inSampleSize = 2;
		this.ac = ac;
		DrawingListAdapter.datas = datas;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		// One cell more than the data; with 10 items there are 11 cells, and position 10 is the
		// load-more cell.
		return datas.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	LinearLayout linelayout1;
	LinearLayout linelayout2;
	@Override
	public View getView(int position, View v, ViewGroup parent){
		if ( v == null ){
			 v = LayoutInflater.from(ac).inflate(R.layout.mdlistitem, null);
			 // Only newly inflated cells get the fixed 270-pixel height; recycled cells keep
			 // theirs.
			 v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 270));
		}
		final ImageView iv1 = (ImageView) v.findViewById(R.id.mdimage);
		final ImageView iv2 = (ImageView) v.findViewById(R.id.mdchange);
		TextView title=(TextView) v.findViewById(R.id.mdtext);
		View content=v.findViewById(R.id.drawitem1);
		load_more_image=(ProgressBar) v.findViewById(R.id.draw_image_progress);
		// The load-more cell clears its image tag so that a download finishing later cannot find
		// and fill it.
		if ( position == datas.size() ){
			iv1.setImageBitmap(null);
			iv1.setTag(null);
			load_more_image.setVisibility(View.GONE);
			title.setText(R.string.draw_loading_more);
		}else{
			try{
			final PicItem li = datas.get(position);
			// An isread value of "1" selects the read background; any other value, including null,
			// selects the unread one.
			if("1".equals(li.isread) ){
				iv2.setBackgroundResource(R.drawable.pic_title_bg_r);
			}else{
				iv2.setBackgroundResource(R.drawable.pic_title_bg_n);
			}
			title.setText(li.title);
		final String icon = li.icon;
		iv1.setTag(icon);
		// The suffix keeps this tag different from the URL, so findViewWithTag in the handler
		// matches only iv1.
		iv2.setTag(icon + "_tag");
		content.setTag(li);
		iv1.setImageBitmap(null);
		if(icon != null&&icon.length() > 0){
			final String imagename = FileUtils.convertPathToName(icon);
				// A memory hit returns here, before load_more_image is hidden further down.
				if(hashlist.get(icon)!=null){
					iv1.setImageBitmap(hashlist.get(icon));
					return v;
				}else if(FileUtils.isFileExist("image/" + imagename)){
					// The decoded file is stored in hashlist so that the next bind of this URL is
					// served from memory.
					final Bitmap bm=BitmapFactory.decodeFile(FileUtils.sdPath+ "image/"+imagename,o);
					iv1.setImageBitmap(bm);
					hashlist.put(icon, bm);
				}else{
				// Downloaded bitmaps are only displayed by h and are not added to hashlist.
				new Thread(new Runnable() {
					@Override
					public void run() {
						AndroidNetUtil.downloadFile(icon, h);
					}
				}).start();
				}
			}else{
				iv1.setImageBitmap(null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		load_more_image.setVisibility(View.GONE);
		}
		return v;
	}
	
	private Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
    		// Looks up the view whose tag equals the downloaded URL; if that cell has since been
    		// rebound to another URL, the result is dropped.
    		View v = lv.findViewWithTag(msg.getData().getString("imgurl"));
    		if(v!=null){
    			((ImageView) v).setImageBitmap((Bitmap)msg.getData().getParcelableArrayList("value").get(0));
    		}
    	}
	};
	
	
	public ProgressBar getProgressBar(){
		return load_more_image;
	}
	
	/**
	 * When the file exists, it is loaded through FileUtils.getImageSd; an IOException is only
	 * printed.
	 */
	public void downloadimage(final String iconurl,final ImageView iv) {
		if(iconurl!=null&&iconurl.length()>0){
			final String imagename= FileUtils.convertPathToName(iconurl);
			if(FileUtils.isFileExist("image/" + imagename)){
				try {
					iv.setImageBitmap(FileUtils.getImageSd(imagename));
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}else{
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}).start();
			}
		}
	}
	
	/**
	 * Opens the connection and decodes on the calling thread; on a URL or IO error the image is
	 * left unchanged.
	 */
	public void urldownloadimage(ImageView image,String imageurls){
		URL urls;
		try {
			urls = new URL(imageurls);
			URLConnection conn = urls.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap originalImage = BitmapFactory.decodeStream(is);
			image.setImageBitmap(originalImage);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		
		}
	}

	/**
	 * Appends only when datas is non-null, but notifies in both cases.
	 */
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
		notifyDataSetChanged();
	}
	
	final Handler handler=new Handler();
	/**
	 * urls is a path appended to the CMS host. Connect and read time out after 25 and 90 seconds,
	 * and decodeStream may return null for data that is not an image.
	 */
	public static Bitmap getBitmapByUrl(String urls) throws MalformedURLException, IOException{
		URL url=new URL("http://cms.newsapp.example" + urls);
		final URLConnection connection=url.openConnection();
		connection.setConnectTimeout(25000);
		connection.setReadTimeout(90000);
		Bitmap bitmap=BitmapFactory.decodeStream(connection.getInputStream());
		return bitmap;
		
	}
	
	/**
	 * params[0] is the URL path; it is published together with the bitmap so onProgressUpdate can
	 * find the grid view tagged with that path.
	 */
	class AsyncLoadImage extends AsyncTask<Object, Object, Void>{
		@Override
		protected Void doInBackground(Object... params) {
				try {
					String url=(String)params[0];
					Bitmap bitmap=getBitmapByUrl(url);
					publishProgress(url,bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return null;
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			ImageView imageView=(ImageView)lv.findViewWithTag(values[0]);
			imageView.setImageBitmap((Bitmap)values[1]);
		}
	}
	List<String>addlist=new ArrayList<String>();
}
