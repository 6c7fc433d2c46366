/*
 * Lets a driver either pick an address from map suggestions or find one of their plates and start
 * work, depending on the boolean "isSearchAddr" extra read once in onCreate. In address mode,
 * typed text goes to SuggestionSearch and results land in onGetSuggestionResult. The first
 * location fix is kept in myAddr, which both sets the search city and stays pinned as a list
 * entry. In plate mode, text goes to searchPlate, and server replies from OKHTTPUtil are forwarded
 * as messages to handler, which updates carList. A picked plate opens WorkPopup, and the later
 * start_work request reads the car_id saved at pick time.
 */
package com.zalrevan.MeituDriver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.zalrevan.MeituDriver.adapter.CarNumAdapter;
import com.zalrevan.MeituDriver.adapter.SearchAddrAdapter;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.entity.Address;
import com.zalrevan.MeituDriver.entity.CarNum;
import com.zalrevan.MeituDriver.popup.WorkPopup;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.MyEditText;

import java.util.ArrayList;
import java.util.List;

public class LicensePlateActivity extends BaseActivity implements
		OnGetSuggestionResultListener, OKHTTPUtil.OKHTTPResponseListener, MyEditText.EditTextListener,
		AdapterView.OnItemClickListener {

	private MyEditText editKey;
	private ListView listView;
	private List<Address> addrList;
	private SearchAddrAdapter addrAdapter;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Chooses which list, adapter and search objects exist; the ones for the other mode stay null,
	 * so every branch on this flag must match the one used at creation.
	 */
	private boolean isSearchAddr = false;
	/**
	 * Stays null until the first non-null location fix and is never replaced afterwards.
	 */
	private Address myAddr;
	public LocationClient locationClient;

	private List<CarNum> carList;
	private CarNumAdapter carAdapter;

	private WorkPopup popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_plate);

		isSearchAddr = getIntent().getBooleanExtra("isSearchAddr", false);

		// Order matters: initListView sets a hint on editKey, and the location callback appends to
		// addrList, so the edit text and list must exist first.
		initEditText();
		initListView();
		initLocation();
	}

	private void initEditText() {
		editKey = (MyEditText) super.findViewById(R.id.editPlate);
		editKey.setEditTextListener(this);

		editKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					int before, int count) {
				// Emptying the field resets the list instead of sending an empty keyword.
				if (s.length() == 0) {
					clear();
					return;
				}

				if (isSearchAddr) {
					// Before the first fix there is no city yet: the search then covers every city.
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
							.city(myAddr == null ? null : myAddr.getCity()).keyword(s.toString()));
				} else {
					searchPlate(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

		editKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v,
					final int actionID, final KeyEvent event) {
				// Only the search key runs a query here; returning false for other actions leaves
				// them to default handling.
				if (actionID == EditorInfo.IME_ACTION_SEARCH) {
					if (isSearchAddr) {
						mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
								.city(myAddr == null ? null : myAddr.getCity())
								.keyword(editKey.getText().toString()));
					} else {
						searchPlate(editKey.getText().toString());
					}

					return true;
				}
				return false;
			}
		});
	}

	private void initListView() {
		listView = (ListView) super.findViewById(R.id.searchPlateList);
		View emptyView = findViewById(R.id.emptyPlate);
		listView.setEmptyView(emptyView);
		// Both modes reuse item_search_addr as the row layout.
		if (isSearchAddr) {
			addrList = new ArrayList<Address>();
			addrAdapter = new SearchAddrAdapter(this, addrList, "",
					R.layout.item_search_addr);
			listView.setAdapter(addrAdapter);
		} else {
			carList = new ArrayList<CarNum>();
			carAdapter = new CarNumAdapter(this, carList, "",
					R.layout.item_search_addr);
			listView.setAdapter(carAdapter);
		}

		listView.setOnItemClickListener(this);

		if (isSearchAddr) {
			editKey.setHint("输入地点，搜索周边");
		} else {
			// Plate mode loads immediately with an empty key, so the list shows the server's
			// results before anything is typed.
			searchPlate("");
		}
	}

	private void initLocation() {
		if (isSearchAddr) {
			mSuggestionSearch = SuggestionSearch.newInstance();
			mSuggestionSearch
					.setOnGetSuggestionResultListener(LicensePlateActivity.this);

			locationClient = new LocationClient(this);
			locationClient.setLocOption(Tool.getOption());
			// The location listener is added after start, and the first fix it receives builds
			// myAddr.
			locationClient.requestLocation();
			locationClient.start();
			locationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null)
						return;

					// Once myAddr exists, any further fix only stops the client, so the pinned
					// location is the first one received.
					if (myAddr != null) {
						locationClient.stop();
						return;
					}

					myAddr = new Address();
					myAddr.setAddress(location.getAddrStr());
					myAddr.setAddr(location.getLocationDescribe());
					myAddr.setCity(location.getCity());
					myAddr.setDistrict(location.getDistrict());
					myAddr.setHasLatLng(true);
					myAddr.setLatitude(location.getLatitude());
					myAddr.setLontitude(location.getLongitude());
					addrList.add(myAddr);
					addrAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Only valid in plate mode, because carAdapter is created only then; the key is set first so
	 * rows can mark the matched text when the reply arrives under request code 101.
	 */
	protected void searchPlate(String plate) {
		JSONObject data = new JSONObject();
		data.put("car_num", plate);
		data.put("session_id", Tool.getValue("session_id"));
		carAdapter.setKey(plate);
		OKHTTPUtil.POST(101, "/meitu/v1/driver/user/find_carnum?rd=",
						data.toJSONString(), this);
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		// A null result or null suggestion list leaves the current rows untouched.
		if (!isSearchAddr || result == null || result.getAllSuggestions() == null)
			return;

		// Each result set replaces the whole list, including the pinned current location.
		addrList.clear();
		addrAdapter.setKey(editKey.getText().toString().trim());
		for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
			Address addr = new Address();
			addr.setAddr(info.key);
			addr.setCity(info.city);
			addr.setDistrict(info.district);
			// Suggestions without a point keep hasLatLng unset; onItemClick treats those as
			// keywords rather than final picks.
			if (info.pt != null) {
				addr.setHasLatLng(true);
				addr.setLatitude(info.pt.latitude);
				addr.setLontitude(info.pt.longitude);
			}

			addrList.add(addr);
		}

		addrAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (isSearchAddr) {
			// A suggestion without coordinates is refined: its text becomes the new keyword. One
			// with coordinates, including myAddr, is returned to the caller as the "searchAddr"
			// extra.
			if (!addrList.get(position).isHasLatLng()) {
				editKey.setText(addrList.get(position).getAddr());
				mSuggestionSearch
						.requestSuggestion((new SuggestionSearchOption())
								.city(myAddr == null ? null : myAddr.getCity())
								.keyword(addrList.get(position).getAddr()));
			} else {
				Intent data = new Intent();
				data.putExtra("searchAddr", addrList.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			Tool.hideSoftInput(this);

			// The popup shows the chosen plate, and car_id is saved so click() can send it with
			// start_work.
			popup = new WorkPopup(this);
			popup.startWork(carList.get(position).getCar_num());
			popup.showAsDropDown(editKey);
			Tool.commit("car_id", carList.get(position).getCar_id());
		}
	}

	/**
	 * Sends start_work with the session and the car_id saved by the last plate pick; its reply
	 * arrives as code 102, or 358 on failure.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.dialogSubmit:
			JSONObject data = new JSONObject();
			data.put("session_id", Tool.getValue("session_id"));
			data.put("car_id", Tool.getValue("car_id"));

			OKHTTPUtil.POST(102,
					"/meitu/v1/driver/user/start_work?rd=", data.toJSONString(), this);
			break;
		}
	}

	@Override
	public void onSuccess(int reqCode, TransObject entity) {
		sendHandler(reqCode, entity.getData());
	}

	/**
	 * Network callbacks are turned into messages so all list and adapter changes run in handler,
	 * which was created with the activity on the main thread.
	 */
	private void sendHandler(int reqCode, Object obj) {
		Message msg = new Message();
		msg.what = reqCode;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onFail(int reqCode, int code, String errorMsg) {
		// failures are reported as request id + 256
		sendHandler(reqCode + 256, errorMsg);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// The success payload for 101 is expected to be a list of CarNum; the local name
				// shadows the field, hence the qualified field access below.
				List<CarNum> carList = (List<CarNum>) msg.obj;
				// An empty list still clears the shown plates after the toast.
				if (carList.size() == 0) {
					Tool.toast("车牌号为空，请联系服务商");
				}
				LicensePlateActivity.this.carList.clear();
				LicensePlateActivity.this.carList.addAll(carList);
				carAdapter.notifyDataSetChanged();
				break;
			// A successful start_work marks "working_status" as "1" and returns RESULT_OK to the
			// caller.
			case 102:
                Tool.toast((String) msg.obj);
                Tool.commit("working_status", "1");
                setResult(RESULT_OK);
                finish();
				break;
			// 357 is 101 + 256, the failed plate search, and 358 is 102 + 256, the failed
			// start_work; both only show the error text.
			case 357:
				Tool.toast((String) msg.obj);
				break;
			case 358:
				Tool.toast((String) msg.obj);
				break;
			}
			return false;
		}
	});

	@Override
	public void back() {
		finish();
	}

	@Override
	public void search(String key) {
	}

	@Override
	public void clear() {
		if (isSearchAddr) {
			addrList.clear();
			// In address mode the current location survives a clear, so an empty field still
			// offers it.
			if (myAddr != null) {
				addrList.add(myAddr);
			}
			addrAdapter.setKey("");
			addrAdapter.notifyDataSetChanged();
		} else {
			carList.clear();
			carAdapter.setKey("");
			carAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only address mode created the location client and suggestion search, so only then are
		// they released.
		if (isSearchAddr) {
			locationClient.stop();
			mSuggestionSearch.destroy();
		}
		MeituDriverApplication.getInstance().popActivity(this);
	}
}
