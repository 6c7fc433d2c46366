/*
 * Runs the driver's home screen: a Baidu map with the driver's position and nearby passenger
 * orders, a side drawer, and a button for going on or off duty. Each location fix uploads the
 * driver's position and sometimes asks for surrounding orders. A finished map pan reverse-geocodes
 * the new centre and asks again for that point. Every server call goes through OKHTTPUtil with a
 * numeric request id, and all responses are funnelled into one Handler keyed by that id. Push
 * broadcasts add or remove order markers, which are tracked in maps keyed by master_id.
 */
package com.zalrevan.MeituDriver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.entity.PushEntity;
import com.zalrevan.MeituDriver.popup.ReservationPopup2;
import com.zalrevan.MeituDriver.popup.ReservationPopup2.ReservationListener2;
import com.zalrevan.MeituDriver.push.JPushReceiver;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.OKHTTPUtil.OKHTTPResponseListener;
import com.zalrevan.MeituDriver.util.TimeUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.DriverLocation;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.TitleView;
import com.zalrevan.meitupublic.view.TitleView.TitleClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for the title bar, HTTP responses, geocoder results and the
 * reservation popup, so each of those callbacks lands in a method below.
 */
public class MainActivity extends BaseActivity implements TitleClickListener, OKHTTPResponseListener, OnGetGeoCoderResultListener, ReservationListener2 {
	private DrawerLayout drawer;
	private RelativeLayout slideView;
	private TitleView titleView;
	private MapView bmapView;
	private BaiduMap mBaiduMap;
	private ProgressDialog dialog = null;
	private LocationClient locationClient;
	private BDLocation location = null;
	private GeoCoder mSearch =null;
	/**
	 * Marker icons shared by pushed and searched orders: order type 1 uses orderType1, and types 2
	 * and 3 use orderType2. Both are recycled in onDestroy.
	 */
	private BitmapDescriptor orderType1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_list_person);//优享快车
	private BitmapDescriptor orderType2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_list_reservation); // 专线

	/**
	 * One entry is added per location fix and none are removed, so its size counts fixes and paces
	 * the surrounding-order requests.
	 */
	private List<DriverLocation> driverLoc = new ArrayList<DriverLocation>();
	/**
	 * Latest fix, set just before updateLocation reads it.
	 */
	private DriverLocation driver;
	/**
	 * Pushed orders and their markers, keyed by master_id; a cancel push or a reservation removes
	 * the entry from both maps.
	 */
	private Map<String, PushEntity> pushList;
	private Map<String, Overlay> overlays;

	private ImageView main_checkWork;
	private TextView main_startWork;
	/**
	 * True when the next fix should centre the map. It is set at start and by the locate button,
	 * and cleared after one centring.
	 */
	private boolean isLocate = true;

	private RelativeLayout mainIconLayout;
	private ImageView main_avatar;
	private TextView main_name;
	private TextView main_phone;
	private TextView main_confirm;
	
	/**
	 * msg.what is the request id: a success keeps the id and a failure adds 256. So knock_off
	 * (103) fails as 359 and order details (114) fail as 370. On failure, arg1 carries the code
	 * passed to onFail.
	 */
	private Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 359://下班请求失败
				Tool.toast((String) msg.obj);
				break;
			case 361://周围乘客请求失败
			case 368://订单状态请求失败
				Tool.toast((String) msg.obj);
				break;
			case 370://订单详情请求失败
				Tool.toast((String) msg.obj);
				break;
			
			// A failed position upload (104 + 256) stops location updates until the locate button
			// starts them again.
			case 360://位置上传失败
				locationClient.stop();
				break;
				
			case 389://注销请求失败
				dismiss();
				// When a failed logout reports code 10, the user is signed out locally anyway.
				if(msg.arg1==10){
					logout();
				}else{
					Tool.toast("退出登录失败，请重新");
				}
				break;
				
			case 103://下班成功
                // Stored "0" is what initWorkStatus reads on the next start.
                Tool.commit("working_status", "0");
                Tool.toast("您已经下班了...");
				main_checkWork.setVisibility(View.VISIBLE);
				main_startWork.setText(R.string.startWork);
				break;
				
			case 114://订单详情
				try {
					SurroundPassenger sp = (SurroundPassenger) msg.obj;
					// The popup needs a fix and at least one order. Otherwise only the entry in
					// overlays is dropped; the drawn marker is not removed here.
					if (location != null && sp.getOrder_lists() != null && sp.getOrder_lists().size() > 0) {
						ReservationPopup2 popup = new ReservationPopup2(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
						popup.initData(sp, location);
						popup.setReservationListener(MainActivity.this);
						popup.show();
					} else {
						overlays.remove(sp.getMaster_id());
						Tool.toast("该订单为空或已取消");
					}
				} catch (Exception e) {
					Tool.toast("查询该订单出现错误，请选择其它订单");
				}
				break;
			case 105://周围乘客
				try {
					// The cast to a list is unchecked. If the payload is an error string, the cast
					// fails and that string is shown instead.
					canvasMarker((List<SurroundPassenger>) msg.obj);
				} catch (Exception e) {
					Tool.toast((String)msg.obj);
				}
				break;
			case 112://订单状态
				JSONObject json = (JSONObject) msg.obj;
				if(json!=null){
					// Only statuses 3 and 4 turn the button into "look at order". The JSON is kept
					// as its tag for click() to read back.
					switch(json.getIntValue("order_status")){
					case 3://接乘客
					case 4://到达
						main_checkWork.setVisibility(View.INVISIBLE);
						main_startWork.setText(R.string.lookInfo);
						main_startWork.setTag(json);
						break;
					}
				}
				break;
			
			case 133://注销成功
				dismiss();
				logout();
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Both receivers require the sender to hold JPUSH_MESSAGE, so broadcasts from senders
		// without it are not delivered.
		registerReceiver(receiver, new IntentFilter("re_login"), Manifest.permission.JPUSH_MESSAGE, null);//退出登录
		registerReceiver(receiver2, new IntentFilter(JPushReceiver.ACTION_JPUSH), Manifest.permission.JPUSH_MESSAGE, null);//接收推送消息
		driverLoc = new ArrayList<DriverLocation>();

		initDrawerView();//侧滑栏
		initTitleView();//初始化AppBar
		// Found before initLocation, because the location callback moves this layout on every fix.
		mainIconLayout = (RelativeLayout) super.findViewById(R.id.mainIconLayout);
		// Map and geocoder must exist before location starts, since the first fix writes to
		// mBaiduMap.
		initMapView();//初始化地图
		initLocation();//初始化定位

	}

	private void initWorkStatus() {
		String status = Tool.getValue("working_status");
		// Empty (nothing stored) or "0" means off duty, and "1" means on duty. Any other value
		// leaves both views unchanged.
		if(status.equals("") || status.equals("0")){
			main_checkWork.setVisibility(View.VISIBLE);
			main_startWork.setText(R.string.startWork);
		}else if (status.equals("1")) {
			main_checkWork.setVisibility(View.GONE);
			main_startWork.setText(R.string.afterwork);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();		
		// Looked up here rather than in onCreate; the handler and click() rely on these being set.
		main_checkWork = (ImageView) super.findViewById(R.id.main_checkWork);
		main_startWork = (TextView) super.findViewById(R.id.main_startWork);
		initWorkStatus();//上班状态
		
		// Fresh maps on each start lose track of earlier markers. Those markers stay drawn until
		// canvasMarker clears the map.
		pushList = new HashMap<String, PushEntity>();
		overlays = new HashMap<String, Overlay>();
		searchOverlays = new HashMap<String, Overlay>();
		
		// The result returns as message 112 and can switch the work button to the running order.
		checkStatus();
	}

	/**
	 * 检查是否存在未完成的订单
	 */
	private void checkStatus() {
		JSONObject json = new JSONObject();
		json.put("session_id",Tool.getValue("session_id"));
		OKHTTPUtil.POST(112, "/meitu/v1/driver/order/check_order_status?rd=", json.toJSONString(), this);
	}

	/**
	 * 初始化侧滑栏
	 */
	private void initDrawerView() {
		drawer = (DrawerLayout) super.findViewById(R.id.drawerLayout);
		slideView = (RelativeLayout) super.findViewById(R.id.slideView);
		main_avatar = (ImageView) super.findViewById(R.id.main_avatar);
		main_name = (TextView) super.findViewById(R.id.main_name);
		main_phone = (TextView) super.findViewById(R.id.main_phone);
		main_confirm = (TextView) super.findViewById(R.id.main_confirm);
		
	}

	/**
	 * 初始化AppBar
	 */
	private void initTitleView() {
		titleView = (TitleView) super.findViewById(R.id.main_title);
		titleView.setTitleClickListener(this);
	}

	/**
	 * 初始化地图视图
	 */
	private void initMapView() {
		bmapView = (MapView) super.findViewById(R.id.bmapView);
		bmapView.showZoomControls(false);
		bmapView.showScaleControl(false);
		mBaiduMap = bmapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				LocationMode.NORMAL, true, null));
		
		mSearch =GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		//设置地图初始状态
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
		//设置地图状态改变事件
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Lifts the centre icon 30 pixels over 500 ms, then geocodes the new centre. The
				// geocode result triggers a fresh surrounding-order request.
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -30F);
				ta.setDuration(500);
				mainIconLayout.startAnimation(ta);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
			}
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		//添加覆盖物点击监听
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
				@Override
				public boolean onMarkerClick(Marker marker) {
					// The extras carry the master_id that receiver2 or canvasMarker stored. A
					// missing key yields the empty string.
					String master_id = marker.getExtraInfo().getString("master_id","");
					if(master_id.equals("")){
						Tool.toast("查询该订单出现错误，请选择其它订单");
					}else{
						JSONObject json = new JSONObject();
						json.put("master_id", master_id);
						json.put("session_id",Tool.getValue("session_id"));
						// Details return as message 114, which opens the reservation popup.
						OKHTTPUtil.POST(114, "/meitu/v1/driver/order/order_details?rd=", json.toJSONString(), MainActivity.this);
					}
					// Returning false keeps the map's default marker-click handling.
					return false;
				}
			});
	}
	/**
	 * 获取周围乘客的订单信息
	 * @param latLng
	 */
	private void getSurroundPassengers(LatLng latLng){
		
		JSONObject json = new JSONObject();
		// Longitude goes first, as in the other location strings this class sends.
		json.put("driver_location", latLng.longitude+","+latLng.latitude);
		// The helpers format to minutes, so ":00" supplies the seconds for both ends of the
		// window.
		json.put("time_begin", TimeUtil.getBeforeHour("yyyy-MM-dd HH:mm")+":00");
		json.put("time_end", TimeUtil.getTomorrow("yyyy-MM-dd HH:mm")+":00");
		json.put("session_id",Tool.getValue("session_id"));
		OKHTTPUtil.POST(105, "/meitu/v1/driver/order/surround_passenger?rd=", json.toJSONString(), this);
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
		if(res !=null){
			if(res.getLocation()!=null){
				// The search point is the geocoded location, not the raw camera target.
				getSurroundPassengers(res.getLocation());
			}
		}
	}
	
	/**
	 * 处理AppBar的点击
	 */
	@Override
	public void onClick(String action) {
		// The title bar reports "image_left" to open the drawer and "image_right" for the trip
		// list; other actions are ignored.
		switch(action){
		case "image_left":
			drawer.openDrawer(slideView);
			break;
		case "image_right":
			startActivity(new Intent(this, DriverTripActivity.class));
			break;
		}
	}
	public void click(View v){
		// Closes the drawer before any button is handled.
		drawer.closeDrawer(slideView);
		Intent intent = null;
		switch(v.getId()){
		case R.id.main_search:
			startActivity(new Intent(this, SearchOrderActivity.class));
			break;
		case R.id.main_loc:
			// Re-arming isLocate makes the next fix centre the map. start() also resumes updates
			// stopped by a failed upload.
			isLocate = true;
			locationClient.start();
			locationClient.requestLocation();
			break;
		case R.id.main_startWork://上班/下班/查看订单
			// The work button's state lives in its views. A visible check icon means off duty;
			// otherwise the text tells on duty (afterwork) from a running order (lookInfo).
			if(main_checkWork.isShown()){
				// onActivityResult switches the button to on duty only when the plate screen
				// returns RESULT_OK.
				startActivityForResult(new Intent(this, LicensePlateActivity.class), STARTWORK);//返回结果车牌号
			}else{
				if(main_startWork.getText().toString().trim().equals(getString(R.string.afterwork))){
					JSONObject json = new JSONObject();
					json.put("session_id", Tool.getValue("session_id"));
					json.put("car_id", Tool.getValue("car_id"));
					OKHTTPUtil.POST(103, "/meitu/v1/driver/user/knock_off?rd=", json.toJSONString(), this);
				}else if(main_startWork.getText().toString().trim().equals(getString(R.string.lookInfo))){
					// The tag was set by message 112. Only statuses 3 and 4 pick DrivingActivity;
					// any other status leaves intent null and nothing starts.
					JSONObject json = (JSONObject) main_startWork.getTag();
					switch(json.getIntValue("order_status")){
					case 3://接乘客
					case 4://到达
						intent = new Intent(this, DrivingActivity.class);
						break;
					}
					
					if(intent!=null){
						intent.putExtra("master_id", json.getString("master_id"));
						startActivity(intent);
					}
				}
			}
			break;
			
		case R.id.main_userInfo://个人信息
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		
			
		case R.id.main_comment://评价
			startActivity(new Intent(this, CommentActivity.class));
			break;
			
		case R.id.main_wallet://钱包
			startActivity(new Intent(this, WalletActivity.class));
			break;
		case R.id.main_feeGuide://计价规则
			startActivity(new Intent(this, PriceRuleActivity.class));
			break;
		case R.id.main_about://关于我们
			startActivity(new Intent(this, AboutActivity.class));
			break;
			
		case R.id.main_logout:
			// The dialog is closed by dismiss() on both success (133) and failure (389).
			dialog = Tool.showProgressDialog(this, "正在退出注销账号，请稍后...");
			JSONObject json = new JSONObject();
			json.put("session_id", Tool.getValue("session_id"));
			OKHTTPUtil.POST(133, "/meitu/v1/driver/user/logout?rd=", json.toJSONString(), this);
			break;
		}

	}

	/**
	 * Request code for the licence plate screen, matched in onActivityResult; 0x111 is 273.
	 */
	private final static int STARTWORK = 0x111;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled plate screen leaves the button showing off duty.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case STARTWORK: {
				main_checkWork.setVisibility(View.GONE);
				main_startWork.setText(R.string.afterwork);
			}
				break;
			}
		}
	}
	//OKHttp成功回调
	@Override
	public void onSuccess(int requestId, TransObject object) {
		// arg1 = 1 marks success; only the 389 case reads arg1.
		sendHandler(requestId, 1, object.getData());
	}
	/**
	 * 回调到hendler的拼装工具
	 * @param requestId
	 * @param code
	 * @param data
	 */
	private void sendHandler(int requestId,int code,Object data) {
		// Routing through the handler means every response is processed on the handler's thread,
		// one message at a time.
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = data;
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
	//OKHttp失败回调，失败消息的what为请求编号加256
	@Override
	public void onFail(int requestId, int code, String errorStr) {
		// For example, a failed surrounding-order request (105) is delivered as 361.
		sendHandler(requestId+256, code, errorStr);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		locationClient.setLocOption(Tool.getOption());
		locationClient.registerLocationListener(new BDLocationListener() {
			// 定位请求回调接口
			@Override
			public void onReceiveLocation(BDLocation argLocation) {
				if (argLocation != null) {
					location = argLocation;
					LatLng loc = new LatLng(argLocation.getLatitude(), argLocation.getLongitude());
					// Checked before the add: with 0, 4 and 8 stored fixes, the 1st, 5th and 9th
					// fixes each request surrounding orders.
					if(driverLoc.size()%4==0){
						getSurroundPassengers(loc);
					}
					driver = new DriverLocation();
					driver.setDriver_direction(argLocation.getDirection());
					driver.setDriver_latitude(argLocation.getLatitude());
					driver.setDriver_longitude(argLocation.getLongitude());
					driverLoc.add(driver);
					// Uploads this fix as request 104, using the driver field just set.
					updateLocation();
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(argLocation.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(argLocation.getDirection())
							.latitude(argLocation.getLatitude())
							.longitude(argLocation.getLongitude()).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);

					if (isLocate) {
						isLocate = false;
						// 将地图移动到当前位置
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(loc);
						mBaiduMap.animateMapStatus(u);
					}
					// The centre icon layout gets a bottom margin equal to the car icon's height
					// and becomes visible once a fix exists. The bitmap is decoded on every fix.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_car);
					LayoutParams params = (LayoutParams) mainIconLayout.getLayoutParams();
					params.setMargins(0, 0, 0, bitmap.getHeight());
					mainIconLayout.setLayoutParams(params);
					mainIconLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// start() begins updates and requestLocation() asks for a fix right away.
		locationClient.start(); // 调用此方法开始定位
		locationClient.requestLocation();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "re_login" broadcast only closes this screen; stored values are left alone.
			finish();
		}
	};
	
	private BroadcastReceiver receiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// content_type "order" adds a marker and "cancel_order" removes one; other types are
			// ignored.
			PushEntity entity = (PushEntity) intent.getSerializableExtra("EXTRA_EXTRA");
			if(entity.getContent_type().equals("order")){
					//接收到新订单
					pushList.put(entity.getExtras().getMaster_id(), entity);
					// start_location is "longitude:latitude". Limit -1 keeps trailing empty parts,
					// so "116.4:" gives ["116.4", ""] and returns before any marker is drawn.
					String [] startPoint = entity.getExtras().getStart_location().split(":", -1);
					double [] startP =new double [startPoint.length];
					for(int i = 0;i<startPoint.length;i++){
						if(startPoint[i].equals("")){
							return;
						}else{
							startP[i] = Double.parseDouble(startPoint[i]);
						}
					}
					
					// Index 1 is latitude and index 0 is longitude, since LatLng takes latitude
					// first.
					LatLng latLng = new LatLng(startP[1],startP[0]);
					OverlayOptions ooA = null;
					Bundle bundle = new Bundle();
					bundle.putSerializable("master_id", entity.getExtras().getMaster_id());
					// Any order type other than 1, 2 or 3 adds no marker and no overlays entry.
					switch (entity.getExtras().getOrder_type()) {
					case 1:
						ooA = new MarkerOptions().position(latLng).icon(orderType1).zIndex(9).period(3).extraInfo(bundle);
						break;
					case 2:
					case 3:
						ooA = new MarkerOptions().position(latLng).icon(orderType2).zIndex(9).period(3).extraInfo(bundle);
						break;
					}
					//在地图上添加Marker，并显示
					if(ooA!=null)
					overlays.put(entity.getExtras().getMaster_id(), mBaiduMap.addOverlay(ooA));
			}else if(entity.getContent_type().equals("cancel_order")){//乘客取消订单
				// Requests the order status again (message 112) before dropping the marker and
				// entries.
				checkStatus();
				pushList.remove(entity.getExtras().getMaster_id());
				Overlay overlay = overlays.get(entity.getExtras().getMaster_id());
				if(overlay!=null){
					overlay.remove();
				}
				overlays.remove(entity.getExtras().getMaster_id());
			}

		}
		
	};
	
	/**
	 * 注销
	 */
	protected void logout() {
		// Stored values are cleared before LoginActivity starts and this screen finishes.
		Tool.clear();
		this.startActivity(new Intent(this,LoginActivity.class));
		this.finish();
	}
	/**
	 * 关闭对话框
	 */
	protected void dismiss() {
		// Safe to call when no dialog was ever created or it is already closed.
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
	}
	/**
	 * 实时更新位置
	 */
	protected void updateLocation() {
		//1.实时更新用户位置
		double driver_longitude = driver.getDriver_longitude();
		double driver_latitude = driver.getDriver_latitude();
		double driver_direction = driver.getDriver_direction();
		JSONObject  json = new JSONObject();
		json.put("car_id", Tool.getValue("car_id"));
		json.put("session_id",Tool.getValue("session_id"));
		// Sent as "longitude,latitude,direction", built from the fix just received.
		json.put("driver_location", driver_longitude+","+driver_latitude+","+ driver_direction);
		OKHTTPUtil.POST(104, "/meitu/v1/driver/user/location?rd=", json.toJSONString(), this);
	}
	
	private Map<String, Overlay> searchOverlays ;
	/**
	 * 从服务器获取数据后在地图上添加各种Item对象
	 * @param surroundPassengers
	 */
	protected void canvasMarker(List<SurroundPassenger> surroundPassengers) {
		// A null list leaves the map as it is.
		if(surroundPassengers==null)return;
		
		// Markers from the previous search are removed one by one, then forgotten.
		for(String key:searchOverlays.keySet()){
			Overlay overlay = searchOverlays.get(key);
			if(overlay!=null){
				overlay.remove();
			}
		}
		searchOverlays.clear();
		// clear() removes every overlay, including markers added from pushes, so the own-location
		// data is set again right after, once there is a fix.
		mBaiduMap.clear();
		// Without a fix there is no own-location data to restore.
		if (location != null) {
			MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(location.getDirection())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
		}
		for (int i = 0; i < surroundPassengers.size(); i++) {
			if(surroundPassengers.get(i)!=null){
				if(surroundPassengers.get(i).getOrder_lists()==null)continue;
				for (int j = 0; j < surroundPassengers.get(i).getOrder_lists().size(); j++) {
					if(surroundPassengers.get(i).getOrder_lists().get(j).getStart_location()!=null){
						// coordinates[1] is latitude and coordinates[0] is longitude.
						double [] coordinates = surroundPassengers.get(i).getOrder_lists().get(j).getStart_location().getCoordinates();
						LatLng latLng = new LatLng(coordinates[1],coordinates[0]);
						OverlayOptions ooA = null;
						Bundle bundle = new Bundle();
						// All orders of one passenger share its master_id, so tapping any of them
						// opens the same details. In searchOverlays a later order replaces the
						// earlier order's entry, while both markers stay drawn.
						bundle.putSerializable("master_id", surroundPassengers.get(i).getMaster_id());
						switch (surroundPassengers.get(i).getOrder_type()) {
						case 1://优享快车
							ooA = new MarkerOptions().position(latLng).icon(orderType1).zIndex(9).period(3).extraInfo(bundle);
							break;
						case 2:
						case 3:
							ooA = new MarkerOptions().position(latLng).icon(orderType2).zIndex(9).period(3).extraInfo(bundle);
							break;
						}
						if(ooA!=null)
						searchOverlays.put(surroundPassengers.get(i).getMaster_id(), mBaiduMap.addOverlay(ooA));
					}
				}
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		// Location updates stop before the map view is destroyed, since each fix writes to the
		// map.
		locationClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		bmapView.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		//回收bitmap对象
		orderType1.recycle();
		orderType2.recycle();
		// Removes this activity from the application's list that onResume adds it to.
		MeituDriverApplication.getInstance().popActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
		// Runs on every resume, as does initSlideData, so values stored while another screen was
		// open appear on return.
		MeituDriverApplication.getInstance().pushActivity(this);
		//初始化侧滑栏
		initSlideData();
		
	}

	private void initSlideData() {
		ImageLoader.getInstance().displayImage(Tool.getValue("driver_avatar"), main_avatar,Tool.getCircleOptions(R.drawable.default_avatar));
		main_name.setText(Tool.getValue("real_name"));
		// The phone number is shown wrapped in parentheses.
		main_phone.setText("("+Tool.getValue("phone_num")+")");
		main_confirm.setText(Tool.getValue("company"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		bmapView.onPause();
	}
	/**
	 * 两秒内连按两次返回键才退出
	 */
	@Override  
	public void onBackPressed() {
		// Example: a press at 10000 ms with firstTime 0 only shows the hint (2000 is not above
		// 10000). A second press at 11500 ms exits, because 12000 is above 11500.
		if((firstTime+2000)>System.currentTimeMillis()){
			super.onBackPressed();
		}else{
			Tool.toast("再按一次退出程序");
		}
		firstTime = System.currentTimeMillis();
	}
	
	/**
	 * Starting at 0 makes the first press always show the hint rather than exit.
	 */
	private long firstTime = 0;

	@Override
	public void reservation(String master_id) {
		pushList.remove(master_id);
		Overlay overlay = overlays.get(master_id);
		if(overlay!=null){
			overlay.remove();
		}
		overlays.remove(master_id);
	}
}
