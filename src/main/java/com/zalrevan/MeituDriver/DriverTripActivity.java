/*
 * Lists the driver's trips and lets the driver open a trip's screen or pick finished trips and
 * delete them. getData posts a load on start, on pull-to-refresh and on leaving edit mode.
 * onSuccess and onFail pass each result to handler as a message whose what is the request id, and
 * handleMessage then fills the lists or drops deleted rows. Edit mode swaps the list to
 * editAdapter over editList; positionList holds the picked editList positions that deleteTrips
 * sends and delete later removes.
 */
package com.zalrevan.MeituDriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.adapter.DriverTripAdapter;
import com.zalrevan.MeituDriver.adapter.TripEditAdapter;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @description：行程
 * 
 */
public class DriverTripActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener ,OKHTTPUtil.OKHTTPResponseListener{
	private List<SurroundPassenger> list;
	private List<SurroundPassenger> editList;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private TitleView titleView;
	private DriverTripAdapter adapter;
	private TripEditAdapter editAdapter;
	/**
	 * While true the list shows editAdapter, and item taps pick rows instead of opening trips.
	 */
	private boolean isEdit = false;
	/**
	 * Set once at least one row is picked; the right title text deletes only while this is true.
	 */
	private boolean canBeDeleted = false;
	private ProgressDialog dialog = null;
	/**
	 * Positions in editList in the order they were picked, handed to editAdapter through
	 * setSelectedList.
	 */
	private LinkedList<Integer> positionList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_trip);
		initTitleView();
		initListView();
		// The dialog stays up until the first message reaches handler, whose handleMessage
		// dismisses it.
		dialog = Tool.showProgressDialog(this, "正在获取我的行程信息，请稍后...");
	}

	private void initTitleView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleClickListener(new TitleView.TitleClickListener() {

			@Override
			public void onClick(String action) {
				switch (action) {
				case "image_left":
					if(isEdit) {
						// Leaving edit mode reloads the trips, and addList then empties the
						// selection.
						getData();
						isEdit = false;
						titleView.setTextRight(R.string.editor);
						titleView.setRightTextColor(true);
						listView.setAdapter(adapter);
					} else {
						finish();
					}
					break;
				case "text_right":
					if(isEdit){
						if (canBeDeleted) {
							// Cleared before the request goes out, so another tap cannot resend
							// the same delete.
							canBeDeleted = false;
							titleView.setRightTextColor(false);
							deleteTrips();
						}
					} else {
						isEdit = true;
						canBeDeleted = false;
						titleView.setRightTextColor(false);
						titleView.setTextRight(R.string.delete);
						listView.setAdapter(editAdapter);
						
					}
					break;
				default:
					break;
				}
				
				
			}
		});
	}
	
	
	private void initListView() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		
		list = new ArrayList<SurroundPassenger>();
		adapter = new DriverTripAdapter(this, list,
				R.layout.item_driver_trip);
		
		positionList = new LinkedList<Integer>();
		editList = new ArrayList<SurroundPassenger>();
		editAdapter = new TripEditAdapter(this, editList, R.layout.item_driver_trip_edit);
		editAdapter.setSelectedList(positionList);
		
		listView = (ListView) findViewById(R.id.triplist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(isEdit) {
					View selectItem = view.findViewById(R.id.itemTrip);
					selectItem.setSelected(!selectItem.isSelected());
					ImageView delIcon = (ImageView)view.findViewById(R.id.tripDelIcon);
					delIcon.setSelected(selectItem.isSelected());
					if(selectItem.isSelected()){
						// position is a row of editList here, because editAdapter is the list's
						// adapter in edit mode.
						positionList.add(position);
						canBeDeleted = true;
						titleView.setRightTextColor(true);
					} else {
						// Boxing selects remove(Object), so the stored position is removed by
						// value rather than by index.
						positionList.remove(Integer.valueOf(position));
						if(positionList.size() == 0){
							canBeDeleted = false;
							titleView.setRightTextColor(false);
						}
					}
				} else {
					// The first order's status picks the screen to open. A trip without orders and
					// statuses outside 2–7 open nothing.
					int order_status = list.get(position).getOrder_lists() == null
							|| list.get(position).getOrder_lists().isEmpty() ? 0
							: list.get(position).getOrder_lists().get(0).getOrder_status();
					Intent intent = null;
					switch (order_status) {
					case 2:// 预约成功行程开始倒计时
						intent = new Intent(
								DriverTripActivity.this,
								TripStartOrEndActivity.class);
						break;
					case 3:// 开始行程
						intent = new Intent(
								DriverTripActivity.this,
								DrivingActivity.class);
						break;
					case 4:// 开始行程
						intent = new Intent(
								DriverTripActivity.this,
								DrivingActivity.class);
						break;
					case 5:// 完成行程，待付款，待评价
						intent = new Intent(
								DriverTripActivity.this,
								PayAndEvaluateActivity.class);
						break;
					case 6:// 完成行程，待付款，已评价
						intent = new Intent(
								DriverTripActivity.this,
								PayAndEvaluateActivity.class);
						break;
					case 7:// 完成行程，已付款，已评价
						intent = new Intent(
								DriverTripActivity.this,
								TripStartOrEndActivity.class);
						break;
					default:
						break;
					}
					if(intent != null){
						intent.putExtra("master_id", list.get(position).getMaster_id());
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so trips reload after returning from a trip
		// screen.
		getData();
	}
	
	private void getData(){
		refreshLayout.setRefreshing(true);
		JSONObject json = new JSONObject();
		json.put("session_id", Tool.getValue("session_id"));
		// Request id 121 is the handler case that passes the result to addList.
		OKHTTPUtil.POST(121, "/meitu/v1/driver/order/order_lists?rd=", json.toJSONString(), this);
	}

	@Override
	public void onRefresh() {
		getData();
	}
	
	protected void deleteTrips() {
		dialog = Tool.showProgressDialog(this, "正在删除所选订单...");
		StringBuilder sb = new StringBuilder();
		// Master ids are joined with commas in pick order, e.g. picks at positions 2 then 0 give
		// row 2's id, a comma, then row 0's id.
		for(int i = 0; i < positionList.size(); i++){
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(editList.get(positionList.get(i)).getMaster_id());
		}
		JSONObject json = new JSONObject();
		json.put("session_id", Tool.getValue("session_id"));
		json.put("master_id", sb.toString());
		// Request id 128 leads handler to delete, which drops the picked rows locally after the
		// server answers.
		OKHTTPUtil.POST(128, "/meitu/v1/driver/order/delete_order?rd=", json.toJSONString(), this);
		
	}

	@Override
	public void onSuccess(int requestId, TransObject object) {
		// Results go through handler, so list and view changes happen in handleMessage rather than
		// in the network callback.
		sendHandler(requestId, object.getData());	
		
	}
	
	private void sendHandler(int requestId, Object data){
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = data;
		handler.sendMessage(msg);
	}
	@Override
	public void onFail(int requestId, int code, String errorStr) {
		// failures are reported under the request id shifted by 256
		sendHandler(requestId + 256, errorStr);
	}
	
	private void delete(){
		try {
			// remove from the highest index down so earlier removals don't shift later ones
			Collections.sort(positionList, Collections.reverseOrder());
			for(Integer i : positionList){
				// The int cast selects remove(int index), not remove(Object).
				editList.remove((int)i);
			}
		} catch (Exception e) {
			Log.i("info", "删除成功后出现错误，请联系服务商或开发者");
			// If a removal fails, the whole list is fetched again to match the server.
			getData();
		}
		positionList.clear();
		// The empty view follows editList here, since removals only touch that list.
		if(editList.size() == 0) {
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.empty).setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		editAdapter.notifyDataSetChanged();
		dismiss();
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			dismiss();
			switch (msg.what) {
			case 121:
				addList((List<SurroundPassenger>) msg.obj);
				break;
			case 128:
				delete();
				break;
			// 377 is a failed load (121 plus 256): it stops the refresh spinner and falls through
			// to show the error text, as 384, a failed delete, does.
			case 377:
				refreshLayout.setRefreshing(false);
			case 384:
				Tool.toast((String)msg.obj);
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	private void dismiss(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void addList(List<SurroundPassenger> obj) {
		list.clear();
		list.addAll(obj);
		if(list.size() == 0) {
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.empty).setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		
		// The editable list is rebuilt on every load, so the earlier selection is dropped with it.
		editList.clear();
		positionList.clear();
		canBeDeleted = false;
		// Outside edit mode the edit text is shown active; in edit mode the delete text starts
		// inactive because nothing is picked.
		titleView.setRightTextColor(!isEdit);
		// only trips whose orders are all in status 6 or 7 can be deleted
		for(int i = 0; i<list.size(); i++){
			if(list.get(i).getOrder_lists()!=null){
				int j = 0;
				for(j=0;j<list.get(i).getOrder_lists().size();j++){
					if(!(list.get(i).getOrder_lists().get(j).getOrder_status() == 6 || list.get(i).getOrder_lists().get(j).getOrder_status() == 7)) {
						break;
					}
				}
				// j reaches the size only when no order broke the loop, so every order passed the
				// status check; a null order list also counts as deletable.
				if(j == list.get(i).getOrder_lists().size()){
					editList.add(list.get(i));
				}
			} else {
				editList.add(list.get(i));
			}
		}
		editAdapter.notifyDataSetChanged();
		refreshLayout.setRefreshing(false);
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
