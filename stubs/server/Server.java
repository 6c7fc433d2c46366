// Replacement for the app's backend: the 26 /meitu/v1 endpoints over an in-memory state loaded from seed.json.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * The backend replacement. State is public and plain; lock on the server when changing it while it runs.
 * Times are epoch milliseconds (null = unknown); seed.json writes them as minutes from loading.
 */
public class Server {

	public static class Driver {
		public String id, phone_num, real_name, company, birthday, driver_avatar,
				driving_license_positive, driving_license_back, push_token = "", car_id = "",
				location = "";
		/** MD5 hex as the app sends it; null = on the roster, not registered yet. */
		public String passwd;
		public int working_status;
	}

	public static class Car {
		public String car_id, car_num, company;
	}

	public static class Passenger {
		public String id, passenger_name, passenger_avatar = "", phone_num = "", company = "",
				department = "";
		public int sex;
	}

	public static class Order {
		public String sub_id, passenger, start_point = "", dst_point = "", driver_comment = "",
				passenger_comment = "";
		/** [lng, lat] */
		public double[] start_location, arrive_location;
		public Long start_off_time, pick_time, time_paid;
		public int order_status = 1, passenger_num = 1;
		public double price, past_distance, driver_star, passenger_star;
	}

	public static class Trip {
		public String master_id;
		public int order_type = 1;
		/** driver id, null while waiting (status 1) */
		public String driver;
		public boolean deleted;
		/** last position counted into past_distance, [lng, lat] */
		public double[] last_fix;
		public List<Order> order_lists = new ArrayList<>();
	}

	public static class Seed {
		public List<Driver> drivers = new ArrayList<>();
		public List<Car> cars = new ArrayList<>();
		public List<Passenger> passengers = new ArrayList<>();
		public List<Trip> trips = new ArrayList<>();
	}

	/** Fee rule for order types 1 and 2: START yuan including START_KM km, then PER_KM yuan a km. */
	public static final double START = 10, START_KM = 3, PER_KM = 2.5, RADIUS_KM = 5;

	public final Map<String, Driver> drivers = new LinkedHashMap<>();
	public final Map<String, Car> cars = new LinkedHashMap<>();
	public final Map<String, Passenger> passengers = new LinkedHashMap<>();
	public final Map<String, Trip> trips = new LinkedHashMap<>();
	/** session_id -> driver id */
	public final Map<String, String> sessions = new HashMap<>();
	/** "phone:type" -> validation code */
	private final Map<String, String> codes = new HashMap<>();
	/** "master_id/passenger_id" of each notice_passenger */
	public final List<String> notices = new ArrayList<>();

