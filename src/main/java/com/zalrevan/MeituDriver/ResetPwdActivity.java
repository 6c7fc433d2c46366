/*
 * Serves two flows on one screen, chosen by the isRegist intent extra: resetting a password, or
 * the first step of driver registration. A valid phone number is required before a verification
 * code is requested or passwords are submitted. Each code request starts a sixty-second countdown
 * on the code label. Network replies come in through onSuccess or onFail and are turned into a
 * Message whose what is the request id, plus 256 on failure. The handler acts on that Message to
 * show toasts, flag fields and move to the next screen, and a regist_login broadcast closes the
 * screen.
 */
package com.zalrevan.MeituDriver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.util.PhoneUtil;
import com.zalrevan.meitupublic.view.ErrorTipEditText;
import com.zalrevan.meitupublic.view.TitleView;

public class ResetPwdActivity extends BaseActivity implements
		OKHTTPUtil.OKHTTPResponseListener {

	private TextView getCode;
	private boolean isRegist = false;

	private ErrorTipEditText reset_phone;
	private ErrorTipEditText reset_pw;
	private ErrorTipEditText reset_pw2;

	private Button submit;

	private TitleView titleView;

	private EditText et_confrim;

	private ProgressDialog dialog = null;

	/**
	 * Seconds left before another code may be requested; shared by run and the handler's cases 1
	 * and 2.
	 */
	private int time = 60;
	/**
	 * 倒计时实现代码 每个一秒给Handler发送一个消息
	 */
	private Runnable run = new Runnable() {
		public void run() {
			// The first post, made with time at 60, shows 59; each later tick runs a second apart,
			// until reaching 0 sends message 2 instead of scheduling again.
			time--;
			if (time == 0) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(1);
				handler.postDelayed(run, 1000);
			}
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every message, countdown ticks included, closes any shown progress dialog before it
			// is handled.
			dismiss();
			switch (msg.what) {
			case 1:
				getCode.setText(time + "秒后可重发");
				break;
			case 2:
				getCode.setEnabled(true);
				getCode.setText(R.string.getconfirmnumber);
				// 停止倒计时
				handler.removeCallbacks(run);
				break;
			// Cases below are request ids; a failure arrives as id plus 256, so 48 fails as 304,
			// 97 as 353 and 98 as 354, with the server code in arg1.
			case 48:
				Tool.toast("获取验证码成功，请接收");
				submit.setText(R.string.submit);
				break;
			case 304:// 获取验证码
				Tool.toast("获取验证码失败\n" + msg.obj);
				dealCode(msg.arg1);
				// Ends the countdown at once so another code can be requested.
				handler.sendEmptyMessage(2);
				break;
			case 97:// 重置密码
				Tool.toast("重置密码成功");
				finish();
				break;
			case 353:// 重置密码
				Tool.toast("重置密码失败\n" + msg.obj);
				dealCode(msg.arg1);
				break;
			case 98:// 注册第一步
				Tool.toast((String) msg.obj);
				Intent intent = new Intent(ResetPwdActivity.this,
						RegistActivity.class);
				startActivity(intent);
				finish();
				break;
			case 354:
				Tool.toast("注册第一步失败\n" + msg.obj);
				dealCode(msg.arg1);
				handler.sendEmptyMessage(2);
				break;
			}
			return false;
		}
	});

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_resetpw);
		// Unregistered in onDestroy; any regist_login broadcast closes this screen.
		registerReceiver(receiver, new IntentFilter("regist_login"));
		initRegist();
		initView();
	}

	private void initRegist() {
		submit = (Button) super.findViewById(R.id.btn_resetLogin);
		reset_phone = (ErrorTipEditText) super.findViewById(R.id.reset_phone);
		isRegist = getIntent().getBooleanExtra("isRegist", false);
		// In register mode the bottom button is hidden and the title's right text calls resetPwd,
		// which then sends register step one.
		if (isRegist) {
			titleView = (TitleView) super.findViewById(R.id.resetpw_title);
			titleView.setTitle("注册");
			submit.setVisibility(View.GONE);
			titleView.setTextRight("下一步");
			titleView.setTitleClickListener(new TitleView.TitleClickListener() {

				@Override
				public void onClick(String type) {
					switch (type) {
					case "image_left":
						finish();
						break;
					case "text_right":
						resetPwd();
						break;
					}
				}
			});
		} else {
			// Prefills the last stored phone number and puts the cursor after it.
			reset_phone.setText(Tool.getValue("phone_num"));
			reset_phone.setSelection(reset_phone.length());
		}
	}

	private void initView() {
		et_confrim = (EditText) super.findViewById(R.id.et_confrim);
		et_confrim
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's Go action on the code field submits just like the button.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							resetPwd();
							return true;
						}
						return false;
					}
				});
		et_confrim.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit of the code restores the submit label, so the button submits instead of
				// closing.
				submit.setText(R.string.submit);
			}
		});
		getCode = (TextView) super.findViewById(R.id.tv_sendConfirmNumber);
	}

	public void click(View v) {
		// The phone must be 11 characters and pass PhoneUtil.matchPhone before either button does
		// anything.
		if (reset_phone.length() == 0 || reset_phone.length() != 11
				|| !PhoneUtil.matchPhone(reset_phone.getText().toString().trim())) {
			Tool.toast("请输入正确的手机号");
			reset_phone.setError(true);
			return;
		}

		switch (v.getId()) {
		case R.id.tv_sendConfirmNumber:
			// While counting down the label shows seconds instead, so this check blocks a second
			// request.
			if (getCode.getText().toString().trim()
					.equals(getString(R.string.getconfirmnumber))) {
				getValidateCode();
			}
			break;
		case R.id.btn_resetLogin:
			if (submit.getText().toString().trim()
					.equals(getString(R.string.login))) {
				finish();
			} else {
				resetPwd();
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		// Disables the label and starts the countdown from sixty before sending, so repeated taps do
		// not send again.
		getCode.setEnabled(false);
		time = 60;
		handler.post(run);
		JSONObject json = new JSONObject();
		json.put("phone_num", reset_phone.getText().toString().trim());
		// 1 is sent for registration, 2 for password reset.
		json.put("type", isRegist ? 1 : 2);
		OKHTTPUtil.POST(48, "/meitu/v1/common/get_validate_code?rd=", json.toJSONString(), this);
	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		// Password fields are looked up on each call and kept in fields that dealCode later marks.
		reset_pw = (ErrorTipEditText) super.findViewById(R.id.et_newPassword);
		if (reset_pw.length() == 0) {
			Tool.toast("请输入密码");
			reset_pw.setError(true);
			return;
		}
		reset_pw2 = (ErrorTipEditText) super
				.findViewById(R.id.et_repeatPassword);
		if (reset_pw2.length() == 0) {
			Tool.toast("请确认密码");
			reset_pw2.setError(true);
			return;
		}
		// Passwords are compared after trimming, so leading or trailing spaces do not count.
		if (!reset_pw.getText().toString().trim()
				.equals(reset_pw2.getText().toString().trim())) {
			Tool.toast("两次输入的密码不一致，请重新输入");
			reset_pw.setError(true);
			reset_pw2.setError(true);
			return;
		}
		Tool.hideSoftInput(this);
		if (isRegist) {// 注册第一步
			dialog = Tool.showProgressDialog(this, "正在完成注册第一步...");
			JSONObject json = new JSONObject();
			json.put("sys_type", 2);
			json.put("phone_num", reset_phone.getText().toString().trim());
			json.put(
					"validate_code",
					et_confrim.getText().toString()
							.trim());
			// Only MD5 digests of the trimmed passwords are sent.
			json.put("passwd", Tool.MD5(reset_pw.getText().toString()
					.trim()));
			json.put("re_passwd", Tool.MD5(reset_pw2.getText().toString()
					.trim()));
			OKHTTPUtil.POST(98, "/meitu/v1/driver/user/register_one?rd=", json.toJSONString(), this);
		} else {// 重置密码
			dialog = Tool.showProgressDialog(this, "正在重置密码...");
			// The phone is stored before the request, so it is prefilled next time whatever the
			// reply.
			Tool.commit("phone_num", reset_phone.getText().toString()
					.trim());
			JSONObject json = new JSONObject();
			json.put("phone_num", reset_phone.getText().toString()
					.trim());
			json.put(
					"validate_code",
					et_confrim.getText().toString()
							.trim());
			json.put("passwd", Tool.MD5(reset_pw.getText().toString()
					.trim()));
			json.put("re_passwd", Tool.MD5(reset_pw2.getText().toString()
					.trim()));
			OKHTTPUtil.POST(97, "/meitu/v1/driver/user/reset_passwd?rd=", json.toJSONString(), this);
		}
	}

	@Override
	public void onSuccess(int requestId, TransObject object) {
		if (requestId == 98) {
			// A successful register step one stores the phone number before the reply is handled.
			Tool.commit("phone_num", reset_phone.getText().toString().trim());
		}
		sendMsg(requestId, 0, object.getData());
	}

	/**
	 * Routes every reply through handler so UI work happens in handleMessage; arg1 is 0 on success
	 * and the server code on failure.
	 */
	private void sendMsg(int requestId, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	@Override
	public void onFail(int requestId, int code, String errorStr) {
		sendMsg(requestId + 256, code, errorStr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Stops a running countdown so run no longer fires after the screen is gone.
		handler.removeCallbacks(run);
		MeituDriverApplication.getInstance().popActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MeituDriverApplication.getInstance().pushActivity(this);
	}

	/**
	 * 113 and 114 mark the phone field, 111 marks both password fields, any other code marks
	 * nothing.
	 */
	protected void dealCode(int code) {
		switch (code) {
		case 113:
			reset_phone.setError(true);
			break;
		case 114:
			reset_phone.setError(true);
			break;
		case 111:
			reset_pw.setError(true);
			reset_pw2.setError(true);
			break;
		}
	}

	protected void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
