package com.zalrevan.MeituDriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Server;

/** Base of the job tests: the backend replacement, started once per run and seeded anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected static Server server;

	@Before
	public void seedServer() throws Exception {
		if (server == null) {
			server = Server.start(0, "stubs/server/seed.json");
			System.setProperty("meitu.server", "http://127.0.0.1:" + server.port());
		}
		server.reset();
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
		final boolean[] done = new boolean[1];
		OKHTTPUtil.POST(96, "/meitu/v1/driver/user/login?rd=", "{\"sys_type\":2,\"phone_num\":\"13800138000\",\"passwd\":\""
				+ Tool.MD5("123456") + "\",\"push_token\":\"\"}", new OKHTTPUtil.OKHTTPResponseListener() {
					public void onSuccess(int requestId, TransObject object) {
						done[0] = true;
					}

					public void onFail(int requestId, int responseCode, String msg) {
						throw new AssertionError(msg);
					}
				});
		await(() -> done[0]);
		Tool.commit("phone_num", "13800138000");
	}

	/** A private field of o or of one of its superclasses. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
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
}
