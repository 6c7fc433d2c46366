/*
 * Lists passengers returned by the surround_passenger request for a chosen address and time
 * window, and lets the driver accept one. Picking an address in LicensePlateActivity sets myAddr
 * and runs search; with the address field empty, clear requests the list without a location. The
 * adapter calls receiveOrder, which remembers the row in acceptPos. Replies come in through
 * onSuccess or onFail and are handled on the handler, which refreshes the list, opens the next
 * screen after an accepted order, or shows the error.
 */
package com.zalrevan.MeituDriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.adapter.SearchOrderAdapter;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.entity.Address;
import com.zalrevan.MeituDriver.popup.SearchTimePopup;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.TimeUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.MyEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchOrderActivity extends BaseActivity implements
		MyEditText.EditTextListener, SearchOrderAdapter.ReceiveOrderListener,
		OKHTTPUtil.OKHTTPResponseListener {
	/**
	 * Request code for the address picker, checked in onActivityResult.
	 */
	private static final int EDITADDR = 0x123;

	private MyEditText editAddr;

	private ListView searchOrderList;

	private TextView startTime, endTime;

	private SearchOrderAdapter adapter;

	private List<SurroundPassenger> list;

	private SearchTimePopup popup;

	/**
	 * Which time label the open popup edits; set when a label is tapped and read on submit.
	 */
	private boolean isLeftTime = true;

	/**
	 * Query bounds sent as time_begin and time_end.
	 */
	private String startT = "", endT = "";

	private Address myAddr;

	/**
	 * Row whose accept request is in flight, or -1 when none.
	 */
	private int acceptPos = -1;

	private ProgressDialog dialog;

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Failures arrive as request id plus 256: 105 fails as 361, 113 as 369.
			switch (msg.what) {
			case 105:// 获取周边乘客
				list.clear();
				list.addAll((List<SurroundPassenger>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 113:// 接单
				if (acceptPos != -1) {
					// The accepted row is removed first; order type 1 opens DrivingActivity, 2 or
					// 3 open TripStartOrEndActivity, and any other type only removes the row.
					SurroundPassenger sp = list.get(acceptPos);
					list.remove(acceptPos);
					adapter.notifyDataSetChanged();
					Intent intent = null;
					switch (sp.getOrder_type()) {
					case 1:
						intent = new Intent(SearchOrderActivity.this,
								DrivingActivity.class);
						Tool.toast("接单成功，请立即开始接送");
						break;
					case 2:
					case 3:
						intent = new Intent(SearchOrderActivity.this,
								TripStartOrEndActivity.class);
						Tool.toast("接单成功");
						break;
					}
					if (intent != null) {
						intent.putExtra("master_id", sp.getMaster_id());
						startActivity(intent);
						finish();
					}
					acceptPos = -1;
				}
				break;
			case 369:// 接单
				// Falls through so an accept failure also shows its message.
				acceptPos = -1;
			case 361:// 获取周边乘客
				Tool.toast((String) msg.obj);
				break;
			}
			// Every reply, success or failure, closes the progress dialog.
			dismiss();
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_search_order);
		initView();
		initListView();
	}

	private void initView() {
		editAddr = (MyEditText) super.findViewById(R.id.editAddr);
		startTime = (TextView) super.findViewById(R.id.searchStartTime);
		endTime = (TextView) super.findViewById(R.id.searchEndTime);
		editAddr.setEditTextListener(this);

		// The start date is taken from one hour ago. The end is the same time tomorrow.
		startTime.setText(TimeUtil.getTime(System.currentTimeMillis() - 3600*1000)
				+ " " + TimeUtil.getBeforeHour("HH:mm"));
		endTime.setText("明天  " + TimeUtil.getTomorrow("HH:mm"));
		// Adding :00 to the HH:mm text gives a full yyyy-MM-dd HH:mm:ss bound.
		startT = TimeUtil.getBeforeHour("yyyy-MM-dd HH:mm") + ":00";
		endT = TimeUtil.getTomorrow("yyyy-MM-dd HH:mm") + ":00";
	}

	private void initListView() {
		searchOrderList = (ListView) super
				.findViewById(R.id.searchOrderList);
		list = new ArrayList<SurroundPassenger>();
		adapter = new SearchOrderAdapter(this, list,
				R.layout.item_search_order);
		adapter.setReceiveOrderListener(this);
		searchOrderList.setAdapter(adapter);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.editAddr:
			Intent intent = new Intent(this,
					LicensePlateActivity.class);
			intent.putExtra("isSearchAddr", true);
			startActivityForResult(intent, EDITADDR);
			break;
		case R.id.searchOrder:
			// With text in the field the search uses myAddr; an empty field falls back to clear,
			// which lists passengers without a location.
			if(editAddr.length() > 0){
				search(editAddr.getText().toString().trim());
			}else{
				clear();
			}
			break;
		case R.id.searchStartTime:
			isLeftTime = true;
			popup = new SearchTimePopup(this);
			popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// The popup is told whether it sets the start time (0) or the end time (1).
			popup.setValue(0);
			break;
		case R.id.searchEndTime:
			isLeftTime = false;
			popup = new SearchTimePopup(this);
			popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			popup.setValue(1);
			break;
		case R.id.searchTimeSubmit:
			// Relies on popup from a preceding start or end tap; the chosen side gets its display
			// text and its date string.
			if (isLeftTime) {
				startTime.setText(popup.toString());
				startT = popup.getDate();
			} else {
				endTime.setText(popup.toString());
				endT = popup.getDate();
			}
			popup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void receiveOrder(int pos) {
		dialog = Tool.showProgressDialog(this, "正在接单，请稍后...");
		acceptPos = pos;
		JSONObject json = new JSONObject();
		// start_off_time comes from the first entry of the row's order list, so that list must not
		// be empty.
		json.put("master_id", list.get(pos).getMaster_id());
		json.put("order_type", list.get(pos).getOrder_type());
		json.put(
				"start_off_time",
				list.get(pos).getOrder_lists().get(0)
						.getStart_off_time());
		json.put("session_id", Tool.getValue("session_id"));
		OKHTTPUtil.POST(113, "/meitu/v1/driver/order/receive_order?rd=", json.toJSONString(), this);
	}

	@Override
	public void onSuccess(int requestId, TransObject object) {
		sendHandler(requestId, object.getData());
	}

	private void sendHandler(int requestId, Object object) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = object;
		handler.sendMessage(msg);
	}

	@Override
	public void onFail(int requestId, int code, String errorStr) {
		sendHandler(requestId + 256, errorStr);
	}

	@Override
	public void clear() {
		// Hides the time controls and sends driver_location empty instead of coordinates.
		findViewById(R.id.searchTimeLayout).setVisibility(View.GONE);
		dialog = Tool.showProgressDialog(this, "正在获取所有乘客列表，请稍后...");
		JSONObject json = new JSONObject();
		json.put("driver_location", "");
		json.put("time_begin", startT);
		json.put("time_end", endT);
		json.put("session_id", Tool.getValue("session_id"));
		OKHTTPUtil.POST(105, "/meitu/v1/driver/order/surround_passenger?rd=", json.toJSONString(),
				this);
	}

	@Override
	public void back() {
		finish();
	}

	private boolean dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void search(String key) {
		// The key is not used; the request needs the address picked through the picker.
		if(myAddr == null){
			Tool.toast("您尚未定位或定位信息丢失");
		}else{
			dialog = Tool.showProgressDialog(this, "正在获取附近乘客列表，请稍后...");
			JSONObject json = new JSONObject();
			// Longitude comes first, so 120.1 and 30.2 are sent as 120.1,30.2.
			json.put("driver_location", myAddr.getLontitude()+","+myAddr.getLatitude());
			json.put("time_begin", startT);
			json.put("time_end", endT);
			json.put("session_id", Tool.getValue("session_id"));
			OKHTTPUtil.POST(105, "/meitu/v1/driver/order/surround_passenger?rd=", json.toJSONString(),
					this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from the address screen counts; it shows the time controls, keeps
		// the Address and runs the search.
		if(resultCode == RESULT_OK && requestCode == EDITADDR){
			findViewById(R.id.searchTimeLayout).setVisibility(View.VISIBLE);
			
			myAddr = (Address) data.getSerializableExtra("searchAddr");
			
			editAddr.setText(myAddr.getAddr());
			
			search(editAddr.getText().toString().trim());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MeituDriverApplication.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeituDriverApplication.getInstance().popActivity(this);
	}
}
