package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for every server the app talks to, none of which can be had: its CMS (/api.php), member,
 * version and push hosts, the Weibo binding relay (/wb/), Sina Weibo's API (/statuses/), the weather
 * service (/data/) and the ad server (a plain stand-in). One server on 127.0.0.1:80; the hosts file
 * beside this file points every host name the code names at it, so the code's own fixed URLs reach it.
 * It routes by path and parameters, keeps its state in memory, starts from seed.txt, and computes every
 * answer from the request and that state. Sign-in (/wb/bind2.php) only marks the uid bound.
 */
public class StubServer {
	static final String SEED = System.getProperty("stubs.seed", "stubs/seed.txt");
	static final Pattern WEATHER = Pattern.compile("/data/(sk/)?(\\w+)\\.html"), AD_ID = Pattern.compile("\"adid\":\"?(\\d+)");
	static HttpServer server;

	static String latestVersion;
	static List<String[]> articles, photos, statuses, ads;
	static Map<String, String[]> originals, weather;
	static Map<String, List<String[]>> articleComments, sinaComments, localComments;
	public static Map<String, Integer> uids, adCounts;
	static Set<String> bound;
	public static List<String> feedback, sessions;
	/** While true the server takes requests and closes them unanswered (a test's own switch). */
	public static volatile boolean down;
	/** While set, the server closes unanswered only the requests to this path (a test's own switch). */
	public static volatile String downPath;
	/** While above 0, that many picture requests are answered 503, busy (a test's own switch). */
	public static volatile int busy;

	/** Starts the server once per JVM, with the seed data. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on 127.0.0.1:80");
	}

	/** Forgets what clients sent and goes back to the seed data. */
	public static synchronized void reset() throws IOException {
		down = false;
		downPath = null;
		busy = 0;
		latestVersion = "";
		articles = new ArrayList<>();
		photos = new ArrayList<>();
		statuses = new ArrayList<>();
		ads = new ArrayList<>();
		originals = new HashMap<>();
		weather = new HashMap<>();
		articleComments = new HashMap<>();
		sinaComments = new HashMap<>();
		localComments = new HashMap<>();
		uids = new HashMap<>();
		adCounts = new HashMap<>();
		bound = new HashSet<>();
		feedback = new ArrayList<>();
		sessions = new ArrayList<>();
		for (String line : Files.readAllLines(new File(SEED).toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			String[] r = java.util.Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "version": latestVersion = r[0]; break;
			case "article": articles.add(r); break;
			case "photo": photos.add(r); break;
			case "status": statuses.add(0, r); break;
			case "original": originals.put(r[0], r); break;
			case "weather": weather.put(r[0], r); break;
			case "ad": ads.add(r); break;
			case "comment": list(articleComments, r[0]).add(r); break;
			case "sina": list(sinaComments, r[0]).add(r); break;
			case "local": list(localComments, r[0]).add(r); break;
			default: throw new IOException("seed: " + line);
			}
		}
		articles.sort((a, b) -> b[2].compareTo(a[2]));
	}

