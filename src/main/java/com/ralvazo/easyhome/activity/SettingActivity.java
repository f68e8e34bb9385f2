/*
 * Shows the logged-in user's phone, area and avatar, and lets the user edit each one through a
 * dialog that sends the new value to the server as a GET query. onCreate injects the views, starts
 * a location client whose listener fills the shared position field, and then fills the views. That
 * position later prefills the area dialog and is sent with every edit as a longitude,latitude map
 * parameter. A successful edit replaces the application's login user and re-runs initData, so the
 * screen shows the server's copy. A new avatar comes back through onActivityResult and is uploaded
 * on a background task, while logout clears the stored credentials.
 */
package com.ralvazo.easyhome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.Constant;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.User;
import com.ralvazo.easyhome.utils.HU;
import com.ralvazo.easyhome.utils.ImageLoader;
import com.ralvazo.easyhome.utils.LocationUtils;
import com.ralvazo.easyhome.utils.PhotoUtils;
import com.ralvazo.easyhome.utils.Position;
import com.ralvazo.easyhome.utils.PreferenceUtils;
import com.ralvazo.easyhome.widgets.RoundImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.acl.Group;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	@ViewInject(R.id.img_icon1)
	private RoundImageView avater;
	@ViewInject(R.id.txAddress)
	private TextView txAddress;
	@ViewInject(R.id.txPhone)
	private TextView txPhone;

	private Spinner spLevel;
	private EditText etPwd;
	private EditText etAdr;
	private TextView txRoom;
	private List<Group> groups;
	private EditText etPhone;

	@ResInject(id = R.string.setting_bind_phone, type = ResType.String)
	private String sPhone;

	private PhotoUtils pu;
	private Bitmap bitmap;
	private LocationClient mLocationClient;
	/**
	 * Counts location callbacks so that the listener can stop the client after more than five
	 * attempts, even when none of them parsed.
	 */
	private int locationCount = 0;
	/**
	 * Stays null until a callback parses into a fix; editAddress and setItem both read it and
	 * handle null.
	 */
	private Position position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);

		// MyLocationListener is an instance field initializer, so it already holds the listener
		// here even though it is declared at the end of the class.
		mLocationClient = LocationUtils.getDefaultLocationClient(
				getActivity(), MyLocationListener);
		mLocationClient.start();

		initData();
	}

	@Override
	protected void onStop() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	private void initData() {
		// sPhone is a format string filled by ResInject during ViewUtils.inject, so the inject
		// call must come before this method runs.
		txPhone.setText(String.format(sPhone, Applicationc.getInstance()
				.getLoginUser().getTel()));
		if (TextUtils.isEmpty(Applicationc.getInstance().getLoginUser()
				.getAddress())) {
			// TextUtils.isEmpty covers both null and empty addresses, so either case shows the
			// fixed area label.
			txAddress.setText("负责区域");
		} else {
			txAddress.setText(Applicationc.getInstance().getLoginUser()
					.getAddress());
		}
		if (!TextUtils.isEmpty(Applicationc.getInstance().getLoginUser()
				.getPic())) {
			try {
				// Backslashes are stripped from the stored picture path, so "\/upload\/a.jpg"
				// becomes "/upload/a.jpg" before it is appended to the host; any exception while
				// building or queueing falls back to the default drawable.
				String imgPath = "http://www.server.example"
						+ Applicationc.getInstance().getLoginUser().getPic()
								.replace("\\", "");
				ImageLoader.getInstance(getActivity()).addTask(imgPath, avater);
			} catch (Exception e) {
				avater.setImageResource(R.drawable.touxiang);
			}

		} else {
			avater.setImageResource(R.drawable.touxiang);
		}

	}

	@OnClick(R.id.clear_cache_layout)
	public void clearCache(View view) {
		toast("清理完成");
	}

	@OnClick(R.id.bind_phone_layout)
	public void bindPhone(View view) {
		// A fresh EditText is made for each click and kept in the field, so the dialog listener
		// reads the box that is actually shown.
		etPhone = new EditText(this);
		etPhone.setText(Applicationc.getInstance().getLoginUser().getTel());
		new AlertDialog.Builder(this)
				.setTitle("绑定电话")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(etPhone)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepts only 11-digit strings whose first three characters fall
								// in the listed 13, 15 and 18 prefixes and are followed by eight
								// digits; anything else is rejected before any request is sent.
								Pattern p = Pattern
										.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
								Matcher m = p.matcher(etPhone.getText());
								if (m.matches()) {
									setItem("tel", etPhone.getText().toString());
								} else {
									getActivity().toast("手机号码不匹配");
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	@OnClick(R.id.password_layout)
	public void editPwd(View view) {
		etPwd = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("修改密码")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(etPwd)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the length is checked here: "abc12" (5 characters) is
								// rejected and "abc123" is sent.
								if (etPwd.getText().toString().length() >= 6) {
									setItem("pass", etPwd.getText().toString());
								} else {
									getActivity().toast("密码是6位以上的数字或字母");
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	@OnClick(R.id.address_layout)
	public void editAddress(View view) {
		etAdr = new EditText(this);
		// The field is prefilled only when a location fix has arrived; otherwise it starts empty.
		if (position != null) {
			etAdr.setText(position.getAddress());
		}
		new AlertDialog.Builder(this)
				.setTitle("修改区域")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(etAdr)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setItem("address", etAdr.getText().toString());
							}
						}).setNegativeButton("取消", null).show();
	}
	/**
	 * Sends one profile field to the server, with key naming the query parameter ("tel", "pass" or
	 * "address"), and updates the login user from the reply.
	 */
	private void setItem(final String key, final String value) {
		// With no fix, the map parameter is sent empty.
		String map = "";
		if (position != null) {
			map = position.getLongitude() + "," + position.getLatitude();
		}
		// the value is user input, so it is encoded before going into the query
		String encodedValue;
		try {
			encodedValue = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so in practice this fallback to
			// the raw value does not run.
			encodedValue = value;
		}
		// For example, key "tel" with value "13812345678" yields
		// "...a=myinfo&go=1&tel=13812345678&user=<user>&map=<lng>,<lat>".
		String url = String.format("http://www.server.example/index.php?c=wphone&a=%s&go=1&%s=%s&user=%s&map=%s",
				"myinfo", key, encodedValue, Applicationc
						.getInstance().getLoginUser().getUser(), map);
		HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showProgress(R.string.loading_doing);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissProgress();
						try {
							JSONObject obj = new JSONObject(response.result);
							int status = obj.getInt("status");
							// Status 0 means the server refused the change and sent a message to
							// show; status 1 means data holds the full updated user. Any other
							// status is ignored without a message.
							if (status == 0) {
								getActivity().toast(
										obj.getJSONObject("data").getString(
												"message"));
							} else if (status == 1) {
								Gson gson = new Gson();
								User user = gson.fromJson(
										obj.getString("data"), User.class);
								Applicationc.getInstance().setLoginUser(user);
								// The saved password changes only after the server accepts it, and
								// it stores the unencoded value.
								if (key.equals("pass")) {
									PreferenceUtils.getInstance(getActivity())
											.setSettingPwd(value);
								}
								// Refills the phone, area and avatar from the user object that was
								// just stored.
								initData();
							}
						} catch (Exception e) {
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
	@OnClick(R.id.face_layout)
	public void changeFace(View v) {
		Intent intent=new Intent(getActivity(),CommPhotoActivity.class);
		// Tells CommPhotoActivity where to keep photos and asks it to crop; the result comes back
		// to onActivityResult with REQUEST_IMAGE.
		intent.putExtra("path_photo", "/data/com.ralvazo.easyhome/photo/");
		intent.putExtra("userCrop", true);
		startActivityForResult(intent, Constant.REQUEST_IMAGE);
	}
	
	@OnClick(R.id.txBack)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.btn_logout)
	public void logout(View view) {
		String url = String.format("http://www.server.example/index.php?c=wphone&a=%s", "out");
		HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							int status = obj.getInt("status");
							if (status == 0) {
								getActivity().toast(
										obj.getJSONObject("data").getString(
												"message"));
							} else if (status == 1) {
								getActivity().toast(
										obj.getJSONObject("data").getString(
												"message"));
								// Clearing the in-memory user and both saved preferences means the
								// next launch cannot log in again with the old values.
								Applicationc.getInstance().setLoginUser(null);
								PreferenceUtils.getInstance(getActivity())
										.setSettingUser("");
								PreferenceUtils.getInstance(getActivity())
										.setSettingPwd("");
								// The caller receives RESULT_SUCCESS to signal a logout rather
								// than a normal back navigation.
								setResult(Constant.RESULT_SUCCESS);
								finish();
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toast(msg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the cropped image is read from the "data" parcelable extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.REQUEST_IMAGE:
				Bundle extras = data.getExtras();
				if (extras != null) {
					bitmap = extras.getParcelable("data");
					pu = new PhotoUtils();
					// doAvater builds its upload path from this same pu instance, so pu must be
					// assigned before that call.
					pu.saveBitmap(bitmap);
					doAvater();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doAvater(){
		if (bitmap != null) {
			String filePath = pu.getDirectory() + "/tmp.jpg";
			RequestParams params = new RequestParams();
			File file = new File(filePath);
			params.addBodyParameter("uploadlogo", file, "multipart/form-data");
			String url = String.format("http://www.server.example/index.php?c=wphone&a=%s&go=1&user=%s",
					"uploadlogo", Applicationc.getInstance()
							.getLoginUser().getUser());
			// The progress dialog opened here is dismissed in onPostExecute, whatever the outcome.
			showProgress(R.string.loading_doing);
			new AsyncUploadTask(url, filePath).execute();
		}
	}
	/**
	 * Uploads the avatar file off the main thread through PhotoUtils and reports the server's JSON
	 * reply on the main thread.
	 */
	public class AsyncUploadTask extends AsyncTask<Integer, Integer, String> {
		private String url;
		private String result;
		private String srcPath;

		public AsyncUploadTask(String actionUrl, String srcPath) {
			this.url = actionUrl;
			this.srcPath = srcPath;
		}

		/**
		 * Convenience overload; doInBackground ignores the Integer argument.
		 */
		public void execute() {
			execute(0);
		}

		@Override
		protected String doInBackground(Integer... params) {
			return pu.uploadFile(url, srcPath);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			// A null or empty reply counts as a failed upload.
			if (TextUtils.isEmpty(result)) {
				toast("图片上传失败");
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					if (status == 0) {
						getActivity().toast(
								obj.getJSONObject("data").getString("message"));
					} else if (status == 1) {
						getActivity().toast(
								obj.getJSONObject("data").getString("message"));
						// The avatar is swapped only on status 1, so the screen matches the
						// server, and RESULT_OK tells the caller the picture changed.
						avater.setImageBitmap(bitmap);
						setResult(Activity.RESULT_OK);
					}
				} catch (Exception e) {
					toast("头像上传异常");
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private BDLocationListener MyLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			locationCount++;
			position = LocationUtils.parseLocationResult(location);
			// The client stops on the first callback that parses into a position.
			if (position != null && mLocationClient != null
					&& mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			// If no fix parses, the sixth callback (count 6 > 5) stops the client, so it does not
			// keep running until onStop.
			if (locationCount > 5 && mLocationClient != null
					&& mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	};
}
