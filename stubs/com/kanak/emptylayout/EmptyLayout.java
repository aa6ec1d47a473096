// Small replacement of the EmptyLayout library, written for this project: loading, empty and error views over a list or view, built in code.
package com.kanak.emptylayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EmptyLayout {
    private final Context context;
    private View view;
    private ListView listView;
    private LinearLayout box;
    private ProgressBar progress;
    private TextView message;
    private Button button;
    private String emptyMessage = "", errorMessage = "", loadingMessage = "";
    private View.OnClickListener errorListener;

    public EmptyLayout(Context context) {
        this.context = context;
    }

    /** The view covered when no list is given. */
    public void setView(View view) {
        this.view = view;
    }

    /** The list covered: the state view is its empty view, so it shows only while the list has no rows. */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setEmptyMessage(String msg) {
        emptyMessage = msg;
    }

    public void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    public void setLoadingMessage(String msg) {
        loadingMessage = msg;
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        errorListener = listener;
        if (button != null) button.setOnClickListener(listener);
    }

    public void showEmpty() {
        show(emptyMessage, false, false);
    }

    public void showError() {
        show(errorMessage, false, true);
    }

    public void showLoading() {
        show(loadingMessage, true, false);
    }

    public void hideAll() {
        if (box != null) box.setVisibility(View.GONE);
        if (listView != null) listView.setEmptyView(null);
        else if (view != null) view.setVisibility(View.VISIBLE);
    }

    private void show(String text, boolean loading, boolean error) {
        View cover = listView != null ? listView : view;
        if (cover == null) return;
        if (box == null) {
            box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            progress = new ProgressBar(context);
            box.addView(progress);
            message = new TextView(context);
            message.setGravity(Gravity.CENTER);
            message.setTextColor(Color.DKGRAY);
            message.setPadding(24, 24, 24, 24);
            box.addView(message);
            button = new Button(context);
            button.setText("设置网络");
            button.setOnClickListener(errorListener);
            box.addView(button);
        }
        // Put beside the covered view in its parent, taking the parent's whole space.
        if (box.getParent() == null && cover.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) cover.getParent();
            parent.addView(box, parent.indexOfChild(cover) + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        message.setText(text);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        button.setVisibility(error ? View.VISIBLE : View.GONE);
        box.setVisibility(View.VISIBLE);
        if (listView != null) listView.setEmptyView(box);
        else view.setVisibility(View.GONE);
    }
}