	private final Map<String, String> lastCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private String seedPath;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 3000,
				args.length > 1 ? args[1] : "stubs/server/seed.json");
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the state of the seed file. */
	public static Server start(int port, String seedPath) throws IOException {
		Server s = new Server();
		s.seedPath = seedPath;
		s.reset();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::exchange);
		s.http.start();
		log("listening on http://127.0.0.1:" + s.port() + " with " + seedPath);
		return s;
	}

	/** Drops all state and loads the seed file again (its times count from now). */
	public synchronized void reset() throws IOException {
		for (Map<?, ?> m : Arrays.asList(drivers, cars, passengers, trips, sessions, codes, lastCodes)) m.clear();
		notices.clear();
		load(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last validation code sent to this phone (any type), or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public synchronized Driver driverByPhone(String phone) {
		for (Driver d : drivers.values())
			if (d.phone_num.equals(phone)) return d;
		return null;
	}

	/** Opens a session for the driver with this phone, as login does, and returns its id. */
	public synchronized String sessionFor(String phone) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, driverByPhone(phone).id);
		return sid;
	}

	/** The passenger pays an order in status 5: it becomes 6, paid now (the wallet's entry). */
	public synchronized void pay(String subId) {
		Order o = order(subId);
		o.order_status = 6;
		o.time_paid = System.currentTimeMillis();
	}

	public synchronized Order order(String subId) {
		for (Trip t : trips.values())
			for (Order o : t.order_lists)
				if (o.sub_id.equals(subId)) return o;
		return null;
	}

	private Trip tripOf(Order o) {
		for (Trip t : trips.values())
			if (t.order_lists.contains(o)) return t;
		return null;
	}

	void load(String json) {
		Seed seed = JSON.parseObject(json, Seed.class);
		long now = System.currentTimeMillis();
		for (Driver d : seed.drivers) drivers.put(d.id, d);
		for (Car c : seed.cars) cars.put(c.car_id, c);
		for (Passenger p : seed.passengers) passengers.put(p.id, p);
		for (Trip t : seed.trips) {
			for (Order o : t.order_lists) {
				o.start_off_time = minutes(now, o.start_off_time);
				o.pick_time = minutes(now, o.pick_time);
				o.time_paid = minutes(now, o.time_paid);
			}
			trips.put(t.master_id, t);
		}
	}

	private static Long minutes(long now, Long m) {
		return m == null ? null : now + m * 60000;
	}

	// ---- HTTP ----

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static void log(String s) {
		System.out.println("[server] " + s);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/img/")) {
			out = image(path);
			type = "image/png";
		} else {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject reply;
			try {
				JSONObject q = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
				synchronized (this) {
					reply = handle(path, q);
				}
			} catch (Fail f) {
				reply = new JSONObject();
				reply.put("code", f.code);
				reply.put("msg", f.getMessage());
			} catch (RuntimeException e) {
				reply = new JSONObject();
				reply.put("code", 500);
				reply.put("msg", "服务器错误：" + e);
			}
			log(path + " " + body + " -> " + reply.getIntValue("code"));
			out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** A small solid picture for the avatar and licence URLs of the seed (served by this server). */
	private static byte[] image(String path) throws IOException {
		// Every picture URL under /img/ gives a generated solid 96×96 PNG rather than a stored
		// upload; its hue comes from the low 8 bits of the path's hash code, so one path always
		// gives the same colour.
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.45f, 0.85f);
		for (int i = 0; i < 96 * 96; i++) img.setRGB(i % 96, i / 96, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	private static JSONObject ok(String msg) {
		JSONObject r = new JSONObject(true);
		r.put("code", 1);
		r.put("msg", msg);
		return r;
	}

	private Driver session(JSONObject q) {
		String d = sessions.get(q.getString("session_id"));
		if (d == null || !drivers.containsKey(d)) throw new Fail(10, "登录已失效，请重新登录");
		return drivers.get(d);
	}

	private JSONObject handle(String path, JSONObject q) {
		String p = path.startsWith("/meitu/v1/") ? path.substring(10) : path;
		switch (p) {
			case "common/get_validate_code": return validateCode(q);
			case "driver/user/login": return login(q);
			case "driver/user/reset_passwd": return resetPasswd(q);
			case "driver/user/register_one": return registerOne(q);
			case "driver/user/register_two": return registerTwo(q);
			default:
		}
		Driver d = session(q);
		switch (p) {
			case "driver/user/find_carnum": return findCarnum(d, q);
			case "driver/user/start_work": return startWork(d, q);
			case "driver/user/knock_off": return knockOff(d);
			case "driver/user/location": d.location = str(q, "driver_location"); return ok("地理信息更新");
			case "driver/user/modified_passwd": return modifiedPasswd(d, q);
			case "driver/user/logout": sessions.remove(q.getString("session_id")); return ok("退出登录成功");
			case "driver/order/surround_passenger": return surround(q);
			case "driver/order/check_order_status": return checkStatus(d);
			case "driver/order/receive_order": return receive(d, q);
			case "driver/order/order_details": return details(d, q);
			case "driver/order/cancel_order": return cancel(d, q);
			case "driver/order/start_pick": return startPick(d, q);
			case "driver/order/notice_passenger": return notice(d, q);
			case "driver/order/confirm_trip": return confirmTrip(d, q);
			case "driver/order/update_location": return updateLocation(d, q);
			case "driver/order/confirm_arrived": return confirmArrived(d, q);
			case "driver/order/order_lists": return orderLists(d);
			case "driver/order/delete_order": return deleteOrder(d, q);
			case "driver/comment/order_comment": return orderComment(d, q);
			case "driver/comment/comment_lists": return commentLists(d, q);
			case "driver/wallet/wallet_lists": return walletLists(d);
			default: throw new Fail(404, "没有这个接口：" + path);
		}
	}

	private static String str(JSONObject q, String k) {
		String s = q.getString(k);
		return s == null ? "" : s.trim();
	}

	// ---- accounts ----

	private Driver byPhone(JSONObject q) {
		return driverByPhone(str(q, "phone_num"));
	}

	/** type 1: a roster phone not registered yet (114 otherwise); type 2: a registered phone (113). */
	private Driver checkPhone(JSONObject q, int type) {
		Driver d = byPhone(q);
		if (type == 1 && (d == null || d.passwd != null)) throw new Fail(114, d == null ? "该手机号不在公司司机名单中" : "该手机号已注册");
		if (type == 2 && (d == null || d.passwd == null)) throw new Fail(113, "该手机号未注册");
		return d;
	}

	private JSONObject validateCode(JSONObject q) {
		int type = q.getIntValue("type");
		if (type != 1 && type != 2) throw new Fail(200, "验证码类型有误");
		Driver d = checkPhone(q, type);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(d.phone_num + ":" + type, code);
		lastCodes.put(d.phone_num, code);
		// The code only goes to this server's log and to lastCodes, and no SMS is sent, although
		// the reply tells the driver to receive one; lastCode is the way to read it back.
		log("SMS to " + d.phone_num + " (type " + type + "): validation code " + code);
		return ok("成功获取验证码，请接收");
	}

	/** Checks the code and the two passwords, then sets the password. */
	private Driver setPasswd(JSONObject q, int type) {
		Driver d = checkPhone(q, type);
		String key = d.phone_num + ":" + type;
		if (!str(q, "validate_code").equals(codes.get(key))) throw new Fail(112, "验证码错误");
		String pw = str(q, "passwd");
		if (pw.isEmpty() || !pw.equalsIgnoreCase(str(q, "re_passwd"))) throw new Fail(111, "两次输入的密码不一致");
		codes.remove(key);
		d.passwd = pw;
		return d;
	}

	private JSONObject registerOne(JSONObject q) {
		JSONObject r = ok("第一步注册成功");
		r.put("data", info(setPasswd(q, 1)));
		return r;
	}

	private JSONObject resetPasswd(JSONObject q) {
		setPasswd(q, 2);
		return ok("重置密码成功");
	}

	private JSONObject registerTwo(JSONObject q) {
		Driver d = checkPhone(q, 2);
		d.push_token = str(q, "push_token");
		JSONObject r = ok("注册成功");
		r.put("session_id", sessionFor(d.phone_num));
		r.put("driver_id", d.id);
		return r;
	}

	private JSONObject login(JSONObject q) {
		Driver d = checkPhone(q, 2);
		if (!str(q, "passwd").equalsIgnoreCase(d.passwd)) throw new Fail(104, "密码错误");
		d.push_token = str(q, "push_token");
		JSONObject r = ok("登录成功");
		r.put("session_id", sessionFor(d.phone_num));
		r.put("data", info(d));
		return r;
	}

	private JSONObject modifiedPasswd(Driver d, JSONObject q) {
		if (!str(q, "old_passwd").equalsIgnoreCase(d.passwd)) throw new Fail(109, "原密码错误");
		String pw = str(q, "new_passwd");
		if (pw.isEmpty() || !pw.equalsIgnoreCase(str(q, "re_passwd"))) throw new Fail(111, "两次输入的密码不一致");
		d.passwd = pw;
		return ok("修改密码成功，请重新登录");
	}

	private JSONObject info(Driver d) {
		JSONObject o = new JSONObject(true);
		o.put("_id", d.id);
		o.put("id", d.id);
		o.put("phone_num", d.phone_num);
		o.put("real_name", d.real_name);
		o.put("company", d.company);
		o.put("birthday", d.birthday);
		o.put("driver_avatar", url(d.driver_avatar));
		o.put("driving_license_positive", url(d.driving_license_positive));
		o.put("driving_license_back", url(d.driving_license_back));
		o.put("push_token", d.push_token);
		o.put("car_id", d.car_id);
		o.put("working_status", d.working_status);
		return o;
	}

	/** Seed URLs starting with "/" are pictures of this server. */
	private String url(String u) {
		return u == null ? "" : u.startsWith("/") ? "http://127.0.0.1:" + port() + u : u;
	}

	// ---- work ----

	private JSONObject findCarnum(Driver d, JSONObject q) {
		String key = str(q, "car_num");
		JSONArray a = new JSONArray();
		for (Car c : cars.values()) {
			if (c.company.equals(d.company) && c.car_num.contains(key)) {
				JSONObject o = new JSONObject(true);
				o.put("car_id", c.car_id);
				o.put("car_num", c.car_num);
				a.add(o);
			}
		}
		JSONObject r = ok("成功");
		r.put("car_nums", a);
		return r;
	}

	private JSONObject startWork(Driver d, JSONObject q) {
		Car c = cars.get(str(q, "car_id"));
		if (c == null || !c.company.equals(d.company)) throw new Fail(205, "车辆不存在");
		d.car_id = c.car_id;
		d.working_status = 1;
		return ok("欢迎您回来上班");
	}

	private JSONObject knockOff(Driver d) {
		d.working_status = 0;
		d.car_id = "";
		return ok("幸苦您了，请休息");
	}

	// ---- trips ----

	private static String time(Long t) {
		return t == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** "yyyy-MM-dd H:mm:ss" (hour padded or not), null when empty or not a time. */
	private static Long parseTime(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd H:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return null;
		}
	}

	/** [lng, lat] from "lng,lat[,…]", or null. */
	static double[] point(String s) {
		String[] f = s == null ? new String[0] : s.split(",");
		try {
			return f.length < 2 ? null : new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km between two [lng, lat]. */
	private static double km(double[] a, double[] b) {
		double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double fee(double km) {
		return round(START + PER_KM * Math.max(0, km - START_KM));
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static JSONObject loc(double[] p) {
		if (p == null) return null;
		JSONObject o = new JSONObject(true);
		o.put("type", "Point");
		o.put("coordinates", p);
		return o;
	}

	private JSONObject passenger(String id, boolean forComment) {
		Passenger p = passengers.getOrDefault(id, new Passenger());
		JSONObject o = new JSONObject(true);
		o.put("_id", p.id);
		o.put("id", p.id);
		o.put(forComment ? "real_name" : "passenger_name", p.passenger_name == null ? "" : p.passenger_name);
		o.put("passenger_avatar", url(p.passenger_avatar));
		o.put("phone_num", p.phone_num);
		o.put("sex", p.sex);
		o.put("company", p.company);
		o.put("department", p.department);
		return o;
	}

	private JSONObject json(Trip t) {
		JSONObject r = new JSONObject(true);
		r.put("master_id", t.master_id);
		r.put("order_type", t.order_type);
		JSONArray a = new JSONArray();
		for (Order o : t.order_lists) {
			JSONObject j = new JSONObject(true);
			j.put("sub_id", o.sub_id);
			j.put("order_status", o.order_status);
			j.put("start_point", o.start_point);
			j.put("dst_point", o.dst_point);
			j.put("start_location", loc(o.start_location));
			j.put("arrive_location", loc(o.arrive_location));
			j.put("passenger_info", passenger(o.passenger, false));
			j.put("start_off_time", time(o.start_off_time));
			j.put("pick_time", time(o.pick_time));
			j.put("time_paid", time(o.time_paid));
			j.put("price", o.price);
			j.put("past_distance", round(o.past_distance));
			j.put("passenger_num", o.passenger_num);
			j.put("driver_star", o.driver_star);
			j.put("driver_comment", o.driver_comment);
			j.put("passenger_star", o.passenger_star);
			j.put("passenger_comment", o.passenger_comment);
			a.add(j);
		}
		r.put("order_lists", a);
		return r;
	}

	private static boolean any(Trip t, int status) {
		for (Order o : t.order_lists)
			if (o.order_status == status) return true;
		return false;
	}

	private static Long firstTime(Trip t) {
		return t.order_lists.isEmpty() || t.order_lists.get(0).start_off_time == null ? 0L
				: t.order_lists.get(0).start_off_time;
	}

	/** A trip of this driver (201 when unknown or someone else's). */
	private Trip mine(Driver d, String masterId) {
		Trip t = trips.get(masterId);
		if (t == null || !d.id.equals(t.driver)) throw new Fail(201, "订单不存在");
		return t;
	}

	/** An order of a trip of this driver in the given status (201 unknown, 204 other status). */
	private Order mine(Driver d, JSONObject q, int status) {
		Order o = order(str(q, "sub_id"));
		Trip t = o == null ? null : tripOf(o);
		if (t == null || !d.id.equals(t.driver)) throw new Fail(201, "订单不存在");
		if (o.order_status != status) throw new Fail(204, "订单状态不允许此操作");
		return o;
	}

	private JSONObject surround(JSONObject q) {
		double[] at = point(str(q, "driver_location"));
		Long begin = parseTime(str(q, "time_begin")), end = parseTime(str(q, "time_end"));
		JSONArray a = new JSONArray();
		for (Trip t : trips.values()) {
			if (t.driver != null || t.deleted || t.order_lists.isEmpty() || !any(t, 1)) continue;
			long s = firstTime(t);
			if (begin != null && s < begin || end != null && s > end) continue;
			boolean near = at == null;
			for (Order o : t.order_lists)
				near = near || o.start_location != null && km(at, o.start_location) <= RADIUS_KM;
			if (near) a.add(json(t));
		}
		JSONObject r = ok("成功");
		r.put("surround_passenger", a);
		return r;
	}

	private JSONObject checkStatus(Driver d) {
		JSONObject data = new JSONObject(true);
		for (int s = 3; s <= 4 && data.isEmpty(); s++) {
			for (Trip t : trips.values()) {
				if (d.id.equals(t.driver) && !t.deleted && any(t, s)) {
					data.put("master_id", t.master_id);
					data.put("order_status", s);
					data.put("order_type", t.order_type);
					break;
				}
			}
		}
		JSONObject r = ok("成功");
		r.put("data", data);
		return r;
	}

	private JSONObject receive(Driver d, JSONObject q) {
		Trip t = trips.get(str(q, "master_id"));
		if (t == null || t.deleted) throw new Fail(201, "订单不存在");
		if (any(t, 7) && !any(t, 1)) throw new Fail(203, "该订单已取消");
		if (t.driver != null || !any(t, 1)) throw new Fail(202, "该订单已被接走");
		t.driver = d.id;
		for (Order o : t.order_lists) o.order_status = t.order_type == 1 ? 3 : 2;
		return ok("接单成功");
	}

	private JSONObject details(Driver d, JSONObject q) {
		Trip t = trips.get(str(q, "master_id"));
		if (t == null || !(d.id.equals(t.driver) || t.driver == null && any(t, 1))) throw new Fail(201, "订单不存在");
		JSONObject r = ok("成功");
		r.put("data", json(t));
		return r;
	}

	private JSONObject cancel(Driver d, JSONObject q) {
		Trip t = mine(d, str(q, "master_id"));
		boolean done = false;
		for (Order o : t.order_lists) {
			if (o.order_status >= 2 && o.order_status <= 4) {
				o.order_status = 7;
				done = true;
			}
		}
		if (!done) throw new Fail(204, "订单状态不允许此操作");
		return ok("取消订单成功");
	}

	private JSONObject startPick(Driver d, JSONObject q) {
		Trip t = mine(d, str(q, "master_id"));
		if (!any(t, 2)) throw new Fail(204, "订单状态不允许此操作");
		for (Order o : t.order_lists)
			if (o.order_status == 2) o.order_status = 3;
		return ok("开始接送成功");
	}

	private JSONObject notice(Driver d, JSONObject q) {
		Trip t = mine(d, str(q, "master_id"));
		String n = t.master_id + "/" + str(q, "passenger_id");
		// No message reaches the passenger here, although the reply says one is being sent; the
		// request is only logged and recorded once per trip and passenger in notices.
		if (!notices.contains(n)) notices.add(n);
		log("notice to passenger " + str(q, "passenger_id") + " of " + t.master_id + ": the driver is about to arrive");
		return ok("正在通知乘客：即将到达接送地点");
	}

	/** Adds the way from the last fix to p to every order on board. */
	private void drive(Trip t, double[] p) {
		if (p == null) return;
		if (t.last_fix != null) {
			double k = km(t.last_fix, p);
			for (Order o : t.order_lists)
				if (o.order_status == 4) o.past_distance += k;
		}
		t.last_fix = p;
	}

	/** Meter for types 1 and 2; type 3 keeps its fixed price. */
	private static void meter(Trip t, Order o) {
		if (t.order_type != 3) o.price = fee(o.past_distance);
	}

	private JSONObject confirmTrip(Driver d, JSONObject q) {
		Order o = mine(d, q, 3);
		Trip t = tripOf(o);
		drive(t, point(str(q, "driver_location")));
		o.order_status = 4;
		o.pick_time = System.currentTimeMillis();
		o.past_distance = 0;
		meter(t, o);
		return ok("乘客已经上车，正在送往目的地");
	}

	private JSONObject updateLocation(Driver d, JSONObject q) {
		Trip t = mine(d, str(q, "master_id"));
		for (String seg : str(q, "driver_location").split(";"))
			drive(t, point(seg));
		Order first = null;
		for (Order o : t.order_lists) {
			if (o.order_status != 4) continue;
			meter(t, o);
			if (first == null || o.past_distance > first.past_distance) first = o;
		}
		if (first == null) first = t.order_lists.get(0);
		JSONObject r = ok("成功");
		r.put("past_distance", round(first.past_distance));
		r.put("current_price", first.price);
		r.put("pick_time", time(first.pick_time));
		return r;
	}

	private JSONObject confirmArrived(Driver d, JSONObject q) {
		Order o = mine(d, q, 4);
		Trip t = tripOf(o);
		drive(t, point(str(q, "driver_location")));
		meter(t, o);
		o.order_status = 5;
		return ok("乘客已到达目的地");
	}

	private List<Trip> driverTrips(Driver d) {
		List<Trip> l = new ArrayList<>();
		for (Trip t : trips.values())
			if (d.id.equals(t.driver)) l.add(t);
		l.sort(Comparator.comparing(Server::firstTime).reversed());
		return l;
	}

	private JSONObject orderLists(Driver d) {
		JSONArray a = new JSONArray();
		for (Trip t : driverTrips(d))
			if (!t.deleted) a.add(json(t));
		JSONObject r = ok("成功");
		r.put("data", a);
		return r;
	}

	private JSONObject deleteOrder(Driver d, JSONObject q) {
		List<Trip> l = new ArrayList<>();
		for (String id : str(q, "master_id").split(",")) {
			Trip t = mine(d, id.trim());
			for (Order o : t.order_lists)
				if (o.order_status != 6 && o.order_status != 7) throw new Fail(204, "只能删除已完成或已关闭的行程");
			l.add(t);
		}
		for (Trip t : l) t.deleted = true;
		return ok("成功删除订单");
	}

	private JSONObject orderComment(Driver d, JSONObject q) {
		Order o = mine(d, q, 6);
		if (o.passenger_star > 0) throw new Fail(204, "已经评价过该乘客");
		double star = q.getDoubleValue("star");
		if (star <= 0) throw new Fail(200, "请给乘客评分");
		o.passenger_star = star;
		o.passenger_comment = str(q, "comment");
		return ok("您对乘客评价完成");
	}

	private JSONObject commentLists(Driver d, JSONObject q) {
		boolean onMe = q.getIntValue("comment_type") == 1;
		JSONArray a = new JSONArray();
		for (Trip t : driverTrips(d)) {
			for (Order o : t.order_lists) {
				double star = onMe ? o.driver_star : o.passenger_star;
				if (star <= 0) continue;
				JSONObject j = new JSONObject(true);
				j.put("star", star);
				j.put("remark", onMe ? o.driver_comment : o.passenger_comment);
				j.put("passengerInfo_info", passenger(o.passenger, true));
				j.put("start_off_time", time(o.start_off_time));
				j.put("start_point", o.start_point);
				j.put("dst_point", o.dst_point);
				a.add(j);
			}
		}
		JSONObject r = ok("成功");
		r.put("data", a);
		return r;
	}

	private JSONObject walletLists(Driver d) {
		List<Order> paid = new ArrayList<>();
		Map<Order, Trip> of = new HashMap<>();
		for (Trip t : driverTrips(d)) {
			for (Order o : t.order_lists) {
				if (o.order_status == 6) {
					paid.add(o);
					of.put(o, t);
				}
			}
		}
		paid.sort(Comparator.comparing((Order o) -> o.time_paid == null ? 0L : o.time_paid).reversed());
		JSONArray a = new JSONArray();
		for (Order o : paid) {
			JSONObject j = new JSONObject(true);
			j.put("sub_id", o.sub_id);
			j.put("master_id", of.get(o).master_id);
			j.put("order_type", of.get(o).order_type);
			j.put("dst_point", o.dst_point);
			j.put("price", o.price);
			j.put("time_paid", time(o.time_paid));
			JSONObject p = passenger(o.passenger, false);
			j.put("passenger_name", p.get("passenger_name"));
			j.put("passenger_avatar", p.get("passenger_avatar"));
			a.add(j);
		}
		JSONObject r = ok("成功");
		r.put("data", a);
		return r;
	}
}
