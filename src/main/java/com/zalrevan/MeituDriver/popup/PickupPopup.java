/*
 * Full-screen confirmation popup whose confirm button passes an action code to the
 * DialogClickListener. One of the setters (setCancelDriving, getOnTaxi, setArrive, setCall) picks
 * the code and rewrites the title and tips before the popup is shown. Confirm does not dismiss the
 * popup, so the listener decides whether to close it; cancel, close and the empty areas dismiss it
 * directly.
 */
package com.zalrevan.MeituDriver.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;

public class PickupPopup extends PopupWindow implements View.OnClickListener {
	/**
	 * These codes only tell the listener which confirmation was accepted; they come back unchanged
	 * through dialogClick.
	 */
	public static final int CANCELDRIVING = 392; //取消行程
	public static final int PICKUP = 391;
	public static final int COMMITARRIVE = 400;//提交到达
	public static final int COMMITDRIVING = 393;//提交上车
	public static final int CALL = 401;//呼叫
	public interface DialogClickListener {
		 void dialogClick(int action);
	}
	private DialogClickListener listener;
	/**
	 * Stays PICKUP when no setter has been called before confirm is pressed.
	 */
	private int action = PICKUP;
	public PickupPopup(Context context) {
		View view = View.inflate(context, R.layout.dialog_pickup, null);
		setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white40)));
        view.findViewById(R.id.confirm).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.upEmpty).setOnClickListener(this);
		view.findViewById(R.id.downEmpty).setOnClickListener(this);
		view.findViewById(R.id.closeDialog).setOnClickListener(this);
	}
	
	public void setDialogClickListener(DialogClickListener listener){
		this.listener = listener;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.confirm:
			// The listener must be set before confirm is pressed, and the popup stays open unless
			// the listener dismisses it.
			listener.dialogClick(action);
			break;
		default:
			dismiss();
			break;
		}
	}
	/**
	 * 设置取消行程
	 */
	public void setCancelDriving(){
		action = CANCELDRIVING;
		((TextView)getContentView().findViewById(R.id.dialogTitle)).setText(R.string.cancelDriving);
		((TextView)getContentView().findViewById(R.id.dialogTips)).setText(R.string.cancelDrivingTips);
		// Cancel mode restyles confirm with the gray bottom-left background and hides bottomLine.
		// No other setter restores either change on the same instance.
		getContentView().findViewById(R.id.confirm).setBackgroundResource(R.drawable.bg_bottomleft_gray_sel);
		getContentView().findViewById(R.id.bottomLine).setVisibility(View.GONE);
	}

	/**
	 * 设置确认上车
	 */
	public void getOnTaxi() {
		action = COMMITDRIVING;
		((TextView) getContentView().findViewById(R.id.dialogTitle)).setText(R.string.commitDriving);
		((TextView) getContentView().findViewById(R.id.dialogTips)).setText(R.string.isCommitDriving);
	}

	/**
	 * 设置确认到达
	 */
	public void setArrive() {
		action = COMMITARRIVE;
		((TextView) getContentView().findViewById(R.id.dialogTitle)).setText(R.string.commitArrive);
		((TextView) getContentView().findViewById(R.id.dialogTips)).setText(R.string.isArrive);
	}
	/**
	 * 显示呼叫对话框
	 */
	public void setCall(String typeName,String phone){
		action = CALL;
		// Hides the close button, and no later setter shows it again. The title gets typeName and
		// the tips line gets the phone string exactly as passed.
		getContentView().findViewById(R.id.closeDialog).setVisibility(View.GONE);
		TextView title = ((TextView)getContentView().findViewById(R.id.dialogTitle));
		title.setText(typeName);
		TextView tips = ((TextView)getContentView().findViewById(R.id.dialogTips));
		tips.setText(phone);
	}
}
