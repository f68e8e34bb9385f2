/*
 * Lists the logged-in user's appointments in a pull-to-refresh list. loadOrder requests the
 * appointment orders, parses the data array with Gson into Order objects and appends them to
 * MyDateListAdapter; a pull refresh clears the adapter first, so the list only shows the latest
 * response. An empty list raises a dialog that can jump to the task room, and tapping a row's task
 * action opens TaskCenterActivity with that Order.
 */
package com.ralvazo.easyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.adapter.MyDateListAdapter;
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
import java.util.Random;

import org.json.JSONObject;

public class MyDateActivity extends BaseActivity {
    @ViewInject(R.id.prolist)
    private ProListView prolist;

    /**
     * Created in onCreate before loadOrder runs, so both callbacks can assume it is set.
     */
    private MyDateListAdapter mAdapter;

    private MyDateListAdapter.OnClickListener mListener = new MyDateListAdapter.OnClickListener() {
        @Override
        public void doTask(Order order, View view) {
            // putExtra with an Order only compiles if Order is Serializable or Parcelable;
            // TaskCenterActivity reads it under the key "order".
            startActivity(new Intent(getActivity(), TaskCenterActivity.class).putExtra("order", order));
        }
    };

    private ProListView.OnLoadListener mLoadListener = new ProListView.OnLoadListener() {

        @Override
        public void onRefresh() {
            // Clearing before the reload keeps the list from holding every earlier response, since
            // the success path only appends.
            mAdapter.clear();
            loadOrder();
        }

        @Override
        public void onLoadMore() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_date);
        ViewUtils.inject(this);

        mAdapter = new MyDateListAdapter(getActivity());
        mAdapter.setmListener(mListener);
        prolist.setAdapter(mAdapter);
        // Load-more is turned off, so the list is only filled by full loads and refreshes.
        prolist.setPullLoadEnable(false);
        prolist.setOnLoadListener(mLoadListener);
        loadOrder();
    }

    @OnClick(R.id.exit_layout)
    public void back(View view) {
        finish();
    }

    private void loadOrder() {
        // The clock-seeded random value in tt makes each appointment request URL differ.
        Random random = new Random(System.currentTimeMillis());
        String url = String.format("http://www.easyhome.example/index.php?c=wphone&a=%s&user=%s&go=1&tt=%s",
                "appointment",
                Applicationc.getInstance().getLoginUser().getUser(), String.valueOf(random.nextInt()));
        HU.getInstance().send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        showProgress(R.string.loading_text);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        dismissProgress();
                        // stopRefresh runs on both success and failure so the pull header never
                        // stays in its refreshing state.
                        prolist.stopRefresh();
                        try {
                            JSONObject jsonObject = new JSONObject(response.result);
                            int status = jsonObject.getInt("status");

                            if (status == 0) {
                                getActivity().toast(jsonObject.getJSONObject("data").getString("message"));

                            } else if (status == 1) {
                                Gson gson = new Gson();
                                // data must be a JSON array here; anything else throws and ends in
                                // the catch with the load-error toast.
                                List<Order> liOrder = gson.fromJson(jsonObject.getString("data"),
                                        new TypeToken<List<Order>>() {
                                        }.getType());
                                // An empty array shows a dialog instead; confirming opens the task
                                // room and closes this screen, cancelling just dismisses it and
                                // leaves the list empty.
                                if (liOrder.size() > 0) {
                                    mAdapter.pushEnd(liOrder);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("提示")
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setMessage("您还有没预约，要去抢单吗？")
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
                            toast("数据加载异常");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgress();
                        prolist.stopRefresh();
                        toast(msg);
                    }
                });
    }

}
