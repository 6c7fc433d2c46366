/*
 * Full-screen, focusable popup in which the driver picks one of two passengers, by pick-up point
 * or by destination depending on isArrive. The caller sets the listener, calls setArrive, then
 * calls setDestination, which fills both rows from the first two entries of order_lists.
 * setDestination also greys out and disables rows whose order status does not fit the mode.
 * Clicking an enabled row dismisses the popup and reports the mode and the row index, 0 or 1, to
 * the listener.
 */
package com.zalrevan.MeituDriver.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.SurroundPassenger;

/**
 * 选择目的地弹框
 * 
 */
public class DestinationPopup extends PopupWindow implements
		View.OnClickListener {
	public interface DestinationClickListener {
		void destinationClick(boolean isArrive, int index);
	}

	private DestinationClickListener listener;
	/**
	 * Read both by setDestination and by onClick, so setArrive must come before setDestination or
	 * the row texts will not match the mode that is reported.
	 */
	private boolean isArrive = false;
	private Context context;

	public DestinationPopup(Context context) {
		this.context = context;
		View view = View.inflate(context, R.layout.dialog_choosedestination,
				null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white40)));
		view.findViewById(R.id.upEmpty).setOnClickListener(this);
		view.findViewById(R.id.downEmpty).setOnClickListener(this);
		view.findViewById(R.id.closeDialog).setOnClickListener(this);
	}

	public void setDestinationClickListener(DestinationClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses first; the empty areas and the close button have no case of their own, so they
		// only close the popup.
		dismiss();
		switch (v.getId()) {
		// 乘客1
		case R.id.destinationOne:
			// listener is used without a check, so setDestinationClickListener must have been
			// called before either row can be clicked.
			listener.destinationClick(isArrive, 0);
			break;
		// 乘客二
		case R.id.destinationTwo:
			listener.destinationClick(isArrive, 1);
			break;
		}

	}

	public void setDestination(SurroundPassenger sp) {
		TextView choose_destination = (TextView) getContentView().findViewById(
		 R.id.choose_destination);
		TextView desOne = (TextView) getContentView().findViewById(R.id.destinationOne);
		TextView desTwo = (TextView) getContentView().findViewById(R.id.destinationTwo);
		// The row listeners are attached here rather than in the constructor, so the rows do
		// nothing until setDestination has run.
		desOne.setOnClickListener(this);
		desTwo.setOnClickListener(this);
		// order_lists must hold at least two entries, because both branches read index 0 and index
		// 1.
		if (isArrive) {
			choose_destination.setText("选择到达目的地");
			//乘客一
			desOne.setText(new StringBuilder().append(sp.getOrder_lists().get(0).getDst_point()).append("--")
					.append(sp.getOrder_lists().get(0).getPassenger_info().getPassenger_name()).toString());
			//乘客二
			desTwo.setText(new StringBuilder().append(sp.getOrder_lists().get(1).getDst_point()).append("--")
					.append(sp.getOrder_lists().get(1).getPassenger_info().getPassenger_name()).toString());
			// 乘客一  4乘客在车上
			if (sp.getOrder_lists().get(0).getOrder_status() != 4) {
				// Must come after setOnClickListener, which makes a view clickable again. In
				// arrive mode only a status 4 row stays active. For example, statuses [4, 3] leave
				// row one enabled and grey out row two.
				desOne.setClickable(false);
				desOne.setTextColor(context.getResources().getColor(R.color.gray));
			}
			// 乘客二   4乘客在车上
			if (sp.getOrder_lists().get(1).getOrder_status() != 4) {
				desTwo.setClickable(false);
				desTwo.setTextColor(context.getResources().getColor(R.color.gray));
			}
		} else {
			choose_destination.setText("选择上车地点");
			//乘客一
			desOne.setText(new StringBuilder().append(sp.getOrder_lists().get(0).getStart_point()).append("--")
					.append(sp.getOrder_lists().get(0).getPassenger_info().getPassenger_name()).toString());
			//乘客二
			desTwo.setText(new StringBuilder().append(sp.getOrder_lists().get(1).getStart_point()).append("--")
					.append(sp.getOrder_lists().get(1).getPassenger_info().getPassenger_name()).toString());
			// 乘客一  3待上车
			if (sp.getOrder_lists().get(0).getOrder_status() != 3) {
				// In pick-up mode only a status 3 row stays active. For example, statuses [3, 4]
				// leave row one enabled and disable row two.
				desOne.setClickable(false);
				desOne.setTextColor(context.getResources().getColor(R.color.gray));
			}
			// 乘客二   3待上车
			if (sp.getOrder_lists().get(1).getOrder_status() != 3) {
				desTwo.setClickable(false);
				desTwo.setTextColor(context.getResources().getColor(R.color.gray));
			}
		}
	}

	public void setArrive(boolean isArrive) {
		this.isArrive = isArrive;
	}
}
