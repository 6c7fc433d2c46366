/*
 * Shows the activity_statement layout with no logic of its own, adding itself to the application's
 * activity list on resume and removing itself on destroy.
 */
package com.zalrevan.MeituDriver;

import android.os.Bundle;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;

public class StatementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_statement);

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
