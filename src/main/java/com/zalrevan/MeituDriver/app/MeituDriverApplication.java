/*
 * Starts the push, map, HTTP and image-cache services at launch and turns incoming push messages
 * into dialogs over the foreground screen. Screens register through pushActivity and popActivity
 * in a static stack whose top entry becomes the dialog parent; both dialog paths show nothing when
 * that stack is null or empty. An order push runs a one-shot location request, builds a
 * SurroundPassenger holding a single OrderDetails from the push extras and shows a reservation
 * popup, replacing any earlier one. A cancel push shows a cancel popup unless the top screen is
 * the driving or trip start/end screen.
 */
package com.zalrevan.MeituDriver.app;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.zalrevan.MeituDriver.entity.PushEntity;
import com.zalrevan.MeituDriver.popup.CancelTripPushPopup;
import com.zalrevan.MeituDriver.popup.ReservationPopup2;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.LocationInfo;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.Passenger;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MeituDriverApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null only before the application object is created.
	 */
	private static MeituDriverApplication instance = null;
	/**
	 * Static and created lazily by pushActivity; clear resets it to null so the next push starts a
	 * new stack.
	 */
	private static Stack<Activity> activityStack = null;
	private LocationClient locationClient;
	/**
	 * Last reservation popup shown, kept so a later order push can dismiss it before showing the
	 * next.
	 */
	private ReservationPopup2 popup = null;

	public static MeituDriverApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 初始化极光推送
		JPushInterface.init(this);
		// 百度地图
		SDKInitializer.initialize(this);

		//OKHTTPUtil初始化
		OKHTTPUtil.init();

		// ImageLoader 配置
		String filePath = getCacheDir().getPath();
		// The image disk cache lives under the app cache directory; mkdirs also creates any
		// missing parent folders.
		filePath += "/MeituDriver/cathe/";
		File cathe = new File(filePath);
		if (!cathe.exists()) {
			cathe.mkdirs();
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).diskCache(new UnlimitedDiskCache(cathe))
				.build();
		ImageLoader.getInstance().init(config);

		locationClient = new LocationClient(getApplicationContext());
		// The location client is only configured here; initLocation starts it for each order push.
		locationClient.setLocOption(Tool.getOption());
	}

	// 处理推送的周围乘客位置
	public void location(final PushEntity entity) {
		// content_type defaults to an empty string in PushEntity, so a push without one matches
		// neither branch and is ignored.
		if (entity.getContent_type().equals("order")) {
			initLocation(entity);
		} else if (entity.getContent_type().equals("cancel_order")) {
			// 弹出对话框，让用户确认；没有已登记的界面时没有父窗口，不弹出
			if (activityStack == null || activityStack.isEmpty()) {
				return;
			}
			Activity activity = activityStack.lastElement();
			Log.i("info", activity.getClass().getName());
			// Class names are matched by substring, so any screen whose class name contains either
			// text suppresses the cancel popup.
			if (activity.getClass().getName().contains("DrivingActivity")
					|| activity.getClass().getName()
							.contains("TripStartOrEndActivity")) {

			} else {
				CancelTripPushPopup popup = new CancelTripPushPopup(
						activityStack.lastElement(),
						android.R.style.Theme_Translucent_NoTitleBar);

				popup.initData(entity);
				popup.show();
			}

		}
	}

	private void initLocation(final PushEntity entity) {
		locationClient.start();
		locationClient.requestLocation();
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Null fixes are ignored and the listener keeps waiting; on the first real fix it
				// stops the client and unregisters itself, so each order push yields one location.
				if (location != null) {
					locationClient.stop();
					locationClient.unRegisterLocationListener(this);
					if (entity.getExtras() != null) {
						SurroundPassenger sp = new SurroundPassenger();
						sp.setMaster_id(entity.getExtras().getMaster_id());
						sp.setOrder_type(entity.getExtras().getOrder_type());

						OrderDetails od = new OrderDetails();
						od.setStart_point(entity.getExtras().getStart_point());
						LocationInfo start = new LocationInfo();
						// 出发位置
						String[] startPoint = entity.getExtras()
								.getStart_location().split(":", -1);
						// split with limit -1 keeps trailing empty parts, so a value such as 1.5:
						// gives [1.5, ''] and the empty part aborts with a toast instead of being
						// silently dropped.
						double[] startP = new double[startPoint.length];
						for (int i = 0; i < startPoint.length; i++) {
							if (startPoint[i].equals("")) {
								Tool.toast("接收推送的出发地位置信息有误");
								return;
							}
							startP[i] = Double.parseDouble(startPoint[i]);
						}
						start.setCoordinates(startP);

						od.setStart_location(start);
						// 目的位置
						LocationInfo end = new LocationInfo();
						String[] endPoint = entity.getExtras()
								.getDst_location().split(":", -1);
						double[] endP = new double[endPoint.length];
						for (int i = 0; i < endPoint.length; i++) {
							if (endPoint[i].equals("")) {
								Tool.toast("接收推送的目的地位置信息有误");
								return;
							}

							endP[i] = Double.parseDouble(endPoint[i]);
						}
						end.setCoordinates(endP);

						od.setArrive_location(end);
						// 名字
						Passenger ps = new Passenger();
						ps.setPassenger_name(entity.getExtras()
								.getPassenger_name());
						od.setPassenger_info(ps);
						// 目的地、出发时间
						od.setDst_point(entity.getExtras().getDst_point());
						od.setStart_off_time(entity.getExtras()
								.getStart_off_time());

						List<OrderDetails> orderList = new ArrayList<OrderDetails>();
						orderList.add(od);
						sp.setOrder_lists(orderList);

						// 弹出对话框，询问用户是否接受任务
						if (popup == null) {
							showPopup(sp, location);
						} else {
							popup.dismiss();
							showPopup(sp, location);
						}

					} else {
						Tool.toast("接收的推送信息不完整");
					}
				}
			}
		});
	}

	private void showPopup(final SurroundPassenger sp, final BDLocation location) {
		// The top of the stack is the most recently pushed screen that is still registered.
		Activity activity = activityStack == null || activityStack.isEmpty() ? null : activityStack.lastElement();
		if (activity != null) {
			popup = new ReservationPopup2(activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			popup.initData(sp, location);
			popup.show();
		}
	}

	public void popActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.remove(activity);
		}
	}

	public boolean contains(Activity activity) {
		return activityStack == null ? false : activityStack.contains(activity);
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}

		// Duplicates are ignored, so pushing the same screen twice leaves one entry in its first
		// position.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void clear() {
		// After this the stack is null, so popActivity does nothing and contains returns false
		// until pushActivity creates a new one.
		activityStack.clear();
		activityStack = null;
	}
}
