package com.obvilix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.adapter.DrawingImageAdapter;
import com.obvilix.dao.SaxXmlDao;
import com.obvilix.entity.PicItem;
import com.obvilix.entity.PicListItem;

import java.util.List;

public class DrawingDetail extends Activity {
	/**
	 * Static fields are shared by every open DrawingDetail.
	 */
	static int onclickcount = 1;
	static int imgcount = 0;
	PicItem current_item;
	DrawingImageAdapter ga;
	Gallery gallery;
	Button btntb;
	View.OnClickListener btntbonc;
	TextView tv;
	TextView tv2;
	View load = null;
	boolean exists = false;
	ImageView _mShoucang;
	List<PicListItem> data =null;
	Handler handler = new Handler();
	int fontsize = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drawingdetails);
		current_item=(PicItem) getIntent().getSerializableExtra("content");
		_mShoucang=(ImageView) findViewById(R.id.collect_btn);
		// Single quotes in the url are doubled so it stays one SQL string literal. A null url
		// becomes the text "null".
		exists = SaxXmlDao.isExists("listitempicfa",current_item,"url='"+String.valueOf(current_item.url).replace("'", "''")+"'");
		if(exists){
			_mShoucang.setImageResource(R.drawable.collection_btn_h);
		}
		gallery=(Gallery) findViewById(R.id.drdgallery01);
		tv=(TextView) findViewById(R.id.drdtv01);
		load = findViewById(R.id.loading);
		tv2=(TextView) findViewById(R.id.drdtv02);

		tv.setText(current_item.title);

		tv2.setText(current_item.des);
		initData();
		
		
	}
	void initData(){
		new Thread(){
			public void run() {
				try {
					data = SaxXmlDao.getPicItem(current_item.url,null,0,10,0,"listitempicitem",PicListItem.class);
					// A null or empty result leaves the loading view showing and raises no
					// message.
					if(data!=null){
						if(data.size()>0){
		
							// Views may only be touched on the UI thread, so update runs through
							// the handler created with this activity.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									update();
									load.setVisibility(View.GONE);
								}
							});
						}
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							Toast.makeText(DrawingDetail.this, "网络连接错误", Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}
	ImageView old_view;
	void update(){
		// Builds one dot per picture. imageids is indexed by gallery position, so the adapter's
		// count must equal data.size().
		imgcount = data.size();
		final ImageView[] imageids=new ImageView[imgcount];
		ga=new DrawingImageAdapter(this, data, gallery);
			gallery.setAdapter(ga);
		   LinearLayout images=(LinearLayout)findViewById(R.id.imagecount);
	       for (int i=0;i<imgcount;i++){
	            final ImageView iv=new ImageView(this);
	            iv.setImageResource(R.drawable.postion);
	            iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	            iv.setPadding(5,0,5,0);
	            iv.setScaleType(ScaleType.FIT_CENTER);
	            images.addView(iv);
	            imageids[i]=iv;
	       }
	       gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
						// Resets the previous dot before highlighting the new one, so only one dot
						// is ever highlighted.
						if (old_view != null) {
							old_view.setImageResource(R.drawable.postion);
						}
						old_view = imageids[position];
						old_view.setImageResource(R.drawable.bluepoint);
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
	}
	public void dothing(View v) {
		switch (v.getId()) {
		case R.id.share_btn:

			Intent i = new Intent();
			i.setClass(this, ContentShareActivity.class);
			i.putExtra("item", current_item);
			startActivity(i);

			break;
		case R.id.down_btn:
			Toast.makeText(DrawingDetail.this,"已下载到SDCARD卡的example/newsreader/文件夹下",Toast.LENGTH_SHORT).show();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.collect_btn:
			boolean b =false;
			try {
				b = SaxXmlDao.insert2(current_item,"listitempicfa");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A false result or an exception from insert2 both produce the "already collected"
			// message.
			if(b){
				Toast.makeText(DrawingDetail.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(DrawingDetail.this, "该文章已经收藏", Toast.LENGTH_SHORT).show();
			}
			// The table is checked again after the insert, so the icon follows what was actually
			// stored. It is never switched back to the unselected image.
			exists = SaxXmlDao.isExists("listitempicfa",current_item,"url='"+String.valueOf(current_item.url).replace("'", "''")+"'");
			if(exists){
				_mShoucang.setImageResource(R.drawable.collection_btn_h);
			}
			break;
		}
	}
}
