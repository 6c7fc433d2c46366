/*
 * Binds one wallet payment record into a list row: the paid time, the amount with a plus sign and
 * two decimals, the passenger's circular avatar, and the passenger name followed by an order-type
 * label.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.entity.Wallet;
import com.zalrevan.MeituDriver.util.TimeUtil;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;
import com.zalrevan.meitupublic.util.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class WalletAdapter extends CommonAdapter<Wallet> {

	public WalletAdapter(Context context, List<Wallet> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder helper, Wallet item, int position) {
		if (item == null) {
			return;
		}
		// 时间
		TextView time = helper.getView(R.id.wallet_time);
		// The pattern puts a newline between date and time, so the view shows month and day on one
		// line and hour:minute on the next.
		String timeStr = TimeUtil.parseHM(item.getTime_paid(), "MM月dd日\nHH:mm");
		time.setText(timeStr);

		// 钱数 格式
		DecimalFormat df = new DecimalFormat("0.00");
		TextView fee = helper.getView(R.id.wallet_money);
		// Pattern 0.00 always prints two decimals, e.g. a price of 12.5 becomes +12.50 and 0
		// becomes +0.00.
		fee.setText("+" + df.format(item.getPrice()));

		//头像
		ImageView avatar = helper.getView(R.id.wallet_passenger_avatar);
		ImageLoader.getInstance().displayImage(item.getPassenger_avatar(), avatar,
				Tool.getCircleOptions(R.drawable.default_avatar));

		//行程类型
		TextView type = helper.getView(R.id.wallet_type);
		// Order types other than 1, 2 or 3 leave the label empty, so only the passenger name
		// shows.
		String typeStr = "";
		switch (item.getOrder_type()) {
		case 1:
			typeStr = "-一键呼车付费";
			break;
		case 2:
			typeStr = "-预约呼车付费";
			break;
		case 3:
			typeStr = "-预约拼车付费";
			break;
		}
		type.setText(item.getPassenger_name() + typeStr);
	}

}
