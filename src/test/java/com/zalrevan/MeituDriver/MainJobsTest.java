/*
 * Tests the logged-in main screen and what it opens: the map of nearby trips, taking a trip from
 * its marker popup, starting and ending work, resuming an active trip, comments, the wallet, fee
 * rules and about, and how location fixes are uploaded. Most tests start from main(), which logs
 * in, sets a GPS fix at LAT/LNG and launches MainActivity. await and settle then let replies be
 * handled on the main looper. Private fields are read through AppCase.field to reach the map's
 * overlays, its marker listener and the screens' popups. Seeded trips and drivers on the stub
 * server are changed before or during a test to steer the replies.
 */
package com.zalrevan.MeituDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zalrevan.MeituDriver.fragment.CommentFragment;
import com.zalrevan.MeituDriver.popup.ReservationPopup2;
import com.zalrevan.MeituDriver.util.Tool;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/** Main screen jobs from the logged-in start, and the rules they rest on. */
public class MainJobsTest extends AppCase {
	/** Takes the trips of d1 in status 3 (m22) out of the way. */
	static void noActiveTrip() {
		// Every order of m22 is set to 7. startWork and knockOff need this so the button shows the
		// work label and not lookInfo, which resumeTrip relies on.
		for (Server.Order o : server.trips.get("m22").order_lists) o.order_status = 7;
	}

