/*
 * Lists the passengers currently riding, one order per row, with an avatar, a call button, a name
 * line with the passenger count, and the start and destination points. Calls go out through the
 * CallPassengerListener given to setCallPassengerListener, which must be set before any call
 * button is tapped. Items without passenger info leave the row's views as they are.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.listener.CallPassengerListener;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.util.Tool;
import com.zalrevan.meitupublic.view.ImageSpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DrivingPassengerAdapter extends CommonAdapter<OrderDetails> {
	private CallPassengerListener listener;
	public void setCallPassengerListener(CallPassengerListener listener){
		this.listener=listener;
	}
	public DrivingPassengerAdapter(Context context, List<OrderDetails> list,
			int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, OrderDetails item, int position) {
		if(item==null){
			return;
		}
		if(item.getPassenger_info()!=null){
			
			ImageView avatar=holder.getView(R.id.item_driving_avatar);
			ImageLoader.getInstance().displayImage(item.getPassenger_info().getPassenger_avatar(), avatar,Tool.getCircleOptions(R.drawable.default_avatar));
			
			Button phone=holder.getView(R.id.item_driving_call);
			// The phone number rides on the button's tag, so a reused button always calls the
			// number of the row it currently shows.
			phone.setTag(item.getPassenger_info().getPhone_num());
			phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.call((String)v.getTag());
				}
			});
			
			ImageSpanTextView name=holder.getView(R.id.item_driving_people);
			String Name=item.getPassenger_info().getPassenger_name()+"  ";
			// Two spaces are appended before this check, so trim is needed to spot an empty name.
			// An empty name is swapped for a placeholder.
			if(Name.trim().equals(""))
				Name="无名氏  ";
			name.setImage(Name, R.drawable.icon_pernun, item.getPassenger_num(), false, 0);
			
			holder.getView(R.id.orderTime).setVisibility(View.GONE);
			holder.getView(R.id.orderPassenger).setVisibility(View.GONE);
			// INVISIBLE keeps the accept button's space in the layout, while the time and
			// passenger views above are removed.
			holder.getView(R.id.acceptOrder).setVisibility(View.INVISIBLE);
			
			TextView orderAddr1=holder.getView(R.id.orderAddr1);
			orderAddr1.setText(item.getStart_point());
			
			TextView orderDes1=holder.getView(R.id.orderDes1);
			orderDes1.setText(item.getDst_point());
		}
	}

}
