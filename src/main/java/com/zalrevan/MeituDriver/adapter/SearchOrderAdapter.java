/*
 * Lists orders the driver can take, where each item carries one or two orders. A row shows a time
 * line with an order-type icon, the passenger count, and one or two start and destination pairs.
 * The accept button reports the row's position to the ReceiveOrderListener given to
 * setReceiveOrderListener. Items without orders return before any view is touched.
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
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.view.ImageSpanTextView;

import java.util.List;

public class SearchOrderAdapter extends CommonAdapter<SurroundPassenger> {
	private ReceiveOrderListener listener;
	public void setReceiveOrderListener(ReceiveOrderListener listener){
		this.listener=listener;
	}
	public SearchOrderAdapter(Context context, List<SurroundPassenger> list,
			int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, SurroundPassenger item,final int position) {
		if(item.getOrder_lists()==null||item.getOrder_lists().size()==0)
			return;
		TextView orderTime=holder.getView(R.id.orderTime);
		// Order type 1 uses the person icon and types 2 and 3 the reservation icon. Other types
		// leave the drawable unchanged.
		switch (item.getOrder_type()) {
		case 1:
			orderTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_person, 0, 0, 0);
			break;
		case 2:
			orderTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_reservation, 0, 0, 0);
			break;
		case 3:
			orderTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_reservation, 0, 0, 0);
			break;
		default:
			break;
		}
		orderTime.setText(TimeUtil.parseTime(item.getOrder_lists().get(0).getStart_off_time(),"yyyy-MM-dd HH:mm:ss"));
		
		ImageSpanTextView orderPassenger=holder.getView(R.id.orderPassenger);
		orderPassenger.setImage("乘客人数 ", R.drawable.icon_pernun, item.getOrder_lists().get(0).getPassenger_num(), false, 0);
		
		TextView orderAddr1=holder.getView(R.id.orderAddr1);
		orderAddr1.setText(item.getOrder_lists().get(0).getStart_point());
		
		TextView orderDes1=holder.getView(R.id.orderDes1);
		orderDes1.setText(item.getOrder_lists().get(0).getDst_point());
		
		TextView orderDirection=holder.getView(R.id.orderDirection);
		TextView orderAddr2=holder.getView(R.id.orderAddr2);
		TextView orderDes2=holder.getView(R.id.orderDes2);
		
		// With two orders, the passenger line is redrawn with both counts, replacing the single
		// count set above, and the second pair of points is shown.
		if(item.getOrder_lists().size()>1){
			orderPassenger.setImage("乘客人数  ", R.drawable.icon_pernun, item.getOrder_lists().get(0).getPassenger_num(), true, item.getOrder_lists().get(1).getPassenger_num());
			
			orderDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direction_2, 0, 0, 0);
			
			orderAddr2.setText(item.getOrder_lists().get(1).getStart_point());
			orderAddr2.setVisibility(View.VISIBLE);
			
			orderDes2.setText(item.getOrder_lists().get(1).getDst_point());
			orderDes2.setVisibility(View.VISIBLE);
		}else{
			orderDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direction, 0, 0, 0);
			
			orderAddr2.setVisibility(View.GONE);
			orderDes2.setVisibility(View.GONE);
		}
		
		TextView acceptOrder=holder.getView(R.id.acceptOrder);
		// The position rides on the tag and is read back in the click, so a reused button reports
		// the row it now shows, not the one it was first bound to.
		acceptOrder.setTag(position);
		acceptOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=(Integer) v.getTag();
				listener.receiveOrder(pos);
			}
		});
	}

	/**
	 * Receives the adapter position of the row whose accept button was tapped. It must be
	 * registered before any accept button is tapped.
	 */
	public interface ReceiveOrderListener{
		void receiveOrder(int position);
	}
}
