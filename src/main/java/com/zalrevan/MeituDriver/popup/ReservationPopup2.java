/*
 * Title-less dialog showing a nearby passenger's order from the first entry of order_lists: type
 * label, start time, distance from the driver to the start, trip mileage, start and destination,
 * plus a button that posts a receive-order request. initData must run before the button is
 * pressed, because grabSingle and the handler both read sp. The HTTP callbacks go through a
 * Handler. Success (id 113) notifies the optional ReservationListener2, opens an activity chosen
 * by order type, dismisses and shows a toast. Failure arrives as 369 and its error text is shown
 * as a toast.
 */
package com.zalrevan.MeituDriver.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zalrevan.MeituDriver.DrivingActivity;
import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.TripStartOrEndActivity;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.TimeUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;

import java.text.DecimalFormat;

/**
 * 预约接送乘客通知框
 * 
 */
public class ReservationPopup2 extends Dialog implements View.OnClickListener ,OKHTTPUtil.OKHTTPResponseListener{
	public interface ReservationListener2{
		void reservation(String masterId);
	}
	
	/**
	 * Set by initData and read later by grabSingle and by the success branch of the handler.
	 */
	private SurroundPassenger sp;
	private ReservationListener2 listener;
	public ReservationPopup2(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_reservation2);
		findViewById(R.id.receiveOrder).setOnClickListener(this);
		findViewById(R.id.closeDialog).setOnClickListener(this);
		findViewById(R.id.upEmpty).setOnClickListener(this);
		findViewById(R.id.downEmpty).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receiveOrder:
			grabSingle();
			break;
		default:
			dismiss();
		}
	}

	public void initData(SurroundPassenger sp, BDLocation location) {
		this.sp = sp;
		TextView passenger_name = (TextView) findViewById(R.id.passenger_name);
		TextView order_type = (TextView) findViewById(R.id.order_type);
		Button receiveOrder = (Button) findViewById(R.id.receiveOrder);
		// Type 1 gets the grab label and type 3 the pooled label. Type 2 and every other value
		// fall to the default label and icon.
		switch (sp.getOrder_type()) {
		case 1:
			passenger_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_person, 0, 0, 0);
			order_type.setText("一键呼车");
			receiveOrder.setText(R.string.grabSingle);
			break;
		case 3:
			order_type.setText("预约拼车");
			passenger_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_reservation, 0, 0, 0);
			receiveOrder.setText(R.string.acceptOrder);
			break;
		default:
			order_type.setText("预约不拼车");
			passenger_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_reservation, 0, 0, 0);
			receiveOrder.setText(R.string.acceptOrder);
			break;
		}
		// order_lists must not be empty, because every field shown comes from entry 0.
		passenger_name.setText(sp.getOrder_lists().get(0).getPassenger_info().getPassenger_name());
		
		TextView start_time = (TextView) findViewById(R.id.start_time);
		start_time.setText(new StringBuilder().append("出发时间：")
				.append(TimeUtil.parseHM(sp.getOrder_lists().get(0).getStart_off_time(), "yyyy年MM月dd日HH:mm"))
				.toString());
		
		TextView distance = (TextView) findViewById(R.id.distance);
		// The coordinates array is ordered longitude first, since index 1 becomes the latitude.
		// For example, [116.4, 39.9] gives LatLng(39.9, 116.4).
		double[] coordinates = sp.getOrder_lists().get(0).getStart_location().getCoordinates();
		LatLng start = new LatLng(coordinates[1], coordinates[0]);
		// 当前位置
		LatLng mine = new LatLng(location.getLatitude(), location.getLongitude());
		// The distance from the driver to the start is in metres and is divided by 1000 for
		// display. For example, 1500 metres is shown as 1.50.
		double dis = DistanceUtil.getDistance(mine, start);
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		distance.setText("距离出发地：" + decimalFormat.format(dis / 1000) + "千米");
		TextView mileage = (TextView) findViewById(R.id.mileage);
		double[] coordinates2 = sp.getOrder_lists().get(0).getArrive_location().getCoordinates();
		LatLng end = new LatLng(coordinates2[1], coordinates2[0]);
		// Mileage is the distance between the start and arrival points, not the length of a route.
		double dis2 = DistanceUtil.getDistance(start, end);
		mileage.setText("里程：" + decimalFormat.format(dis2 / 1000) + "千米");
		TextView start_point = (TextView) findViewById(R.id.start_point);
		start_point.setText(sp.getOrder_lists().get(0).getStart_point());
		TextView end_point = (TextView) findViewById(R.id.end_point);
		end_point.setText(sp.getOrder_lists().get(0).getDst_point());
	}

	private void grabSingle() {
		JSONObject json = new JSONObject();
		json.put("master_id", sp.getMaster_id());
		json.put("order_type", sp.getOrder_type());
		// The departure time is sent from entry 0 of order_lists, the same entry the dialog
		// displays.
		json.put("start_off_time", sp.getOrder_lists().get(0).getStart_off_time());
		json.put("session_id", Tool.getValue("session_id"));
		// Request id 113 is what routes the reply to case 113 in the handler; a failure comes back
		// as 113 + 256 = 369.
		OKHTTPUtil.POST(113, "/meitu/v1/driver/order/receive_order?rd=", json.toJSONString(), this);
	}

	@Override
	public void onSuccess(int requestId, TransObject object) {
		sendHandler(requestId, object.getData());
	}
	
	private void sendHandler(int requestId, Object data) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	@Override
	public void onFail(int requestId, int code, String errorStr) {
		sendHandler(requestId + 256, errorStr);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the dialog, so the activity launch and the
	 * toasts run there whichever thread reports the HTTP result.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 113:
				// The listener is optional and, when set, is told the master_id before any
				// activity starts.
				if(listener != null){
					listener.reservation(sp.getMaster_id());
				}
				Intent intent = null;
				// Type 1 goes to DrivingActivity, types 2 and 3 go to TripStartOrEndActivity, and
				// any other type leaves intent null.
				switch (sp.getOrder_type()) {
				case 1:
					intent = new Intent(getContext(), DrivingActivity.class);
					break;
				case 2:
				case 3:
					intent = new Intent(getContext(), TripStartOrEndActivity.class);
					break;
				}
				if (intent != null) {
					intent.putExtra("master_id", sp.getMaster_id());
					getContext().startActivity(intent);
				}
				// Runs for every successful reply, so even an unmatched type still closes the
				// dialog and shows the toast.
				dismiss();
				Tool.toast("接单成功");
				break;
			// 接单失败
			case 369:
				Tool.toast((String) msg.obj);
				break;
			}
			return false;
		}
	});

	/**
	 * Must be set before a successful reply is handled for the listener to be notified.
	 */
	public void setReservationListener(ReservationListener2 listener) {
		this.listener = listener;
	}
	
}
