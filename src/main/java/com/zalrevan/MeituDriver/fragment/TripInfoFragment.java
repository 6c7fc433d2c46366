/*
 * Renders a trip summary from the SurroundPassenger in the "driverTrip" argument. The passenger
 * list comes from TripPassengerAdapter: it holds only the order at "pos" when "viewPager" is true,
 * and all orders otherwise. The header is built from the trip's first order, adding a second route
 * and passenger count when a second order exists. Tapping a passenger's call action reaches call,
 * which stores the number and opens a PickupPopup. The popup's dialogClick then dials that number,
 * so call must run before dialogClick.
 */
package com.zalrevan.MeituDriver.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.adapter.DriverTripAdapter;
import com.zalrevan.MeituDriver.adapter.TripPassengerAdapter;
import com.zalrevan.MeituDriver.listener.CallPassengerListener;
import com.zalrevan.MeituDriver.popup.PickupPopup;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.view.ImageSpanTextView;
import com.zalrevan.meitupublic.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class TripInfoFragment extends Fragment implements CallPassengerListener,
		PickupPopup.DialogClickListener {

	private SurroundPassenger sp;
	private MyListView passengerList;
	private TripPassengerAdapter adapter;
	private List<OrderDetails> list;
	/**
	 * Empty until call stores a number; dialogClick ignores the empty value.
	 */
	private String phone = "";
	private PopupWindow popup;
	private boolean viewPager = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tripinfo, container,
				false);
		sp = (SurroundPassenger) getArguments().getSerializable("driverTrip");
		// Absent key means false, so every order of the trip is listed.
		viewPager = getArguments().getBoolean("viewPager", false);

		initPassenger(view);
		initOrder(view);

		return view;
	}

	

	private void initPassenger(View view) {
		passengerList = (MyListView) view.findViewById(R.id.passengerList);
		list = new ArrayList<OrderDetails>();
		// A null order list leaves the passenger list empty instead of failing.
		if (null != sp.getOrder_lists()) {
			if (viewPager) {
				// pos must be a valid index into the order list.
				int pos = getArguments().getInt("pos");
				list.add(sp.getOrder_lists().get(pos));
			} else {
				for (int i = 0; i < sp.getOrder_lists().size(); i++) {
					list.add(sp.getOrder_lists().get(i));
				}
			}
		}
		adapter = new TripPassengerAdapter(getActivity(), list,
				R.layout.item_trip_passenger);
		adapter.setCallPassengerListener(this);
		passengerList.setAdapter(adapter);
	}

	private void initOrder(View view) {
		if (null != sp && null != sp.getOrder_lists()
				&& sp.getOrder_lists().size() > 0) {
			// The header always reflects order 0 of the trip, even when viewPager limits the
			// passenger list to pos. Element 0 of getStatus's result is used as the status text.
			List<Object> params = DriverTripAdapter.getStatus(sp
					.getOrder_lists().get(0).getOrder_status());
			TextView orderTime = (TextView) view.findViewById(R.id.orderTime);
			orderTime.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_list_reservation, 0, 0, 0);
			orderTime.setText((String) params.get(0));

			ImageSpanTextView orderPassenger = (ImageSpanTextView) view
					.findViewById(R.id.orderPassenger);
			// Status 2 with several orders shows the passenger count, while a single order instead
			// appends its start-off time to the status text. Statuses 5 and 6 replace the status
			// with the start-off time and drop its icon. Status 7 clears the passenger text.
			switch (sp.getOrder_lists().get(0).getOrder_status()) {
			case 2:
				if (sp.getOrder_lists().size() > 1) {
					orderPassenger.setImage("乘客人数 ", R.drawable.icon_pernun, sp
							.getOrder_lists().get(0).getPassenger_num(), false,
							0);
				} else {
					orderTime.append(" ");
					orderTime.append(sp.getOrder_lists().get(0)
							.getStart_off_time());
					orderPassenger.setText("");
				}
				break;
			case 5:
			case 6:
				orderTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				orderTime.setText(sp.getOrder_lists().get(0)
						.getStart_off_time());
				orderPassenger.setImage("乘客人数   ", R.drawable.icon_pernun, sp
						.getOrder_lists().get(0).getPassenger_num(), false, 0);
				break;
			case 7:
				orderPassenger.setText("");
				break;
			}

			// INVISIBLE rather than GONE keeps the button's space in the layout.
			view.findViewById(R.id.acceptOrder).setVisibility(View.INVISIBLE);

			TextView orderAddr1 = (TextView) view.findViewById(R.id.orderAddr1);
			orderAddr1.setText(sp.getOrder_lists().get(0).getStart_point());
			TextView orderDes1 = (TextView) view.findViewById(R.id.orderDes1);
			orderDes1.setText(sp.getOrder_lists().get(0).getDst_point());

			// For statuses 2 and 7, a second order adds its route with the two-leg direction icon
			// and both passenger counts. With one order, the second address rows are hidden and
			// the single-leg icon is used.
			switch (sp.getOrder_lists().get(0).getOrder_status()) {
			case 2:
			case 7:
				TextView orderDirection = (TextView) view
						.findViewById(R.id.orderDirection);
				TextView orderAddr2 = (TextView) view
						.findViewById(R.id.orderAddr2);
				TextView orderDes2 = (TextView) view
						.findViewById(R.id.orderDes2);
				if (sp.getOrder_lists().size() > 1) {
					// For status 2 with two orders, the first switch has already set the first
					// order's count. This step appends " + " and passes the second order's count
					// as well.
					orderPassenger.setText(orderPassenger.getText().toString()
							+ " + ");
					orderPassenger.setImage("乘客人数   ", R.drawable.icon_pernun,
							sp.getOrder_lists().get(0).getPassenger_num(),
							true, sp.getOrder_lists().get(1).getPassenger_num());
					orderDirection.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_direction_2, 0, 0, 0);
					orderAddr2.setText(sp.getOrder_lists().get(1)
							.getStart_point());
					orderAddr2.setVisibility(View.VISIBLE);
					orderDes2.setText(sp.getOrder_lists().get(1).getDst_point());
					orderDes2.setVisibility(View.VISIBLE);
				} else {
					orderDirection.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_direction, 0, 0, 0);
					orderAddr2.setVisibility(View.GONE);
					orderDes2.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	@Override
	public void call(String phone) {
		this.phone = phone;
		// A new popup is made on each call; phone is kept in the field for dialogClick.
		popup = new PickupPopup(getActivity());
		((PickupPopup) popup).setCall("呼叫乘客", phone);
		((PickupPopup) popup).setDialogClickListener(this);
		popup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void dialogClick(int action) {
		// Only CALL dials, and an empty number is ignored. ACTION_CALL dials at once and
		// needs the CALL_PHONE permission.
		if(action != PickupPopup.CALL || phone.equals(""))
			return;
		// The popup is closed only on the dialing path; other actions return above and leave it
		// open.
		popup.dismiss();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}
}
