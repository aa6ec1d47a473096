/*
 * Shows a web page with a back button, taking the title bar text from the "title" intent extra and
 * the address from the "url" extra. reLoad reloads whatever page is current.
 */
package com.lanrivo.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;

/**
 * Shows the "title" extra in the title bar and loads the "url" extra (an article or an exam page).
 */
public class WebActivity extends BaseActivity{

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView common_title;
	@ViewInject(R.id.webView)
	WebView webView;

	@Override
	public void setView() {
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
		common_left.setVisibility(View.VISIBLE);
		common_title.setText(getIntent().getStringExtra("title"));
		common_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The exam page's form needs JavaScript; its links stay inside this screen.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes clicked links load in this WebView instead of being handed
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void reLoad() {
		webView.reload();
	}
}
