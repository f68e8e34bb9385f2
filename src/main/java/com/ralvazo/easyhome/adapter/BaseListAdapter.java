/*
 * Generic ArrayAdapter base for lists of BaseModel items: it adds single or bulk insertion at
 * either end, full replacement, first/last lookups, and a read-only switch that disables every row
 * at once.
 */
package com.ralvazo.easyhome.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralvazo.easyhome.model.BaseModel;

import java.util.List;

public abstract class BaseListAdapter<T extends BaseModel> extends ArrayAdapter<T>{
	
	private boolean isReadonly = false;

	/**
	 * Resource id 0 gives ArrayAdapter no row layout, so each subclass must build its rows in
	 * getView.
	 */
	public BaseListAdapter(Context context) {
		super(context, 0);
	}
	
	public void pushFront(T model){
		insert(model, 0);
	}
	
	public void pushFront(List<T> list){
		// Walks the list backwards so the final order is kept: [a,b,c] is inserted c, then b, then
		// a at index 0, leaving a,b,c ahead of the old items.
		for(int i =list.size()-1; i>=0; i--){
			pushFront(list.get(i));
		}
	}
	
	public void pushEnd(T model){
		add(model);
	}
	
	public void pushEnd(List<T> list){
		for(T model : list){
			pushEnd(model);
		}
	}
	
	public void replaceAll(List<T> list){
		clear();
		// A null or empty list leaves the adapter empty, because clear has already run.
		if(list == null || list.size() <= 0)
			return;
		for(T model : list){
			add(model);
		}
	}
	
	/**
	 * 取得Adapter里第一条model的id
	 */
	public int getMaxId(){
		// Returns 0 when empty; the result is the largest id only if items are kept in descending
		// id order.
		return getCount() > 0 ? getItem(0).id : 0;
	}
	
	/**
	 * 取得Adapter里最后一条model的id
	 */
	public int getMinId(){
		return getCount() > 0 ? getItem(getCount()-1).id : 0;
	}
	
	/**
	 * 取得Adapter里面第一条model
	 */
	public T getFirstItem(){
		return getCount() > 0 ? getItem(0) : null;
	}
	
	/**
	 * 取得Adapter里面最后一条model
	 */
	public T getLastItem(){
		return getCount() > 0 ? getItem(getCount()-1) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift whenever pushFront inserts items.
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		// Items are disabled while the adapter is read-only
		return !isReadonly ;
	}
	
	public void setReadonly(boolean value){
		isReadonly = value; 
	}
}
