/*
 * Runs the in-progress trip screen for a driver: it loads the order details for the intent's
 * master_id, then drives the map, location tracking and trip actions from them. Each server call
 * goes through OKHTTPUtil.POST with a numeric request id. Results are forwarded through
 * sendHandler into one Handler, whose switch updates sp, the per-order flag arrays and the views;
 * failures arrive there as the id plus 256. The details load must finish first, because its
 * handler sizes the flag arrays, builds the views and starts location updates. Pick-up and arrival
 * confirmations reload the details, and once every order is arrived the screen moves on to
 * payment.
 */
package com.zalrevan.MeituDriver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zalrevan.MeituDriver.adapter.DrivingPassengerAdapter;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.entity.PushEntity;
import com.zalrevan.MeituDriver.listener.CallPassengerListener;
import com.zalrevan.MeituDriver.popup.DestinationPopup;
import com.zalrevan.MeituDriver.popup.PickupPopup;
import com.zalrevan.MeituDriver.popup.WorkPopup;
import com.zalrevan.MeituDriver.push.JPushReceiver;
import com.zalrevan.MeituDriver.util.DrivingRouteOverlay;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.TimeUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.DriverLocation;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.TitleView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 行程进行中
 */
public class DrivingActivity extends BaseActivity implements OKHTTPUtil.OKHTTPResponseListener, PickupPopup.DialogClickListener, DestinationPopup.DestinationClickListener,
		CallPassengerListener, OnGetRoutePlanResultListener {

	/**
	 * Latest order details from request 114; null until the first load succeeds, and most handlers
	 * read it without a null check.
	 */
	private SurroundPassenger sp = null;
	/**
	 * True while a details request is in flight; the title's right button refuses to toggle until
	 * the 114 success or failure case clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Order index awaiting an arrival confirmation, read by the 120 success case; -1 means none is
	 * pending.
	 */
	private int arriveIndex = -1;
	/**
	 * Order index awaiting a pick-up confirmation, read by the 118 success case to name the
	 * passenger.
	 */
	private int pickIndex = -1;
	private ListView passengerList;
	private PopupWindow popup;
	private TitleView titleView;
	private BaiduMap mBaiduMap;
	private MapView bmapView;
	private boolean routeSearched = false;
	private LocationClient locationClient;
	private DriverLocation driver;
	private boolean isLocation = false;
	private String phone = "";
	private PushEntity entity = null;
	/**
	 * Parallel to sp's order list: an entry is true when that order has status 5 or has just been
	 * confirmed arrived. The next screen opens only when every entry is true.
	 */
	private boolean[] isNext;
	/**
	 * Parallel to sp's order list: an entry is true once the approach notice was sent, or when the
	 * order already has status 4, so each passenger is notified at most once per details load.
	 */
	private boolean[] isNotice;
	private RoutePlanSearch routeSearch;
	/**
	 * Location fixes buffered for upload; updateLocation sends them all as one string and then
	 * clears the list.
	 */
	private List<DriverLocation> driverLoc = new ArrayList<DriverLocation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_driving);
		registerReceiver(receiver, new IntentFilter(JPushReceiver.ACTION_JPUSH));
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);
		initMapView();
		initTitleView();
		// The details request is sent last; its response triggers the remaining setup, including
		// starting location updates.
		getOrderDetails();
	}

	private void initTitleView() {
		titleView = (TitleView) super.findViewById(R.id.driving_title);
		titleView.setTitleClickListener(new TitleView.TitleClickListener() {

			@Override
			public void onClick(String action) {
				// Action strings come from TitleView: the left image closes the screen, and the
				// right image toggles the selected state that controls the detail panels.
				switch (action) {
				case "image_left":
					DrivingActivity.this.finish();
					break;
				case "image_right":
					if (!isLoading && sp != null) {
						titleView.setSelected(!titleView.isSelected());
						// Chooses the order that drives the UI, using the same rule as the 114
						// handler. With two orders, the first is used only if its status is 3;
						// otherwise the second is used. Example: statuses [4,3] pass 3 to
						// checkStatus.
						if (sp.getOrder_lists().size() > 1) {
							if (sp.getOrder_lists().get(0).getOrder_status() == 3) {
								checkStatus(sp.getOrder_lists().get(0).getOrder_status());
							} else {
								checkStatus(sp.getOrder_lists().get(1).getOrder_status());
							}
						} else {
							checkStatus(sp.getOrder_lists().get(0).getOrder_status());
						}
					} else {
						Tool.toast("正在获取行程信息，请稍后...");
					}
					break;
				default:
					break;
				}
			}
		});
	}

	protected void checkStatus(int order_status) {
		// Only statuses 3 and 4 change visibility; any other value leaves both panels as they are.
		switch (order_status) {
		case 3:
			DrivingActivity.this.findViewById(R.id.order_layout2).setVisibility(View.GONE);
			if (titleView.isSelected()) {
				passengerList.setVisibility(View.VISIBLE);
			} else {
				passengerList.setVisibility(View.GONE);
			}
			break;
		case 4:
			passengerList.setVisibility(View.GONE);
			if (titleView.isSelected()) {
				DrivingActivity.this.findViewById(R.id.order_layout2).setVisibility(View.VISIBLE);
			} else {
				DrivingActivity.this.findViewById(R.id.order_layout2).setVisibility(View.GONE);
			}
			break;
		}
	}

	private void initBottomView(int status) {
		// Status 3 hides the arrive button and status 4 shows it. The location listener later
		// reads that visibility to decide between pickup notices and destination routing.
		switch (status) {
		case 3:
			titleView.setTitle(getString(R.string.driving));
			this.findViewById(R.id.commitArrive).setVisibility(View.GONE);
			break;
		case 4:
			titleView.setTitle(getString(R.string.triping));
			this.findViewById(R.id.commitArrive).setVisibility(View.VISIBLE);
			break;
		}
	}

	// 初始化地图
	private void initMapView() {
		bmapView = (MapView) super.findViewById(R.id.drivingMap);
		bmapView.showZoomControls(false);
		bmapView.showScaleControl(false);
		mBaiduMap = bmapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode with direction enabled draws the driver's heading without the map following
		// each fix; re-centering is done manually through isLocation.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
	}

	// 初始化乘客列表
	private void initOrderInfo() {
		// The list is bound only when at least one order exists, so passengerList stays null until
		// a non-empty details load.
		if (sp != null && sp.getOrder_lists() != null && sp.getOrder_lists().size() > 0) {
			passengerList = (ListView) super.findViewById(R.id.driving_passenger_list);
			DrivingPassengerAdapter adapter = new DrivingPassengerAdapter(DrivingActivity.this, sp.getOrder_lists(), R.layout.item_driving_passenger_popup);
			passengerList.setAdapter(adapter);
			adapter.setCallPassengerListener(this);
		}
	}

	@Override
	public void call(String phone) {
		// The number is kept so that the CALL confirmation in dialogClick can dial it once the
		// popup is accepted.
		this.phone = phone;
		popup = new PickupPopup(this);
		((PickupPopup) popup).setCall("呼叫乘客", phone);
		((PickupPopup) popup).setDialogClickListener(this);
		popup.showAtLocation(titleView, Gravity.CENTER, 0, 0);
	}

	// 初始化百度定位
	private void initLocation() {
		// 整个界面只用一个定位客户端；界面销毁后才到的订单详情不再启动定位
		if (locationClient != null || isDestroyed()) {
			return;
		}
		locationClient = new LocationClient(getApplicationContext());
		locationClient.setLocOption(Tool.getOption());
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes are ignored once the screen is finishing, so late callbacks do not touch
				// the map or post uploads.
				if (location == null || bmapView == null || DrivingActivity.this.isFinishing()) {
					return;
				}
				driver = new DriverLocation();
				driver.setDriver_direction(location.getDirection());
				driver.setDriver_latitude(location.getLatitude());
				driver.setDriver_longitude(location.getLongitude());
				driverLoc.add(driver);
				// Uploads start only after four or more fixes are buffered, and only while the UI
				// order (both orders, if there are two) has status 4. Otherwise fixes keep
				// accumulating and are all sent with the next upload.
				if (driverLoc.size() >= 4) {
					if (sp.getOrder_lists().get(0).getOrder_status() == 4) {
						if (sp.getOrder_lists().size() > 1) {
							if (sp.getOrder_lists().get(1).getOrder_status() == 4) {
								updateLocation();
							}
						} else {
							updateLocation();
						}
					}
				}
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(location.getDirection())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
				// A hidden arrive button means passengers are still being picked up, so only then
				// is the distance to each pickup point checked.
				if (findViewById(R.id.commitArrive).getVisibility() == View.GONE) {
					for (int i = 0; i < sp.getOrder_lists().size(); i++) {
						if (!isNotice[i]) {
							// Coordinates are stored longitude first, so index 1 is passed as
							// latitude and index 0 as longitude to LatLng.
							double[] des = sp.getOrder_lists().get(i).getStart_location().getCoordinates();
							double distance = DistanceUtil.getDistance(loc, new LatLng(des[1], des[0]));
							// Within 500 metres of a pickup point, the flag is set before posting
							// request 117, so later fixes do not send that notice again.
							if (distance <= 500) {
								isNotice[i] = true;
								JSONObject json = new JSONObject();
								json.put("master_id", sp.getMaster_id());
								json.put("passenger_id", sp.getOrder_lists().get(i).getPassenger_info().getId());
								json.put("session_id", Tool.getValue("session_id"));
								OKHTTPUtil.POST(117, "/meitu/v1/driver/order/notice_passenger?rd=", json.toJSONString(), DrivingActivity.this);
							}
						}
					}
				}
				// The route is planned once per flag reset; the 118 success case clears the flag
				// so that the next fix replans.
				if (!routeSearched) {
					routeSearched = true;
					List<PlanNode> nodes = new ArrayList<>();
					for (int i = 0; i < sp.getOrder_lists().size(); i++) {
						switch (findViewById(R.id.commitArrive).getVisibility()) {
						case View.VISIBLE:
							if (sp.getOrder_lists().get(i).getArrive_location() != null) {
								double[] des = sp.getOrder_lists().get(i).getArrive_location().getCoordinates();
								LatLng destination = new LatLng(des[1], des[0]);
								// Destinations are inserted at the front, which reverses their
								// order. With two orders the list becomes [dest of order 1, dest
								// of order 0], so the last element routes to order 0's
								// destination.
								nodes.add(0, PlanNode.withLocation(destination));
							}
							break;

						case View.GONE:
							if (sp.getOrder_lists().get(i).getStart_location() != null) {
								double[] des = sp.getOrder_lists().get(i).getStart_location().getCoordinates();
								LatLng destination = new LatLng(des[1], des[0]);
								// Pickup points are appended in list order, so with two orders the
								// last element, which becomes the route target, is order 1's
								// pickup point.
								nodes.add(PlanNode.withLocation(destination));
							}
							break;
						}
					}
					DrivingRoutePlanOption options = new DrivingRoutePlanOption().from(PlanNode.withLocation(loc));
					if (nodes.size() > 1) {
						options.to(nodes.get(nodes.size() - 1));
					} else if (nodes.size() == 1) {
						options.to(nodes.get(0));
					} else {
						// With no usable points the listener returns here, after routeSearched is
						// already true, and it also skips any pending re-center for this fix.
						return;
					}
					routeSearch.drivingSearch(options);
				}
				if (isLocation) {
					isLocation = false;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(loc);
					mBaiduMap.animateMapStatus(u);
				}
			}
		});
		locationClient.start();
		locationClient.requestLocation();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Every failure gets the generic toast first; an ambiguous-address error also gets the
		// second, more specific toast below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Tool.toast("抱歉，未找到结果");
		}
		if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			Tool.toast("起终点或途经点地址有岐义");
		} else {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Clearing removes earlier route overlays before the first returned route line is
				// drawn and framed.
				mBaiduMap.clear();
				MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
			// After a search without the ambiguous-address error, the camera is moved back to the
			// driver at zoom 16, whatever the route framing was.
			if (driver != null) {
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16)
						.target(new LatLng(driver.getDriver_latitude(), driver.getDriver_longitude())).build());
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {

	}

	/**
	 * Overrides only the end markers: a car icon at the route start, which is the driver's
	 * position, and a destination icon at its end.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_destination2);
		}

	}

	protected void updateLocation() {
		StringBuilder sb = new StringBuilder();
		// Builds "lng,lat,dir" per fix joined by ";". Example: two fixes produce
		// "lng1,lat1,dir1;lng2,lat2,dir2" with no trailing separator.
		for (int i = 0; i < driverLoc.size(); i++) {
			sb.append(driverLoc.get(i).getDriver_longitude());
			sb.append(",");
			sb.append(driverLoc.get(i).getDriver_latitude());
			sb.append(",");
			sb.append(driverLoc.get(i).getDriver_direction());
			if (i < driverLoc.size() - 1) {
				sb.append(";");
			}
		}
		// The buffer is cleared as soon as the string is built, before the request result is
		// known; the 119 failure case only shows a toast.
		driverLoc.clear();
		JSONObject json = new JSONObject();
		json.put("master_id", sp.getMaster_id());
		json.put("session_id", Tool.getValue("session_id"));
		json.put("driver_location", sb.toString());
		OKHTTPUtil.POST(119, "/meitu/v1/driver/order/update_location?rd=", json.toJSONString(), DrivingActivity.this);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.commitDriving:
			// Each confirmation popup reports back through dialogClick with the matching
			// PickupPopup action constant.
			popup = new PickupPopup(this);
			((PickupPopup) popup).getOnTaxi();
			popup.showAtLocation(v, Gravity.CENTER, 0, 0);
			((PickupPopup) popup).setDialogClickListener(this);
			break;
		case R.id.commitArrive:
			popup = new PickupPopup(this);
			((PickupPopup) popup).setArrive();
			popup.showAtLocation(v, Gravity.CENTER, 0, 0);
			((PickupPopup) popup).setDialogClickListener(this);
			break;
		case R.id.cancelDriving:
			popup = new PickupPopup(this);
			((PickupPopup) popup).setCancelDriving();
			popup.showAtLocation(v, Gravity.CENTER, 0, 0);
			((PickupPopup) popup).setDialogClickListener(this);
			break;
		// Submit from the cancel-push popup opens the trip screen for the pushed order, and this
		// screen closes only if that order is the one shown here.
		case R.id.dialogSubmit:
			dismiss();
			if (entity != null) {
				Intent intent = new Intent(this, TripStartOrEndActivity.class);
				intent.putExtra("master_id", entity.getExtras().getMaster_id());
				startActivity(intent);
				if (entity.getExtras().getMaster_id().equals(getIntent().getStringExtra("master_id"))) {
					DrivingActivity.this.finish();
				}
			}
			break;
		case R.id.driving_loc:
			// The flag makes the next location fix animate the map to the driver and then clears
			// itself.
			isLocation = true;
			locationClient.start();
			locationClient.requestLocation();
			break;
		default:
			break;
		}
	}

	@Override
	public void dialogClick(int action) {
		// The popup that raised the action is closed first, because each branch may open a new
		// popup in the shared field.
		dismiss();
		switch (action) {
		case PickupPopup.COMMITDRIVING:
			// With several orders the driver picks which passenger in DestinationPopup, and the
			// choice returns through destinationClick. A single order goes straight to index 0.
			if (sp.getOrder_lists().size() > 1) {
				popup = new DestinationPopup(this);
				((DestinationPopup) popup).setDestination(sp);
				((DestinationPopup) popup).setDestinationClickListener(this);
				popup.showAtLocation(bmapView, Gravity.CENTER, 0, 0);
			} else {
				comfirmDriving(0);
			}
			break;
		case PickupPopup.COMMITARRIVE:
			if (sp.getOrder_lists().size() > 1) {
				// setArrive(true) makes destinationClick route the choice to commitArrive instead
				// of comfirmDriving.
				popup = new DestinationPopup(this);
				((DestinationPopup) popup).setArrive(true);
				((DestinationPopup) popup).setDestination(sp);
				((DestinationPopup) popup).setDestinationClickListener(this);
				popup.showAtLocation(bmapView, Gravity.CENTER, 0, 0);
			} else {
				commitArrive(0);
			}
			break;
		case PickupPopup.CANCELDRIVING:
			cancelDriving();
			break;
		case PickupPopup.CALL:
			popup.dismiss();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 目的地
	@Override
	public void destinationClick(boolean isArrive, int index) {
		// isArrive is the flag DestinationPopup was configured with in dialogClick, so it
		// separates arrival confirmations from pick-up confirmations.
		if (isArrive) {
			commitArrive(index);
		} else {
			comfirmDriving(index);
		}
	}

	private void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	private void cancelDriving() {
		JSONObject json = new JSONObject();
		json.put("master_id", sp.getMaster_id());
		json.put("session_id", Tool.getValue("session_id"));
		OKHTTPUtil.POST(115, "/meitu/v1/driver/order/cancel_order?rd=", json.toJSONString(), this);
	}

	private void comfirmDriving(int index) {
		// Both confirmations send the driver's last known position, so they are refused until at
		// least one fix has arrived.
		if (driver == null) {
			Tool.toast("正在获取地址信息，请稍后...");
			return;
		}
		// The index is stored so the 118 handler can name the passenger and choose the next UI
		// state.
		pickIndex = index;
		JSONObject json = new JSONObject();
		json.put("master_id", sp.getMaster_id());
		json.put("sub_id", sp.getOrder_lists().get(index).getSub_id());
		json.put("session_id", Tool.getValue("session_id"));
		json.put("driver_location", driver.toString());
		OKHTTPUtil.POST(118, "/meitu/v1/driver/order/confirm_trip?rd=", json.toJSONString(), this);
	}

	private void commitArrive(int index) {
		if (driver == null) {
			Tool.toast("正在获取地址信息，请稍后...");
			return;
		}
		// Stored for the 120 handlers, which mark isNext at this index on success and reset it to
		// -1 either way.
		arriveIndex = index;
		JSONObject json = new JSONObject();
		json.put("master_id", sp.getMaster_id());
		json.put("sub_id", sp.getOrder_lists().get(index).getSub_id());
		json.put("session_id", Tool.getValue("session_id"));
		json.put("driver_location", driver.toString());
		OKHTTPUtil.POST(120, "/meitu/v1/driver/order/confirm_arrived?rd=", json.toJSONString(), this);
	}

	@Override
	public void onSuccess(int requestId, TransObject object) {
		// Results are passed through the Handler, so the state changes and view updates in
		// handleMessage run on the thread that created the activity.
		sendHandler(requestId, object.getData());
	}

	private void sendHandler(int requestId, Object data) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	@Override
	public void finish() {
		// Every exit, including cancellation and moving to payment, reports RESULT_OK to the
		// caller.
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	// 失败的请求以 requestId + 256 投递
	@Override
	public void onFail(int requestId, int code, String errorStr) {
		// All request ids here are between 114 and 120, so adding 256 keeps failure codes apart
		// from success codes in the same switch.
		sendHandler(requestId + 256, errorStr);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 114:
				dismiss();
				sp = (SurroundPassenger) msg.obj;
				// Both flag arrays are rebuilt from server statuses on every details load: status
				// 5 counts as arrived, and status 4 counts as already notified.
				isNotice = new boolean[sp.getOrder_lists().size()];
				isNext = new boolean[sp.getOrder_lists().size()];
				for (int i = 0; i < isNext.length; i++) {
					isNext[i] = false;
					isNotice[i] = false;
					if (sp.getOrder_lists().get(i).getOrder_status() == 5) {
						isNext[i] = true;
					} else if (sp.getOrder_lists().get(i).getOrder_status() == 4) {
						isNotice[i] = true;
					}
				}
				isLoading = false;
				if (sp.getOrder_lists().size() > 1) {
					if (sp.getOrder_lists().get(0).getOrder_status() == 3) {
						initBottomView(sp.getOrder_lists().get(0).getOrder_status());
					} else {
						initBottomView(sp.getOrder_lists().get(1).getOrder_status());
					}
				} else {
					initBottomView(sp.getOrder_lists().get(0).getOrder_status());
				}
				initOrderInfo();
				initDrivingInfo();
				// initLocation returns early once a client exists, so reloads after a confirmation
				// do not start a second client.
				initLocation();
				break;
			case 115:
				dismiss();
				finish();
				break;
			case 118:
				dismiss();
				// The route is replanned on the next fix, now toward destinations if the arrive
				// button becomes visible.
				routeSearched = false;
				Tool.toast("乘客" + sp.getOrder_lists().get(pickIndex).getPassenger_info().getPassenger_name() + "已上车");
				if (pickIndex == 0) {
					// Uses the statuses from the previous details load. If the first passenger
					// boarded while the second still has status 3, the pick-up UI stays for the
					// second; otherwise the trip UI is shown.
					if (sp.getOrder_lists().size() > 1 && sp.getOrder_lists().get(1).getOrder_status() == 3) {
						initBottomView(sp.getOrder_lists().get(1).getOrder_status());
					} else {
						titleView.setTitle(getString(R.string.triping));
						passengerList.setVisibility(View.GONE);
						findViewById(R.id.commitArrive).setVisibility(View.VISIBLE);
						titleView.setSelected(false);
					}
				} else {
					if (sp.getOrder_lists().get(0).getOrder_status() == 3) {
						initBottomView(sp.getOrder_lists().get(0).getOrder_status());
					} else {
						titleView.setTitle(getString(R.string.triping));
						passengerList.setVisibility(View.GONE);
						findViewById(R.id.commitArrive).setVisibility(View.VISIBLE);
						titleView.setSelected(false);
					}
				}
				// Reloads details so statuses and flag arrays match the server after the
				// confirmation.
				getOrderDetails();
				break;
			case 119:
				JSONObject json = (JSONObject) msg.obj;
				for (int i = 0; i < sp.getOrder_lists().size(); i++) {
					sp.getOrder_lists().get(i).setPast_distance(json.getFloatValue("past_distance"));
					// The same distance and pick time are written into every order; the price is
					// overwritten only when the order type is not 3.
					if (sp.getOrder_type() != 3) {
						sp.getOrder_lists().get(i).setPrice(json.getFloatValue("current_price"));
					}
					sp.getOrder_lists().get(i).setPick_time(json.getString("pick_time"));
				}
				initDrivingInfo();
				break;
			case 120:
				dismiss();
				Tool.toast("乘客" + sp.getOrder_lists().get(arriveIndex).getPassenger_info().getPassenger_name() + "到达目的地");
				isNext[arriveIndex] = true;
				boolean canNext = true;
				// canNext ends true only if every entry is true. Example: [true,false] breaks at
				// index 1 with false, and [true,true] stays true.
				for (int i = 0; i < isNext.length; i++) {
					if (canNext && isNext[i]) {
						canNext = true;
					} else {
						canNext = false;
						break;
					}
				}
				if (canNext) {
					startNextActivity();
				}
				// The reload is still sent even when startNextActivity has just finished the
				// screen.
				getOrderDetails();
				arriveIndex = -1;
				break;
			// Falls through into the next two cases, so a failed details load also clears
			// isLoading, closes the popup and shows the error.
			case 114 + 256:
				isLoading = false;
			case 118 + 256:
			case 115 + 256:
				dismiss();
				Tool.toast((String) msg.obj);
				break;
			case 119 + 256:
				Tool.toast((String) msg.obj);
				break;
			case 120 + 256:
				dismiss();
				arriveIndex = -1;
				Tool.toast((String) msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});

	// 行程信息
	protected void initDrivingInfo() {
		TextView destination = (TextView) super.findViewById(R.id.driving_destination);
		TextView distance = (TextView) super.findViewById(R.id.driving_distance);
		TextView price = (TextView) super.findViewById(R.id.driving_price);
		TextView des1Price = (TextView) super.findViewById(R.id.driving_des1_price);
		TextView des2Price = (TextView) super.findViewById(R.id.driving_des2_price);
		// Example: 12.3 km is shown as "12.30" and 0 as "0.00".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		// With two orders, the distance and price views are reused for the second destination and
		// the elapsed summary, and the two per-order price views show each fare.
		if (sp.getOrder_lists().size() > 1) {
			destination.setText("目的地1：" + sp.getOrder_lists().get(0).getDst_point());
			distance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_destination_whiteline, 0, 0, 0);
			distance.setText("目的地2：" + sp.getOrder_lists().get(1).getDst_point());
			price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time_whiteline, 0, 0, 0);
			price.setText("已出行:" + TimeUtil.getDrivingTime(sp.getOrder_lists().get(0).getPick_time()) + " | " + decimalFormat.format(sp.getOrder_lists().get(0).getPast_distance()) + "公里");
			des1Price.setText(sp.getOrder_lists().get(0).getPrice() + "元");
			des2Price.setText(sp.getOrder_lists().get(1).getPrice() + "元");
		} else {
			destination.setText("目的地：" + sp.getOrder_lists().get(0).getDst_point());
			distance.setText("已出行：" + TimeUtil.getDrivingTime(sp.getOrder_lists().get(0).getPick_time()) + " | " + decimalFormat.format(sp.getOrder_lists().get(0).getPast_distance()) + "公里");
			price.setText(sp.getOrder_lists().get(0).getPrice() + "元");
			// A single order keeps its fare in the price view and hides the two per-order price
			// views without removing their space.
			des1Price.setVisibility(View.INVISIBLE);
			des2Price.setVisibility(View.INVISIBLE);
		}
	}

	protected void startNextActivity() {
		Intent intent = new Intent(this, PayAndEvaluateActivity.class);
		intent.putExtra("master_id", sp.getMaster_id());
		startActivity(intent);
		// Finishing here removes the trip screen, so going back from payment does not return to
		// it.
		DrivingActivity.this.finish();
	}

	protected void getOrderDetails() {
		// The master_id always comes from the launching intent, not from sp, so reloads keep
		// targeting the same trip.
		isLoading = true;
		String master_id = getIntent().getStringExtra("master_id");
		JSONObject json = new JSONObject();
		json.put("master_id", master_id);
		json.put("session_id", Tool.getValue("session_id"));
		OKHTTPUtil.POST(114, "/meitu/v1/driver/order/order_details?rd=", json.toJSONString(), this);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The pushed entity is kept so that the submit button handled in click can act on its
			// master_id.
			entity = (PushEntity) intent.getSerializableExtra("EXTRA_EXTRA");
			if (entity.getContent_type().equals("cancel_order")) {
				popup = new WorkPopup(DrivingActivity.this);
				((WorkPopup) popup).setCancelDriving();
				// Submit is offered only when the cancelled order is the one this screen shows;
				// other cancellations get the popup without it.
				if (entity.getExtras().getMaster_id().equals(getIntent().getStringExtra("master_id"))) {
					((WorkPopup) popup).setSubmit();
				}
				popup.showAtLocation(titleView, Gravity.CENTER, 0, 0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client exists only after a successful details load, hence the null check before
		// stopping it.
		if (locationClient != null) {
			locationClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		bmapView.onDestroy();
		routeSearch.destroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		MeituDriverApplication.getInstance().popActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
		// Registers the screen with the application on each resume; onDestroy removes it again
		// with popActivity.
		MeituDriverApplication.getInstance().pushActivity(DrivingActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view is paused and resumed together with the activity, matching the MapView
		// calls in onResume and onDestroy.
		bmapView.onPause();
	}
}
