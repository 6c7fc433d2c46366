/*
 * Shows the app's version name and routes taps on the screen's views through click to a statement
 * screen, a web page in the browser, or a support popup. The popup reports its buttons back
 * through dialogClick, which uses the popup field that click sets, so a call action can only
 * arrive after a support tap.
 */
package com.zalrevan.MeituDriver;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.popup.PickupPopup;

public class AboutActivity extends BaseActivity implements PickupPopup.DialogClickListener{
	
	private PickupPopup popup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_d_about);
		TextView version = (TextView)super.findViewById(R.id.version);
		try {
			PackageManager manager = getPackageManager();
			// Flags 0 asks for no extra package data; only versionName is read.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version.setText("Uhoo司机端\n版本 " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Reached only when the package lookup fails, so a fixed version label is shown
			// instead.
			version.setText("Uhoo司机端\nAndroid 版本 1.0");
		}
	}

	public void click(View v){
		
		switch (v.getId()) {
		case R.id.statement:
			startActivity(new Intent(this,StatementActivity.class));
			break;
		case R.id.website:
			 Uri uri = Uri.parse("http://www.company.example");
			 Intent it  = new Intent(Intent.ACTION_VIEW,uri);  
			 startActivity(it);
			break;
		case R.id.support:
			// Each support tap builds a new popup, and the field keeps the latest one for
			// dialogClick to dismiss.
			popup = new PickupPopup(this);
    		popup.setCall("技术咨询", "13800000000");
    		popup.setDialogClickListener(this);
    		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void dialogClick(int action) {
		switch (action) {
		// CALL dismisses the popup and dials the same number the popup displays.
		case PickupPopup.CALL:
			popup.dismiss();
			Intent intent = new Intent();
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// permits only when the app holds the call-phone permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + "13800000000"));
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MeituDriverApplication.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeituDriverApplication.getInstance().popActivity(this);
	}
	
}
