/*
 * Shows one order of a trip, taken from the "driverTrip" and "pos" arguments, and lets the driver
 * rate its passenger. It embeds a TripInfoFragment for that order. Only for order status 6 does it
 * reveal the comment area: the order's driver star and comment are shown read-only. The passenger
 * star and comment are either already filled in and locked, or editable with a submit button when
 * no passenger star exists yet. Submitting posts request 129, and the handler either locks the
 * inputs and notifies SubmitCommentListener or only shows the error. A listener must be set before
 * a submit can succeed.
 */
package com.zalrevan.MeituDriver.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.OrderDetails;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;

public class TripComFragment extends Fragment implements OKHTTPUtil.OKHTTPResponseListener{

	private RatingBar hisRatingBar;
	private EditText writeCommentForHim;
	private SurroundPassenger sp;
	/**
	 * Index into sp.getOrder_lists(); it selects the order shown here and is passed back through
	 * submitComment.
	 */
	private int pos = 0;

	public interface SubmitCommentListener {
		public void submitComment(int pos);
	}

	private SubmitCommentListener listener;

	//for submit comment result
	private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 129:
					Tool.toast((String)msg.obj);
					// Hiding the button and disabling both inputs makes a second submit of the
					// same order impossible from this screen.
					getView().findViewById(R.id.submitComment).setVisibility(View.GONE);
					hisRatingBar.setIsIndicator(true);
					writeCommentForHim.setEnabled(false);
					listener.submitComment(pos);
                    break;
                case 385:
					Tool.toast((String)msg.obj);
                    break;
            }
            return false;
        }
    });

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			android.os.Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_trip_pay_comment,
				container, false);
		// sp and pos are read before initTripInfo, because that method copies both into the child
		// fragment's bundle. getInt yields 0 when "pos" is absent.
		sp = (SurroundPassenger) getArguments().getSerializable("driverTrip");
		pos = getArguments().getInt("pos");
		initTripInfo();
		// Only status 6 reveals the comment layout; any other status leaves trip_comment_layout as
		// the layout file defines it.
		switch (sp.getOrder_lists().get(pos).getOrder_status()) {
		case 6:
			view.findViewById(R.id.trip_comment_layout).setVisibility(
					View.VISIBLE);
			initComment(view);
			break;
		}
		return view;
	}

	private void initComment(View view) {
		//for -> show my comment
		RatingBar myRatingBar = (RatingBar) view.findViewById(R.id.myRatingBar);
		myRatingBar.setIsIndicator(true);
		myRatingBar.setRating(sp.getOrder_lists().get(pos).getDriver_star());

		TextView passengerComment = (TextView) view
				.findViewById(R.id.forMyComment);
		passengerComment.setText(sp.getOrder_lists().get(pos).getDriver_comment());

		//for -> passenger's comment
		hisRatingBar = (RatingBar) view.findViewById(R.id.hisRatingBar);
		writeCommentForHim = (EditText) view
				.findViewById(R.id.writeCommentForHim);
		// A passenger star of 0 means no rating has been given yet, so the bar and text stay
		// editable and the submit button is shown.
		if (sp.getOrder_lists().get(pos).getPassenger_star() == 0) {
			initSubmit(view);
		} else {
			hisRatingBar.setRating(sp.getOrder_lists().get(pos).getPassenger_star());
			hisRatingBar.setIsIndicator(true);
			writeCommentForHim.setText(sp.getOrder_lists().get(pos)
					.getPassenger_comment());
			writeCommentForHim.setEnabled(false);
		}

	}

	private void initTripInfo() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		TripInfoFragment tripInfo = new TripInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("driverTrip", sp);
		bundle.putInt("pos", pos);
		// "viewPager" true makes TripInfoFragment list only the order at pos instead of every
		// order of the trip.
		bundle.putBoolean("viewPager", true);
		tripInfo.setArguments(bundle);
		fragmentTransaction.add(R.id.tripInfoContainer, tripInfo);
		fragmentTransaction.commit();
	}

	private void initSubmit(View view) {
		view.findViewById(R.id.submitComment).setVisibility(View.VISIBLE);
		view.findViewById(R.id.submitComment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
	}

	private void submitComment() {
		// Both a non-zero rating and a comment are required. The text is trimmed, so a comment of
		// only spaces counts as empty.
		if (hisRatingBar.getRating() == 0
				|| writeCommentForHim.getText().toString().trim().equals(""))
			Tool.toast("请先评价再提交");
		else {
			JSONObject json = new JSONObject();
			json.put("sub_id", sp.getOrder_lists().get(pos).getSub_id());
			json.put("session_id", Tool.getValue("session_id"));
			// The star value is sent as the RatingBar's float rating, for example 4.5.
			json.put("star", hisRatingBar.getRating());
			json.put("comment", writeCommentForHim.getText().toString().trim());
			// 129 is the request id the handler's success case matches.
			OKHTTPUtil.POST(129, "/meitu/v1/driver/comment/order_comment?rd=", json.toJSONString(),
					this);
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

	// failures are reported under the request id offset by 256
	@Override
	public void onFail(int requestId, int code, String errorStr) {
		// For example, a failed 129 arrives as what = 385, which only shows the error text.
		sendHandler(requestId + 256, errorStr);
	}

	public void setSubmitCommentListener(SubmitCommentListener listener) {
		this.listener = listener;
	}
}