	/** Makes the version server know a newer version (a test's own call). */
	public static synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** Takes every ad off the ad server (a test's own call). */
	public static synchronized void clearAds() {
		ads.clear();
	}

	/** Empties the Weibo timeline (a test's own call). */
	public static synchronized void clearTimeline() {
		statuses.clear();
	}

	static List<String[]> list(Map<String, List<String[]>> m, String key) {
		List<String[]> l = m.get(key);
		if (l == null) {
			l = new ArrayList<>();
			m.put(key, l);
		}
		return l;
	}

	static void handle(HttpExchange ex) throws IOException {
		if (down || ex.getRequestURI().getPath().equals(downPath)) {
			ex.close();
			return;
		}
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			String[] answer;
			synchronized (StubServer.class) {
				answer = route(path, p);
			}
			if (answer == null) {
				send(ex, 404, "text/html", "<html><head><title>找不到网页</title></head></html>".getBytes(StandardCharsets.UTF_8));
			} else if (answer[0].equals("redirect")) {
				ex.getResponseHeaders().set("Location", answer[1]);
				send(ex, 302, "text/html", new byte[0]);
			} else if (answer[0].equals("image/png") && busy > 0) {
				busy--;
				send(ex, 503, "text/plain", new byte[0]);
			} else if (answer[0].equals("image/png")) {
				send(ex, 200, answer[0], blankPng());
			} else {
				send(ex, 200, answer[0], answer[1].getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parse(p, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		parse(p, body.toString(StandardCharsets.UTF_8));
		return p;
	}

	static void parse(Map<String, String> p, String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static String[] route(String path, Map<String, String> p) {
		if (path.endsWith(".jpg") || path.endsWith(".png")) {
			return new String[] { "image/png" };
		}
		switch (path) {
		case "/api.php": return cms(p);
		case "/api/api_member.php": return member(p);
		case "/api/check_version.php": return version(p);
		case "/api/getdevid.php": return xml("<msg>" + esc(articles.get(0)[3]) + "</msg>");
		case "/wb/api.php": return relay(p);
		case "/wb/bind2.php":
			bound.add(p.get("uid"));
			return new String[] { "redirect", "http://weibo_binded/" };
		case "/wb/renren/del.php": return unbind(p);
		case "/statuses/user_timeline.xml": return timeline(p);
		case "/statuses/counts.xml": return counts(p.get("ids"));
		case "/adshow.php": return adPage(p);
		case "/api/get_ad_count.php": return adCount(p);
		}
		Matcher m = WEATHER.matcher(path);
		if (m.matches() && weather.containsKey(m.group(2))) {
			return weather(m.group(1) != null, weather.get(m.group(2)));
		}
		return null;
	}

	/* ---------------- the CMS: lists, articles, picture sets, comments, feedback ---------------- */

	static String[] cms(Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		int ds = num(p.get("ds"), 0), dl = num(p.get("dl"), 20);
		switch (action) {
		case "list":
			return "60".equals(p.get("cid")) ? photoList(ds, dl) : newsList(p.get("cid"), ds, dl);
		case "photo":
			String[] set = find(photos, p.get("id"));
			if (set == null) {
				return null;
			}
			StringBuilder s = new StringBuilder("<zmReader template_name=\"filelist\">");
			for (String img : set[5].split(",")) {
				s.append("<item url=\"").append(esc(img)).append("\"/>");
			}
			return xml(s.append("</zmReader>").toString());
		case "article":
			String[] a = find(articles, p.get("id"));
			return a == null ? null : new String[] { "text/html", articlePage(a) };
		case "xswz":
			return comments(list(articleComments, p.getOrDefault("id", "")), "id", p.get("id"), ds, num(p.get("dl"), 10));
		case "plxx":
			return comments(list(localComments, p.getOrDefault("wid", "")), "wbid", p.get("wid"), 0, 1000);
		case "wzpl":
			return comment(find(articles, p.get("wzid")) == null ? null : list(articleComments, p.get("wzid")), p);
		case "pinglun":
			String wbid = p.getOrDefault("wbid", "");
			return comment(status(wbid) == null ? null : list(localComments, wbid), p);
		case "suggest":
			String text = p.getOrDefault("suggest", "").trim();
			if (text.isEmpty()) {
				return msg("意见不能为空");
			}
			feedback.add(text);
			return msg("感谢您的反馈");
		}
		return null;
	}

	static String[] newsList(String cid, int ds, int dl) {
		List<String[]> items = new ArrayList<>();
		for (String[] a : articles) {
			if (a[1].equals(cid)) {
				items.add(a);
			}
		}
		StringBuilder s = new StringBuilder("<zmReader template_name=\"filelist\">");
		for (String[] a : items) {
			if (!a[5].isEmpty()) {
				s.append("<head_picture title=\"").append(esc(a[3])).append("\" abstract=\"").append(esc(a[4]))
						.append("\" url=\"").append(esc(articleUrl(a))).append("\" src=\"").append(esc(a[5]))
						.append("\" icon=\"").append(esc(a[5])).append("\" update=\"").append(a[2]).append("\"/>");
				break;
			}
		}
		for (String[] a : page(items, ds, dl)) {
			s.append("<item title=\"").append(esc(a[3])).append("\" abstract=\"").append(esc(a[4]))
					.append("\" url=\"").append(esc(articleUrl(a))).append("\" icon=\"").append(esc(a[5]))
					.append("\" largeicon=\"").append(esc(a[5])).append("\" adddate=\"").append(a[2])
					.append("\" gentie=\"").append(list(articleComments, a[0]).size()).append("\"/>");
		}
		return xml(s.append("</zmReader>").toString());
	}

	static String articleUrl(String[] a) {
		return "/api.php?action=article&id=" + a[0] + "&mobile=android";
	}

	static String[] photoList(int ds, int dl) {
		StringBuilder s = new StringBuilder("<zmReader template_name=\"filelist\">");
		for (String[] ph : page(photos, ds, dl)) {
			s.append("<item title=\"").append(esc(ph[2])).append("\" dec=\"").append(esc(ph[3]))
					.append("\" icon=\"").append(esc(ph[4])).append("\" url=\"")
					.append(esc("/api.php?action=photo&id=" + ph[0] + "&mobile=android")).append("\"/>");
		}
		return xml(s.append("</zmReader>").toString());
	}

	static String articlePage(String[] a) {
		return "<html><head><title>" + esc(a[3]) + "</title>"
				+ "<style>.s{font-size:14px}.m{font-size:17px}.b{font-size:21px}</style>"
				+ "<script>function fontSize(s){document.body.className=s;}</script></head>"
				+ "<body class=\"m\"><h1>" + esc(a[3]) + "</h1><p>" + a[2] + "</p>"
				+ (a[5].isEmpty() ? "" : "<img src=\"" + esc(a[5]) + "\"/>") + "<p>" + esc(a[4]) + "</p></body></html>";
	}

	static String[] comments(List<String[]> all, String idName, String id, int ds, int dl) {
		List<String[]> newest = new ArrayList<>(all);
		java.util.Collections.reverse(newest);
		StringBuilder s = new StringBuilder("<zmReader>");
		for (String[] c : page(newest, ds, dl)) {
			s.append("<item ").append(idName).append("=\"").append(esc(id)).append("\" userid=\"").append(esc(c.length > 4 ? c[4] : ""))
					.append("\" username=\"").append(esc(c[2])).append("\" content=\"").append(esc(c[3]))
					.append("\" adddate=\"").append(date(c[1], new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))).append("\"/>");
		}
		return xml(s.append("</zmReader>").toString());
	}

	/** Stores a comment posted to the CMS; refuses an empty one or one on nothing known. */
	static String[] comment(List<String[]> target, Map<String, String> p) {
		String text = p.getOrDefault("content", "").trim();
		if (text.isEmpty()) {
			return msg("评论内容不能为空");
		}
		if (target == null) {
			return msg("评论的内容不存在");
		}
		target.add(new String[] { "", now("yyyy-MM-dd HH:mm"), p.getOrDefault("username", ""), text, p.getOrDefault("userid", "") });
		return msg("评论成功");
	}

	/** A stored date (yyyy-MM-dd HH:mm) in the format a client reads. */
	static String date(String stored, SimpleDateFormat format) {
		try {
			return format.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(stored));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(stored);
		}
	}

	/* ---------------- members, version, push ---------------- */

	static String[] member(Map<String, String> p) {
		if ("get_uid".equals(p.get("action"))) {
			String device = p.getOrDefault("device_id", "");
			Integer uid = uids.get(device);
			if (uid == null) {
				uid = 10001 + uids.size();
				uids.put(device, uid);
			}
			return xml("<uid uid=\"" + uid + "\"/>");
		}
		if ("exit".equals(p.get("action"))) {
			sessions.add(p.get("uid") + "|" + p.get("s_time") + "|" + p.get("e_time"));
			return msg("ok");
		}
		return null;
	}

	static String[] version(Map<String, String> p) {
		if (compare(latestVersion, p.getOrDefault("ver", "")) <= 0) {
			return new String[] { "application/json", "null" };
		}
		return new String[] { "application/json", "{\"available\":\"1\",\"update_url\":\"http://version.appvendor.example/download/"
				+ latestVersion + ".apk\",\"force\":\"0\",\"alert\":\"新版本" + latestVersion + "\",\"code\":\"" + latestVersion
				+ "\",\"latestversion\":\"" + latestVersion + "\"}" };
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/* ---------------- the Weibo relay ---------------- */

	static String[] relay(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		boolean isBound = bound.contains(uid);
		switch (p.getOrDefault("act", "")) {
		case "share":
			if (!isBound) {
				return xml("<success code=\"2\" redirect=\"" + esc("/wb/bind2.php?act=bind&pid=10016&cid=3&uid=" + uid + "&sname=sina") + "\"/>");
			}
			String[] item = find(articles, p.get("aid")), set = find(photos, p.get("aid"));
			String title = item != null ? item[3] : set != null ? set[2] : null;
			String comment = p.getOrDefault("comment", "").trim();
			String text = (comment.isEmpty() ? "" : comment + " ") + "【" + title + "】";
			if (title == null || text.length() > 140) {
				return xml("<success code=\"0\"/>");
			}
			String id = String.valueOf(Integer.parseInt(statuses.get(0)[0]) + 1);
			statuses.add(0, new String[] { id, now("yyyy-MM-dd HH:mm"), "u" + uid, "用户" + uid, text, p.getOrDefault("apic", ""), "", "0" });
			return xml("<success code=\"1\"/>");
		case "cancel":
			return xml(isBound && bound.remove(uid) ? "<unbind_success code=\"1\" msg=\"取消成功\"/>" : "<unbind_success code=\"0\" msg=\"帐号未绑定\"/>");
		case "wb_user_info":
			return xml(isBound ? "<user userid=\"u" + esc(uid) + "\" name=\"用户" + esc(uid) + "\"/>" : "<user/>");
		case "comments_list":
			return comments(list(sinaComments, p.getOrDefault("sid", "")), "wbid", p.get("sid"),
					(num(p.get("page"), 1) - 1) * num(p.get("count"), 10), num(p.get("count"), 10));
		case "repost":
			String[] st = status(p.getOrDefault("sid", ""));
			if (!isBound) {
				return xml("<msg>帐号未绑定</msg>");
			}
			if (st == null) {
				return xml("<msg>微博不存在</msg>");
			}
			st[st.length - 1] = String.valueOf(num(st[st.length - 1], 0) + 1);
			return xml("<msg>转发成功</msg>");
		}
		return null;
	}

	static String[] unbind(Map<String, String> p) {
		return xml(bound.remove(p.getOrDefault("uid", "")) ? "<unbind_success code=\"1\" msg=\"解除绑定成功\"/>"
				: "<unbind_success code=\"0\" msg=\"帐号未绑定\"/>");
	}

	/* ---------------- Sina Weibo's API ---------------- */

	static String[] status(String id) {
		String[] s = find(statuses, id);
		return s != null ? s : originals.get(id);
	}

	/** Newest first; max_id is inclusive and, when given, the page starts there; since_id keeps newer ones only. */
	static String[] timeline(Map<String, String> p) {
		int count = num(p.get("count"), 20), page = Math.max(1, num(p.get("page"), 1));
		long since = num(p.get("since_id"), 0), max = num(p.get("max_id"), Integer.MAX_VALUE);
		List<String[]> items = new ArrayList<>();
		for (String[] s : statuses) {
			long id = Long.parseLong(s[0]);
			if (id > since && id <= max) {
				items.add(s);
			}
		}
		StringBuilder x = new StringBuilder("<statuses>");
		for (String[] s : page(items, p.containsKey("max_id") ? 0 : (page - 1) * count, count)) {
			x.append("<status>").append(statusXml(s));
			String[] r = s[6].isEmpty() ? null : status(s[6]);
			if (r != null) {
				x.append("<retweeted_status>").append(statusXml(r)).append("</retweeted_status>");
			}
			x.append("</status>");
		}
		return xml(x.append("</statuses>").toString());
	}

	static String statusXml(String[] s) {
		String thumb = s[5].isEmpty() ? "" : "<thumbnail_pic>" + esc(s[5]) + "</thumbnail_pic><bmiddle_pic>"
				+ esc(s[5].replace("/t", "/m")) + "</bmiddle_pic>";
		return "<created_at>" + date(s[1], new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)) + "</created_at><id>" + s[0] + "</id><text>" + esc(s[4])
				+ "</text><source><a href=\"http://content.example\">晨风日报</a></source>" + thumb + "<user><id>" + esc(s[2])
				+ "</id><screen_name>" + esc(s[3]) + "</screen_name><profile_image_url>/wb/u" + esc(s[2])
				+ ".png</profile_image_url></user>";
	}


	/**
	 * This stub looks "ids" up as a single status id, so a comma-separated list of ids gets an
	 * empty <counts/>. Sina Weibo's API instead takes a comma-separated list and returns one count
	 * for each id.
	 */
	static String[] counts(String id) {
		String[] s = status(id == null ? "" : id);
		if (s == null) {
			return xml("<counts/>");
		}
		return xml("<counts><count><id>" + s[0] + "</id><comments>" + list(sinaComments, s[0]).size() + "</comments><rt>"
				+ s[s.length - 1] + "</rt></count></counts>");
	}

	/* ---------------- weather ---------------- */

	static String[] weather(boolean current, String[] w) {
		String body;
		if (current) {
			body = "\"city\":\"" + w[1] + "\",\"cityid\":\"" + w[0] + "\",\"temp\":\"" + w[2] + "\",\"WD\":\"" + w[3]
					+ "\",\"WS\":\"" + w[4] + "\",\"SD\":\"" + w[5] + "\",\"time\":\"" + now("HH:mm") + "\"";
		} else {
			body = "\"city\":\"" + w[1] + "\",\"cityid\":\"" + w[0] + "\",\"date_y\":\"" + now("yyyy年MM月dd日") + "\"";
			for (int i = 1; i <= 3; i++) {
				body += ",\"weather" + i + "\":\"" + w[5 + i] + "\",\"temp" + i + "\":\"" + w[8 + i] + "\",\"fl" + i + "\":\"" + w[11 + i] + "\"";
			}
		}
		return new String[] { "text/html", "{\"weatherinfo\":{" + body + "}}" };
	}

	/* ---------------- the ad server: a plain stand-in ---------------- */

	/** A page whose title carries the ads of that type and position as JSON, or says there are none. */
	static String[] adPage(Map<String, String> p) {
		String type = p.getOrDefault("type", ""), pos = p.getOrDefault("pos", "");
		List<String> items = new ArrayList<>();
		for (String[] ad : ads) {
			if (ad[0].equals(type) && ad[1].equals(pos)) {
				Integer shown = adCounts.get(ad[2]);
				items.add("2".equals(type) ? "{\"type\":" + type + ",\"adid\":" + ad[2] + ",\"show\":" + ad[3] + ",\"times\":"
						+ ad[4] + ",\"height\":" + ad[5] + "}" : "{\"adid\":\"" + ad[2] + "\",\"count\":" + shown + "}");
			}
		}
		String title = items.isEmpty() ? "{\"msg\":\"AD\"}" : "[" + String.join(",", items) + "]";
		return new String[] { "text/html", "<html><head><title>" + title + "</title></head><body></body></html>" };
	}

	static String[] adCount(Map<String, String> p) {
		Matcher m = AD_ID.matcher(p.getOrDefault("info", ""));
		while (m.find()) {
			adCounts.merge(m.group(1), 1, Integer::sum);
		}
		return new String[] { "text/plain", "ok" };
	}

	/* ---------------- helpers ---------------- */

	static String[] find(List<String[]> l, String id) {
		for (String[] r : l) {
			if (r[0].equals(id)) {
				return r;
			}
		}
		return null;
	}

	static <T> List<T> page(List<T> l, int from, int length) {
		from = Math.max(0, Math.min(from, l.size()));
		return l.subList(from, Math.min(l.size(), from + Math.max(0, length)));
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static String[] xml(String body) {
		return new String[] { "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body };
	}

	static String[] msg(String err) {
		return xml("<msg err=\"" + esc(err) + "\"/>");
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A blank 1x1 PNG, served for every picture. */
	static byte[] blankPng() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0 });
		Deflater d = new Deflater();
		d.setInput(new byte[5]);
		d.finish();
		byte[] z = new byte[64];
		chunk(out, "IDAT", java.util.Arrays.copyOf(z, d.deflate(z)));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
