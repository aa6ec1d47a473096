/*
 * Backs a list view with one row layout and a list the caller owns, so changes made to that list
 * outside these methods show only after a notify. getView gets a row view from BaseAdapterHelper,
 * then passes it and the item to the subclass's convert to bind. Every mutator except
 * clearBotNotify notifies the view after changing the list.
 */
package com.solvitia.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的列表适配器，直接操作传入的list(不复制)，子类在convert中绑定数据
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final int layoutResId;
	protected final List<T> data;

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.data = data;
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes whenever rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		convert(helper, getItem(position));
		return helper.convertView;
	}

	public void add(T elem) {
		data.add(elem);
		notifyDataSetChanged();
	}

	public void addAll(List<T> elems) {
		data.addAll(elems);
		notifyDataSetChanged();
	}

	public void remove(T elem) {
		data.remove(elem);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * 清空数据但不刷新界面
	 */
	public void clearBotNotify() {
		// The list is emptied without notifying, so the view still holds the old count until the
		// caller notifies.
		data.clear();
	}

	public boolean contains(T elem) {
		return data.contains(elem);
	}
}
