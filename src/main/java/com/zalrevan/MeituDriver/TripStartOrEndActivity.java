/*
 * Shows one order's trip details and lets the driver start the pickup. onCreate registers a push
 * receiver and posts an order-details request keyed by the master_id extra. OKHTTPUtil callbacks
 * are forwarded as Messages to the handler: request 114 stores the passenger data in sp and builds
 * the fragment, and request 116 opens DrivingActivity and finishes. The start-pickup popup's
 * dialogClick sends request 116, so it relies on sp from an earlier 114 reply. A matching
 * cancel_order push shows a WorkPopup whose submit button reaches click, which opens this screen
 * again for the pushed order.
 */
package com.zalrevan.MeituDriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.entity.PushEntity;
import com.zalrevan.MeituDriver.fragment.TripInfoFragment;
import com.zalrevan.MeituDriver.popup.PickupPopup;
import com.zalrevan.MeituDriver.popup.WorkPopup;
import com.zalrevan.MeituDriver.push.JPushReceiver;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;
import com.zalrevan.meitupublic.view.TitleView;

/**
 * 是否开始接送
 */
public class TripStartOrEndActivity extends BaseFragmentActivity implements PickupPopup.DialogClickListener, OKHTTPUtil.OKHTTPResponseListener {
    /**
     * Holds whichever popup was created last, either the start-pickup popup or the cancellation
     * WorkPopup, and dismiss closes it.
     */
    private PopupWindow popup;
    private TitleView titleView;

    /**
     * Order details from the 114 reply; null until that reply arrives, and read by dialogClick and
     * by case 116.
     */
    private SurroundPassenger sp;

    /**
     * While this stays null, the dialogSubmit branch of click only closes the popup.
     */
    private PushEntity entity = null;

    /**
     * handler接收相应消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply, success or failure, first closes any open popup.
            dismiss();
            switch (msg.what) {
                // Failure codes are request ids plus 256 (see onFail): 114 + 256 = 370 for the
                // details request, and 116 + 256 = 372 for start pickup.
                case 370:
                    Tool.toast((String) msg.obj);
                    break;
                case 372:
                    Tool.toast("开始接送失败：" + msg.obj);
                    break;
                case 114:
                    // The details reply's data is cast to SurroundPassenger and must be stored
                    // before initFragment, which hands it to the fragment.
                    sp = (SurroundPassenger) msg.obj;
                    initFragment();
                    break;
                case 116:
                    Tool.toast((String) msg.obj);
                    Intent intent = new Intent(TripStartOrEndActivity.this, DrivingActivity.class);
                    // The driving screen gets the master_id taken from the loaded details.
                    intent.putExtra("master_id", sp.getMaster_id());
                    TripStartOrEndActivity.this.startActivity(intent);
                    finish();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * 接送前退单广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this order's cancellation is kept in entity, which the dialogSubmit branch of
            // click reads.
            PushEntity push = (PushEntity) intent.getSerializableExtra("EXTRA_EXTRA");
            //如果是取消订单
            if (push.getContent_type().equals("cancel_order") && push.getExtras().getMaster_id().equals(getIntent().getStringExtra("master_id"))) {
                entity = push;
                popup = new WorkPopup(TripStartOrEndActivity.this);
                ((WorkPopup) popup).setCancelDriving();
                if (entity.getExtras().getMaster_id().equals(getIntent().getStringExtra("master_id"))) {
                    ((WorkPopup) popup).setSubmit();
                }
                // titleView only serves as the window anchor, and the popup is centered.
                popup.showAtLocation(titleView, Gravity.CENTER, 0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_trip_start_end);

        // Unregistered in onDestroy, so pushes are heard from creation until destruction,
        // including while paused.
        registerReceiver(receiver, new IntentFilter(JPushReceiver.ACTION_JPUSH));

        titleView = (TitleView) super.findViewById(R.id.titleView);

        getOrderDetails();
    }

    /**
     * 获取详情
     */
    protected void getOrderDetails() {
        String master_id = getIntent().getStringExtra("master_id");
        JSONObject json = new JSONObject();
        json.put("master_id", master_id);
        json.put("session_id", Tool.getValue("session_id"));
        // Request id 114 comes back through onSuccess or onFail and is dispatched by the handler.
        OKHTTPUtil.POST(114, "/meitu/v1/driver/order/order_details?rd=", json.toJSONString(), this);
    }

    /**
     * 填充fragment
     */
    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TripInfoFragment tripInfo = new TripInfoFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the passenger data under the key driverTrip.
        bundle.putSerializable("driverTrip", sp);
        tripInfo.setArguments(bundle);
        fragmentTransaction.add(R.id.tripInfoContainer, tripInfo);
        fragmentTransaction.commit();
        // With a null or empty order list, the button keeps the visibility set by the layout; only
        // the first order's status decides.
        if (sp != null && sp.getOrder_lists() != null && sp.getOrder_lists().size() > 0) {
            //如果未开始则显示接送按钮
            if (sp.getOrder_lists().get(0).getOrder_status() == 2) {
                findViewById(R.id.startPickUp).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.startPickUp).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Handles the start-pickup button and the popup's submit button; other view ids are ignored.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.startPickUp:
                popup = new PickupPopup(this);
                popup.showAtLocation(v, Gravity.CENTER, 0, 0);
                ((PickupPopup) popup).setDialogClickListener(this);
                break;
            case R.id.dialogSubmit:
                dismiss();

                if (entity != null) {
                    // Opens a fresh instance of this activity for the order named in the push, and
                    // closes the current one when that order is the one it shows.
                    Intent intent = new Intent(TripStartOrEndActivity.this, TripStartOrEndActivity.class);
                    intent.putExtra("master_id", entity.getExtras().getMaster_id());
                    startActivity(intent);
                    if (entity.getExtras().getMaster_id().equals(getIntent().getStringExtra("master_id"))) {
                        //当前活动是需要退出则退出
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void dialogClick(int action) {
        JSONObject json = new JSONObject();
        json.put("master_id", sp.getMaster_id());
        json.put("session_id", Tool.getValue("session_id"));
        OKHTTPUtil.POST(116, "/meitu/v1/driver/order/start_pick?rd=", json.toJSONString(), this);
    }

    /**
     * 关闭弹窗
     */
    private void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onSuccess(int requestId, TransObject object) {
        sendHandler(requestId, object.getData());
    }

    private void sendHandler(int requestId, Object data) {
        Message msg = new Message();
        msg.what = requestId;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @Override
    public void onFail(int requestId, int code, String errorStr) {
        // Adding 256 keeps failure codes apart from success codes in the handler.
        sendHandler(requestId + 256, errorStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        MeituDriverApplication.getInstance().popActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passed to the application's pushActivity on every resume; onDestroy calls popActivity.
        MeituDriverApplication.getInstance().pushActivity(this);
    }
}
