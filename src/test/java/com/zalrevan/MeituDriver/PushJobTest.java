package com.zalrevan.MeituDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.popup.CancelTripPushPopup;
import com.zalrevan.MeituDriver.popup.ReservationPopup2;
import com.zalrevan.MeituDriver.util.Tool;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** Pushes delivered as the push SDK does, to the manifest's JPushReceiver. */
public class PushJobTest extends AppCase {

	static void push(String action, String contentType, String masterId, String start) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(server.trips.get(masterId).order_lists.get(0).start_off_time));
		Intent i = new Intent(action).addCategory("com.zalrevan.MeituDriver");
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"content_type\":\"" + contentType + "\",\"extras\":{\"master_id\":\"" + masterId
				+ "\",\"order_type\":1,\"start_point\":\"北京市东城区天安门东\",\"start_location\":\"" + start
				+ "\",\"dst_point\":\"北京西站\",\"dst_location\":\"116.3215:39.8949\",\"passenger_name\":\"周强\",\"start_off_time\":\"" + time + "\"}}");
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The passenger cancels: the trip's orders become 7, then the push comes. */
	static void cancel(String masterId) {
		for (Server.Order o : server.trips.get(masterId).order_lists) o.order_status = 7;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "cancel_order", masterId, "");
	}

	@Test
	public void pushes() {
		MainActivity m = main();
		settle(); // both surround_passenger replies of the start are in: none clears the map later
		assertEquals("m11 m12 m13 m13", ids(m));

		// cancel_order over MainActivity: CancelTripPushPopup, whose confirm opens the cancelled trip
		cancel("m21");
		CancelTripPushPopup c = (CancelTripPushPopup) ShadowDialog.getLatestDialog();
		assertEquals("师傅您好，乘客取消了行程，请见谅。", text(c.getWindow().getDecorView(), R.id.dialogTitle));
		c.findViewById(R.id.dialogSubmit).performClick();
		Intent trip = shadowOf(m).getNextStartedActivity();
		assertEquals(TripStartOrEndActivity.class.getName(), trip.getComponent().getClassName());
		assertEquals("m21", trip.getStringExtra("master_id"));

		// mistake: a start_location with an empty part
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "order", "m15", "116.4013:");
		assertEquals("接收推送的出发地位置信息有误", toast());
		assertSame(c, ShadowDialog.getLatestDialog());
		assertEquals("m11 m12 m13 m13", ids(m));

		// order: a fix per push, ReservationPopup2 offers that push's trip over the top activity, MainActivity adds its marker;
		// no earlier push is shown again
		int shown = ShadowDialog.getShownDialogs().size();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "order", "m14", "121.3205:31.1945");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "order", "m15", "116.4013:39.9075");
		assertEquals(1, ShadowToast.shownToastCount());
		List<Dialog> offers = ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(2, offers.size());
		assertEquals("出发时间：" + new SimpleDateFormat("yyyy年MM月dd日HH:mm").format(new Date(server.trips.get("m14").order_lists.get(0).start_off_time)),
				text(offers.get(0).getWindow().getDecorView(), R.id.start_time));
		ReservationPopup2 p = (ReservationPopup2) offers.get(1);
		assertTrue(p.isShowing());
		assertSame(m, ((ContextWrapper) p.getContext()).getBaseContext());
		View v = p.getWindow().getDecorView();
		assertEquals("周强", text(v, R.id.passenger_name));
		assertEquals("距离出发地：0.36千米", text(v, R.id.distance));
		assertEquals("m11 m12 m13 m13 m14 m15", ids(m));
		p.findViewById(R.id.receiveOrder).performClick();
		await(() -> "d1".equals(server.trips.get("m15").driver) && !p.isShowing());
		assertEquals(3, server.trips.get("m15").order_lists.get(0).order_status);
		DrivingActivity d = (DrivingActivity) next(m);
		assertEquals("m15", d.getIntent().getStringExtra("master_id"));

		// cancel_order of DrivingActivity's own trip: its WorkPopup, no dialog; MainActivity drops the marker
		cancel("m15");
		assertSame(p, ShadowDialog.getLatestDialog());
		assertEquals("m11 m12 m13 m13 m14", ids(m));
		View w = popup(d);
		assertTrue(w.isShown());
		assertEquals(View.GONE, w.findViewById(R.id.dialogCancel).getVisibility());
		w.findViewById(R.id.dialogSubmit).performClick();
		assertTrue(d.isFinishing());
		assertEquals("m15", shadowOf(d).getNextStartedActivity().getStringExtra("master_id"));

		// a notification opened: the app's top activity (as the system reports it) comes forward
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(m, DrivingActivity.class);
		shadowOf((ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "", "m15", "");
		Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DrivingActivity.class.getName(), front.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, front.getFlags());

		// no screen registered (the app's list of them cleared): pushes show nothing and break nothing
		MeituDriverApplication.getInstance().clear();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "order", "m11", "116.4109:39.9145");
		cancel("m11");
		assertSame(p, ShadowDialog.getLatestDialog());

		// logged out: nothing is shown
		Tool.clear();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "order", "m11", "116.4109:39.9145");
		assertSame(p, ShadowDialog.getLatestDialog());
		assertEquals("m11 m12 m13 m13 m14", ids(m));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
