package com.ellavel.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obvilix.activity.InitActivity;
import com.obvilix.activity.R;
import com.obvilix.dao.DBHelper;
import com.obvilix.utils.PreferencesHelper;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 开机等广播的接收器
 * 
 */
public class MobileReceiver extends BroadcastReceiver {
	/**
	 * Reassigned on every onReceive and read later by the CheckUpdate thread and the posted
	 * Runnable, so a newer broadcast replaces the context they use.
	 */
	public Context con;
	/**
	 * Static and filled lazily by the posted Runnable; setNotiType calls it without a null check,
	 * so any other caller must assign it first.
	 */
	public static NotificationManager m_NotificationManager = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		con = context;
		// 得到上下文基本对象
		PreferencesHelper.getPreferences(con);
		DBHelper.getDBHelper(con);
		// 检查广播是否是开机
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent i = new Intent();
			i.setClass(con, ToDoTaskService1.class);
			con.startService(i);
		} else
			new CheckUpdate().start();
	}

	/**
	 * Created when the receiver instance is built, so Runnables posted from the worker thread run
	 * on that thread's looper instead of the network thread.
	 */
	Handler handler = new Handler();
	/**
	 * Passed to notify in setNotiType, so each new push notification replaces the previous one
	 * rather than stacking.
	 */
	public static final int TO_DO_TASK = 10001111;
	public static final String taskName = "MainActivity";

	/**
	 * 
	 * @param taskName
	 *            通知最小单位
	 * @param nID
	 *            通知的唯一ID
	 * @param iconId
	 *            通知的图标
	 * @param titleName
	 *            显示标题
	 * @param mTicker
	 *            通知的内容
	 * @param cls
	 *            要启动的Activity
	 * @param con
	 *            通知显示的界面上下文
	 * @param isUpdate
	 *            未使用
	 */
	public static void setNotiActivity(String taskName, int nID, int iconId,
			String titleName, String mTicker,
			Class<? extends Activity> cls, Context con, boolean isUpdate) {

		// 指定意图
		Intent myIntent = new Intent(con, cls);
		// SINGLE_TOP reuses the target activity when it is already on top of its task instead of
		// starting another copy.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		setNotiActivity(taskName, nID, iconId, titleName, mTicker, myIntent,
				con, isUpdate);

	}

	/**
	 * 
	 * @param taskName
	 *            通知最小单位
	 * @param nID
	 *            通知的唯一ID
	 * @param iconId
	 *            通知的图标
	 * @param titleName
	 *            显示标题
	 * @param mTicker
	 *            通知的内容
	 * @param myIntent
	 *            意图
	 * @param con
	 *            通知显示的界面上下文
	 * @param isUpdate
	 *            未使用
	 */
	public static void setNotiActivity(String taskName, int nID, int iconId,
			String titleName, String mTicker, Intent myIntent, Context con,
			boolean isUpdate) {
		// 在发出的通知Intent里设置PendingIntent
		PendingIntent myPendingIntent = PendingIntent.getActivity(con, 0,
				myIntent, 0);
		setNotiType(taskName, nID, iconId, titleName, mTicker, myPendingIntent,
				con, isUpdate);

	}

	/**
	 * 
	 * @param taskName
	 *            通知最小单位
	 * @param nID
	 *            通知的唯一ID
	 * @param iconId
	 *            通知的图标
	 * @param titleName
	 *            显示标题
	 * @param mTicker
	 *            通知的内容
	 * @param myPendingIntent
	 *            意图
	 * @param con
	 *            通知显示的界面上下文
	 * @param isUpdate
	 *            未使用
	 */
	public static void setNotiType(String taskName, int nID, int iconId,
			String titleName, String mTicker, PendingIntent myPendingIntent,
			Context con, boolean isUpdate) {
		// 第一步是自定义Notification的显示
		Notification myNoti = new Notification();

		// 第二步是对Notification的属性进行设置
		myNoti.icon = iconId;// 设置图标
		myNoti.tickerText = mTicker;// 内容
		myNoti.defaults = Notification.DEFAULT_SOUND;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除

		// 第三步,绑定Intent和点击来知后需要做的事情
		myNoti.setLatestEventInfo(con, titleName, mTicker, myPendingIntent);

		// 第四步,发出通知 将定义好的通知发出去
		m_NotificationManager.notify(TO_DO_TASK, myNoti);

	}

	class CheckUpdate extends Thread {

		@Override
		public void run() {
			// Handing the URL string to SAXParser makes it open the connection itself, so this
			// blocking work stays on this thread.
			String url = "http://push.cms.example/api/getdevid.php?sid=10016&devid=10016&cid=3&push=1";
			XmlHandler h = new XmlHandler();
			SAXParserFactory sp = SAXParserFactory.newInstance();
			SAXParser sa;
			try {
				sa = sp.newSAXParser();
				sa.parse(url, h);
				// data stays null when no non-blank msg text arrived, so nothing is stored or
				// shown.
				if (h.data == null) {// 没有推送信息时不提示
					return;
				}
				pushinfo pi = new pushinfo();
				pi.info = h.data;
				// The message is stored before the notification is queued.
				DBHelper.getDBHelper(con).insert(pi, "push");
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(con, InitActivity.class);
						// CLEAR_TOP closes activities above an existing InitActivity instead of
						// opening another.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction("android.intent.action.TASK");
						// Obtains the manager here, on the handler's thread, before
						// setNotiActivity reaches notify.
						if (m_NotificationManager == null) {
							m_NotificationManager = (NotificationManager) con
									.getSystemService(Context.NOTIFICATION_SERVICE);
						}
						// The title is the app name plus a fixed suffix; the ticker and body are
						// the pushed msg text.
						setNotiActivity(taskName, TO_DO_TASK, R.drawable.icon,
								con.getResources().getString(R.string.app_name)
										+ "信息推送", h.data, intent, con, false);
					}
				});
			} catch (Exception e) {
				// Any network, parse or database failure is printed and dropped, so no
				// notification appears for that broadcast.
				e.printStackTrace();
			}

		}
	}

	/**
	 * CheckUpdate reads data only after parse returns.
	 */
	class XmlHandler extends DefaultHandler {
		String type;
		String data;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			type = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text counts only while the most recently opened element is msg.
			if ("msg".equals(type) && ch != null && length > 0) {
				String temp = new String(ch, start, length);
				// Whitespace-only chunks are skipped; each later non-blank chunk replaces the
				// earlier value of data.
				if (temp != null && !"".equals(temp.trim())) {
					data = temp;
				}
			}
		}

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// An empty source makes every external entity resolve to no content, so the parser
			// reads nothing from outside the document for it.
			return new InputSource(new StringReader(""));
		}
	}

}
