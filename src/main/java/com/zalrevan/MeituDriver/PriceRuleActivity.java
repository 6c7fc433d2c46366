/*
 * Displays the fee rules layout with no further logic, registering itself with the application
 * while alive.
 */
package com.zalrevan.MeituDriver;

import android.os.Bundle;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;

/**
 * 费用规则
 */
public class PriceRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_feerule);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume hands this activity to the application's list; onDestroy removes it.
		MeituDriverApplication.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeituDriverApplication.getInstance().popActivity(this);
	}
}
