/*
 * Data holder for a repair order as the server sends it. It has getters for every field, setters
 * for the fields the app changes locally, and two methods that turn the numeric state into the
 * label shown on screen. The expand flag is a local toggle kept alongside the server fields.
 */
package com.ralvazo.easyhome.model;

/**
 * A repair order as the server sends it. Times are seconds since 1970, as strings; state is 0 open,
 * 1 booked, 2 repairing, -1 amount entered but not submitted, 9 awaiting close, 3 done, 4 settled.
 */
public class Order extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String orderid;
    private String addtime;
    private String ytime;
    private String etime;
    private String paytime;
    private String rtime;
    private String faulttype;
    private String unote;
    private String cuser;
    private String tel;
    private String address;
    /**
     * One of the codes listed in the class comment; setState lets the app move an order to another
     * code without a new server copy.
     */
    private int state;
    /**
     * The amounts gmoney, zmoney and money are kept as the server's strings, not parsed numbers.
     */
    private String gmoney;
    private String paymentno;
    private String produce;
    private String zmoney;
    private String money;
    private boolean expand;

    /**
     * Maps state to its label; 0 (open) and any value not listed fall to the default and give an
     * empty string.
     */
    public String getStateText() {
        switch (state) {
            case 1:
                return "已预约";
            case 2:
                return "维修中";
            case -1:
                return "待提交";
            case 9:
                return "待结单";
            case 3:
                return "已完成";
            case 4:
                return "已结算";
            default:
                return "";
        }
    }

    /**
     * Income label: done orders (3) read as not yet settled, settled ones (4) as settled, and
     * every other state as empty; for example state 9 gives "".
     */
    public String getStateIncome() {
        if (state == 3) {
            return "未结算";
        }
        return state == 4 ? "已结算" : "";
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getYtime() {
        return ytime;
    }

    public String getEtime() {
        return etime;
    }

    public String getPaytime() {
        return paytime;
    }

    public String getRtime() {
        return rtime;
    }

    public void setRtime(String rtime) {
        this.rtime = rtime;
    }

    public String getFaulttype() {
        return faulttype;
    }

    public String getUnote() {
        return unote;
    }

    public String getCuser() {
        return cuser;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getGmoney() {
        return gmoney;
    }

    public void setGmoney(String gmoney) {
        this.gmoney = gmoney;
    }

    public String getPaymentno() {
        return paymentno;
    }

    public void setPaymentno(String paymentno) {
        this.paymentno = paymentno;
    }

    public String getProduce() {
        return produce;
    }

    public void setProduce(String produce) {
        this.produce = produce;
    }

    public String getZmoney() {
        return zmoney;
    }

    public void setZmoney(String zmoney) {
        this.zmoney = zmoney;
    }

    public String getMoney() {
        return money;
    }
}
