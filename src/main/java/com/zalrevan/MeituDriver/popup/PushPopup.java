/*
 * Title-less dialog that shows a pushed order: a passenger icon chosen by order type, the name,
 * the distance from the driver to the start, and the start and destination. Its button posts a
 * receive-order request. initData must run before the button is pressed, because grabSingle reads
 * entity. The HTTP callbacks are forwarded as Messages to a Handler. On success (id 113) the
 * handler dismisses, then opens DrivingActivity for type 1 or shows a toast for types 2 and 3. On
 * failure the id becomes 369 and the error text is shown as a toast.
 */
package com.zalrevan.MeituDriver.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zalrevan.MeituDriver.DrivingActivity;
import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.entity.PushEntity;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;

import java.text.DecimalFormat;

/**
 * 通知框
 * 
 */
public class PushPopup extends Dialog implements View.OnClickListener ,OKHTTPUtil.OKHTTPResponseListener{
	private PushEntity entity;

	public PushPopup(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_grab_single);
		findViewById(R.id.grabSingle).setOnClickListener(this);
		findViewById(R.id.upEmpty).setOnClickListener(this);
		findViewById(R.id.downEmpty).setOnClickListener(this);
		findViewById(R.id.closeDialog).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grabSingle:
			grabSingle();
			break;
		default:
			dismiss();
		}
	}
	public void initData(PushEntity entity, BDLocation location) {
		this.entity = entity;
		TextView name = (TextView) findViewById(R.id.popup_order_passenger);
		// Types 2 and 3 share the reservation icon; any other type keeps whatever drawable the
		// layout defines.
		switch (entity.getExtras().getOrder_type()) {
		case 1:
			name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_person, 0, 0, 0);
			break;
		case 2:
			name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_reservation, 0, 0, 0);
			break;
		case 3:
			name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_reservation, 0, 0, 0);
			break;
		}
		name.setText(entity.getExtras().getPassenger_name());
		TextView distance = (TextView) findViewById(R.id.popup_order_distance);
		// start_location is read as longitude and latitude separated by a colon. For example,
		// "116.40:39.90" becomes LatLng(39.90, 116.40).
		String[] startPoint = entity.getExtras().getStart_location().split(":");
		double[] startP = new double[startPoint.length];
		for (int i = 0; i < startPoint.length; i++) {
			if (startPoint[i].equals("")) {
				// An empty piece, such as the one a leading colon produces, dismisses the dialog
				// and returns before distance, start and destination are filled.
				dismiss();
				return;
			}
			startP[i] = Double.parseDouble(startPoint[i]);
		}
		// 出发位置
		LatLng latLng = new LatLng(startP[1], startP[0]);
		// 当前位置
		double dis = DistanceUtil.getDistance(latLng, new LatLng(location.getLatitude(),
				location.getLongitude()));
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// The distance is divided by 1000 and shown with two decimals. For example, 2567 metres is
		// shown as 2.57.
		distance.setText("距离" + decimalFormat.format(dis / 1000) + "公里");

		TextView startDes = (TextView) findViewById(R.id.popup_order_startDes);
		startDes.setText(entity.getExtras().getStart_point());
		TextView endDes = (TextView) findViewById(R.id.popup_order_endDes);
		endDes.setText(entity.getExtras().getDst_point());
	}

	private void grabSingle() {
		JSONObject json = new JSONObject();
		json.put("master_id", entity.getExtras().getMaster_id());
		json.put("order_type", entity.getExtras().getOrder_type());
		json.put("start_off_time", entity.getExtras().getStart_off_time()); 
		json.put("session_id", Tool.getValue("session_id"));
		// Request id 113 is what routes the reply to case 113 in the handler.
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
		// Adding 256 keeps failures apart from successes in the same handler: 113 + 256 = 369.
		sendHandler(requestId + 256, errorStr);
	}
	
	/**
	 * Built without a Looper, so it binds to the looper of the thread that constructs the dialog.
	 * The dismiss, activity and toast calls therefore run there, whichever thread delivers the
	 * HTTP callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 113:
				dismiss();
				// Only type 1 opens DrivingActivity. Types 2 and 3 only show a toast, and any
				// other type dismisses with no message.
				switch (entity.getExtras().getOrder_type()) {
				case 1:
					Intent intent = new Intent(getContext(), DrivingActivity.class);
					intent.putExtra("master_id", entity.getExtras().getMaster_id());
					getContext().startActivity(intent);
					Tool.toast("抢单成功，请立即开始接送");
					break;
				case 2:
				case 3:
					Tool.toast("接单成功");
					break;
				}
				break;
			// 接单失败
			case 369:
				Tool.toast((String) msg.obj);
				break;
			}
			// Returning false also lets the Handler's own handleMessage run, which does nothing by
			// default.
			return false;
		}
	});
	
}
