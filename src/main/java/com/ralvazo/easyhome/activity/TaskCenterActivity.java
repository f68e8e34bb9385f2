/*
 * Shows one repair order passed in the launching Intent and steps it through its service stages,
 * with each user action sending a GET request to the repair server and then redrawing the screen.
 * initData is the single renderer: it reads the order fields and the order state (1, 2, -1, 9 or
 * 3) and chooses which layouts, button labels and stage icons appear. finishTask, SubmitPrice and
 * doing change the shared order object, either locally or from the server reply, and then call
 * initData again so the screen follows the latest state. payStyle is set by the radio group
 * listener and is sent with the amount request.
 */
package com.ralvazo.easyhome.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvazo.easyhome.Applicationc;
import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.Order;
import com.ralvazo.easyhome.utils.DateTimeUtils;
import com.ralvazo.easyhome.utils.HU;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class TaskCenterActivity extends BaseActivity
{
    @ViewInject(R.id.tx_order_no) private TextView txOrderNo;
    @ViewInject(R.id.tx_order_time) private TextView txOrderTime;
    @ViewInject(R.id.tx_name1) private TextView txName1;
    @ViewInject(R.id.tx_name2) private TextView txName2;
    @ViewInject(R.id.tx_phone1) private TextView txPhone1;
    @ViewInject(R.id.tx_phone2) private TextView txPhone2;
    @ViewInject(R.id.tx_address1) private TextView txAddress1;
    @ViewInject(R.id.tx_address2) private TextView txAddress2;
    @ViewInject(R.id.tx_date1) private TextView txDate1;
    @ViewInject(R.id.tx_date21) private TextView txDate21;
    @ViewInject(R.id.tx_date22) private TextView txDate22;
    @ViewInject(R.id.tx_guzhang) private TextView txGuZhang;
    @ViewInject(R.id.content_layout) private View contentLayout;
    @ViewInject(R.id.date_content_layout) private View dateContentLayout;
    @ViewInject(R.id.doing_content_layout) private View doingConentLayout;
    @ViewInject(R.id.price_layout) private View priceLayout;
    @ViewInject(R.id.input_price_layout) private View inputPriceLayout;
    @ViewInject(R.id.has_input_price_layout) private View inpuMoneyLayout;
    @ViewInject(R.id.peijian_layout) private View peijianLayout;
    @ViewInject(R.id.has_pay_layout) private View hasPayLayout;

    @ViewInject(R.id.et_peijian_name) private EditText etPeijian;
    @ViewInject(R.id.et_price) private EditText etPrice;
    @ViewInject(R.id.tx_total_price) private TextView txTotalPrice;
    @ViewInject(R.id.gongshi_layout) private View gongshiLayout;
    @ViewInject(R.id.tx_gongshi_price) private TextView txGongshiPrice;

    @ViewInject(R.id.tx_peijian_price) private TextView txPeijianPrice;
    @ViewInject(R.id.tx_payed) private TextView txPayed;
    @ViewInject(R.id.btn_layout) private View btnLayout;
    @ViewInject(R.id.rg_pay_style) private RadioGroup rgPayStyle;

    @ViewInject(R.id.btn_finish_task) private Button btnFinishTask;
    @ViewInject(R.id.btn_doing) private Button btnDoing;

    @ViewInject(R.id.img_date) private ImageView imgDate;
    @ViewInject(R.id.img_doing) private ImageView imgDoing;
    @ViewInject(R.id.img_pay) private ImageView imgPay;


    /**
     * The order being worked on. It is read from the Intent once and then changed in place by the
     * click handlers, so later renders and requests use the updated fields.
     */
    private Order   order;
    /**
     * Stays "1" until the user picks a radio button. The listener writes "1" for the cash button
     * and "2" for any other choice, and the value is sent as the payment parameter of the amount
     * request.
     */
    private String payStyle = "1";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        order = (Order)getIntent().getSerializableExtra("order");
        // Nothing can be rendered without an order, so the activity closes before the layout is
        // set. The return keeps initData from running against views that were never injected.
        if (order == null)
        {
            toast("订单异常");
            finish();
            return;
        }
        setContentView(R.layout.activity_task_center);
        // Injection must follow setContentView, because the annotated fields and click handlers
        // are looked up in the layout that was just set.
        ViewUtils.inject(this);
        initData();
    }

    /**
     * Called on first show and after each successful change. It only sets texts and visibility for
     * the current state and sends no requests, so calling it again is how the screen is refreshed.
     * Layouts a branch does not touch keep whatever visibility the previous render left.
     */
    private void initData()
    {
        txOrderNo.setText(order.getOrderid());
        txOrderTime.setText(String.format("订单时间：%s", DateTimeUtils.getStringTime(order.getAddtime(), "yyyy-MM-dd")));
        txName1.setText(String.format("客户：%s", order.getCuser()));
        txName2.setText(String.format("客户：%s", order.getCuser()));
        txPhone1.setText(String.format("电话：%s", order.getTel()));
        txPhone2.setText(String.format("电话：%s", order.getTel()));
        txAddress1.setText(order.getAddress());
        txAddress2.setText(order.getAddress());

        String ytime = DateTimeUtils.getStringTime(order.getYtime(), "yyyy-MM-dd HH:mm");
        String etime = DateTimeUtils.getStringTime(order.getEtime(), "yyyy-MM-dd HH:mm");
        // Only the part of the end time after its first space is kept. An end of the form day then
        // time therefore contributes just the time; if there is no space, indexOf gives -1 and the
        // whole end string is appended.
        String dateRange = ytime + " - " + etime.substring(etime.indexOf(" ") + 1);
        txDate1.setText(String.format("预约时间：%s", dateRange));
        txDate21.setText(ytime);
        txDate22.setText(etime);
        txGuZhang.setText(order.getUnote());

        // Setting the listener on each render replaces the previous one, so repeated initData
        // calls do not stack listeners.
        rgPayStyle.setOnCheckedChangeListener(payListener);

        // State 1 shows the appointment details and hides the price area; the main button then
        // starts the repair.
        if (order.getState() == 1)
        {
            contentLayout.setVisibility(View.VISIBLE);
            dateContentLayout.setVisibility(View.VISIBLE);
            doingConentLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            btnDoing.setText("开始维修");

            imgDoing.setImageResource(R.drawable.chuli2);
            imgPay.setImageResource(R.drawable.fukuan2);

        }
        else if (order.getState() == 2)
        {
            // State 2 means the repair is in progress, and the amount entry area is shown.
            contentLayout.setVisibility(View.VISIBLE);
            dateContentLayout.setVisibility(View.GONE);
            doingConentLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            inputPriceLayout.setVisibility(View.VISIBLE);
            hasPayLayout.setVisibility(View.GONE);
            btnDoing.setText("提交订单金额");
            btnFinishTask.setVisibility(View.VISIBLE);

            // An empty or "0" repair time means the work time has not been closed, so the finish
            // button stays usable. Once finishTask stores a real rtime, the button is hidden and
            // the labour charge from gmoney is shown as the total.
            if (TextUtils.isEmpty(order.getRtime()) || order.getRtime().equals("0"))
            {
                btnFinishTask.setEnabled(true);
                btnFinishTask.setVisibility(View.VISIBLE);
                gongshiLayout.setVisibility(View.GONE);
            }
            else
            {
                btnFinishTask.setEnabled(false);
                btnFinishTask.setVisibility(View.GONE);
                gongshiLayout.setVisibility(View.VISIBLE);
                txGongshiPrice.setText(String.format("%s元", order.getGmoney()));

                txTotalPrice.setText(String.format("%s元", order.getGmoney()));
            }
            imgDoing.setImageResource(R.drawable.chuli);
            imgPay.setImageResource(R.drawable.fukuan2);


        }
        else if (order.getState() == -1)
        {
            // State -1 is set only locally by SubmitPrice, before the server knows the amount. The
            // screen shows the entered part price and the combined total waiting to be submitted.
            contentLayout.setVisibility(View.VISIBLE);
            dateContentLayout.setVisibility(View.GONE);
            doingConentLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            inpuMoneyLayout.setVisibility(View.GONE);
            inputPriceLayout.setVisibility(View.VISIBLE);
            hasPayLayout.setVisibility(View.GONE);
            btnDoing.setText("提交订单金额");
            imgDoing.setImageResource(R.drawable.chuli);
            imgPay.setImageResource(R.drawable.fukuan2);

            peijianLayout.setVisibility(View.VISIBLE);
            txPeijianPrice.setText(String.format("%s元", order.getPaymentno()));
            // The total is the part price plus the labour charge, with an empty labour charge
            // counted as 0. For example, paymentno "120" and gmoney "30" give 150.0, shown as
            // "150.0元".
            double total = Double.valueOf(order.getPaymentno()) + Double.valueOf(TextUtils.isEmpty(order.getGmoney()) ? "0" : order.getGmoney());
            txTotalPrice.setText(String.format("%s元", String.valueOf(total)));
            txPayed.setText(String.format("%s元", String.valueOf(total)));
        }
        else if (order.getState() == 9)
        {
            // State 9 means the amount was submitted. The total comes from paymentno and the paid
            // amount from zmoney, and an empty zmoney is shown as 0.
            contentLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            inputPriceLayout.setVisibility(View.GONE);
            hasPayLayout.setVisibility(View.VISIBLE);
            btnDoing.setText("结束订单");
            btnDoing.setVisibility(View.VISIBLE);
            imgDoing.setImageResource(R.drawable.chuli);
            imgPay.setImageResource(R.drawable.fukuan);

            txTotalPrice.setText(String.format("%s元", order.getPaymentno()));
            if (TextUtils.isEmpty(order.getZmoney()))
            {
                txPayed.setText(String.format("%s元", "0"));
            }
            else
            {
                txPayed.setText(String.format("%s元", order.getZmoney()));
            }
            // The button row shows only while payStyle is "1". The radio listener does not
            // re-render, so a changed choice takes effect on the next initData call.
            if (payStyle.equals("1"))
            {
                btnLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                btnLayout.setVisibility(View.GONE);
            }
        }
        else if (order.getState() == 3)
        {
            // State 3 means the order is finished; only the payment summary stays visible and the
            // button row is hidden.
            contentLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            inputPriceLayout.setVisibility(View.GONE);
            hasPayLayout.setVisibility(View.VISIBLE);

            btnDoing.setText("完成");
            btnLayout.setVisibility(View.GONE);


            imgDoing.setImageResource(R.drawable.chuli);
            imgPay.setImageResource(R.drawable.fukuan);

            txTotalPrice.setText(String.format("%s元", order.getPaymentno()));
            if (TextUtils.isEmpty(order.getZmoney()))
            {
                txPayed.setText(String.format("%s元", "0"));
            }
            else
            {
                txPayed.setText(String.format("%s元", order.getZmoney()));
            }

        }
    }

    @OnClick(R.id.btn_back)
    public void back(View view)
    {
        finish();
    }

    //工时完成
    @OnClick(R.id.btn_finish_task)
    public void finishTask(View view)
    {
        // The endorder request closes the work time, and the logged-in user and the order id fill
        // the query.
        String format = "http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s&orderid=%s";
        String url = String.format(format, "endorder", Applicationc.getInstance().getLoginUser().getUser(), order
            .getOrderid());
        HU.getInstance().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                showProgress(R.string.loading_doing);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // On status 1 the server's gmoney and rtime are stored, and initData re-renders
                // state 2 with the labour charge. Status 0 only shows the server message, any
                // other status changes nothing, and a malformed reply ends in the error toast from
                // the catch.
                dismissProgress();

                try
                {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    if (status == 0)
                    {
                        getActivity().toast(json.getJSONObject("data").getString("message"));
                    }
                    else if (status == 1)
                    {

                        getActivity().toast(json.getJSONObject("data").getString("message"));
                        JSONObject data = json.getJSONObject("data");
                        order.setGmoney(data.getString("gmoney"));
                        order.setRtime(data.getString("rtime"));
                        initData();
                    }
                }
                catch (Exception e)
                {
                    LogUtils.e(e.getMessage(), e);
                    toast("处理异常");
                }

            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissProgress();
                toast(s);
            }
        });
    }

    //提交订单金额
    @OnClick(R.id.btn_submit_price)
    public void SubmitPrice(View view)
    {
        // Amounts can be entered only while the repair is in progress. This handler changes
        // nothing on the server.
        if (order.getState() != 2)
        {
            toast("订单未能付款");
            return;
        }
        String peijian = etPeijian.getText().toString();
        if (TextUtils.isEmpty(peijian))
        {
            toast("请配件名称");
            return;
        }
        String money = etPrice.getText().toString();
        if (TextUtils.isEmpty(money))
        {
            toast("请输入金额");
            return;
        }
        // The part name and price are kept on the order and the state is moved to -1 locally, so
        // the next tap of the main button sends them in the submoney request.
        order.setPaymentno(money);
        order.setProduce(peijian);
        order.setState(-1);
        initData();
    }

    /**
     * Handles the main button, and the URL depends on the state: 1 starts the repair, -1 submits
     * the amount and 9 ends the order. Any state other than these and 2 returns without a request.
     * In state 2 the checks first require a closed work time and an entered part and price.
     */
    @OnClick(R.id.btn_doing)
    private void doing(View view)
    {
        String url = "";
        if (order.getState() == 1)
        {
            url = "http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s&orderid=%s";
            url = String.format(url, "repair", Applicationc.getInstance().getLoginUser().getUser(), order.getOrderid());
        }
        else if (order.getState() == 2)
        {
            if (TextUtils.isEmpty(order.getRtime()) || order.getRtime().equals("0"))
            {
                toast("维修还没有结束");
                return;
            }
            if (TextUtils.isEmpty(order.getProduce()) || TextUtils.isEmpty(order.getPaymentno()))
            {
                toast("请输入配件名称和价格");
                return;
            }
        }
        else if (order.getState() == -1)
        {
            url = "http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s&orderid=%s&paytime=%s&paymentno=%s&product=%s&payment=%s";
            // The payment time comes from DateTimeUtils.getTime("now"). The part name is
            // URL-encoded because it is free text, while the price is read straight from the input
            // field.
            String time = DateTimeUtils.getTime("now");
            url = String.format(url, "submoney", Applicationc.getInstance().getLoginUser().getUser(),
                    order.getOrderid(), time, etPrice.getText().toString(), Uri.encode(order.getProduce()), payStyle);

        }
        else if (order.getState() == 9)
        {
            url = "http://www.homerepair.example/index.php?c=wphone&a=%s&go=1&user=%s&orderid=%s";
            url = String.format(url, "overorder", Applicationc.getInstance().getLoginUser().getUser(), order.getOrderid());
        }
        else
        {
            return;
        }

        HU.getInstance().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                showProgress(R.string.loading_doing);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                dismissProgress();
                try
                {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    if (status == 0)
                    {
                        getActivity().toast(json.getJSONObject("data").getString("message"));
                    }
                    else if (status == 1)
                    {

                        getActivity().toast(json.getJSONObject("data").getString("message"));

                        //更新页面
                        JSONObject data = json.getJSONObject("data");
                        // The reply decides the next state, so the screen follows the server
                        // rather than a local guess. zmoney is updated only when the reply carries
                        // it; otherwise the previous value stays.
                        order.setState(data.getInt("state"));
                        order.setPaymentno(data.getString("paymentno"));
                        if (data.has("zmoney"))
                        {
                            order.setZmoney(data.getString("zmoney"));
                        }
                        initData();
                    }
                }
                catch (Exception e)
                {
                    LogUtils.e(e.getMessage(), e);
                    toast("处理异常");
                }

            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissProgress();
                toast(s);
            }
        });
    }


    /**
     * Only records the choice; the screen is not redrawn here.
     */
    private RadioGroup.OnCheckedChangeListener payListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if (checkedId == R.id.rb_cash)
            {
                payStyle = "1";
            }
            else
            {
                payStyle = "2";
            }
        }
    };


}
