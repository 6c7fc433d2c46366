package com.zalrevan.MeituDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** Base of the job tests: the backend replacement, started once per run and seeded anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected static final double LAT = 39.908823, LNG = 116.397470;
	protected static Server server;

	@Before
	public void seedServer() throws Exception {
		if (server == null) {
			server = Server.start(0, "stubs/server/seed.json");
			System.setProperty("meitu.server", "http://127.0.0.1:" + server.port());
		}
		server.reset();
	}

	/** No reply of a test reaches the next one; the clock is the system's again. */
	@After
	public void settleAndUnpinClock() {
		TimeZone.setDefault(null);
		settle();
	}

	/** Sets the local clock (the default time zone, which the server shares) to read h:m:00 now. */
	protected static void clockAt(int h, int m) {
		long day = 86400000, off = ((h * 60 + m) * 60000L - System.currentTimeMillis() % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "T"));
	}

	/** Waits until no request is in flight and its reply has been handled. */
	protected static void settle() {
		Dispatcher d = ((OkHttpClient) field(OKHTTPUtil.class, "client")).dispatcher();
		do {
			await(() -> d.runningCallsCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		} while (d.runningCallsCount() > 0);
	}

	/** Runs the main looper until cond holds; replies come on OkHttp's threads. */
	protected static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Builds the activity that from started last, with the intent it was given; null when none. */
	protected static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) return null;
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs the seed's registered driver in through the app's own request and reply handling. */
	protected static void login() {
		final Object[] said = new Object[1];
		OKHTTPUtil.POST(96, "/meitu/v1/driver/user/login?rd=", "{\"sys_type\":2,\"phone_num\":\"13800138000\",\"passwd\":\""
				+ Tool.MD5("123456") + "\",\"push_token\":\"\"}", new OKHTTPUtil.OKHTTPResponseListener() {
					public void onSuccess(int requestId, TransObject object) {
						said[0] = object.getData();
					}

					public void onFail(int requestId, int responseCode, String msg) {
						said[0] = msg;
					}
				});
		await(() -> said[0] != null);
		assertEquals("登录成功", said[0]);
		Tool.commit("phone_num", "13800138000");
	}

	/** A private field of o or of one of its superclasses; a static one when o is the class. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) {
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Gives the device a GPS fix, as the phone would. */
	protected static void gps(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) MeituDriverApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The logged-in main screen at 天安门广场. */
	protected static MainActivity main() {
		login();
		gps(LAT, LNG);
		return launch(MainActivity.class);
	}

	protected static List<Marker> markers(MainActivity m) {
		List<Marker> l = new ArrayList<>();
		for (Object o : (List<?>) field(field(m, "mBaiduMap"), "overlays"))
			if (o instanceof Marker) l.add((Marker) o);
		return l;
	}

	/** The master_id of each marker, in order. */
	protected static String ids(MainActivity m) {
		StringBuilder b = new StringBuilder();
		for (Marker k : markers(m)) b.append(k.getExtraInfo().getString("master_id")).append(' ');
		return b.toString().trim();
	}

	/** The text of the TextView id in an activity or a view. */
	protected static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	protected static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/** The content of the popup the activity keeps in its field "popup". */
	protected static View popup(Activity a) {
		return ((PopupWindow) field(a, "popup")).getContentView();
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
