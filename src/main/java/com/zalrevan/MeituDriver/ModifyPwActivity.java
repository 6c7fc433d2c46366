/*
 * Lets the driver change the password. The old password and the new one, typed twice, are checked
 * for being non-empty, MD5-hashed and posted as request 131 with the stored session id. Either the
 * submit button or the GO key on the second new-password field starts the request. The network
 * callbacks turn each result into a Message for the handler. On success the handler opens the
 * login screen and finishes; on failure it marks the fields named by the server's error code.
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

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.ErrorTipEditText;

/**
 * 修改密码
 */
public class ModifyPwActivity extends BaseActivity implements OKHTTPUtil.OKHTTPResponseListener {

	/**
	 * Progress dialog shown while the request is pending; dismiss closes it only if it exists and
	 * is still showing.
	 */
	private ProgressDialog dialog = null;
	
	/**
	 * The old and first new fields are looked up in modifypwd, so the handler's failure branch
	 * relies on that lookup having run before the request was sent.
	 */
	private ErrorTipEditText modifypw_oldpw, modifypw_newpw, modifypw_newpw2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		
		modifypw_newpw2 = (ErrorTipEditText) super.findViewById(R.id.modifypw_newpw2);
		modifypw_newpw2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the GO action submits; returning false for other actions leaves them to the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					modifypwd();
					return true;
				}
				return false;
			}
		});
	}
	
	public void click(View v) {
		switch (v.getId()) {
			case R.id.modifySubmit:
				modifypwd();
				break;
		}
	}

	/**
	 * 检查输入并提交修改密码请求
	 */
	private void modifypwd() {

		modifypw_oldpw = (ErrorTipEditText) super.findViewById(R.id.modifypw_oldpw);
		// Checks stop at the first empty field, which gets the error mark; the two new entries are
		// not compared here, and a mismatch comes back from the server as code 111.
		if (modifypw_oldpw.length() == 0) {
			Tool.toast(R.string.input_oldpw);
			modifypw_oldpw.setError(true);
			return;
		}

		modifypw_newpw = (ErrorTipEditText) super.findViewById(R.id.modifypw_newpw);
		if (modifypw_newpw.length() == 0) {
			Tool.toast(R.string.input_newpw);
			modifypw_newpw.setError(true);
			return;
		} 
		
		if (modifypw_newpw2.length() == 0) {
			Tool.toast(R.string.input_newpw2);
			modifypw_newpw2.setError(true);
			return;
		}

		Tool.hideSoftInput(ModifyPwActivity.this);

		dialog = Tool.showProgressDialog(ModifyPwActivity.this, "正在修改密码，请稍后...");
		
		JSONObject json = new JSONObject();
		json.put("session_id", Tool.getValue("session_id"));
		
		// Each value is trimmed before hashing, so leading or trailing spaces never reach the
		// server.
		json.put("old_passwd", Tool.MD5(modifypw_oldpw.getText().toString().trim()));
		json.put("new_passwd", Tool.MD5(modifypw_newpw.getText().toString().trim()));
		json.put("re_passwd", Tool.MD5(modifypw_newpw2.getText().toString().trim()));
		OKHTTPUtil.POST(131, "/meitu/v1/driver/user/modified_passwd?rd=", json.toJSONString(), this);
	}
	
	protected void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}	
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Closes the progress dialog for every result before branching.
			dismiss();
			
			switch (msg.what) {
			case 131:
				Tool.toast((String) msg.obj);

				startActivity(new Intent(ModifyPwActivity.this, LoginActivity.class));
				sendBroadcast(new Intent("re_login"));
				finish();
				
				break;
				
			// 请求失败：请求码 + 256
			case 387:
				// 387 is 131 + 256, the failed password request; arg1 carries the server error
				// code passed in by onFail.
				Tool.toast("修改密码失败：\n\n" + msg.obj);
				switch (msg.arg1) {
				case 109:				// 原密码错误
					modifypw_oldpw.setError(true);
					break;
				case 111:		// 两次输入的密码不一致
					modifypw_newpw.setError(true);
					modifypw_newpw2.setError(true);
					break;
				}
				break;

			}
			return false;
		}
	});

	@Override
	public void onSuccess(int requestId, TransObject entity) {
		sendMsg(requestId, 0, entity.getData());
	}

	/**
	 * Posting through the handler moves the result onto the looper of the thread that created the
	 * activity, where the views may be touched.
	 */
	private void sendMsg(int requestId, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	@Override
	public void onFail(int requestId, int errCode, String errMsg) {
		sendMsg(requestId + 256, errCode, errMsg);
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