	/** All text a view shows. */
	static String shown(View v) {
		// A TextView gives its text, and a ViewGroup joins its children's text in child order. Any
		// other view adds nothing.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Taps the marker of this trip through the map's marker listener and returns the popup it brings. */
	static ReservationPopup2 tap(MainActivity m, String masterId) {
		// The dialog shown before the tap is recorded so the wait below can tell a new popup from
		// an old one.
		Dialog before = ShadowDialog.getLatestDialog();
		for (Marker k : markers(m)) {
			if (k.getExtraInfo().getString("master_id").equals(masterId)) {
				((BaiduMap.OnMarkerClickListener) field(field(m, "mBaiduMap"), "markerClickListener")).onMarkerClick(k);
				break;
			}
		}
		// If no marker has this master_id, no popup appears and the await times out.
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return (ReservationPopup2) ShadowDialog.getLatestDialog();
	}

	@Test
	public void mainMap() {
		login();
		MainActivity m = launch(MainActivity.class);
		// the map is moved before the first fix: the trips around its centre come all the same
		((BaiduMap) field(m, "mBaiduMap")).animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(LAT, LNG)));
		// m13 appears twice because it has two pickups, each with its own marker.
		await(() -> ids(m).equals("m11 m12 m13 m13"));
		gps(LAT, LNG);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		// m11 (type 1), m12 (type 2), m13 (type 3, two pickups) wait near; m14 is in Shanghai, m15 two days off
		assertEquals("m11 m12 m13 m13", ids(m));
		LatLng at = field(markers(m).get(0), "position"); // m11's pickup
		// m11's first marker sits at its pickup, 39.9145,116.4109.
		assertEquals("39.9145,116.4109", at.latitude + "," + at.longitude);
		// The uploaded location begins with longitude and then latitude.
		assertTrue(server.drivers.get("d1").location.startsWith(LNG + "," + LAT + ","));
		int[] icons = new int[4];
		// Each marker icon's resId is read through private fields. The type 1 trip gets the person
		// icon, and types 2 and 3 get the reservation icon.
		for (int i = 0; i < 4; i++) icons[i] = (int) field(field(markers(m).get(i), "icon"), "resId");
		assertArrayEquals(new int[] {R.drawable.icon_list_person, R.drawable.icon_list_reservation,
				R.drawable.icon_list_reservation, R.drawable.icon_list_reservation}, icons);
		// a map move asks again around the new centre
		((BaiduMap) field(m, "mBaiduMap")).animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.1945, 121.3205)));
		// Around the Shanghai coordinates only m14 is near.
		await(() -> ids(m).equals("m14"));
	}

	@Test
	public void takeTripFromMap() {
		MainActivity m = main();
		await(() -> ids(m).equals("m11 m12 m13 m13"));
		ReservationPopup2 p = tap(m, "m12");
		View v = p.getWindow().getDecorView();
		assertEquals("刘芳", text(v, R.id.passenger_name));
		assertEquals("预约不拼车", text(v, R.id.order_type));
		assertEquals("出发时间：" + new SimpleDateFormat("yyyy年MM月dd日HH:mm").format(new Date(server.order("m12a").start_off_time)),
				text(v, R.id.start_time));
		// Distance from the fix at LAT/LNG to m12's pickup, and the trip's mileage, both in
		// kilometres with two decimals.
		assertEquals("距离出发地：1.09千米", text(v, R.id.distance));
		assertEquals("里程：25.65千米", text(v, R.id.mileage));
		v.findViewById(R.id.receiveOrder).performClick();
		// peek leaves the intent in place, so getNextStartedActivity below can still take it.
		await(() -> shadowOf(m).peekNextStartedActivity() != null);
		// Taking a type 2 trip sets its order to status 2, assigns d1, and opens
		// TripStartOrEndActivity.
		assertEquals(2, server.order("m12a").order_status);
		assertEquals("d1", server.trips.get("m12").driver);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(TripStartOrEndActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("m12", i.getStringExtra("master_id"));
		// type 1: status 3 and the driving screen
		tap(m, "m11").findViewById(R.id.receiveOrder).performClick();
		await(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(3, server.order("m11a").order_status);
		i = shadowOf(m).getNextStartedActivity();
		assertEquals(DrivingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("m11", i.getStringExtra("master_id"));
		// mistake: the trip is taken by another driver while its popup is open
		p = tap(m, "m13");
		// Under the server's lock, m13 is assigned to d2 and its orders are set to 2 while the
		// popup is still open.
		synchronized (server) {
			server.trips.get("m13").driver = "d2";
			for (Server.Order o : server.trips.get("m13").order_lists) o.order_status = 2;
		}
		p.findViewById(R.id.receiveOrder).performClick();
		await(() -> toast().equals("请求失败：该订单已被接走"));
		// A refused take opens nothing.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void startWork() {
		noActiveTrip();
		MainActivity m = main();
		settle();
		assertEquals(m.getString(R.string.startWork), text(m, R.id.main_startWork));
		m.findViewById(R.id.main_startWork).performClick();
		// Start work opens LicensePlateActivity for a result. The test builds that screen from the
		// same intent.
		Intent req = shadowOf(m).getNextStartedActivityForResult().intent;
		LicensePlateActivity plate = Robolectric.buildActivity(LicensePlateActivity.class, req).setup().get();
		ListView list = (ListView) plate.findViewById(R.id.searchPlateList);
		await(() -> list.getAdapter().getCount() == 3);
		// mistake: a filter matching nothing
		TextView edit = (TextView) plate.findViewById(R.id.editPlate);
		// 沪 matches none of the three plates, so a toast appears and the empty view is shown.
		edit.setText("沪");
		await(() -> list.getAdapter().getCount() == 0);
		assertEquals("车牌号为空，请联系服务商", toast());
		assertEquals(View.VISIBLE, plate.findViewById(R.id.emptyPlate).getVisibility());
		// "123" is also in another company's plate, which is not offered
		edit.setText("123");
		await(() -> list.getAdapter().getCount() == 2);
		View row = row(list, 0);
		Spanned s = (Spanned) ((TextView) row.findViewById(R.id.searchOrderAddr)).getText();
		assertEquals("京A12345", s.toString());
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// The match is highlighted: "123" spans indices 2 to 5 of 京A12345.
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals(5, s.getSpanEnd(spans[0]));
		list.performItemClick(row, 0, 0);
		View popup = popup(plate);
		assertTrue(popup.isShown());
		// The confirm popup's background is the white40 colour.
		assertEquals(m.getResources().getColor(R.color.white40), ((ColorDrawable) ((PopupWindow) field(plate, "popup")).getBackground()).getColor());
		assertEquals("京A12345", text(popup, R.id.dialogMsg));
		popup.findViewById(R.id.dialogSubmit).performClick();
		await(plate::isFinishing);
		// Confirming sets d1 working on the server with car c1.
		assertEquals(1, server.drivers.get("d1").working_status);
		assertEquals("c1", server.drivers.get("d1").car_id);
		// The result is handed back to the main screen by hand, and its button then shows
		// afterwork.
		shadowOf(m).receiveResult(req, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
		assertEquals(m.getString(R.string.afterwork), text(m, R.id.main_startWork));
	}

	@Test
	public void knockOff() {
		noActiveTrip();
		// d1 is seeded as already working with car c2, so the button offers to end work.
		server.drivers.get("d1").working_status = 1;
		server.drivers.get("d1").car_id = "c2";
		MainActivity m = main();
		settle();
		assertEquals(m.getString(R.string.afterwork), text(m, R.id.main_startWork));
		m.findViewById(R.id.main_startWork).performClick();
		// Ending work sets the server status to 0 and clears the car. The app stores
		// working_status "0".
		await(() -> m.getString(R.string.startWork).equals(text(m, R.id.main_startWork)));
		assertEquals(0, server.drivers.get("d1").working_status);
		assertEquals("", server.drivers.get("d1").car_id);
		assertEquals("0", Tool.getValue("working_status"));
	}

	@Test
	public void resumeTrip() {
		MainActivity m = main();
		// With d1's m22 still active, the button shows lookInfo and opens DrivingActivity for m22.
		await(() -> m.getString(R.string.lookInfo).equals(text(m, R.id.main_startWork)));
		m.findViewById(R.id.main_startWork).performClick();
		Activity d = next(m);
		assertTrue(d instanceof DrivingActivity);
		assertEquals("m22", d.getIntent().getStringExtra("master_id"));
	}

	static View page(CommentActivity c, int i) {
		// A page's fragment can be null before it is created, so callers get null until then.
		CommentFragment f = ((CommentFragment[]) field(c, "commentFrag"))[i];
		return f == null ? null : f.getView();
	}

	static ListView commentList(CommentActivity c, int i) {
		return page(c, i) == null ? null : (ListView) page(c, i).findViewById(R.id.triplist);
	}

	@Test
	public void comments() {
		MainActivity m = main();
		m.findViewById(R.id.main_comment).performClick();
		CommentActivity c = (CommentActivity) next(m);
		// The first page lists the two comments received.
		await(() -> commentList(c, 0) != null && commentList(c, 0).getAdapter().getCount() == 2);
		ListView l = commentList(c, 0);
		assertEquals("师傅开车很稳，服务热情", text(row(l, 0), R.id.commentContent));
		// The time line shows the passenger's name, two spaces, and m23a's start time as MM-dd
		// HH:mm.
		assertEquals("陈静  " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(server.order("m23a").start_off_time)),
				text(row(l, 0), R.id.commentTime)); // name, sex icon, trip time
		assertEquals("车内干净，准时到达", text(row(l, 1), R.id.commentContent));
		// The myComment tab becomes selected, the other tab is deselected, and the second page
		// loads its one comment.
		c.findViewById(R.id.myComment).performClick();
		assertTrue(c.findViewById(R.id.myComment).isSelected());
		assertFalse(c.findViewById(R.id.forMyComment).isSelected());
		await(() -> commentList(c, 1) != null && commentList(c, 1).getAdapter().getCount() == 1);
		assertEquals("乘客很准时，有礼貌", text(row(commentList(c, 1), 0), R.id.commentContent));
		// a pull to refresh that fails stops the spinner
		SwipeRefreshLayout pull = page(c, 1).findViewById(R.id.refreshLayout);
		// With an unknown session the refresh request fails.
		Tool.commit("session_id", "gone");
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) field(pull, "mListener")).onRefresh();
		settle();
		assertFalse(pull.isRefreshing());
		// the list's reply comes after the screen is gone: nothing is done with it
		synchronized (server) {
			Robolectric.buildActivity(CommentActivity.class).setup().pause().stop().destroy();
		}
		settle();
		// mistake: a driver with none
		Tool.commit("session_id", server.sessionFor("13900139000"));
		CommentActivity none = launch(CommentActivity.class);
		await(() -> page(none, 0) != null && page(none, 0).findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(0, commentList(none, 0).getAdapter().getCount());
	}

	@Test
	public void wallet() {
		MainActivity m = main();
		m.findViewById(R.id.main_wallet).performClick();
		Activity w = next(m);
		ListView l = (ListView) w.findViewById(R.id.triplist);
		await(() -> l.getAdapter().getCount() == 2);
		// Row 0 is m23a, with its paid time as MM月dd日, a line break, then HH:mm.
		assertEquals(new SimpleDateFormat("MM月dd日\nHH:mm").format(new Date(server.order("m23a").time_paid)),
				text(row(l, 0), R.id.wallet_time));
		assertEquals("+22.75", text(row(l, 0), R.id.wallet_money));
		assertEquals("陈静-一键呼车付费", text(row(l, 0), R.id.wallet_type));
		assertEquals("+68.50", text(row(l, 1), R.id.wallet_money));
		assertEquals("刘芳-预约呼车付费", text(row(l, 1), R.id.wallet_type));
		// a passenger pays m22a; pulling the list down reloads it
		server.pay("m22a");
		((SwipeRefreshLayout.OnRefreshListener) field(w.findViewById(R.id.refreshLayout), "mListener")).onRefresh();
		await(() -> l.getAdapter().getCount() == 3);
		// After reloading, the newly paid m22a is at row 0 ahead of the earlier two.
		assertEquals("+30.00", text(row(l, 0), R.id.wallet_money));
		assertEquals("张伟-预约拼车付费", text(row(l, 0), R.id.wallet_type));
	}

	@Test
	public void feeRulesAndAbout() {
		MainActivity m = main();
		m.findViewById(R.id.main_feeGuide).performClick();
		Activity r = next(m);
		// The decor view's text is searched as a whole, since the fee rule text sits somewhere in
		// the screen.
		assertTrue(r instanceof PriceRuleActivity && shown(r.getWindow().getDecorView()).contains("起步价 10.00元，含3公里"));
		m.findViewById(R.id.main_about).performClick();
		Activity a = next(m);
		assertEquals("Uhoo司机端\n版本 1.0", text(a, R.id.version));
		a.findViewById(R.id.statement).performClick();
		Activity st = next(a);
		assertTrue(st instanceof StatementActivity && shown(st.getWindow().getDecorView()).contains(st.getString(R.string.statement_str)));
		a.findViewById(R.id.website).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The website opens a VIEW intent with an http link.
		assertEquals("http", i.getData().getScheme());
		a.findViewById(R.id.support).performClick();
		View p = popup(a);
		assertEquals("13800000000", text(p, R.id.dialogTips));
		// Confirming the support popup closes it and places a call to the number it showed.
		p.findViewById(R.id.confirm).performClick();
		assertFalse(p.isShown());
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:13800000000", i.getDataString());
	}

	/** MainActivity's fixes: each one is uploaded, every 4th asks for trips again, a failed upload stops the location client. */
	@Test
	public void locationRhythm() {
		MainActivity m = main(); // fixes 1 and 2: start and requestLocation
		settle();
		((BaiduMap) field(m, "mBaiduMap")).clear();
		for (int i = 3; i <= 5; i++) {
			// Fix i moves the latitude by i/1000; for i = 3 the upload starts with LNG, then LAT +
			// 0.003.
			String at = LNG + "," + (LAT + i / 1000.0) + ",";
			gps(LAT + i / 1000.0, LNG);
			// Each 5 s of looper time brings one fix.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			settle();
			assertTrue(server.drivers.get("d1").location.startsWith(at));
			// Fixes 3 and 4 leave the map empty. Fix 5 refills it.
			assertEquals(i < 5 ? "" : "m11 m12 m13 m13", ids(m)); // fix 5 asks again
		}
		synchronized (server) {
			// With no live sessions, the upload of fix 6 is refused.
			server.sessions.clear();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // fix 6: its upload fails
		settle();
		// No fix arrives in the next 20 s, so driverLoc holds exactly the six fixes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(6, ((List<?>) field(m, "driverLoc")).size());
	}
}
