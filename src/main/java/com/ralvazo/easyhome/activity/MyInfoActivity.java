/*
 * Shows the logged-in user's profile and lets the user change phone, password, service area, ID
 * token, sex, work type and avatar. Each text or choice dialog ends in setItem, which sends one
 * GET request carrying the changed key, the user name and, when known, the current coordinates. On
 * status 1 the server's returned user replaces the application's login user and initData redraws
 * the screen. A location client started in onCreate fills the shared position field, which
 * pre-fills the area dialog and supplies the map parameter. Avatar changes go through a photo
 * activity, a saved bitmap and a background upload task.
 */
package com.ralvazo.easyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.Constant;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.FaultType;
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
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Views and the sPhone format string are bound by ViewUtils.inject, so no injected field may be
 * used before onCreate has called it.
 */
public class MyInfoActivity extends BaseActivity {

	@ViewInject(R.id.txPhone)
	private TextView txPhone;
	@ViewInject(R.id.txToken)
	private TextView txToken;
	@ViewInject(R.id.txSex)
	private TextView txSex;
	@ViewInject(R.id.txWorkType)
	private TextView txWorkType;
	@ViewInject(R.id.txAddress)
	private TextView txAddress;
	@ViewInject(R.id.img_icon1)
	private RoundImageView avater;

	/**
	 * Created in onActivityResult and later read by doAvater and the upload task, which need the
	 * directory it saved the bitmap into.
	 */
	private PhotoUtils pu;
	private Bitmap bitmap;

	@ResInject(id = R.string.setting_bind_phone, type = ResType.String)
	private String sPhone;

	/**
	 * Written by a single-choice listener and read by the positive-button listener of the same
	 * dialog, so it holds the current selection while the dialog is open.
	 */
	private FaultType sexType;
	private FaultType workType;
	
