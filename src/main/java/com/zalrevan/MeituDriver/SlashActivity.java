/*
 * Shows a splash screen, and after one second checks for a JPush registration ID. It keeps
 * checking until one exists, then opens the login screen if no session id is stored or the main
 * screen otherwise.
 */
package com.zalrevan.MeituDriver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.Tool;

/**
 * 闪屏页
 */
public class SlashActivity extends BaseActivity {

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 判断Registration ID
			if (JPushInterface.getRegistrationID(SlashActivity.this).equals("")) {
				// Re-queues the same message with no delay, so the check repeats until an ID
				// appears.
				handler.sendEmptyMessage(1);
			} else {
				if(Tool.getValue("session_id").equals("")){
					//没有获取session_id,转到登录界面
					startActivity(new Intent(SlashActivity.this, LoginActivity.class));
				}else{
					//否则转到主界面
					startActivity(new Intent(SlashActivity.this, MainActivity.class));
				}
				// Finishing keeps the splash off the back stack.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_slash);
		// 延时1000ms
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MeituDriverApplication.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a splash left within its delay opens nothing
		handler.removeMessages(1);
		MeituDriverApplication.getInstance().popActivity(this);
	}

}
