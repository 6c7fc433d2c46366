/*
 * Binds one order's passenger details into a recycled list row: a circular avatar loaded by
 * ImageLoader, a call button or price that depends on order status, a name with a sex icon, and
 * the company and department. CommonAdapter calls convert for each row with the ViewHolder's
 * cached views. Taps on the call button pass the phone number stored in the button's tag to the
 * listener given through setCallPassengerListener, so that listener has to be set before a
 * status-2 row is tapped.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.listener.CallPassengerListener;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.util.Tool;
import com.zalrevan.meitupublic.view.ImageSpanTextView;
import com.zalrevan.meitupublic.view.MyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 乘客adapter
 */
public class TripPassengerAdapter extends CommonAdapter<OrderDetails> {
	/**
	 * Receives the phone number when a call button is tapped; it stays null until
	 * setCallPassengerListener is called.
	 */
	private CallPassengerListener listener;

	public TripPassengerAdapter(Context context, List<OrderDetails> datas,
			int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder helper, final OrderDetails item,
			final int position) {
		// Rows with no order or no passenger info are left untouched, so a recycled view keeps
		// whatever the previous item bound to it.
		if (item == null || item.getPassenger_info() == null) {
			return;
		}
		// 加载头像
		ImageView avatar = helper.getView(R.id.item_trip_passenger_avatar);
		ImageLoader.getInstance().displayImage(
				item.getPassenger_info().getPassenger_avatar(), avatar,
				Tool.getCircleOptions(R.drawable.default_avatar));

		// Status 2 sets up the phone button and statuses 5 and 6 show the price. Any other status
		// shows neither, whatever the recycled row showed before.
		helper.getView(R.id.item_trip_passenger_phone).setVisibility(View.INVISIBLE);
		helper.getView(R.id.item_trip_passenger_price).setVisibility(View.GONE);
		switch (item.getOrder_status()) {
		case 2:
			// 电话
			ImageView phone = helper.getView(R.id.item_trip_passenger_phone);
			// An empty phone number keeps the button hidden, but the tag and click handler are
			// still set.
			if (!item.getPassenger_info().getPhone_num().equals("")) {
				phone.setVisibility(View.VISIBLE);
			} else {
				phone.setVisibility(View.INVISIBLE);
			}
			// The number travels in the view's tag, so the click handler reads the value of
			// whichever item this recycled button shows now.
			phone.setTag(item.getPassenger_info().getPhone_num());
			phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.call((String) v.getTag());
				}
			});
			break;

		case 5:
		case 6:
			// 订单金额
			TextView price = helper.getView(R.id.item_trip_passenger_price);
			// The price is joined in its default string form with no rounding, e.g. a price of
			// 12.5 shows as ￥12.5元.
			price.setText("￥" + item.getPrice() + "元");
			price.setVisibility(View.VISIBLE);
			break;
		}
		// 名字、公司、部门
		ImageSpanTextView name = helper
				.getView(R.id.item_trip_passenger_name);
		// Two trailing spaces separate the name from the sex icon; trim() then catches a blank
		// name, which is replaced by 无名氏 with the same padding.
		String Name = item.getPassenger_info().getPassenger_name() + "  ";
		if (Name.trim().equals("")) {
			Name = "无名氏  ";
		}
		if (item.getPassenger_info().getSex() == 1) {
			name.setImage(Name, R.drawable.icon_man, 1, false, 0);
		} else if (item.getPassenger_info().getSex() == 2) {
			name.setImage(Name, R.drawable.icon_woman, 1, false, 0);
		} else {
			// For a sex other than 1 or 2 no icon is drawn and the padding is trimmed off.
			name.setText(Name.trim());
		}
		MyTextView company = helper.getView(R.id.item_trip_passenger_company);
		company.setText(item.getPassenger_info().getCompany());

		MyTextView department = helper
				.getView(R.id.item_trip_passenger_department);
		department.setText(item.getPassenger_info().getDepartment());
	}

	public void setCallPassengerListener(CallPassengerListener listener) {
		this.listener = listener;
	}

}
