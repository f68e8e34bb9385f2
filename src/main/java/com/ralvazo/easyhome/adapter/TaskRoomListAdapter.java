/*
 * Renders Order items as expandable rows that each offer an expand button and an order-taking
 * button, reusing views through a ViewHolder kept in each row's tag. Both buttons always get the
 * shared click handler. It reads the row position from the button tag and calls onExpandClick or
 * onGetOrderClick on the listener set through setmListener. Unlike the history rows, no order
 * state disables the task button and no state text is shown. The listener must be set before
 * clicks arrive, as the handler calls it without a null check.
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

public class TaskRoomListAdapter extends BaseListAdapter<Order> {

	private Context context;
	
	public interface OnClickListener {
        /**
         * Both callbacks get the adapter position of the row and the clicked button.
         */
        public void onExpandClick(int position, View v);
        public void onGetOrderClick(int position, View v);
    }
	
	private OnClickListener mListener;
	
	/**
	 * Dispatches on the view id; any other id falls through and is ignored.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (v.getId() == R.id.btn_expand) {
				// The tag is the Integer position written in getView; the listener maps it back to
				// an Order through getItem.
				mListener.onExpandClick((Integer) v.getTag(), v);
			}
			else if (v.getId() == R.id.btn_task) {
				mListener.onGetOrderClick((Integer) v.getTag(), v);
			}
			
		}
	};
	
	public TaskRoomListAdapter(Context context) {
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
		
		// A view is inflated only when nothing is recycled; reused rows keep their holder in the
		// tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.task_room_listitem, null);
			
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
			holder.btnTask = convertView.findViewById(R.id.btn_task);
			holder.btnExpand = convertView.findViewById(R.id.btn_expand);
			holder.expandLayout = convertView.findViewById(R.id.expand_layout);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions are rewritten on every bind because recycled buttons still carry the previous
		// row's position.
		holder.btnExpand.setTag(position);
		holder.btnExpand.setOnClickListener(mClickListener);
		
		holder.btnTask.setTag(position);
		holder.btnTask.setOnClickListener(mClickListener);
		holder.txOrderNo.setText(currentItem.getOrderid());
		// The order time shows only the date; the start and end times below also include hours and
		// minutes.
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
		// Visibility is set in both branches so a recycled row does not keep another order's
		// expanded state; toggling isExpand and then notifying the adapter redraws the row.
		if(currentItem.isExpand()){
			holder.expandLayout.setVisibility(View.VISIBLE);
		}else{
			holder.expandLayout.setVisibility(View.GONE);
		}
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
		public View btnExpand;
		public View btnTask;
		public View expandLayout;
	}
	
}
