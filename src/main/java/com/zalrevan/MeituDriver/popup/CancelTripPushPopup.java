/*
 * Title-less dialog on the start-work layout that tells the driver a passenger cancelled the trip.
 * The caller must run initData before showing it; that stores the push entity and sets the
 * message. Pressing confirm opens TripStartOrEndActivity with the entity's master_id, and every
 * other wired view only closes the dialog.
 */
package com.zalrevan.MeituDriver.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.TripStartOrEndActivity;
import com.zalrevan.MeituDriver.entity.PushEntity;

/**
 * 取消行程通知框
 *
 */
public class CancelTripPushPopup extends Dialog implements View.OnClickListener {
	/**
	 * Stays null until initData runs; onClick checks it, so pressing confirm before initData only
	 * dismisses.
	 */
	private PushEntity entity = null;
	public CancelTripPushPopup(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_startwork);
		findViewById(R.id.upEmpty).setOnClickListener(this);
		findViewById(R.id.downEmpty).setOnClickListener(this);
		findViewById(R.id.closeDialog).setOnClickListener(this);
		findViewById(R.id.dialogLine).setVisibility(View.VISIBLE);
		findViewById(R.id.dialogCancel).setVisibility(View.VISIBLE);
		findViewById(R.id.dialogCancel).setOnClickListener(this);
		TextView dialogSubmit = (TextView) findViewById(R.id.dialogSubmit);
		dialogSubmit.setText(R.string.confirm);
		dialogSubmit.setBackgroundResource(R.drawable.bg_bottomright_sel);
		dialogSubmit.setOnClickListener(this);
	}
	
	public void initData(PushEntity entity) {
		this.entity = entity;
		TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		// Clears any drawable the layout places around the title, leaving only the text.
		dialogTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		dialogTitle.setText("师傅您好，乘客取消了行程，请见谅。");
	}
	
	@Override
	public void onClick(View v) {
		// Runs for every click, so cancel, close and both empty areas close the dialog with no
		// other action.
		dismiss();
		switch (v.getId()) {
		case R.id.dialogSubmit:
			if (entity != null) {
				Intent intent = new Intent(getContext(), TripStartOrEndActivity.class);
				intent.putExtra("master_id", entity.getExtras().getMaster_id());
				getContext().startActivity(intent);
			}
			break;
		}
	}
}
