/*
 * Manual login form. login checks that the phone and then the password are non-empty and sends a
 * GET with both URL-encoded. On status 1 it stores, through PreferenceUtils, the server's user,
 * the typed password and the server's "pass", which are the values LoadActivity reads for the next
 * automatic login. It then sets the User in Applicationc and opens MainActivity. Status 0 shows
 * the server's message. register opens RegisterActivity and leaves this screen in place.
 */
package com.ralvazo.easyhome.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.User;
import com.ralvazo.easyhome.utils.HU;
import com.ralvazo.easyhome.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.inPhone)
	private EditText inPhone;
	@ViewInject(R.id.inPwd)
	private EditText inPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.btn_register)
	public void register(View v) {
		// finish is not called, so backing out of registration returns to this form.
		startActivity(new Intent(getActivity(), RegisterActivity.class));
	}

	@OnClick(R.id.btn_login)
	public void login(View v) {
		// The phone is checked first, so with both fields empty only the phone prompt shows.
		if (inPhone.getText() != null
				&& !TextUtils.isEmpty(inPhone.getText())) {
			if (inPwd.getText() != null && !TextUtils.isEmpty(inPwd.getText())) {
				String url = String
						.format("http://www.service.example/index.php?c=wphone&a=%s&go=1&user=%s&pass=%s",
								"login", Uri.encode(inPhone.getText().toString()), Uri.encode(inPwd
										.getText().toString()));
				HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								showProgress(R.string.loading_logining);
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								dismissProgress();
								try {
									JSONObject json = new JSONObject(response.result);
									int status = json.getInt("status");
									// Status 0 carries the reason in data.message. Other statuses
									// leave the form as it is.
									if (status == 0) {
										getActivity().toast(
												json.getJSONObject("data")
														.getString("message"));
									} else if (status == 1) {
										JSONObject data = json
												.getJSONObject("data");
										// Stores the server's "user" value rather than the typed
										// phone text, so LoadActivity sends that value next time.
										PreferenceUtils
												.getInstance(getActivity())
												.setSettingUser(
														data.getString("user"));
										// The typed password is stored so LoadActivity can log in
										// again with no input.
										PreferenceUtils
												.getInstance(getActivity())
												.setSettingPwd(
														inPwd.getText()
																.toString());
										PreferenceUtils
												.getInstance(getActivity())
												.setSettingServerPwd(
														data.getString("pass"));
										Gson gson = new Gson();
										User user = gson.fromJson(
												json.getString("data"),
												User.class);
										Applicationc.getInstance()
												.setLoginUser(user);
										startActivity(new Intent(
												getActivity(),
												MainActivity.class));
										finish();
									}
								} catch (Exception e) {
									// Parse errors and missing keys are logged with their stack
									// trace and shown as a generic message.
									LogUtils.e(e.getMessage(), e);
									toast("处理异常");
								}
							}

							@Override
							public void onFailure(HttpException e,
									String msg) {
								dismissProgress();
								// The failure text from the HTTP library is shown as-is.
								toast(msg);
							}
						});
			} else {
				toast("请输入密码");
			}
		} else {
			toast("请输入手机号");
		}
	}
}
