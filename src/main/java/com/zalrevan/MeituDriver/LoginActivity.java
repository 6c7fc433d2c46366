/*
 * Validates a phone number and password, then posts a login request (code 96) carrying the MD5 of
 * the password and the push registration ID. A success opens MainActivity and closes this screen.
 * A failure arrives as code 352 with the server error code in arg1, which picks the field to flag.
 * The progress dialog shown by login() is dismissed after any message the handler gets. Register
 * and forgot-password both open ResetPwdActivity, told apart by the "isRegist" extra.
 */
package com.zalrevan.MeituDriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.util.PhoneUtil;
import com.zalrevan.meitupublic.view.ErrorTipEditText;

public class LoginActivity extends BaseActivity implements OKHTTPUtil.OKHTTPResponseListener {

	private ErrorTipEditText loginAccount;
	private ErrorTipEditText loginPwd;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		loginAccount = (ErrorTipEditText) super.findViewById(R.id.loginAccount);
		loginAccount.setText(Tool.getValue("phone_num"));
		// The saved phone number is prefilled and the cursor placed after it.
		loginAccount.setSelection(loginAccount.length());
		
		loginPwd = (ErrorTipEditText) super.findViewById(R.id.loginPwd);
		loginPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_ACTION_GO on the password field submits the same way as the login button.
				if (actionId == EditorInfo.IME_ACTION_GO) {  
					login();
					return true;
		        }
				return false;
			}
		});
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startRegistActivity(true);
			break;
		case R.id.tv_forgetpassword:
			startRegistActivity(false);
			break;
		}
	}

	/**
	 * true opens registration, false opens password reset, in the same activity.
	 */
	private void startRegistActivity(boolean isRegist) {
		Intent intent = new Intent(this, ResetPwdActivity.class);
		intent.putExtra("isRegist", isRegist);
		startActivity(intent);
	}

	private void login() {
		// The number must be exactly 11 characters and pass PhoneUtil; for example, a 10-character
		// entry fails on length before the pattern check.
		if (loginAccount.length() == 0 || loginAccount.length() != 11
				|| !PhoneUtil.matchPhone(loginAccount.getText().toString().trim())) {
			Tool.toast("请输入正确的手机号");
			loginAccount.setError(true);
			return;
		}
		if (loginPwd.length() == 0) {
			Tool.toast("请输入密码");
			loginPwd.setError(true);
			return;
		}
		Tool.hideSoftInput(this);
		dialog = Tool.showProgressDialog(this, "正在登录...");
		
		// The number is saved before the request, so the next launch prefills it even if login
		// fails.
		Tool.commit("phone_num", loginAccount.getText().toString().trim());
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sys_type", 2);
		jsonObject.put("phone_num", loginAccount.getText().toString().trim());
		// The password is trimmed before hashing, so leading or trailing spaces never reach the
		// hash.
		jsonObject.put("passwd", Tool.MD5(loginPwd.getText().toString().trim()));
		jsonObject.put("push_token", JPushInterface.getRegistrationID(this));
		OKHTTPUtil.POST(96, "/meitu/v1/driver/user/login?rd=", jsonObject.toJSONString(), this);
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 96:
				Tool.toast((String)msg.obj);
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				break;
			// 256 + 96 = 352, the failed login request.
			case 256+96:
				Tool.toast((String)msg.obj);
				// arg1 holds the server error code
				switch (msg.arg1) {
				// Codes 113 and 114 flag the phone field and 104 the password; any other code only
				// shows the toast.
				case 113:
					loginAccount.setError(true);
					break;
				case 114:
					loginAccount.setError(true);
					break;
				case 104:
					loginPwd.setError(true);
					break;
				}
				break;
			}
			// Runs for every message, so the dialog closes on both success and failure.
			dismiss();
			return false;
		}
	});
	
	/**
	 * arg1 carries the server error code on failure and 0 on success.
	 */
	private void sendMsg(int reqCode, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = reqCode;
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
	
	public void onSuccess(int reqCode, TransObject entity) {
		sendMsg(reqCode, 0, entity.getData());
	}
	
	public void onFail(int requestType, int code, String errorMsg) {
		sendMsg(requestType + 256, code, errorMsg);
	}
	
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed in onDestroy, which keeps the application's
		// activity stack in step with this screen.
		MeituDriverApplication.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeituDriverApplication.getInstance().popActivity(this);
	}
}
