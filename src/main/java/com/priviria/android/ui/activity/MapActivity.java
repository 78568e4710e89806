package com.priviria.android.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priviria.android.R;

import java.util.Locale;

/**
 * Shows the "location" extra on an OpenStreetMap page centred on and marking "lat", "lon".
 */
public class MapActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		Bundle bundle = getIntent().getExtras();
		// A missing lat or lon reads as 0.0.
		double lat = bundle.getDouble("lat");
		double lon = bundle.getDouble("lon");

		mIsShowLoginIcon = false;
		mTitle = bundle.getString("location");
		initTitlebar();

		WebView webView = (WebView) findViewById(R.id.map_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// keep the map's own links inside the screen
		webView.setWebViewClient(new WebViewClient());
		// Locale.US keeps "." as the decimal point in the URL. The box is ±0.005 in longitude and
		// ±0.004 in latitude around the point, so lat 22.3 spans 22.296 to 22.304.
		webView.loadUrl(String.format(Locale.US,
				"https://www.openstreetmap.org/export/embed.html?bbox=%f,%f,%f,%f&layer=mapnik&marker=%f,%f",
				lon - 0.005, lat - 0.004, lon + 0.005, lat + 0.004, lat, lon));
	}
}
