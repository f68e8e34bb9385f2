/*
 * Renders Order items as fixed rows with no expandable section, reusing inflated views through a
 * ViewHolder stored in each row's tag. Every row's task button is always active. Its tag holds the
 * Order object itself rather than a position, so the shared click handler passes the order
 * straight to doTask on the listener set through setmListener. That listener must be set before a
 * click arrives, since the handler does not check it for null.
 */
package com.ralvazo.easyhome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvazo.easyhome.R;
import com.ralvazo.easyhome.model.Order;
import com.ralvazo.easyhome.utils.DateTimeUtils;

import java.util.List;

public class MyDateListAdapter extends BaseListAdapter<Order> {

	private Context context;
	
	public interface OnClickListener {
        /**
         * Receives the Order bound to the clicked row, so the caller does not need to look it up
         * by position.
         */
        public void doTask(Order order, View v);
    }
	
	private OnClickListener mListener;
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_task) {
				// The cast is valid because getView always stores the row's Order as the button
				// tag.
				mListener.doTask((Order) v.getTag(), v);
			}
		}
	};
	
	public MyDateListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void pushEnd(List<Order> list) {
		super.pushEnd(list);
	}
	
	@Override
	public int getPosition(Order item) {
		return super.getPosition(item);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		Order currentItem = this.getItem(position);
		
		// A view is inflated only when none is recycled; otherwise the holder saved in its tag is
		// reused.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.my_date_listitem, null);
			
			holder = new ViewHolder();
			holder.txOrderNo = (TextView) convertView.findViewById(R.id.tx_order_no);
			holder.txOrderTime = (TextView) convertView.findViewById(R.id.tx_order_time);
			holder.txGuzhan = (TextView) convertView.findViewById(R.id.tx_guzhang);
			holder.txDesc = (TextView) convertView.findViewById(R.id.tx_miaoshu);
			holder.txSDate = (TextView) convertView.findViewById(R.id.tx_stime);
			holder.txEDate = (TextView) convertView.findViewById(R.id.tx_etime);
			holder.txName = (TextView) convertView.findViewById(R.id.tx_name);
			holder.txPhone = (TextView) convertView.findViewById(R.id.tx_phone);
			holder.txAddress = (TextView) convertView.findViewById(R.id.tx_address);
			holder.txTask = (TextView) convertView.findViewById(R.id.tx_task);
			holder.btnTask = convertView.findViewById(R.id.btn_task);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txOrderNo.setText(currentItem.getOrderid());
		// The order time is shown as a date only; the start and end times below also show hours
		// and minutes.
		holder.txOrderTime.setText(String.format("订单时间：%s",DateTimeUtils.getStringTime(currentItem.getAddtime(), "yyyy-MM-dd")));
		holder.txGuzhan.setText(String.format("故障：%s",currentItem.getFaulttype()));
		holder.txDesc.setText(currentItem.getUnote());
		String sDate = DateTimeUtils.getStringTime(currentItem.getYtime(), "yyyy-MM-dd HH:mm");
		String eDate = DateTimeUtils.getStringTime(currentItem.getEtime(), "yyyy-MM-dd HH:mm");
		holder.txSDate.setText(sDate);
		holder.txEDate.setText(eDate);
		holder.txName.setText(String.format("姓名：%s", currentItem.getCuser()));
		holder.txPhone.setText(String.format("手机：%s", currentItem.getTel()));
		holder.txAddress.setText(currentItem.getAddress());
		holder.txTask.setText(currentItem.getStateText());
		// The tag is set on every bind so that a recycled button refers to the order now shown,
		// not the one it showed before.
		holder.btnTask.setTag(currentItem);
		holder.btnTask.setOnClickListener(mClickListener);
		
		return convertView;
	}

	public OnClickListener getmListener() {
		return mListener;
	}

	public void setmListener(OnClickListener mListener) {
		this.mListener = mListener;
	}

	static class ViewHolder {
		public TextView txOrderNo;
		public TextView txOrderTime;
		public TextView txGuzhan;
		public TextView txDesc;
		public TextView txSDate;
		public TextView txEDate;
		public TextView txName;
		public TextView txPhone;
		public TextView txAddress;
		public TextView txTask;
		public View btnTask;
	}
	
}