	/**
	 * Kept as fields so the anonymous button listeners read the text of the dialog that created
	 * them; each opening replaces the previous editor.
	 */
	private EditText etPhone, etPwd, etToken, etAdr;
	private LocationClient mLocationClient;
	/**
	 * Stays null until a location fix parses successfully; all readers check for null first.
	 */
	private Position position = null;
	/**
	 * Counts every callback, including failed ones, so the location listener can give up after the
	 * sixth attempt.
	 */
	private int locationCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		ViewUtils.inject(this);
		// The listener field is already set because field initializers run before onCreate.
		mLocationClient = LocationUtils.getDefaultLocationClient(getActivity(), MyLocationListener);
		mLocationClient.start();
		initData();
	}

	private BDLocationListener MyLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Any later callback overwrites position, even with null if parsing fails.
			locationCount++;
			position = LocationUtils.parseLocationResult(location);
			// stop once a position is known, or after too many attempts
			if (position != null && mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			// The first callback with locationCount 6 stops the client even if no fix was ever
			// parsed, leaving position null.
			if (locationCount > 5 && mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}; 
	
	@Override
	protected void onStop() {
		// Stopping here keeps the client from delivering fixes while the screen is not visible; it
		// is not restarted on return.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	private void initData() {
		// sPhone is a format string from resources, and the phone number fills its placeholder.
		txPhone.setText(String.format(sPhone, Applicationc.getInstance().getLoginUser().getTel()));
		txToken.setText("证件："+Applicationc.getInstance().getLoginUser().getToken());
		txSex.setText("性别："+Applicationc.getInstance().getLoginUser().getSex());
		txWorkType.setText("工作类型："+Applicationc.getInstance().getLoginUser().getFaulttype());
		if (TextUtils.isEmpty(Applicationc.getInstance().getLoginUser().getAddress())) {
			txAddress.setText("负责区域");
		} else {
			txAddress.setText(Applicationc.getInstance().getLoginUser().getAddress());
		}		
		if (!TextUtils.isEmpty(Applicationc.getInstance().getLoginUser().getPic())) {
			try {
				// The stored picture path has its backslashes stripped and is appended to the
				// site's base address before the loader fetches it into the avatar view.
				String url = "http://www.homerepair.example" + Applicationc.getInstance().getLoginUser().getPic().replace("\\", "");
				ImageLoader.getInstance(this.getActivity()).addTask(url, avater);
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
		etPhone = new EditText(this);
		etPhone.setText(Applicationc.getInstance().getLoginUser().getTel());
		new AlertDialog.Builder(this).setTitle("绑定电话").setIcon(android.R.drawable.ic_dialog_info).setView(etPhone).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Accepts 11 characters: a prefix in the 13, 15 or 18 ranges, then eight digits;
				// anything else only shows a toast and sends nothing.
				Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher m = p.matcher(etPhone.getText());
				if(m.matches()) {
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
		new AlertDialog.Builder(this).setTitle("修改密码").setIcon(android.R.drawable.ic_dialog_info).setView(etPwd).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the length is checked, so "abcdef" (6 characters) is accepted and "12345"
				// is rejected.
				if(etPwd.getText().toString().length()>=6) {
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
		// Pre-fills with the located address when a fix has arrived; otherwise the field starts
		// empty.
		if(position != null) {
			etAdr.setText(position.getAddress());
		}
		new AlertDialog.Builder(this).setTitle("修改区域").setIcon(android.R.drawable.ic_dialog_info).setView(etAdr).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				setItem("address", etAdr.getText().toString());
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@OnClick(R.id.bind_token_layout)
	public void editToken(View view) {
		etToken = new EditText(this);
		etToken.setText(Applicationc.getInstance().getLoginUser().getToken());
		new AlertDialog.Builder(this).setTitle("修改证件").setIcon(android.R.drawable.ic_dialog_info).setView(etToken).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				setItem("token", etToken.getText().toString());
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@OnClick(R.id.bind_sex_layout)
	public void selectSex(View view) {
		final List<FaultType> lft = new ArrayList<FaultType>();
		lft.add(new FaultType("1", "男"));
		lft.add(new FaultType("0", "女"));
		final ArrayAdapter<FaultType> adapter = new ArrayAdapter<FaultType>(this, android.R.layout.select_dialog_singlechoice, lft);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("选择性别");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// The list puts male at index 0 and female at index 1, so a stored "男" checks row 0 and
		// any other value checks row 1.
		int sex = 1;
		if(Applicationc.getInstance().getLoginUser().getSex().equals("男")) {
			sex = 0;
		}
		// Seeds the selection so that pressing OK without tapping a row still has a non-null
		// sexType.
		sexType = lft.get(sex);
		builder.setSingleChoiceItems(adapter, sex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sexType = lft.get(which);
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Sends only when the choice differs from the label; for example, label "性别：男"
				// with 男 selected sends nothing.
				if (!txSex.getText().toString().equals("性别：" + sexType.getText())) {
					setItem("sex", sexType.getValue());
				}
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@OnClick(R.id.bind_worker_type)
	private void selectWorkerType(View view) {
		final List<FaultType> lft = new ArrayList<FaultType>();
		lft.add(new FaultType("water", "水维修"));
		lft.add(new FaultType("electric", "电维修"));
		lft.add(new FaultType("household", "家电维修"));
		lft.add(new FaultType("wash", "清洗"));
		final ArrayAdapter<FaultType> adapter = new ArrayAdapter<FaultType>(this, android.R.layout.select_dialog_singlechoice, lft);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("工作类型");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Row 0 is always pre-checked and seeded, whatever the user's current work type is.
		workType = lft.get(0);
		builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				workType = lft.get(which);
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The request is skipped when the chosen text matches the current label, which
				// initData built with the same prefix.
				if (!("工作类型：" + workType.getText()).equals(txWorkType.getText().toString())) {
					setItem("faulttype", workType.getValue());
				}
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void setItem(final String key, final String value) {
		// With longitude 116.4 and latitude 39.9 the map value becomes "116.4,39.9"; with no fix
		// it stays empty.
		String map = "";
		if(position != null) {
			map = position.getLongitude() + "," + position.getLatitude();
		}
		String action = "myinfo";
		// Sex changes use their own server action; every other key goes to "myinfo".
		if(key.equals("sex")) {
			action = "sex";
		}
		String encodedValue;
		// Encoding keeps spaces, '&' and non-ASCII text from breaking the query; if UTF-8 were
		// unsupported, the raw value would be used.
		try {
			encodedValue = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedValue = value;
		}
		// The key becomes the parameter name, so one request changes exactly one field.
		String query = String.format("http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&%s=%s&user=%s&map=%s", action, key, encodedValue, Applicationc.getInstance().getLoginUser().getUser(), map);
		HU.getInstance().send(HttpRequest.HttpMethod.GET, query, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgress(R.string.loading_doing);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissProgress();
				
				try {
					JSONObject json = new JSONObject(response.result);
					int status = json.getInt("status");
					// Status 0 carries an error message under data.message; statuses other than 0
					// and 1 are ignored silently.
					if(status == 0) {
						getActivity().toast(json.getJSONObject("data").getString("message"));
					} else if(status == 1) {
						Gson gson = new Gson();
						// The whole data object is parsed as a User and replaces the login user,
						// so the server's copy of every field wins.
						User user = gson.fromJson(json.getString("data"), User.class);
						Applicationc.getInstance().setLoginUser(user);
						// The new password is also written to preferences only after the server
						// has accepted it.
						if(key.equals("pass")) {
							PreferenceUtils.getInstance(MyInfoActivity.this.getActivity()).setSettingPwd(value);
						}
						// Redraws the labels from the replaced user, which is also what the sex
						// and work-type dialogs compare against the next time they open.
						initData();
					}
				} catch (Exception e) {
					toast("处理异常");
				}
				
				
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgress();
				toast(s);
			}
		});
	}

	@OnClick(R.id.face_layout)
	public void changeFace(View v) {
		// Asks the photo activity to crop the image; the result comes back in onActivityResult
		// under REQUEST_IMAGE.
		startActivityForResult(new Intent(getActivity(), CommPhotoActivity.class).putExtra("path_photo", "/data/com.ralvazo.easyhome/photo/").putExtra("userCrop", true), Constant.REQUEST_IMAGE);

	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == Constant.REQUEST_IMAGE) {
				// The cropped image is expected as a Bitmap parcelable under the "data" extra;
				// without extras nothing is saved or uploaded.
				Bundle extra = data.getExtras();
				if (extra != null) {
					bitmap = extra.getParcelable("data");
					pu = new PhotoUtils();
					// Saving must come before doAvater, which uploads the file tmp.jpg from the
					// PhotoUtils directory rather than the in-memory bitmap.
					pu.saveBitmap(bitmap);
					doAvater();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doAvater() {
		if (bitmap != null) {
			// This path must match the file name that PhotoUtils.saveBitmap writes, or the upload
			// sends a missing file.
			String fileStr = pu.getDirectory() + "/" + "tmp.jpg";
			RequestParams params = new RequestParams();
			File file = new File(fileStr);
			params.addBodyParameter("uploadlogo", file, "multipart/form-data");
			String url = String.format("http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s", "uploadlogo", Applicationc.getInstance().getLoginUser().getUser());
			showProgress(R.string.loading_doing);
			// 传递上传文件路径
			new AsyncUploadTask(url, fileStr).execute();
		}
	}

	/**
	 * 异步上传文件
	 */
	public class AsyncUploadTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Upload address, including the user name, built by doAvater.
		 */
		private String url;
		private String result;
		private String srcPath;

		public AsyncUploadTask(String actionUrl, String srcPath) {
			this.url = actionUrl;
			this.srcPath = srcPath;
		}

		/**
		 * Supplies a dummy parameter because doInBackground ignores its arguments; the progress
		 * dialog shown by doAvater is closed in onPostExecute.
		 */
		public void execute() {
			this.execute(0);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the main thread and returns the server's raw response text, which is empty
			// or null when the upload failed.
			result = pu.uploadFile(url, srcPath);
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			dismissProgress();
			// An empty result reports failure without attempting to parse JSON.
			if (TextUtils.isEmpty(s)) {
				toast("图片上传失败");
			} else {
				try {
					JSONObject json = new JSONObject(s);
					int status = json.getInt("status");
					if(status == 0) {
						getActivity().toast(json.getJSONObject("data").getString("message"));
					} else if(status == 1) {
						getActivity().toast(json.getJSONObject("data").getString("message"));
						// The local bitmap is shown only after status 1, so the view changes only
						// when the server accepts the upload.
						avater.setImageBitmap(bitmap);
						// Marks this activity's result as OK so the caller can tell the avatar
						// changed.
						MyInfoActivity.this.setResult(RESULT_OK);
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

}
