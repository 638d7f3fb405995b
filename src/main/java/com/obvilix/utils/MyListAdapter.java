/*
 * Binds a list of WeboItemInfo posts to wb_list_items rows, reusing recycled rows through a
 * ViewHolder stored in each row's tag. For each row it fills the texts, formats the time and loads
 * the thumbnails of the post and of any retweeted post into MyImageView children through downImg.
 * On a cache hit downImg sets the bitmap at once. On a miss it starts a download thread that
 * reports to imageHandler, which searches the ListView for the MyImageView tagged with that URL.
 * additems appends posts and asks the list to redraw.
 */
package com.obvilix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.activity.R;
import com.obvilix.entity.WeboItemInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * ListView 中的 adapter
 * 
 */
public class MyListAdapter extends BaseAdapter {

	/***
	 * 对象 声明
	 */
	List<WeboItemInfo> infos;
	LayoutInflater mInflater;
	SimpleDateFormat df = new SimpleDateFormat("MM月dd日  HH:mm ");
	SimpleDateFormat df2 = new SimpleDateFormat(" HH:mm ");
	/**
	 * Cache folder built from FileUtils.sdPath plus "image/", the same relative folder the
	 * isFileExist checks use.
	 */
	public static final String FILEPATH = FileUtils.sdPath+"image/";
	/**
	 * The ListView in which imageHandler searches for rows by their URL tag.
	 */
	ListView lv;

	public MyListAdapter(Context context, List<WeboItemInfo> list, ListView lv) {
		mInflater = LayoutInflater.from(context);
		this.infos = list;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int p, View view, ViewGroup parent) {
		ViewHolder holder;
		// Children are looked up only when a row is first inflated; recycled rows get their
		// references back from the ViewHolder in the tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.wb_list_items, null);
			holder = new ViewHolder();
			holder.create_time = (TextView) view
					.findViewById(R.id.wb_create_time);
			holder.user_name = (TextView) view.findViewById(R.id.wb_user_name);
			holder.text = (TextView) view.findViewById(R.id.wb_text);
			holder.text_img = (MyImageView) view.findViewById(R.id.myimageview);
			holder.retweeted = (LinearLayout) view
					.findViewById(R.id.wv_retweeted);
			holder.status = (TextView) view.findViewById(R.id.wb_status);
			holder.img = (MyImageView) view.findViewById(R.id.wb_img);
			holder.source = (TextView) view.findViewById(R.id.wb_source);
			holder.ccount = (TextView) view.findViewById(R.id.wb_pinglun_count);
			holder.rcount = (TextView) view.findViewById(R.id.wb_zhuanfa_count);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		/***
		 * 数据绑定
		 */
		WeboItemInfo info = infos.get(p);
		if (info != null) {
			// 缩略图 下载 并 缓存
			String img = info.getThumbnail_pic();
			if(!"".equals(img) && img != null){
				// downImg tags the MyImageView with the URL so imageHandler can find the row;
				// setImg then stores the middle image URL and runs its own thumbnail load on
				// txt_view.
				downImg(holder.text_img.txt_view, holder.text_img, img, "thumb_");
				// Custom myimageview 
				// 实现缩略图显示和点击后 显示中图
				holder.text_img.setImg(img, info.getBmiddle_pic());
			}
			else{
				// A recycled row may still carry an old URL tag, and clearing it stops a late
				// download for that URL from drawing into this row.
				holder.text_img.setVisibility(View.GONE);
				holder.text_img.setTag(null);
				holder.text_img.txt_view.setTag(null);
			}
			
			holder.text_img.isThumb = true;
			holder.img.isThumb = true;

			holder.user_name.setText(info.getName());
			Date date1 = info.getCreated_at();
			String str = "";
			// A post without a date shows an empty time.
			if (date1 != null) {
				str = buildDate(date1);
			}
			holder.create_time.setText(str);
			holder.text.setText(info.getText());
			// The retweet block is shown only when the post has a retweeted post; its thumbnail is
			// handled like the main one.
			if (info.getRetweeted() != null) {
				holder.retweeted.setVisibility(View.VISIBLE);
				holder.status.setText(info.getRetweeted().getText());
				String thumbnail = info.getRetweeted().getThumbnail_pic();
				if(!"".equals(thumbnail) && thumbnail != null){
					downImg(holder.img.txt_view, holder.img,
							thumbnail, "thumb_");
					holder.img.setImg(thumbnail, info.getRetweeted().getBmiddle_pic());
				}
				else{
					holder.img.setVisibility(View.GONE);
					holder.img.setTag(null);
					holder.img.txt_view.setTag(null);
				}
			}
			else {
				holder.retweeted.setVisibility(View.GONE);
			}
			holder.source.setText("来自" + info.getSource());
			holder.ccount.setText(info.getcCount());
			holder.rcount.setText(info.getrCount());
		}
		return view;
	}

