/*
 * Shows a trip's orders for payment and rating, with one TripComFragment page per order. onCreate
 * prepares the two tab views, then requests the order details for the master_id extra as request
 * 114. The handler stores the returned SurroundPassenger and builds the pager from its order list.
 * When a fragment reports a submitted comment, the details are fetched again and the pager is
 * rebuilt, while selPos keeps the chosen page across reloads.
 */
package com.zalrevan.MeituDriver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.fragment.TripComFragment;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;

/**
 * 支付并评价
 */
public class PayAndEvaluateActivity extends BaseFragmentActivity implements OKHTTPUtil.OKHTTPResponseListener, TripComFragment.SubmitCommentListener {
	
	private SurroundPassenger sp;
	
	private View[] tabs;
	private TripComFragment[] frags;
	private ViewPager viewPager;
	/**
	 * Index of the selected tab and page; starts at 0 and is reused as the start page after each
	 * reload.
	 */
	private int selPos = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_pay_evaluate);
		
		initTab();
		getOrderDetails();
	}
	
	/**
	 * 获取订单详情
	 */
	protected void getOrderDetails() {
		String master_id = getIntent().getStringExtra("master_id");
	    JSONObject json = new JSONObject();
	    json.put("master_id", master_id);
	    json.put("session_id", Tool.getValue("session_id"));
		OKHTTPUtil.POST(114, "/meitu/v1/driver/order/order_details?rd=", json.toJSONString(), PayAndEvaluateActivity.this);
	}
	
	/**
	 * 初始化FragmentPager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) super.findViewById(R.id.viewPager);
		// One slot per order; fragments are created lazily in getItem, so a reload with a new
		// array drops the old pages.
		frags = new TripComFragment[sp.getOrder_lists().size()];
		viewPager.setAdapter(new FragmentPagerAdapter(super.getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return frags.length;
			}
			
			@Override
			public Fragment getItem(int pos) {
				if (pos < getCount()) {
					if (frags[pos] == null) {
						frags[pos] = new TripComFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("driverTrip", sp);
						bundle.putInt("pos", pos);
						frags[pos].setArguments(bundle);
						frags[pos].setSubmitCommentListener(PayAndEvaluateActivity.this);
					}
					return frags[pos];
				}
				return null;
			}

			// a reload gets new pages; the pager would otherwise hand back the old ones with the old trip
			@Override
			public long getItemId(int pos) {
				// The long cast comes before the shift so the hash keeps its bits; for a hash h,
				// page 1 gets h * 2^32 + 1, so a new array with another hash yields new ids.
				return ((long) frags.hashCode() << 32) + pos;
			}
		});
		
		viewPager.setCurrentItem(selPos, false);
		// With a single order the tab row and the page listener are skipped.
		if (frags.length > 1) {
			findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
			// a reload replaces the listener of the load before
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setSelect(position);
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}
	}
	
	/**
	 * 选中某一个TabButton
	 * @param position
	 */
	protected void setSelect(int position) {		
		// tabs holds two views, so position must be 0 or 1.
		tabs[selPos].setSelected(false);
		tabs[position].setSelected(true);
		selPos = position;
	}

	/**
	 * 初始化TabButton
	 */
	private void initTab() {
		tabs = new View[2];
		tabs[0] = super.findViewById(R.id.orderOneTab);
		tabs[1] = super.findViewById(R.id.orderTwoTab);
		// Runs before any request is sent, so setSelect finds the tab views already filled.
		tabs[selPos].setSelected(true);
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case 114:
				sp = (SurroundPassenger) msg.obj;
				initViewPager();
				break;
			// 请求失败：请求码 + 256
			case 370:
				// 370 is 114 + 256, a failed details request; only the message is shown and the
				// pager stays as it was.
				Tool.toast((String) msg.obj);
				break;
			}
			return false;
		}
	});

	@Override
	public void onSuccess(int requestId, TransObject entity) {
		sendHandler(requestId, entity.getData());
	}

	private void sendHandler(int requestId, Object obj) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onFail(int requestId, int errCode, String errMsg) {
		sendHandler(requestId + 256, errMsg);
	}

	@Override
	public void submitComment(int pos) {
		// The page index is not used; the whole order is reloaded and the pager rebuilt with fresh
		// fragments.
		getOrderDetails();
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
