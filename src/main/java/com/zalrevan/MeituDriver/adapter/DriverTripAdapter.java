/*
 * Shows the driver's trips, one row per item, using at most the first two orders of each item. The
 * first order gives the status, status icon, start and destination, and a second order adds
 * another start and destination pair and changes the direction icon. getStatus turns a status code
 * into a label and an icon id, and TripEditAdapter also uses it.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.SurroundPassenger;

import java.util.ArrayList;
import java.util.List;

public class DriverTripAdapter extends CommonAdapter<SurroundPassenger> {

	public DriverTripAdapter(Context context, List<SurroundPassenger> list,
			int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, SurroundPassenger item, int position) {
		// A row with no orders is blank, whatever trip the recycled view showed before.
		if(item.getOrder_lists()==null||item.getOrder_lists().size()==0){
			((TextView) holder.getView(R.id.driverTripStatus)).setText("");
			((TextView) holder.getView(R.id.driverTripAddr1)).setText("");
			((TextView) holder.getView(R.id.driverTripDes1)).setText("");
			((ImageView) holder.getView(R.id.driverTripImage)).setImageResource(0);
			holder.getView(R.id.driverTripIcon).setVisibility(View.GONE);
			holder.getView(R.id.driverTripAddr2).setVisibility(View.GONE);
			holder.getView(R.id.driverTripDes2).setVisibility(View.GONE);
			return;
		}
		TextView driverTripAddr1=holder.getView(R.id.driverTripAddr1);
		driverTripAddr1.setText(item.getOrder_lists().get(0).getStart_point());
		// The status and icon come from the first order only, so a second order's status is never
		// shown.
		List<Object> list=getStatus(item.getOrder_lists().get(0).getOrder_status());
		
		TextView driverTripStatus=holder.getView(R.id.driverTripStatus);
		driverTripStatus.setText((String)list.get(0));
		
		ImageView driverTripImage=holder.getView(R.id.driverTripImage);
		int resId=(Integer) list.get(1);
		driverTripImage.setImageResource(resId);
		ImageView driverTripIcon=holder.getView(R.id.driverTripIcon);
		// When the icon id is 0 (codes 6, 7 and unknown codes), the extra icon view is removed
		// from the layout. Otherwise it stays INVISIBLE and keeps its space.
		if(resId==0){
			driverTripIcon.setVisibility(View.GONE);
		}else{
			driverTripIcon.setVisibility(View.INVISIBLE);
		}
		
		TextView driverTripDes1=holder.getView(R.id.driverTripDes1);
		driverTripDes1.setText(item.getOrder_lists().get(0).getDst_point());
		
		TextView driverTripDirection=holder.getView(R.id.driverTripDirection);
		TextView driverTripAddr2=holder.getView(R.id.driverTripAddr2);
		TextView driverTripDes2=holder.getView(R.id.driverTripDes2);
		
		// A second order switches the direction drawable and shows its own start and destination.
		// A single order hides those two lines.
		if(item.getOrder_lists().size()>1){
			driverTripDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direction_2, 0, 0, 0);
			
			driverTripAddr2.setText(item.getOrder_lists().get(1).getStart_point());
			driverTripAddr2.setVisibility(View.VISIBLE);
			
			driverTripDes2.setText(item.getOrder_lists().get(1).getDst_point());
			driverTripDes2.setVisibility(View.VISIBLE);
		}else{
			driverTripDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direction, 0, 0, 0);
			
			driverTripAddr2.setVisibility(View.GONE);
			driverTripDes2.setVisibility(View.GONE);
		}
	}
	
	// Returns [status text, status icon resource id (0 if none)]
	public static List<Object> getStatus(int status){
		String stat="";
		int resid=0;
		// Codes 2 to 5 get both a label and an icon, 6 and 7 get a label only, and any other code
		// gets an empty label and icon 0. For example, status 4 returns ["行程中",
		// R.drawable.icon_list_waiting].
		switch (status) {
		case 2:
			stat="待接送";
			resid=R.drawable.icon_list_reservation;
			break;
		case 3:
			stat="等待上车";
			resid=R.drawable.icon_list_person;
			break;
		case 4:
			stat="行程中";
			resid=R.drawable.icon_list_waiting;
			break;
		case 5:
			stat="待付款";
			resid=R.drawable.icon_list_money;
			break;
		case 6:
			stat="已完成";
			break;
		case 7:
			stat="已关闭";
			break;
		default:
			break;
		}
		// The two values go into one list in a fixed order, so callers cast element 0 to String
		// and element 1 to Integer.
		List<Object> list=new ArrayList<Object>();
		list.add(stat);
		list.add(resid);
		return list;
	}
	
}
