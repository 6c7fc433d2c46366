/*
 * Shows the signed-in driver's profile, all read through Tool.getValue: avatar, name, company,
 * phone number, birthday and both licence images, filled once in onCreate. A receiver registered
 * for the re_login broadcast closes the screen, and the modifyPwd button opens ModifyPwActivity.
 */
package com.zalrevan.MeituDriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.view.MyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户信息展示
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Any broadcast delivered here finishes the activity; the filter in onCreate limits it to the
     * re_login action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo);

        // Stays registered until onDestroy, so a re_login broadcast also closes the screen while
        // it is paused.
        registerReceiver(receiver, new IntentFilter("re_login"));

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ImageView avatar = (ImageView) super.findViewById(R.id.driver_photo);
        // Images load through ImageLoader; the avatar passes the default_avatar drawable to the
        // circle options, while the licence images below pass a colour resource instead.
        ImageLoader.getInstance().displayImage(Tool.getValue("driver_avatar"), avatar, Tool.getCircleOptions(R.drawable.default_avatar));

        TextView driver_name = (TextView) super.findViewById(R.id.driver_name);
        driver_name.setText(Tool.getValue("real_name"));

        MyTextView driver_company = (MyTextView) super.findViewById(R.id.driver_company);
        driver_company.setText(Tool.getValue("company"));

        TextView photoNumber = (TextView) super.findViewById(R.id.photoNumber);
        photoNumber.setText(Tool.getValue("phone_num"));

        TextView birthday = (TextView) super.findViewById(R.id.birthday);
        birthday.setText(Tool.getValue("birthday"));

        ImageView license_positive = (ImageView) super.findViewById(R.id.license_positive);
        ImageLoader.getInstance().displayImage(Tool.getValue("license_positive"), license_positive, Tool.getCircleOptions(R.color.word));

        ImageView license_opposite = (ImageView) super.findViewById(R.id.license_opposite);
        ImageLoader.getInstance().displayImage(Tool.getValue("license_opposite"), license_opposite, Tool.getCircleOptions(R.color.word));
    }

    /**
     * Only modifyPwd is handled; other view ids fall through without action.
     */
    public void click(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.modifyPwd:
                intent = new Intent(UserInfoActivity.this, ModifyPwActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeituDriverApplication.getInstance().popActivity(this);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passed to pushActivity on every resume and to popActivity in onDestroy.
        MeituDriverApplication.getInstance().pushActivity(this);
    }
}
