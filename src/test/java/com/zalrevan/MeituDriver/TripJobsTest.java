/*
 * Drives the driver app's trip screens under Robolectric against the Server from stubs.server,
 * held in the inherited server field: listing and deleting trips, searching and accepting orders,
 * starting a pickup, driving a carpool of two to arrival, calling and cancelling, and rating
 * passengers. Tests set order states on the server, click views, then assert on screens, toasts
 * and the server's records. The private helpers open a screen by master_id, confirm through
 * popups, wait for the driving screen's reload, and turn NumberPickers through their private
 * setter so that value listeners fire.
 */
package com.zalrevan.MeituDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;

import com.zalrevan.meitupublic.entity.SurroundPassenger;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** Trip jobs, and the rules they rest on. */
public class TripJobsTest extends AppCase {

	/**
	 * Five trips list with their status text, and each opens its screen with its master_id; edit
	 * mode then deletes the finished ones one at a time.
	 */
	@Test
	public void myTrips() {
		server.order("m25a").order_status = 5; // one trip awaiting payment, so every screen is reached
		MainActivity main = main();
		main.findViewById(R.id.main_title).findViewById(R.id.image_right).performClick();
		Activity trips = next(main);
		ListView lv = trips.findViewById(R.id.triplist);
		await(() -> lv.getAdapter().getCount() == 5);
		String[] status = {"待接送", "等待上车", "已完成", "已关闭", "待付款"};
		Class<?>[] screen = {TripStartOrEndActivity.class, DrivingActivity.class, PayAndEvaluateActivity.class,
				TripStartOrEndActivity.class, PayAndEvaluateActivity.class};
		// Row i holds trip m2(i+1); for i = 4, the 待付款 row of m25 opens PayAndEvaluateActivity.
		for (int i = 0; i < 5; i++) {
			View row = row(lv, i);
			assertEquals(status[i], text(row, R.id.driverTripStatus));
			// getNextStartedActivity pops the intent, so each row's check reads only its own
			// start.
			lv.performItemClick(row, i, i);
			Intent in = shadowOf(trips).getNextStartedActivity();
			assertEquals(screen[i].getName(), in.getComponent().getClassName());
			assertEquals("m2" + (i + 1), in.getStringExtra("master_id"));
		}
		View right = trips.findViewById(R.id.text_right);
		right.performClick(); // edit mode lists the finished trips only
		// Those two are m23 (已完成) and m24 (已关闭), as the deletions below confirm.
		assertEquals(2, lv.getAdapter().getCount());
		// The latest dialog is kept so that the next assert shows no dialog opened for a delete
		// with nothing selected.
		Dialog before = ShadowDialog.getLatestDialog();
		right.performClick(); // mistake: delete with nothing selected
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0 (m23) is selected, and then the reload clears it, so the later delete removes only
		// row 1 (m24).
		lv.performItemClick(row(lv, 0), 0, 0);
		((SwipeRefreshLayout.OnRefreshListener) trips).onRefresh(); // a reload drops the selection
		settle();
		lv.performItemClick(row(lv, 1), 1, 1);
		right.performClick();
		await(() -> lv.getAdapter().getCount() == 1);
		assertFalse(server.trips.get("m23").deleted);
		assertTrue(server.trips.get("m24").deleted);
		lv.performItemClick(row(lv, 0), 0, 0);
		right.performClick();
		await(() -> lv.getAdapter().getCount() == 0);
		assertTrue(server.trips.get("m23").deleted);
		// With both finished trips gone, the empty view shows.
		assertEquals(View.VISIBLE, trips.findViewById(R.id.empty).getVisibility());
		server.trips.get("m21").order_lists.clear(); // a trip without orders: listed, opens nothing
		trips.findViewById(R.id.image_left).performClick(); // leaves edit mode and reloads
		// Three of the five remain after the two deletions.
		await(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(row(lv, 2), 2, 2);
		assertNull(shadowOf(trips).getNextStartedActivity());
		View recycled = lv.getAdapter().getView(2, row(lv, 0), lv); // its row shows nothing of the trip it showed before
		// Joining both texts checks in one assert that the status and the first address are empty.
		assertEquals("", text(recycled, R.id.driverTripStatus) + text(recycled, R.id.driverTripAddr1));
		// A click on the trip without orders does not close the list.
		assertFalse(trips.isFinishing());
	}

	/**
	 * At a clock of 14:25, searches waiting orders, narrows them by a place picked in
	 * LicensePlateActivity and then by a start time, and accepts the one left; the server then
	 * shows m13 given to driver d1.
	 */
	@Test
	public void searchOrders() throws Exception {
		clockAt(14, 25);
		MainActivity main = main();
		main.findViewById(R.id.main_search).performClick();
		Activity s = next(main);
		ListView lv = s.findViewById(R.id.searchOrderList);
		s.findViewById(R.id.searchOrder).performClick(); // no address: every waiting trip of the window (not m15)
		await(() -> lv.getAdapter().getCount() == 4);

		// The address field starts the place picker, which is built by hand from the captured
		// intent so that its result can be fed back.
		s.findViewById(R.id.editAddr).performClick();
		Intent req = shadowOf(s).getNextStartedActivity();
		LocationManager lm = (LocationManager) s.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix yet
		LicensePlateActivity pick = Robolectric.buildActivity(LicensePlateActivity.class, req).setup().get();
		ListView places = pick.findViewById(R.id.searchPlateList);
		EditText key = pick.findViewById(R.id.editPlate);
		key.setText("天安门"); // typed before the first fix: searched in every city
		await(() -> places.getAdapter().getCount() == 1);
		assertEquals("天安门广场", text(row(places, 0), R.id.searchOrderAddr));
		gps(LAT, LNG);
		// Five seconds of looper time let the posted location reports run with the new fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		key.setText("");
		assertEquals(1, places.getAdapter().getCount());
		// With an empty keyword and a fix, the one nearby place shows in the "在…附近" form that
		// BDLocation builds for locationDescribe.
		assertEquals("在天安门广场附近", text(row(places, 0), R.id.searchOrderAddr));
		key.setText("火星"); // mistake: a keyword with no place
		await(() -> places.getAdapter().getCount() == 0);
		key.setText("天安门");
		await(() -> places.getAdapter().getCount() == 1);
		assertEquals("天安门广场", text(row(places, 0), R.id.searchOrderAddr));
		places.performItemClick(row(places, 0), 0, 0);
		assertTrue(pick.isFinishing());
		// The picker's result code and intent are handed to the search screen by hand, since the
		// two activities were built separately.
		shadowOf(s).receiveResult(req, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		await(() -> lv.getAdapter().getCount() == 3); // near it: m11-m13; m14 is in Shanghai
		assertEquals("北京市东城区王府井大街", text(row(lv, 0), R.id.orderAddr1));

		// start the window at 15:40: m11 (14:35) and m12 (15:25) drop out, m13 (15:55) stays
		s.findViewById(R.id.searchStartTime).performClick();
		View c = popup(s);
		ViewGroup wheel = c.findViewById(R.id.time_horizontal);
		wheel.getChildAt(0).performClick(); // today
		scroll(c.findViewById(R.id.hour), 15);
		scroll(c.findViewById(R.id.minute), 40);
		c.findViewById(R.id.searchTimeSubmit).performClick();
		// Two spaces separate the day from the time in the label.
		assertEquals("今天  15:40", text(s, R.id.searchStartTime));
		s.findViewById(R.id.searchOrder).performClick();
		await(() -> lv.getAdapter().getCount() == 1);
		View row = row(lv, 0);
		assertEquals("北京市西城区国家大剧院", text(row, R.id.orderAddr1));

		row.findViewById(R.id.acceptOrder).performClick();
		await(s::isFinishing);
		assertEquals("接单成功", toast());
		Intent in = shadowOf(s).getNextStartedActivity();
		assertEquals(TripStartOrEndActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("m13", in.getStringExtra("master_id"));
		// Accepting assigns driver d1 to the trip and moves order m13b to status 2.
		assertEquals("d1", server.trips.get("m13").driver);
		assertEquals(2, server.order("m13b").order_status);
	}

	/**
	 * Opens waiting trip m21 with one passenger and starts the pickup through the confirm popup,
	 * which leaves m21a at status 3 and starts DrivingActivity; then checks row reuse in m22's
	 * passenger list.
	 */
	@Test
	public void startThePickup() {
		login();
		TripStartOrEndActivity a = open(TripStartOrEndActivity.class, "m21");
		View go = a.findViewById(R.id.startPickUp);
		await(() -> go.getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.orderTime).startsWith("待接送 "));
		assertEquals("北京市东城区东单北大街", text(a, R.id.orderAddr1));
		ListView ps = a.findViewById(R.id.passengerList);
		assertEquals(1, ps.getAdapter().getCount());
		assertTrue(text(row(ps, 0), R.id.item_trip_passenger_name).startsWith("赵磊"));
		go.performClick();
		popup(a).findViewById(R.id.confirm).performClick();
		await(a::isFinishing);
		assertEquals(3, server.order("m21a").order_status);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(DrivingActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("m21", in.getStringExtra("master_id"));

		// a recycled row that showed a paid order's price shows none for a passenger still to pick up
		server.order("m22a").order_status = 6;
		// m22a at status 6 shows a price in row 0, while m22b at status 2 is still to be picked
		// up.
		server.order("m22b").order_status = 2;
		TripStartOrEndActivity two = open(TripStartOrEndActivity.class, "m22");
		await(() -> two.findViewById(R.id.passengerList) != null);
		ListView l = two.findViewById(R.id.passengerList);
		View r = row(l, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.item_trip_passenger_price).getVisibility());
		// Passing row 0's view as convertView rebinds it to passenger 1, so the price must hide
		// and the phone must show.
		l.getAdapter().getView(1, r, l);
		assertEquals(View.GONE, r.findViewById(R.id.item_trip_passenger_price).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.item_trip_passenger_phone).getVisibility());
	}

	/**
	 * Drives carpool m22 from pickup to arrival: both passengers board in turn, the distance grows
	 * with a later fix while the fixed fares stay, both drop off, and the payment screen follows
	 * with two pages.
	 */
	@Test
	public void driveTheTrip() {
		login();
		gps(39.9083, 116.4068); // 477 m from 张伟's pickup, 524 m from 刘芳's
		DrivingActivity d = open(DrivingActivity.class, "m22");
		View title = d.findViewById(R.id.driving_title);
		ListView ps = d.findViewById(R.id.driving_passenger_list);
		await(() -> ps.getAdapter() != null);
		assertEquals("接驾中", text(title, R.id.text_title));
		assertEquals(2, ps.getAdapter().getCount());
		// The title's right image shows the passenger list.
		title.findViewById(R.id.image_right).performClick();
		assertEquals(View.VISIBLE, ps.getVisibility());
		// The server records a notice for m22/p1; the final assert shows it stays the only one.
		await(() -> server.notices.contains("m22/p1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // five fixes gather before the trip starts
		// The location client is kept so that a later check can show the reloads reuse it.
		Object client = field(d, "locationClient");

		// confirm() returns the passenger choice: destinationOne is 张伟 and destinationTwo is 刘芳,
		// as the toasts show.
		confirm(d, R.id.commitDriving).findViewById(R.id.destinationOne).performClick();
		settled(d, "乘客张伟已上车");
		assertEquals(4, server.order("m22a").order_status);
		assertEquals("接驾中", text(title, R.id.text_title)); // 刘芳 still waits
		View choose = confirm(d, R.id.commitDriving);
		// 张伟 is already aboard, so his choice no longer takes clicks.
		assertFalse(choose.findViewById(R.id.destinationOne).isClickable());
		choose.findViewById(R.id.destinationTwo).performClick();
		settled(d, "乘客刘芳已上车");
		assertEquals(4, server.order("m22b").order_status);
		assertEquals("行程中", text(title, R.id.text_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.commitArrive).getVisibility());
		assertSame(client, field(d, "locationClient")); // the reloads start no other client

		settle();
		gps(39.9083, 116.3951); // about 1 km west: the next fix goes in the first batch, after the five
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The price label ends with past_distance rounded to two places: 1.0234 gives
		// Math.round(102.34) = 102, then 1.02, then "1.02公里". The wait also needs more than 0.9
		// km.
		await(() -> server.order("m22a").past_distance > 0.9 && text(d, R.id.driving_price)
				.endsWith(String.format("%.2f公里", Math.round(server.order("m22a").past_distance * 100) / 100.0)));
		assertEquals("30.0元", text(d, R.id.driving_des1_price)); // carpool fares stay fixed

		confirm(d, R.id.commitArrive).findViewById(R.id.destinationOne).performClick();
		settled(d, "乘客张伟到达目的地");
		assertEquals(5, server.order("m22a").order_status);
		// After the first drop-off the screen stays, since 刘芳 is still aboard.
		assertFalse(d.isFinishing());
		confirm(d, R.id.commitArrive).findViewById(R.id.destinationTwo).performClick();
		await(d::isFinishing);
		assertEquals(5, server.order("m22b").order_status);
		assertEquals(Arrays.asList("m22/p1"), server.notices);
		// The payment screen has two pages, matching the trip's two orders, and shows its tabs.
		Activity pay = next(d);
		ViewPager vp = pay.findViewById(R.id.viewPager);
		await(() -> vp.getAdapter() != null);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tabLayout).getVisibility());
	}

	/**
	 * With no position yet, boarding is refused by toast and m22a stays at status 3. Calling still
	 * works, and cancelling ends both orders at status 7 with RESULT_OK.
	 */
	@Test
	public void callAndCancelWithoutPosition() {
		login();
		DrivingActivity d = open(DrivingActivity.class, "m22");
		ListView ps = d.findViewById(R.id.driving_passenger_list);
		await(() -> ps.getAdapter() != null);
		confirm(d, R.id.commitDriving).findViewById(R.id.destinationOne).performClick(); // mistake: no position yet
		assertEquals("正在获取地址信息，请稍后...", toast());
		assertEquals(3, server.order("m22a").order_status);

		// Row 0's call button asks through a popup, and confirming it starts ACTION_CALL to that
		// passenger's number.
		row(ps, 0).findViewById(R.id.item_driving_call).performClick();
		popup(d).findViewById(R.id.confirm).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13511110001", call.getDataString());

		confirm(d, R.id.cancelDriving);
		await(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(7, server.order("m22a").order_status);
		assertEquals(7, server.order("m22b").order_status);
	}

	/**
	 * Rates the passenger of one-order trip m23, where two bad submits each only toast, and the
	 * rated page turns read-only. Then rates the first passenger of two-order trip m22, where the
	 * reload leaves one page listener.
	 */
	@Test
	public void rateThePassenger() {
		login();
		PayAndEvaluateActivity p = open(PayAndEvaluateActivity.class, "m23");
		await(() -> p.findViewById(R.id.submitComment) != null);
		// A trip of one order shows no tabs.
		assertEquals(View.GONE, p.findViewById(R.id.tabLayout).getVisibility());
		// The passenger's rating of the driver, 5 stars and a comment, shows on the page.
		assertEquals(5f, ((RatingBar) p.findViewById(R.id.myRatingBar)).getRating(), 0);
		assertEquals("师傅开车很稳，服务热情", text(p, R.id.forMyComment));
		View submit = p.findViewById(R.id.submitComment);
		RatingBar his = p.findViewById(R.id.hisRatingBar);
		EditText words = p.findViewById(R.id.writeCommentForHim);
		assertEquals(View.VISIBLE, submit.getVisibility());
		words.setText("乘客很守时");
		submit.performClick(); // mistake: no stars
		assertEquals(1, ShadowToast.shownToastCount());
		his.setRating(4);
		// A lone space counts as no text.
		words.setText(" ");
		submit.performClick(); // mistake: no text
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请先评价再提交", toast());

		words.setText("乘客很守时");
		submit.performClick();
		await(() -> server.order("m23a").passenger_star == 4);
		assertEquals("乘客很守时", server.order("m23a").passenger_comment);
		// The activity's sp field reloads with the new star, which is what turns the page to its
		// rated state.
		await(() -> ((SurroundPassenger) field(p, "sp")).getOrder_lists().get(0).getPassenger_star() == 4);
		assertEquals("您对乘客评价完成", toast());
		// After rating, submit hides, and the rating bar and text turn read-only.
		assertEquals(View.GONE, p.findViewById(R.id.submitComment).getVisibility());
		assertTrue(((RatingBar) p.findViewById(R.id.hisRatingBar)).isIndicator());
		assertFalse(p.findViewById(R.id.writeCommentForHim).isEnabled());

		// a trip of two: rating one reloads both pages, under one page listener
		for (Server.Order o : server.trips.get("m22").order_lists) o.order_status = 6;
		PayAndEvaluateActivity two = open(PayAndEvaluateActivity.class, "m22");
		await(() -> two.findViewById(R.id.submitComment) != null);
		// frags holds the pager's fragments; the first page is the first order's.
		View first = ((Fragment[]) field(two, "frags"))[0].getView();
		((RatingBar) first.findViewById(R.id.hisRatingBar)).setRating(5);
		((EditText) first.findViewById(R.id.writeCommentForHim)).setText("乘客很准时");
		first.findViewById(R.id.submitComment).performClick();
		await(() -> ((SurroundPassenger) field(two, "sp")).getOrder_lists().get(0).getPassenger_star() == 5);
		// mOnPageChangeListeners is ViewPager's private list. A size of 1 after the reload shows
		// that the reload added no second listener.
		assertEquals(1, ((List<?>) field(two.findViewById(R.id.viewPager), "mOnPageChangeListeners")).size());
	}

	/** SearchTimePopup's bounds: from an hour back today (yesterday's 23:mm on during hour 0) to now's time tomorrow. */
	@Test
	public void searchTimePopupBounds() throws Exception {
		// 14:25 covers an ordinary hour; 0:10 covers an hour back that falls on yesterday.
		timeBounds(14, 25);
		timeBounds(0, 10);
	}

	/**
	 * Checks the start popup's lowest hour and minute and the end popup's latest, with the clock
	 * at h:m, then submits tomorrow at h:m as the end.
	 */
	private static void timeBounds(int h, int m) throws Exception {
		clockAt(h, m);
		SearchOrderActivity s = launch(SearchOrderActivity.class);
		s.findViewById(R.id.searchStartTime).performClick();
		View c = popup(s);
		ViewGroup wheel = c.findViewById(R.id.time_horizontal);
		NumberPicker hour = c.findViewById(R.id.hour), minute = c.findViewById(R.id.minute);
		// n counts the day entries: the last two are today and tomorrow, and at hour 0 child 0 is
		// yesterday.
		int n = wheel.getChildCount();
		if (h == 0) { // yesterday: hour 23 only, from now's minute
			wheel.getChildAt(0).performClick();
			// At 0:10 this reads "23 23 10".
			assertEquals("23 23 " + m, hour.getMinValue() + " " + hour.getMaxValue() + " " + minute.getMinValue());
		}
		wheel.getChildAt(n - 2).performClick(); // today: its first hour from now's minute, later hours from 0
		// At 14:25 today starts at 13 with minutes from 25; at 0:10 it starts at 0.
		assertEquals(Math.max(h - 1, 0), hour.getMinValue());
		assertEquals(h == 0 ? 0 : m, minute.getMinValue()); // at 0:10 yesterday's 23 stays picked: all its minutes
		// Moving to a later hour than the first lifts the minute floor to 0, e.g. from 13 to 14 at
		// 14:25.
		scroll(hour, h);
		assertEquals(0, minute.getMinValue());
		s.findViewById(R.id.searchEndTime).performClick();
		c = popup(s);
		hour = c.findViewById(R.id.hour);
		minute = c.findViewById(R.id.minute);
		((ViewGroup) c.findViewById(R.id.time_horizontal)).getChildAt(n - 1).performClick(); // tomorrow, up to now's time
		// At 14:25, hour 13 allows minutes up to 59, and hour 14 stops at 25; at hour 0 only now's
		// hour is checked.
		if (h > 0) {
			scroll(hour, h - 1);
			assertEquals(59, minute.getMaxValue());
			scroll(hour, h);
		}
		assertEquals(m, minute.getMaxValue());
		scroll(minute, m);
		c.findViewById(R.id.searchTimeSubmit).performClick();
		// The hour is unpadded and the minute padded, so 0:10 shows as "明天  0:10".
		assertEquals(String.format("明天  %d:%02d", h, m), text(s, R.id.searchEndTime));
		// endT holds the time with seconds, e.g. " 14:25:00" at its end.
		assertTrue(((String) field(s, "endT")).endsWith(String.format(" %d:%02d:00", h, m)));
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> c, String masterId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("master_id", masterId);
		// setup() runs create, start and resume, so the screen begins loading its trip.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Taps a button that asks through PickupPopup, confirms, and returns the popup then shown. */
	private static View confirm(Activity a, int button) {
		a.findViewById(button).performClick();
		popup(a).findViewById(R.id.confirm).performClick();
		// popup() is read again after the confirm, which gives the follow-up popup that callers
		// click into.
		return popup(a);
	}

	/** Waits for the driving screen's toast of a step and the reload of the trip after it. */
	private static void settled(Activity d, String toast) {
		// isLoading is read off the activity by reflection, and both conditions must hold in the
		// same check.
		await(() -> toast().equals(toast) && !(Boolean) field(d, "isLoading"));
	}

	/** Turns a picker as a fling does: the value changes and its listener hears of it. */
	private static void scroll(NumberPicker p, int value) throws Exception {
		// The private setValueInternal(value, true) notifies the OnValueChangedListener, which the
		// public setValue does not do.
		Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		m.setAccessible(true);
		m.invoke(p, value, true);
	}
}
