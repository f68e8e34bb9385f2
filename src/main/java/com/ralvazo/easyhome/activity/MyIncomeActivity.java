/*
 * Shows the logged-in user's income as a table with a total and an order count. loadIncome
 * requests the paid orders, stores the Gson-parsed list in liOrder and, when it is not empty,
 * calls showIncome, which adds one table row per order and sums the totals. An empty list raises a
 * dialog offering the task room instead.
 */
package com.ralvazo.easyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.Order;
import com.ralvazo.easyhome.utils.DateTimeUtils;
import com.ralvazo.easyhome.utils.HU;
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

public class MyIncomeActivity extends BaseActivity {

	@ViewInject(R.id.tx_income)
	private TextView tx_all_income;
	@ViewInject(R.id.tx_num)
	private TextView txNum;
	@ViewInject(R.id.table_layout)
	private TableLayout tableLayout;
	/**
	 * Written by loadIncome's success callback and read only by showIncome, which is called right
	 * after it is set.
	 */
	private List<Order> liOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		ViewUtils.inject(this);
		loadIncome();
	}

	@OnClick(R.id.exit_layout)
	public void back(View view) {
		finish();
	}

	private void loadIncome() {
		// No random tt parameter here, unlike the other screens' requests.
		String url = String.format("http://www.easyhome.example/index.php?c=wphone&a=%s&go=1&user=%s",
				"payall",
				Applicationc.getInstance().getLoginUser().getUser());
		HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgress(R.string.loading_text);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissProgress();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							int status = jsonObject.getInt("status");

							if (status == 0) {
								getActivity().toast(jsonObject.getJSONObject("data").getString("message"));

							} else if (status == 1) {
								Gson gson = new Gson();
								liOrder = gson.fromJson(jsonObject.getString("data"),
										new TypeToken<List<Order>>() {
										}.getType());
								if (liOrder.size() > 0) {
									// showIncome runs inside this try, so a failure while building
									// rows also ends in the load-error toast below.
									showIncome();
								} else {
									new AlertDialog.Builder(getActivity())
											.setTitle("提示")
											.setIcon(android.R.drawable.ic_dialog_info)
											.setMessage("您还没有收益，要去抢单吗？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													startActivity(new Intent(getActivity(), TaskRoomActivity.class));
													finish();
												}
											}).setNegativeButton("取消", null).show();
								}
							}
						} catch (Exception e) {

							// Covers JSON errors, a missing data array and non-numeric payment
							// text from showIncome alike.
							toast("数据加载异常");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgress();
						toast(msg);
					}
				});
	}

	private void showIncome() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Sums parsed paymentno text, not the money values shown per row, e.g. "12.5", "" and
		// "7.5" give 20.0 over a count of 3.
		float allincome = 0f;
		int allNum = 0;
		for (Order order : liOrder) {
			allNum++;
			// Empty payment text is skipped but the order is still counted; non-numeric text
			// throws NumberFormatException.
			if (!TextUtils.isEmpty(order.getPaymentno())) {
				allincome = allincome + Float.valueOf(order.getPaymentno());
			}
			
			View view = inflater.inflate(R.layout.activity_income_tablerow, null);
			// Each pass inflates a fresh row layout, and the row view found in it is the one added
			// to the table.
			TableRow trow = (TableRow) view.findViewById(R.id.trow);
			TextView txNo = (TextView) trow.findViewById(R.id.tx_no);
			TextView txTime = (TextView) trow.findViewById(R.id.tx_time);
			TextView txIncome = (TextView) trow.findViewById(R.id.tx_income);
			TextView txState = (TextView) trow.findViewById(R.id.tx_state);
			txNo.setText(order.getOrderid());
			// Payment time is formatted as year.month.day with dots.
			txTime.setText(DateTimeUtils.getStringTime(order.getPaytime(), "yyyy.MM.dd"));
			txState.setText(order.getStateIncome());
			// State 3 gets the unpaid color; every other state uses the normal text color.
			if (order.getState() == 3) {
				txState.setTextColor(getResources().getColor(R.color.unpay));
			} else {
				txState.setTextColor(getResources().getColor(R.color.text_color));
			}
			txIncome.setText(String.valueOf(order.getMoney()));
			// Rows are appended, never cleared; this runs once per loadIncome, which is only
			// started from onCreate.
			tableLayout.addView(trow);
		}

		tx_all_income.setText(String.valueOf(allincome));
		txNum.setText(String.valueOf(allNum));

	}

}
