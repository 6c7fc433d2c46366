/*
 * Second registration step: shows the driver data and licence photos already held by
 * Tool.getValue. The submit button posts the stored phone number and the JPush registration id as
 * request 99. The result is posted to the handler. On success it shows the server message, opens
 * the login screen, broadcasts regist_login and finishes; on failure it only shows the message.
 */
package com.zalrevan.MeituDriver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.InfoItemLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegistActivity extends BaseActivity implements OKHTTPUtil.OKHTTPResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_register);
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 显示行驶证图片布局
		this.findViewById(R.id.setLiscense).setVisibility(View.VISIBLE);
		// 修改提交按钮文字
		((Button) super.findViewById(R.id.registSubmit)).setText(R.string.registSubmit);
		// 显示基本数据
		InfoItemLayout registAvatar = (InfoItemLayout) findViewById(R.id.registAvatar);
		// All displayed values come from local storage; none of them is sent with the submit
		// request.
		registAvatar.setRightImage(Tool.getValue("driver_avatar"));
		
		InfoItemLayout registName = (InfoItemLayout) findViewById(R.id.registName);
		registName.setRightText(Tool.getValue("real_name"));

		InfoItemLayout registSex = (InfoItemLayout) findViewById(R.id.registSex);
		registSex.setRightText(Tool.getValue("sex"));

		InfoItemLayout registBirth = (InfoItemLayout) findViewById(R.id.registBirth);
		registBirth.setRightText(Tool.getValue("birthday"));

		InfoItemLayout registCompany = (InfoItemLayout) findViewById(R.id.registCompany);
		registCompany.setRightText(Tool.getValue("company"));

		this.findViewById(R.id.setLiscense).setVisibility(View.VISIBLE);
		
		// 显示行驶证正面图片
		ImageView registLiscenseFore = (ImageView) super.findViewById(R.id.registLiscenseFore);
		// Both licence images load asynchronously through ImageLoader using the same display
		// options.
		ImageLoader.getInstance().displayImage(Tool.getValue("license_positive"), registLiscenseFore, Tool.getCircleOptions(R.color.word));
		// 显示行驶证反面图片
		ImageView registLiscenseBack = (ImageView) super.findViewById(R.id.registLiscenseBack);
		ImageLoader.getInstance().displayImage(Tool.getValue("license_opposite"), registLiscenseBack, Tool.getCircleOptions(R.color.word));
	}
	
	public void click(View v) {
		switch (v.getId()) {
			case R.id.registSubmit: 
				JSONObject json = new JSONObject();
				json.put("phone_num", Tool.getValue("phone_num"));
				// The push registration id is read at the moment of submitting, not cached.
				json.put("push_token", JPushInterface.getRegistrationID(RegistActivity.this));
				OKHTTPUtil.POST(99, "/meitu/v1/driver/user/register_two?rd=", json.toJSONString(), this);
				break;
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				Tool.toast((String) msg.obj);
				// Success leaves registration: the login screen opens and this activity finishes,
				// so it is removed from the back stack.
				startActivity(new Intent(RegistActivity.this, LoginActivity.class));
				sendBroadcast(new Intent("regist_login"));
				finish();
				break;
				
			// 请求失败：请求码 + 256
			case 355:
				// 355 is 99 + 256, a failed submit; the driver stays on this screen and can press
				// submit again.
				Tool.toast((String) msg.obj);
				break;
			}
			
			return false;
		}
	});
	
	@Override
	public void onSuccess(int requestId, TransObject entity) {
		sendHandler(requestId, entity.getData());
	}

	/**
	 * Wraps the request code and payload in a Message for the handler, moving UI work onto the
	 * thread that created the activity.
	 */
	private void sendHandler(int requestId, Object obj) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onFail(int requestId, int errCode, String errMsg) {
		sendHandler(requestId + 256, errMsg);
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
