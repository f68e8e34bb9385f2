/*
 * Registers a new account: the form is checked field by field, then sent as one GET request that
 * also carries the device position, the chosen sex and the chosen fault type. Three pieces of
 * shared state feed that request: the location listener fills `position`, the radio group sets
 * `sex`, and the type dialog sets `newType`. Picking an avatar runs on a separate path. The
 * cropped image comes back through onActivityResult, is saved by PhotoUtils, and is uploaded by
 * AsyncUploadTask. onActivityResult must create `pu` before doAvater and the task use it.
 */
package com.ralvazo.easyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.Constant;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.FaultType;
import com.ralvazo.easyhome.utils.AssetsUtils;
import com.ralvazo.easyhome.utils.HU;
import com.ralvazo.easyhome.utils.LocationUtils;
import com.ralvazo.easyhome.utils.PhotoUtils;
import com.ralvazo.easyhome.utils.Position;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.inPhone)
	private EditText inPhone;

	@ViewInject(R.id.inPwd)
	private EditText inPwd;

	@ViewInject(R.id.etPwdConfirm)
	private EditText inConfirmPwd;

	@ViewInject(R.id.etAddress)
	private EditText inAddress;

	@ViewInject(R.id.etToken)
	private EditText etToken;

	@ViewInject(R.id.etWorkType)
	private EditText etWorkType;

	/**
	 * Bound to the etEmail view, yet its text is checked and sent as the person's name in the
	 * `cname` parameter.
	 */
	@ViewInject(R.id.etEmail)
	private EditText etName;
	
	@ViewInject(R.id.cb_xieyi)
	private CheckBox cbXieyi;
	
	@ViewInject(R.id.rg_sex)
	private RadioGroup rgSex;
	
	@ViewInject(R.id.rb_male)
	private RadioButton rbMale;
	
	@ViewInject(R.id.rb_female)
	private RadioButton rbFemale;

	private PhotoUtils pu;

	private Bitmap bitmap;

	private LocationClient mLocationClient;

	private Position position;

	/**
	 * Counts location callbacks, so the listener can stop the client after the sixth one even if
	 * no position was parsed.
	 */
	private int locationCount = 0;
	
	/**
	 * 1 when rb_male is checked and 0 for any other id; the default of 1 is sent if the user never
	 * touches the group.
	 */
	private int sex = 1;
	
	/**
	 * Its value goes into the `faulttype` parameter and its text is shown in etWorkType; it starts
	 * as the first of the four dialog choices.
	 */
	private FaultType newType = new FaultType("water", "水维修");
	
	/**
	 * Filled from the asset in onCreate and shown as the agreement dialog's message.
	 */
	private String xieyi = "";

	@OnClick(R.id.tvType)
	public void selectType(View view){
		// The list is rebuilt on every open, and the dialog always preselects index 0, whatever
		// newType currently holds.
		final List<FaultType> lft = new ArrayList<FaultType>();
		lft.add(new FaultType("water", "水维修"));
		lft.add(new FaultType("electric", "电维修"));
		lft.add(new FaultType("household", "家电维修"));
		lft.add(new FaultType("wash", "清洗"));
		ArrayAdapter<FaultType> adapter = new ArrayAdapter<FaultType>(this,
				android.R.layout.select_dialog_singlechoice, lft);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("故障类型");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Assigned on each tap, so picking an item and then pressing cancel still changes
				// the type sent on register, while the field text stays unchanged.
				newType = lft.get(which);
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(newType.getText()!=etWorkType.getText().toString()){
					etWorkType.setText(newType.getText());
				}
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		// Shows the default type's text before the user opens any dialog.
		etWorkType.setText(newType.getText());
		rgSex.setOnCheckedChangeListener(sexListener);
		mLocationClient = LocationUtils.getDefaultLocationClient(getActivity(), MyLocationListener);
		// The client runs until the listener finds a position or gives up, or until onStop stops
		// it.
		mLocationClient.start();
		xieyi = AssetsUtils.readAssets(getActivity(), "xieyi.txt");
	}

	@OnClick(R.id.cb_xieyi)
	public void showXieyi(View v){
		new AlertDialog.Builder(getActivity())
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setTitle("修哪儿协议")
		.setMessage(xieyi)
		.setPositiveButton("同意", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the agree button forces the box on; the cancel button leaves it in whatever
				// state the click already gave it.
				cbXieyi.setChecked(true);
			}
		})
		.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	@OnClick(R.id.ivAvater)
	public void avaterImageClick(View v) {
		uploadAvater();
	}

	@OnClick(R.id.txAvatar)
	public void txAvatarClick(View v) {
		uploadAvater();
	}

	private void uploadAvater(){
		// Asks CommPhotoActivity for a cropped image; the result returns to onActivityResult under
		// Constant.REQUEST_IMAGE.
		startActivityForResult(
				new Intent(getActivity(), CommPhotoActivity.class).putExtra("path_photo",
						"/data/com.ralvazo.EasyHome/photo/").putExtra("userCrop", true),
				Constant.REQUEST_IMAGE);
	}

	@Override
	protected void onStop() {
		// The guard avoids stopping a client that was never started or that the listener has
		// already stopped.
		if(mLocationClient!=null&&mLocationClient.isStarted()){
			mLocationClient.stop();
		}
		super.onStop();
	}

	@OnClick(R.id.iv_back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.btn_register)
	public void register(View view) {
		String phone = inPhone.getText().toString();
		String pwd = inPwd.getText().toString();
		String confirmPwd = inConfirmPwd.getText().toString();
		String address = inAddress.getText().toString();
		String token = etToken.getText().toString();
		String name = etName.getText().toString();
		// Only the first failed check is reported. For example, with the phone filled and both
		// passwords "abc12", the empty checks pass and the length check (5 < 6) raises the toast.
		if (TextUtils.isEmpty(phone)) {
			getActivity().toast("请输入手机号");
			inPhone.setFocusable(true);
		} else if (TextUtils.isEmpty(pwd)) {
			getActivity().toast("请输入密码");
			inPwd.setFocusable(true);
		} else if (TextUtils.isEmpty(confirmPwd)) {
			getActivity().toast("请输入确认密码");
			inConfirmPwd.setFocusable(true);
		} else if (pwd.length() < 6) {
			getActivity().toast("请输入6位数字或字母");
			inPwd.setFocusable(true);
		} else if (!pwd.equals(confirmPwd)) {
			getActivity().toast("确认密码不正确");
			inConfirmPwd.setFocusable(true);
		}else if (TextUtils.isEmpty(address)) {
			getActivity().toast("请输入常住地址");
			inAddress.setFocusable(true);
		}else if (TextUtils.isEmpty(token)) {
			getActivity().toast("请输入身份证");
			etToken.setFocusable(true);
		}else if (TextUtils.isEmpty(name)) {
			getActivity().toast("请输入姓名");
			etName.setFocusable(true);
		}else if(!cbXieyi.isChecked()){
			toast("请先同意协议");
		}else {
			doRegister();
		}

	}

	// Stops locating once a position is found or after more than five attempts
	private BDLocationListener MyLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Incremented on every callback, including the one that yields a position.
			locationCount ++;
			position = LocationUtils.parseLocationResult(location);
			if(position != null && mLocationClient!=null && mLocationClient.isStarted()){
				mLocationClient.stop();
			}
			// With no fix, locationCount reaches 6 on the sixth callback, and 6 > 5 stops the
			// client.
			if(locationCount >5 && mLocationClient!=null && mLocationClient.isStarted()){
				mLocationClient.stop();
			}
		}
	};

	private void doRegister() {
		// Stays empty when no position arrived, so the request carries `map=` with nothing after
		// it.
		String map = "";
		if(position!=null){
			// Longitude comes first, joined by a comma, e.g. "116.4,39.9".
			map = position.getLongitude() + "," + position.getLatitude();
		}
		// Phone, password, id number, name and address are URI-encoded; map, sex and the fault
		// type value are inserted as they are.
		String query = String.format("http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s&pass=%s&map=%s&sex=%s&faulttype=%s&token=%s&cname=%s&address=%s", "reg",
				Uri.encode(inPhone.getText().toString()), Uri.encode(inPwd.getText().toString()),map, String.valueOf(sex),newType.getValue(),Uri.encode(etToken.getText().toString()),Uri.encode(etName.getText().toString()),Uri.encode(inAddress.getText().toString()));
		HU.getInstance().send(HttpRequest.HttpMethod.GET, query, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress(R.string.loading_doing);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgress();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int status = json.getInt("status");
					// Status 0 keeps the form open so the user can correct it, status 1 closes it,
					// and any other status gives no feedback. Malformed JSON or missing keys fall
					// to the catch below.
					if (status == 0) {
						getActivity().toast(json.getJSONObject("data").getString("message"));
					} else if (status == 1) {
						getActivity().toast(json.getJSONObject("data").getString("message"));
						finish();
					}
				} catch (Exception e) {
					toast("注册失败");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgress();
				// `s` is the error text supplied by the HTTP library.
				toast(s);
			}
		});
	}
	
	private RadioGroup.OnCheckedChangeListener sexListener= new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId==R.id.rb_male){
				sex = 1;
			}else{
				sex = 0;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, or a cancelled pick, falls straight through to the superclass.
		if(resultCode == RESULT_OK && requestCode == Constant.REQUEST_IMAGE){
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped image is read from the "data" extra. doAvater later uploads the file
				// at pu's directory plus "/tmp.jpg", so that path must match where saveBitmap
				// writes.
				bitmap = extras.getParcelable("data");
				pu = new PhotoUtils();
				pu.saveBitmap(bitmap);
				doAvater();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doAvater(){
		// Nothing happens if the result held no bitmap.
		if(bitmap!=null){
			String fileStr = pu.getDirectory()+"/tmp.jpg";
			RequestParams params = new RequestParams();
			File file = new File(fileStr); 
			params.addBodyParameter("uploadlogo", file, "multipart/form-data");
			// `user` is whatever the phone field holds at this moment, so it is empty if the
			// avatar is chosen before the phone is typed.
			String query = String.format("http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s", "uploadlogo",inPhone.getText().toString());
			// The progress shown here is dismissed in AsyncUploadTask.onPostExecute.
			showProgress(R.string.loading_doing);
			new AsyncUploadTask(query, fileStr).execute();
		}
	}
	
	/**
	 * Runs the upload on a background thread through the outer `pu`, then parses the server reply
	 * on the main thread using the same status convention as registration.
	 */
	public class AsyncUploadTask extends AsyncTask<Integer, Integer, String>{

		private String url = null;
		private String result;
		private String srcPath;

		public AsyncUploadTask(String actionUrl, String srcPath) {
			super();
			this.url = actionUrl;
			this.srcPath = srcPath;
		}

		/**
		 * Supplies a dummy parameter that doInBackground ignores.
		 */
		public void execute(){
			execute(0);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Relies on `pu`, which is set in onActivityResult before this task is created.
			return pu.uploadFile(url, srcPath);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			// A null or empty reply from uploadFile is reported as a failed upload, without
			// attempting to parse it.
			if(TextUtils.isEmpty(result)){
				toast("图片上传失败");
			}else{
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					// Both statuses only show the server message; unlike registration, the
					// activity stays open.
					if (status == 0) {
						getActivity().toast(json.getJSONObject("data").getString("message"));
					} else if (status == 1) {
						getActivity().toast(json.getJSONObject("data").getString("message"));
					}
				} catch (Exception e) {
					toast("头像上传异常");
				}
			}
		}
	}
}
