/*
 * Shows the logged-in user's past orders in a pull-to-refresh list. onCreate wires the adapter and
 * listeners, turns off load-more and fetches once; a pull clears the adapter and fetches again.
 * loadOrder sends a GET with the current login user's account and reads "status": 0 shows the
 * server message, 1 parses "data" into Orders and appends them, or offers to open TaskRoomActivity
 * when the list is empty. Tapping a row opens TaskCenterActivity with that Order; the expand
 * control flips the Order's expand flag and redraws.
 */
package com.ralvazo.easyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.adapter.HistoryListAdapter;
import com.ralvazo.easyhome.model.Order;
import com.ralvazo.easyhome.utils.HU;
import com.ralvazo.easyhome.widgets.ProListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.json.JSONObject;

public class HistoryOrderActivity extends BaseActivity {
	@ViewInject(R.id.proList)
	private ProListView prolist;

	private HistoryListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		ViewUtils.inject(this);
		mAdapter = new HistoryListAdapter(getActivity());
		mAdapter.setmListener(adapterListener);
		prolist.setAdapter(mAdapter);
		// Load-more is off, so the empty onLoadMore below is never the route for paging; the whole
		// list comes in one request.
		prolist.setPullLoadEnable(false);
		prolist.setOnLoadListener(mLoadListener);
		loadOrder();
	}

	private ProListView.OnLoadListener mLoadListener = new ProListView.OnLoadListener() {

		@Override
		public void onRefresh() {
			// loadOrder only appends through pushEnd, so without clearing first every refresh
			// would duplicate the rows.
			mAdapter.clear();
			loadOrder();
		}

		@Override
		public void onLoadMore() {

		}
	};

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	private HistoryListAdapter.OnClickListener adapterListener = new HistoryListAdapter.OnClickListener() {

		@Override
		public void onOrderClick(int pid, View v) {
			// pid is the adapter position. Passing the Order as an extra requires it to be
			// Serializable or Parcelable.
			startActivity(new Intent(getActivity(), TaskCenterActivity.class).putExtra("order", mAdapter.getItem(pid)));
		}

		@Override
		public void onExpandClick(int pid, View v) {
			// The flag lives on the Order itself, so the notify call is needed for the row to
			// redraw expanded or collapsed.
			mAdapter.getItem(pid).setExpand(!mAdapter.getItem(pid).isExpand());
			mAdapter.notifyDataSetChanged();
		}
	};

	private void loadOrder() {
		// Applicationc must already hold a login user; it is set by LoginActivity or LoadActivity.
		String url = String
				.format("http://www.service.example/index.php?c=wphone&a=%s&user=%s&go=1",
						"oldorderlist",
						Applicationc.getInstance().getLoginUser()
								.getUser());

		HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgress(R.string.loading_text);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissProgress();
						// The pull header is stopped on both success and failure so it never stays
						// spinning.
						prolist.stopRefresh();
						try {
							JSONObject json = new JSONObject(response.result);
							int status = json.getInt("status");
							// Status 0 carries its error text in data.message; any status other
							// than 0 or 1 changes nothing.
							if (status == 0) {
								getActivity().toast(
										json.getJSONObject("data").getString(
												"message"));
							} else if (status == 1) {
								Gson gson = new Gson();
								// For status 1, "data" is a JSON array, read as a string and
								// turned into a List of Order through a TypeToken.
								List<Order> liOrder = gson
										.fromJson(
												json.getString("data"),
												new TypeToken<List<Order>>() {
												}.getType());
								if (liOrder.size() > 0) {
									mAdapter.pushEnd(liOrder);
									mAdapter.notifyDataSetChanged();
								} else {
									// An empty list offers a jump to the task room; confirming
									// also closes this screen.
									new AlertDialog.Builder(getActivity())
											.setTitle("提示")
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setMessage("您还有没订单，要去抢单吗？")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															startActivity(new Intent(
																	getActivity(),
																	TaskRoomActivity.class));
															finish();
														}
													}).setNegativeButton("取消", null)
											.show();
								}
							}
						} catch (Exception e) {
							toast("数据加载异常");
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						dismissProgress();
						prolist.stopRefresh();
						toast(msg);
					}
				});

	}
}
