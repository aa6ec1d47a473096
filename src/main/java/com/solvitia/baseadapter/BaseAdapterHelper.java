/*
 * Holds one inflated list row and caches its child views by id, so repeated binds skip
 * findViewById. get either inflates a new row and tags it with its helper, or returns the helper
 * tagged on a recycled row. The setters look views up through getView and return this for
 * chaining.
 */
package com.solvitia.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 列表项的ViewHolder，缓存子View并提供常用的设置方法
 */
public class BaseAdapterHelper {
	/**
	 * Per-row lookup cache, filled the first time each id is requested.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private final Context context;
	final View convertView;
	private BitmapUtils bitmapUtils;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		this.context = context;
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// This tag is what lets get recover the helper when the row view is reused.
		convertView.setTag(this);
	}

	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		// A recycled convertView must have been created by this class's own inflation with the
		// same layout.
		return (BaseAdapterHelper) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// A missing id is stored as null, so each later request for it repeats findViewById.
			views.put(viewId, view);
		}
		// The cast is unchecked: asking for the wrong view type fails with a ClassCastException at
		// the caller's assignment.
		return (V) view;
	}

	public BaseAdapterHelper setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public BaseAdapterHelper setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public BaseAdapterHelper setImageUrl(int viewId, String url) {
		// BitmapUtils is created lazily, once per row helper, on the first image request.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
		ImageView view = getView(viewId);
		bitmapUtils.display(view, url);
		return this;
	}

	public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	public BaseAdapterHelper setTag(int viewId, Object tag) {
		getView(viewId).setTag(tag);
		return this;
	}
}
