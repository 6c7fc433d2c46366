/*
 * Lists the driver's wallet entries from the wallet_lists endpoint, requesting them once in
 * onCreate and again on each swipe-to-refresh. Network callbacks are turned into Messages for the
 * handler: request 132 replaces the list contents, and its failure code 388 (132 + 256) shows the
 * error text. The refresh spinner is stopped after any message, so it ends on success and failure
 * alike.
 */
package com.zalrevan.MeituDriver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.adapter.WalletAdapter;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.entity.Wallet;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.TransObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包
 */
public class WalletActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OKHTTPUtil.OKHTTPResponseListener {
    private SwipeRefreshLayout refreshLayout;

    private ListView walletList;
    /**
     * The same list object is handed to the adapter, and refreshList only clears and refills it,
     * never reassigns it.
     */
    private List<Wallet> list;
    private WalletAdapter adapter;

    /**
     * handler接收相应消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 132:
                    // The reply data is cast to a Wallet list without checks.
                    refreshList((List<Wallet>) msg.obj);
                    break;
                case 388:
                    Tool.toast((String) msg.obj);
                    break;
            }
            // Runs for every message, including codes the switch does not match.
            refreshLayout.setRefreshing(false);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_wallet);

        refreshLayout = (SwipeRefreshLayout) super.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        walletList = (ListView) super.findViewById(R.id.triplist);
        list = new ArrayList<>();
        adapter = new WalletAdapter(WalletActivity.this, list, R.layout.item_wallet);
        walletList.setAdapter(adapter);

        getWalletList();
    }

    @Override
    public void onRefresh() {
        getWalletList();
    }

    /**
     * 获取钱包流水
     */
    private void getWalletList() {
        JSONObject json = new JSONObject();
        json.put("session_id", Tool.getValue("session_id"));
        // Only session_id is sent; the result arrives through onSuccess or onFail with id 132.
        OKHTTPUtil.POST(132, "/meitu/v1/driver/wallet/wallet_lists?rd=", json.toJSONString(), this);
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
        // Failure ids are shifted by 256, so 132 becomes 388 in the handler.
        sendHandler(requestId + 256, errorStr);
    }

    /**
     * 刷新列表
     */
    protected void refreshList(List<Wallet> wallets) {
        // An empty reply clears the screen; wallets must not be null, since addAll would throw.
        list.clear();
        list.addAll(wallets);
        adapter.notifyDataSetChanged();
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
