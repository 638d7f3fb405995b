/*
 * Fetches images over HTTP, hands each decoded Bitmap to a caller's Handler, and keeps a copy
 * under the image/ folder managed by FileUtils. Every download method builds its URL the same way,
 * prefixing a fixed content host when the path does not start with "http", then waits for a 200
 * response and decodes the stream. Each then sends one Message whose Bundle holds a one-element
 * Bitmap list under "value" and the requested path under "imgurl", so a handler serving several
 * requests can match replies by that key. The cache copy is mostly written on a separate thread,
 * so the message does not wait for disk work. sendInfo posts form fields and feeds the XML reply
 * to a SAX handler.
 */
package com.obvilix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obvilix.xml.SaxHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class AndroidNetUtil {
	/**
	 * 从服务器上下载文件
	 */
	public static void downloadFile(final String fileUrl, final Handler handler) {
		// The cache key is the last path segment, e.g. "/news/2/a.jpg" gives "a.jpg", looked up as
		// image/a.jpg under FileUtils.sdPath; a hit is answered with no network call.
		String imagename = FileUtils.convertPathToName(fileUrl);
		if (FileUtils.isFileExist("image/" + imagename)) {
			try {
				Bundle b = new Bundle();
				ArrayList<Bitmap> btm = new ArrayList<Bitmap>();
				btm.add(FileUtils.getImageSd(imagename));
				b.putParcelableArrayList("value", btm);
				b.putString("imgurl", fileUrl);
				Message msg = new Message();
				msg.setData(b);
				handler.sendMessage(msg);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If reading the cached file throws, control falls through to a network download.
		HttpURLConnection conn = null;
		try {
			URL url = null;
			if (fileUrl.startsWith("http")) {
				url = new URL(fileUrl);
			} else {
				url = new URL("http://content.newsvendor.example" + fileUrl);
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// The one-second connect timeout makes this variant give up quickly; downloadWeiBo and
			// downloadPro wait 25 s to connect and 90 s to read.
			conn.setConnectTimeout(1000);
			conn.setRequestMethod("GET");
			conn.connect();
			// Each pass reads the code of the same connection; if none is 200 the method ends
			// without sending any message, so callers cannot count on a reply.
			for (int i = 0; i < 4; i++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					// Prefixing "image/" does not change the result, because only the text after
					// the last slash is kept; this equals imagename above.
					final String filename = FileUtils
							.convertPathToName("image/" + fileUrl);
					// A JPEG is written byte for byte to the cache first and then decoded from
					// that file, so the saved copy is the server's original data; without mounted
					// external storage the stream is decoded directly and nothing is cached.
					if (fileUrl.endsWith("jpg")) {
						Bitmap img = null;
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File file = FileUtils.createSdFile("image/"
									+ filename);
							FileOutputStream outstream = new FileOutputStream(
									file);
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								outstream.write(buffer, 0, len);
							}
							if (outstream != null) {
								try {
									outstream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							img = BitmapFactory.decodeFile(file
									.getAbsolutePath());
						} else {
							img = BitmapFactory.decodeStream(is);
						}
						is.close();
						Bundle b = new Bundle();
						ArrayList<Bitmap> btm = new ArrayList<Bitmap>();
						btm.add(img);
						b.putParcelableArrayList("value", btm);
						b.putString("imgurl", fileUrl);
						Message msg = new Message();
						msg.setData(b);
						handler.sendMessage(msg);
						return;
					} else {
						// Other formats are decoded straight from the network stream; only a name
						// ending in "png" is re-encoded to the cache on its own thread, and the
						// handler is notified without waiting for that write.
						final Bitmap img = BitmapFactory.decodeStream(is);
						if (fileUrl.endsWith("png")) {
							new Thread() {
								public void run() {
									FileOutputStream outstream = null;
									try {
										File file = FileUtils
												.createSdFile("image/"
														+ filename);
										outstream = new FileOutputStream(file);
										// Quality 75 has no effect here, since Bitmap.compress
										// writes PNG losslessly.
										img.compress(Bitmap.CompressFormat.PNG, 75,
												outstream);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (outstream != null) {
											try {
												outstream.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								};
							}.start();
						}
						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
						Bundle b = new Bundle();
						ArrayList<Bitmap> btm = new ArrayList<Bitmap>();
						btm.add(img);
						b.putParcelableArrayList("value", btm);
						b.putString("imgurl", fileUrl);
						Message msg = new Message();
						msg.setData(b);
						handler.sendMessage(msg);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This disconnects on every exit from the try, including the JPEG path, which has no
			// disconnect of its own.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载微博图片
	 */
	public static void downloadWeiBo(final String fileUrl, final String type,
			final Handler handler) {
		// Downloads an image, names its cache copy with the type prefix before the last path
		// segment, and reports the Bitmap to the handler; unlike downloadFile it never reads the
		// cache first.
		HttpURLConnection conn = null;
		try {
			URL url = null;
			if (fileUrl.startsWith("http")) {
				url = new URL(fileUrl);
			} else {
				url = new URL("http://content.newsvendor.example" + fileUrl);
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(90000);
			conn.setRequestMethod("GET");
			conn.connect();
			for (int i = 0; i < 4; i++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					// For example, type "big_" and "/img/p/x.png" give "big_x.png", so one image
					// saved for different types gets separate files.
					final String filename = type
							+ FileUtils.convertPathToName("image/" + fileUrl);
					final Bitmap img = BitmapFactory.decodeStream(is);
					// The write thread stores a name ending in "png" as PNG and one ending in
					// "jpg" as JPEG at quality 75, choosing by fileUrl's suffix.
					new Thread() {
						public void run() {
							FileOutputStream outstream = null;
							try {
								File file = FileUtils
										.createSdFile("image/" + filename);
								outstream = new FileOutputStream(file);
								if (fileUrl.endsWith("png")) {
									img.compress(Bitmap.CompressFormat.PNG, 75,
											outstream);
								} else if (fileUrl.endsWith("jpg")) {
									img.compress(Bitmap.CompressFormat.JPEG, 75,
											outstream);
								}
								outstream.flush();
								outstream.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (outstream != null) {
									try {
										outstream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						};
					}.start();
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					Bundle b = new Bundle();
					ArrayList<Bitmap> btm = new ArrayList<Bitmap>();
					btm.add(img);
					b.putParcelableArrayList("value", btm);
					b.putString("imgurl", fileUrl);
					Message msg = new Message();
					msg.setData(b);
					handler.sendMessage(msg);
					return;
				} else {
					// On a non-200 reply the connection is replaced by a fresh one to the same
					// URL, which keeps HttpURLConnection's default GET; the next getResponseCode
					// call opens it, so at most four requests are made.
					if (conn != null) {
						conn.disconnect();
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(25000);
						conn.setReadTimeout(90000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件
	 */
	public static void downloadPro(final String fileUrl,
			final String fileName, final Handler handler) {
		// Same flow as downloadWeiBo, but the cache file is the caller's fileName under image/,
		// used as given.
		HttpURLConnection conn = null;
		try {
			URL url = null;
			if (fileUrl.startsWith("http")) {
				url = new URL(fileUrl);
			} else {
				url = new URL("http://content.newsvendor.example" + fileUrl);
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(90000);
			conn.setRequestMethod("GET");
			// No explicit connect() is made here; getResponseCode opens the connection on the
			// first pass.
			for (int i = 0; i < 4; i++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					final Bitmap img = BitmapFactory.decodeStream(is);
					new Thread() {
						public void run() {
							FileOutputStream outstream = null;
							try {
								File file = FileUtils
										.createSdFile("image/" + fileName);
								outstream = new FileOutputStream(file);
								if (fileUrl.endsWith("png")) {
									img.compress(Bitmap.CompressFormat.PNG, 75,
											outstream);
								} else if (fileUrl.endsWith("jpg")) {
									img.compress(Bitmap.CompressFormat.JPEG, 75,
											outstream);
								}
								outstream.flush();
								outstream.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (outstream != null) {
									try {
										outstream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						};
					}.start();
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					Bundle b = new Bundle();
					ArrayList<Bitmap> btm = new ArrayList<Bitmap>();
					btm.add(img);
					b.putParcelableArrayList("value", btm);
					b.putString("imgurl", fileUrl);
					Message msg = new Message();
					msg.setData(b);
					handler.sendMessage(msg);
					return;
				} else {
					if (conn != null) {
						conn.disconnect();
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(25000);
						conn.setReadTimeout(90000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务器上下载文件
	 */
	public static void downloadFile_1(final String fileUrl,
			final Handler handler) {
		// Always prefixes the content host, skips the cache lookup, and saves under the last path
		// segment.
		HttpURLConnection conn = null;
		try {
			URL url = null;
			url = new URL("http://content.newsvendor.example" + fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(1000);
			conn.setRequestMethod("GET");
			conn.connect();
			// Five checks of the same connection's code; if none is 200, no message is sent.
			for (int i = 0; i < 5; i++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					final String filename = FileUtils
							.convertPathToName(fileUrl);
					final Bitmap img = BitmapFactory.decodeStream(is);
					new Thread() {
						public void run() {
							FileOutputStream outstream = null;
							try {
								File file = FileUtils
										.createSdFile("image/" + filename);
								outstream = new FileOutputStream(file);
								if (fileUrl.endsWith("png")) {
									img.compress(Bitmap.CompressFormat.PNG, 75,
											outstream);
								} else if (fileUrl.endsWith("jpg")) {
									img.compress(Bitmap.CompressFormat.JPEG, 75,
											outstream);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (outstream != null) {
									try {
										outstream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						};
					}.start();
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					Bundle b = new Bundle();
					ArrayList<Bitmap> btm = new ArrayList<Bitmap>();
					btm.add(img);
					b.putParcelableArrayList("value", btm);
					b.putString("imgurl", fileUrl);
					Message msg = new Message();
					msg.setData(b);
					handler.sendMessage(msg);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts param as a UTF-8 form body to url and parses the reply as XML with SaxHandler; what
	 * the handler collects is not returned, and the method returns null whenever it returns
	 * normally, while parser and network errors reach the caller.
	 */
	public static String sendInfo(String url, List<NameValuePair> param)
			throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
		HttpResponse response = httpclient.execute(httppost);
		try {
			SaxHandler handler = new SaxHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();// 创建SAX解析器
			sp.parse(new InputSource(response.getEntity().getContent()), handler);
		} finally {
			// Releases the client's connections once execute has succeeded, whether or not parsing
			// threw.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
}