	/***
	 * 换算 时间格式
	 */
	private String buildDate(Date date1) {
		Date date = new Date();
		String str = "";
		if (date != null && date1 != null) {
			// Year, month and day of now and of the post are compared in local time. A post from
			// today at 09:05 gives "今天" plus " 09:05 "; one from March 4 gives "03月04日  09:05 ",
			// with no year.
			if ((date.getYear() == date1.getYear())
					&& (date.getMonth() == date1.getMonth() && date.getDate() == date1
							.getDate()))
				str = "今天  " + df2.format(date1);
			else
				str = df.format(date1);
		}
		return str;
	}

	/***
	 * 将 数据 添加到 list 中
	 * 
	 * @param items
	 *            需要添加的数据 (该数据 为 属性的 list)
	 */
	public void additems(List items) {
		// Appends to the same list object passed to the constructor, so the caller's list grows
		// too; a null list throws here, even though getCount accepts null.
		infos.addAll(items);
		/***
		 * 通知 view更新
		 */
		notifyDataSetChanged();
	}

	/***
	 * listview 优化用的 ViewHolder
	 * 
	 */
	class ViewHolder {
		TextView create_time;
		TextView user_name;
		TextView ccount;
		TextView rcount;
		TextView text;
		MyImageView text_img;
		LinearLayout retweeted;
		TextView status;
		MyImageView img;
		TextView source;
		ImageView user_img;
	}

	/***
	 * 实现download图片  <br>
	 * 并将 图片 set给组件
	 * 
	 * @param lv
	 *            组件
	 * @param mainView
	 * 			顶级组件
	 * @param url
	 *            图片url地址
	 */
	private void downImg(final ImageView lv, final MyImageView mainView,
			final String url, final String type) {
		if (!"".equals(url) && url != null) {
			String imagename = type + FileUtils.convertPathToName(url);
			// The outer MyImageView is tagged rather than the inner ImageView, because
			// imageHandler casts the found view to MyImageView.
			mainView.setTag(url);
			// 验证文件 是否 存在
			if (!FileUtils.isFileExist("image/" + imagename)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						AndroidNetUtil.downloadWeiBo(url, type, imageHandler);
					}
				}).start();
			} else {
				try {
					// The container is made visible too, because a recycled row may have been set
					// GONE for a post without a picture.
					mainView.setVisibility(View.VISIBLE);
					lv.setImageBitmap(FileUtils.getImageSd(imagename));
					lv.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***
	 * 图片下载完成后 显示到 对应的 view
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only rows currently attached to the ListView can match. If the row scrolled away or
			// was rebound to another URL, nothing matches and the bitmap, taken from the first
			// item of "value", is dropped.
			View v = lv.findViewWithTag(msg.getData().getString("imgurl"));
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				((MyImageView) v).txt_view.setImageBitmap((Bitmap) (msg.getData()
						.getParcelableArrayList("value").get(0)));
			}
		};
	};
}
