/*
 * Shows a pull-to-refresh list of comments that the server returns for the current session.
 * onCreateView creates the handler, then initListView reads the "isForMine" argument and builds
 * the adapter, then getData posts request 130. The HTTP callbacks forward results into ViewHandler
 * under id 130 on success or 230 on failure. On success, refreshList replaces the contents of the
 * list the adapter shares. On failure, the handler stops the refresh spinner, closes the progress
 * dialog and shows the error.
 */
package com.zalrevan.MeituDriver.fragment;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.adapter.Driv_CommentAdapter;
import com.zalrevan.MeituDriver.util.OKHTTPUtil;
import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.entity.Driv_Comment;
import com.zalrevan.meitupublic.entity.TransObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, OKHTTPUtil.OKHTTPResponseListener {
	private SwipeRefreshLayout refreshLayout;
	private ListView commentList;
	private ViewHandler handler;
	private List<Driv_Comment> list;
	private Driv_CommentAdapter adapter;
	/**
	 * Defaults to true, and itemLayout below defaults to the matching layout, so both stay in step
	 * until setForMine changes them.
	 */
	private boolean isForMine = true;
	private int itemLayout = R.layout.item_commentformine;


	/**
	 * Picks both the row layout and the comment_type sent by getData. It must run before the
	 * adapter is built, because the adapter receives itemLayout only once.
	 */
	public void setForMine(boolean isForMine) {
		this.isForMine = isForMine;
		if(isForMine)
			itemLayout = R.layout.item_commentformine;
		else
			itemLayout = R.layout.item_commentfordriver;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refreshlistview,
				container, false);

		// Created before getData, because sendHandler posts every callback through this field. It
		// is bound to the looper of the thread running onCreateView.
		handler = new ViewHandler(this);
		
		initListView(view);
		getData();

		return view;
	}

	private void initListView(View view) {
		// Missing key falls back to true, but the fragment must have an arguments bundle, since
		// getArguments() returns null otherwise.
		setForMine(getArguments().getBoolean("isForMine", true));

		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		commentList = (ListView) view.findViewById(R.id.triplist);

		list = new ArrayList<Driv_Comment>();
		adapter = new Driv_CommentAdapter(getActivity(), list, itemLayout,isForMine);
		commentList.setAdapter(adapter);
		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the list is empty, no child exists and firstView is null, so pulling to
				// refresh still works.
				View firstView = view.getChildAt(firstVisibleItem);
				// Swipe-to-refresh is enabled only when position 0 is first and its top edge is
				// flush at 0. Otherwise a downward drag in a scrolled list would start a refresh
				// instead of scrolling back up.
				if (firstVisibleItem == 0
						&& (firstView == null || firstView.getTop() == 0)) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});
	}

	private ProgressDialog dialog = null;

	private void getData() {
		// Shown on every load, including pull refresh, and closed either in refreshList or in the
		// 230 failure case.
		dialog = Tool.showProgressDialog(getActivity(), "正在加载数据");

		JSONObject json = new JSONObject();
		json.put("session_id", Tool.getValue("session_id"));
		// 1 when isForMine, 2 otherwise, matching the layout chosen in setForMine.
		int comment_type = 1;
		if(!isForMine) comment_type = 2;
		json.put("comment_type",comment_type);
		// 130 is the request id; ViewHandler matches it on success, and a failure of this request
		// arrives as 230.
		OKHTTPUtil
				.POST(130, "/meitu/v1/driver/comment/comment_lists?rd=", json.toJSONString(),
						this);
	}

	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onSuccess(int requestId, TransObject object) {
		// Routed through the handler so the list and views are changed on the handler's looper.
		sendHandler(requestId, object.getData());
	}

	private void sendHandler(int requestId, Object data) {
		Message msg = new Message();
		msg.what = requestId;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	// failures are reported under the request id offset by 100
	@Override
	public void onFail(int requestId, int code, String errorStr) {
		// For example, a failed request 130 is delivered as what = 230, the handler's error case.
		sendHandler(requestId + 100, errorStr);
	}

	protected void dismiss() {
		// dialog is null before the first request, and isShowing guards against dismissing twice
		// when a refresh and a failure overlap.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Static, and holds the fragment weakly, so queued messages do not keep it alive. Messages are
	 * dropped once it is gone, detached from its activity, or its activity is finishing.
	 */
	private static class ViewHandler extends Handler {
		private WeakReference<CommentFragment> fragment;

		public ViewHandler(CommentFragment fragment) {
			this.fragment = new WeakReference<>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CommentFragment fragment = this.fragment.get();
			if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
				switch (msg.what) {
				case 130:
					// Unchecked cast: the payload of request 130 must be a List of Driv_Comment.
					fragment.refreshList((List<Driv_Comment>) msg.obj);
					break;
				case 230:
					fragment.refreshLayout.setRefreshing(false);
					fragment.dismiss();
					Tool.toast((String) msg.obj);
					break;
				}
			}
		}
	}

	public void refreshList(List<Driv_Comment> obj) {
		// Cleared and refilled in place because the adapter holds this same list instance;
		// assigning a new list would leave the adapter showing the old one.
		list.clear();
		list.addAll(obj);
		// The view with id empty is shown only when the server returned zero comments.
		if(list.size()==0){
			getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}else {
			getView().findViewById(R.id.empty).setVisibility(View.GONE);
		}
		refreshLayout.setRefreshing(false);
		dismiss();
		// Called last, after the backing list changed, so the ListView redraws from the new
		// contents.
		adapter.notifyDataSetChanged();
	}

}
