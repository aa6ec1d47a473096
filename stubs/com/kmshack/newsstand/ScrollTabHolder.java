// Small replacement of the newsstand scroll-tab interface, written for this project: a page reports its list scrolls to the tab header.
package com.kmshack.newsstand;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
