/*
 * Tells an adapter the view type count, and each position's layout and type.
 */
package com.solvitia.baseadapter;

public interface MultiItemTypeSupport<T>
{
	int getViewTypeCount();

	int getLayoutId(int position, T item);

	int getItemViewType(int position, T item);
}
