/*
 * Lists open repair orders from the server and lets the user claim one. loadOrder fetches the
 * order list, parses its data array with Gson and appends it to the adapter; pull-to-refresh
 * clears the adapter first and reloads, while load-more is disabled and does nothing. Claiming an
 * order sends a knockorder request, and on success the order leaves the list and MyDateActivity
 * opens. The expand click only flips a flag on the row's order and redraws.
 */
package com.ralvazo.easyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.adapter.TaskRoomListAdapter;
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

public class TaskRoomActivity extends BaseActivity {
    @ViewInject(R.id.proList)
    private ProListView prolist;

    /**
     * Holds the listed orders, and the positions passed to the adapter listener index into it.
     */
    private TaskRoomListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_room);
        ViewUtils.inject(this);

        mAdapter = new TaskRoomListAdapter(getActivity());
        mAdapter.setmListener(adapterListener);
        prolist.setAdapter(mAdapter);
        prolist.setPullLoadEnable(false);
        prolist.setOnLoadListener(mLoadListener);
        loadOrder();

    }

    @OnClick(R.id.btn_back)
    public void back(View view)
    {
        finish();
    }

    private ProListView.OnLoadListener mLoadListener = new ProListView.OnLoadListener() {
        @Override
        public void onRefresh()
        {
            // loadOrder only appends, so clearing first keeps a refresh from duplicating entries.
            mAdapter.clear();
            loadOrder();
        }

        @Override
        public void onLoadMore()
        {

        }
    };


    private TaskRoomListAdapter.OnClickListener adapterListener = new TaskRoomListAdapter.OnClickListener() {
        @Override
        public void onGetOrderClick(int pid, View view)
        {
            // The order is captured as a final reference so that the later removal targets this
            // object even if the list changes while the request runs.
            final Order order = mAdapter.getItem(pid);
            String format = "http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s&orderid=%s";
            String url =
                    String.format(format, "knockorder", Applicationc.getInstance().getLoginUser().getUser(),
                            order.getOrderid());
            HU.getInstance().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
            {
                @Override
                public void onStart()
                {
                    showProgress(R.string.loading_doing);
                }

                @Override
                public void onSuccess(ResponseInfo<String> response)
                {
                    dismissProgress();
                    prolist.stopRefresh();
                    try
                    {
                        JSONObject json = new JSONObject(response.result);
                        int status = json.getInt("status");
                        if (status == 0)
                        {
                            getActivity().toast(json.getJSONObject("data").getString("message"));
                        }
                        else if (status == 1)
                        {

                            getActivity().toast(json.getJSONObject("data").getString("message"));

                            // Removal and the jump to MyDateActivity happen only on status 1;
                            // status 0 only shows the server message.
                            mAdapter.remove(order);
                            mAdapter.notifyDataSetChanged();

                            startActivity(new Intent(getActivity(), MyDateActivity.class));
                        }
                    }
                    catch (Exception e)
                    {
                        toast("数据加载异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s)
                {
                    dismissProgress();
                    prolist.stopRefresh();
                    toast(s);
                }
            });
        }

        @Override
        public void onExpandClick(int pid, View view)
        {
            // The flag is stored on the order itself, so it stays with that order when the rows
            // are redrawn.
            mAdapter.getItem(pid).setExpand(!mAdapter.getItem(pid).isExpand());
            mAdapter.notifyDataSetChanged();

        }
    };


    private void loadOrder() {

        // random value keeps the request from being served from cache
        Random random = new Random(System.currentTimeMillis());
        String format = "http://www.homerepair.example/index.php?c=wphone&a=%s&user=%s&go=1&tt=%s";
        String url = String.format(format, "orderlist", Applicationc.getInstance().getLoginUser().getUser(), String.valueOf(random.nextInt()));
        HU.getInstance().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                showProgress(R.string.loading_text);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response)
            {
                dismissProgress();
                prolist.stopRefresh();

                try
                {
                    JSONObject json = new JSONObject(response.result);
                    // The status value is read but does not decide anything. A reply without it
                    // throws and ends in the load error toast.
                    json.getInt("status");
                    Gson g = new Gson();
                    List<Order> liOrder = g.fromJson(json.getString("data"), new TypeToken<List<Order>>()
                    {
                    }.getType());

                    // An empty array leaves the adapter unchanged and shows a no-data toast.
                    if (liOrder.size() > 0)
                    {
                        mAdapter.pushEnd(liOrder);
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        toast("没有数据");
                    }
                }
                catch (Exception e)
                {
                    toast("数据加载异常");
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissProgress();
                prolist.stopRefresh();
                toast(s);
            }
        });
    }

}
