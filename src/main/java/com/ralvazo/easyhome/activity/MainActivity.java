/*
 * Shows the logged-in user's dashboard: job number, name, avatar, four progress bars, order
 * counters and an on/off-duty button, all read from the login user kept by Applicationc. loadIndex
 * fetches fresh counters and the avatar path from the server, writes the path back into the login
 * user and calls initData to repaint; it runs in onCreate and again in every onResume. workstatus
 * flips the user's duty flag through a second request and repaints the same way. The click
 * handlers open the other screens, and onActivityResult ends this screen and opens login after a
 * settings screen returns RESULT_SUCCESS.
 */
package com.ralvazo.easyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.Constant;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.utils.HU;
import com.ralvazo.easyhome.utils.ImageLoader;
import com.ralvazo.easyhome.widgets.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Random;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.pb_home)
	private ProgressBar pbHome;
	@ViewInject(R.id.pb_wash)
	private ProgressBar pbWash;
	@ViewInject(R.id.pb_water)
	private ProgressBar pbWater;
	@ViewInject(R.id.pb_el)
	private ProgressBar pbEl;

	@ViewInject(R.id.tx_gonghao)
	private TextView txGongHao;
	@ViewInject(R.id.tx_name)
	private TextView txName;
	@ViewInject(R.id.btn_work_status)
	private Button btnWorkStatus;

	@ViewInject(R.id.txNewOrder)
	private TextView txNewOrder;
	@ViewInject(R.id.txYorder)
	private TextView txYorder;

	@ViewInject(R.id.avatar_img)
	private RoundImageView avater;

	/**
	 * Counters filled only by a successful loadIndex response; they stay 0 until then, and
	 * initData just prints whatever they currently hold.
	 */
	private int newOrder = 0;
	private int yOrder = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewUtils.inject(this);
		// loadIndex is asynchronous, so initData right after it paints the screen from the cached
		// login user at once; the response later calls initData again with the new counters and
		// picture.
		loadIndex();
		initData();
	}

	private void loadIndex() {

		// Seeded from the clock, the random number goes into the tt parameter so successive index
		// requests carry different URLs.
		Random random = new Random(System.currentTimeMillis());
		String url = String.format(
				"http://www.easyhome.example/index.php?c=wphone&a=%s&go=1&user=%s&tt=%s",
				"index", Applicationc.getInstance()
						.getLoginUser().getUser(), String.valueOf(random
						.nextInt()));
		HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgress(R.string.loading_text);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgress();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							int status = jsonObject.getInt("status");
							// Status 0 shows the server's data.message; status 1 carries the
							// counters; any other status is ignored silently.
							if (status == 0) {
								getActivity().toast(
										jsonObject.getJSONObject("data")
												.getString("message"));
							} else if (status == 1) {

								JSONObject dataJson = jsonObject
										.getJSONObject("data");
								yOrder = dataJson.getInt("yorder");
								newOrder = dataJson.getInt("neworder");
								// The picture path is stored on the shared login user, so initData
								// and later screens read the updated value.
								Applicationc.getInstance().getLoginUser()
										.setPic(dataJson.getString("pic"));
								initData();

							}
						} catch (Exception e) {
							// Parse failures are only logged; the progress dialog was already
							// dismissed above, so the screen keeps its earlier values.
							LogUtils.e(e.getMessage(), e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgress();
						toast(msg);
					}
				});
	}

	private void initData() {

		txGongHao.setText(String.format("工号：%s", Applicationc.getInstance()
				.getLoginUser().getId()));
		// Falls back to the phone number when the display name is empty.
		if (!TextUtils.isEmpty(Applicationc.getInstance().getLoginUser()
				.getCname())) {
			txName.setText(String.format("姓名：%s", Applicationc.getInstance()
					.getLoginUser().getCname()));
		} else {
			txName.setText(String.format("姓名：%s", Applicationc.getInstance()
					.getLoginUser().getTel()));
		}
		if (TextUtils.isEmpty(Applicationc.getInstance().getLoginUser()
				.getPic())) {
			avater.setImageResource(R.drawable.face);
		} else {
			try {
				Log.i("pic_url", "http://img.easyhome.example"
						+ Applicationc.getInstance().getLoginUser().getPic()
								.replace("\\", ""));

				// Backslashes are stripped before prefixing the image host, e.g. a path
				// "\/upload\/a.jpg" becomes "/upload/a.jpg".
				String url = "http://img.easyhome.example"
						+ Applicationc.getInstance().getLoginUser().getPic()
								.replace("\\", "");
				// The loader fills the view later; an exception while building the task falls back
				// to the default face.
				ImageLoader.getInstance(getActivity()).addTask(url, avater);
			} catch (Exception e) {
				avater.setImageResource(R.drawable.face);
			}
		}
		pbWater.setProgress(Applicationc.getInstance().getLoginUser()
				.getWater());
		pbEl.setProgress(Applicationc.getInstance().getLoginUser()
				.getElectric());
		pbHome.setProgress(Applicationc.getInstance().getLoginUser()
				.getHousehold());
		pbWash.setProgress(Applicationc.getInstance().getLoginUser()
				.getWash());

		txNewOrder.setText(String.valueOf(newOrder));
		txYorder.setText(String.valueOf(yOrder));
		// zid 1 labels the button with the off-duty text, any other value with the on-duty text;
		// workstatus uses the same test to pick the value it requests.
		if (Applicationc.getInstance().getLoginUser().getZid() == 1) {
			btnWorkStatus.setText("下班");
		} else {
			btnWorkStatus.setText("上班");
		}
	}

	@OnClick(R.id.my_info_layout)
	private void myInfo(View view) {
		// Shares REQUEST_SETTING with the settings screen, so either one returning RESULT_SUCCESS
		// sends the user back to login.
		startActivityForResult(new Intent(getActivity(), MyInfoActivity.class),
				Constant.REQUEST_SETTING);
	}

	@OnClick(R.id.btn_qiandan)
	public void qiandan(View view) {
		startActivity(new Intent(getActivity(), TaskRoomActivity.class));
	}

	@OnClick(R.id.btn_qiandan2)
	public void qiandantwo(View view) {
		startActivity(new Intent(getActivity(), TaskRoomActivity.class));
	}

	@OnClick(R.id.more_layout)
	public void setting(View view) {
		startActivityForResult(new Intent(getActivity(), SettingActivity.class),
				Constant.REQUEST_SETTING);
	}

	@OnClick(R.id.task_room_layout)
	public void task(View view) {
		startActivity(new Intent(getActivity(), TaskRoomActivity.class));
	}

	@OnClick(R.id.my_income_layout)
	public void myIncome(View view) {
		startActivity(new Intent(getActivity(), MyIncomeActivity.class));
	}

	@OnClick(R.id.btn_date)
	public void yuyue(View view) {
		startActivity(new Intent(getActivity(), MyDateActivity.class));
	}

	@OnClick(R.id.my_date_layout)
	public void myDate(View view) {
		startActivity(new Intent(getActivity(), MyDateActivity.class));
	}

	@OnClick(R.id.my_order_layout)
	public void myOrder(View view) {
		startActivity(new Intent(getActivity(), HistoryOrderActivity.class));
	}

	@OnClick(R.id.btn_work_status)
	public void workstatus(View view) {
		final int zid;
		// Requests the opposite state: current zid 1 asks for 0, and 0 or any other value asks for
		// 1.
		if (Applicationc.getInstance().getLoginUser().getZid() == 1) {
			zid = 0;
		} else {
			zid = 1;
		}

		String url = "http://www.easyhome.example/index.php?c=wphone&a=%s&go=1&user=%s&zid=%s";
		url = String.format(url, "working", Applicationc.getInstance().getLoginUser()
				.getUser(), zid);
		HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgress(R.string.loading_doing);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgress();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								// 失败
								getActivity().toast(
										jsonObject.getJSONObject("data")
												.getString("message"));
							} else if (status == 1) {
								// The zid returned by the server, not the one requested, is stored
								// and decides the toast and button label.
								int check = jsonObject.getJSONObject("data")
										.getInt("zid");
								Applicationc.getInstance().getLoginUser()
										.setZid(check);
								if (check == 0) {
									toast("下班");
								} else {
									toast("上班");
								}
								initData();
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
							toast("处理异常");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgress();
						toast(msg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The RESULT_OK branch does nothing; only RESULT_SUCCESS from a REQUEST_SETTING launch
		// acts.
		if (resultCode == RESULT_OK) {

		} else if (resultCode == Constant.RESULT_SUCCESS) {
			if (requestCode == Constant.REQUEST_SETTING) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				// finish removes this screen so Back from the login screen does not return to a
				// stale dashboard.
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Reloads each time the screen comes to the front, e.g. after returning from another
		// screen, so counters and avatar reflect changes made elsewhere.
		loadIndex();
		super.onResume();
	}
}
