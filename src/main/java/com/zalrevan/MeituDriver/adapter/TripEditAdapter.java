/*
 * Shows the driver's trips in a mode where rows can be marked, with the first order's status
 * label, one or two start and destination pairs, and a selected state on the row and its delete
 * icon. The selection comes from the list of row positions given to setSelectedList. That list
 * must be set before rows are drawn, because convert reads it for every row, including rows with
 * no orders.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.SurroundPassenger;

import java.util.List;

public class TripEditAdapter extends CommonAdapter<SurroundPassenger> {
	/**
	 * Holds row positions, not items. contains(position) boxes the int and matches by value.
	 */
	private List<Integer> selectedList;
	public TripEditAdapter(Context context, List<SurroundPassenger> list,
			int layoutId) {
		super(context, list, layoutId);
	}

	public void setSelectedList(List<Integer> list){
		this.selectedList=list;
	}
	@Override
	public void convert(ViewHolder holder, SurroundPassenger item, int position) {
		// A row with no orders is blank, whatever trip the recycled view showed before, and shows
		// its own selection.
		if(item.getOrder_lists()==null||item.getOrder_lists().size()==0){
			((TextView) holder.getView(R.id.tripStatus)).setText("");
			((TextView) holder.getView(R.id.tripAddr1)).setText("");
			((TextView) holder.getView(R.id.tripDes1)).setText("");
			holder.getView(R.id.tripAddr2).setVisibility(View.GONE);
			holder.getView(R.id.tripDes2).setVisibility(View.GONE);
			holder.getView(R.id.itemTrip).setSelected(selectedList.contains(position));
			holder.getView(R.id.tripDelIcon).setSelected(selectedList.contains(position));
			return;
		}
		// Reuses DriverTripAdapter.getStatus for the label only, and ignores its icon id here.
		List<Object> list=DriverTripAdapter.getStatus(item.getOrder_lists().get(0).getOrder_status());
		TextView driverTripStatus=holder.getView(R.id.tripStatus);
		driverTripStatus.setText((String)list.get(0));
		
		TextView tripAddr1=holder.getView(R.id.tripAddr1);
		tripAddr1.setText(item.getOrder_lists().get(0).getStart_point());
		
		TextView tripDes1=holder.getView(R.id.tripDes1);
		tripDes1.setText(item.getOrder_lists().get(0).getDst_point());
		
		TextView tripDirection=holder.getView(R.id.tripDirection);
		TextView tripAddr2=holder.getView(R.id.tripAddr2);
		TextView tripDes2=holder.getView(R.id.tripDes2);
		// A second order switches the direction drawable and reveals its start and destination.
		// Otherwise both lines are hidden.
		if(item.getOrder_lists().size()>1){
			tripDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direction_2, 0, 0, 0);
			
			tripAddr2.setText(item.getOrder_lists().get(1).getStart_point());
			tripAddr2.setVisibility(View.VISIBLE);
			
			tripDes2.setText(item.getOrder_lists().get(1).getDst_point());
			tripDes2.setVisibility(View.VISIBLE);
		}else{
			tripDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direction, 0, 0, 0);
			
			tripAddr2.setVisibility(View.GONE);
			tripDes2.setVisibility(View.GONE);
		}
		// The row and its delete icon take the same selected state, so they always change
		// together.
		holder.getView(R.id.itemTrip).setSelected(selectedList.contains(position));
		holder.getView(R.id.tripDelIcon).setSelected(selectedList.contains(position));
		
	}
	
	
}
