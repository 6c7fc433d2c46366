/*
 * Lists reservation orders. Each row shows the passenger's name with the count, the start point
 * followed by the departure time, and the destination. The time and accept views are always hidden
 * in this list.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.util.TimeUtil;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.view.ImageSpanTextView;

import java.util.List;

public class ReservationAdapter extends CommonAdapter<OrderDetails> {

	public ReservationAdapter(Context context, List<OrderDetails> list,
			int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, OrderDetails item, int position) {
		holder.getView(R.id.orderTime).setVisibility(View.GONE);
		holder.getView(R.id.acceptOrder).setVisibility(View.GONE);
		
		// Only the first row gets the rounded background. The else branch resets reused rows to
		// white.
		if(position==0){
			holder.getView(R.id.reservationLayout).setBackgroundResource(R.drawable.bg_dialog_round);
		}else {
			holder.getView(R.id.reservationLayout).setBackgroundResource(android.R.color.white);
		}
		if(item.getPassenger_info()!=null){
			ImageSpanTextView name=holder.getView(R.id.orderPassenger);
			String Name=item.getPassenger_info().getPassenger_name()+"  ";
			if(Name.trim().equals(""))
				Name="无名氏  ";
			name.setImage(Name, R.drawable.icon_pernun, item.getPassenger_num(), false, 0);
			
			TextView addr=holder.getView(R.id.orderAddr1);
			// The departure time, formatted by TimeUtil.parseTime with the pattern " HH:mm", is
			// appended directly to the start point with no other separator.
			addr.setText(item.getStart_point()+TimeUtil.parseTime(item.getStart_off_time(), " HH:mm"));
			
			TextView des=holder.getView(R.id.orderDes1);
			des.setText(item.getDst_point());
		}
	}
	
}
