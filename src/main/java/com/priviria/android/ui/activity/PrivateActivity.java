/*
 * Shows the page given by the "url" extra in a WebView, titled from the "title" extra. The back
 * button is hidden, and a Done label in the title bar closes the screen.
 */
package com.priviria.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.global.CertPinning;

public class PrivateActivity extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CertPinning	cp = new CertPinning(this);
		cp.execute("https://www.hiringboard.example");
		
		setContentView(R.layout.activity_private);

		// Both "title" and "url" are read from these extras, so getExtras() must be non-null.
		Bundle  bundle = this.getIntent().getExtras();
		
		mTitle = bundle.getString("title");
		
		mIsShowTitlePic = false;
		mIsShowBackBtn = false;
		mIsShowLoginIcon = false;

		initTitlebar();
		
		TextView		tv = (TextView)findViewById(R.id.titlebar_done_textview);
		tv.setVisibility(View.VISIBLE);
		
		tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				PrivateActivity.this.finish();
				// Called right after finish(), so the right-slide animation plays for this exit,
				// mirroring the left-slide used when other screens open activities.
				PrivateActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
				
			}
		});

		WebView		wv = (WebView)findViewById(R.id.private_webview);
		
		wv.loadUrl(bundle.getString("url"));
	}

	
}
