/*
 * Splash screen that tries an automatic login with the user name and password stored by
 * LoginActivity. With both stored, it sends the login GET: on success it saves the server's
 * "pass", sets the User in Applicationc and opens MainActivity. If the server refuses, it shows
 * the message and opens LoginActivity after INIT_DELAY. A parse error or network failure opens
 * LoginActivity at once. With nothing stored, it waits INIT_DELAY and then opens LoginActivity.
 */
package com.ralvazo.easyhome.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.User;
import com.ralvazo.easyhome.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class LoadActivity extends BaseActivity {
	/**
	 * Delay in milliseconds, so 2000 is a two-second pause.
	 */
	private static int INIT_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		String strUser = PreferenceUtils.getInstance(getActivity())
				.getSettingUser();
		String strPwd = PreferenceUtils.getInstance(getActivity())
				.getSettingPwd();
		// Both values must be non-empty; if either is missing, no request is sent.
		if (!TextUtils.isEmpty(strUser) && !TextUtils.isEmpty(strPwd)) {
			HttpUtils http = new HttpUtils();
			String url = String
					.format("http://www.service.example/index.php?c=wphone&a=%s&go=1&user=%s&pass=%s",
							"login", Uri.encode(strUser), Uri.encode(strPwd));
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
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
						if (status == 0) {
							getActivity().toast(
									json.getJSONObject("data").getString(
											"message"));
							// The delay keeps the server's message on screen for a while before
							// the switch to the login form.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
									finish();
								}
							}, INIT_DELAY);
						} else if (status == 1) {
							JSONObject data = json.getJSONObject("data");
							PreferenceUtils.getInstance(getActivity())
									.setSettingServerPwd(data.getString("pass"));
							Gson gson = new Gson();
							// The same "data" object is read both as JSON and, here, into a User.
							User user = gson.fromJson(json.getString("data"),
									User.class);
							Applicationc.getInstance()
									.setLoginUser(user);
							startActivity(new Intent(getActivity(),
									MainActivity.class));
							finish();
						}
					} catch (Exception e) {
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
						finish();
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					dismissProgress();
					toast("自动登陆失败");
					startActivity(new Intent(getActivity(), LoginActivity.class));
					finish();
				}
			});
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					finish();
				}
			}, INIT_DELAY);
		}
	}
}
