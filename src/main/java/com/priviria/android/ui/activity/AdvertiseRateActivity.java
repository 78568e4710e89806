/*
 * Shows advertising rate information in one WebView, switching between two HTML pages built from a
 * JSON string that the launching intent passes under "jsondata". onCreate stores that string and
 * calls init. init parses it, builds the recruitment and display pages into two fields, and wires
 * a RadioGroup whose selection picks which stored page the WebView loads. The two HTML fields are
 * shared state: init writes them once and the listener reads them on every selection change. All
 * text taken from the JSON is HTML-encoded before it goes into the markup.
 */
package com.priviria.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.utility.JsonHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseRateActivity extends BaseActivity {
	WebView mWebView;
	
	/**
	 * Complete HTML documents, one per tab. Each is null until its generate method runs, and stays
	 * null if parsing fails before that point.
	 */
	String recruitmentHtml;
	String displayHtml;
	String mJsonData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs the certificate pinning task against the site's host first thing in creation.
		CertPinning certPinning = new CertPinning(this);
    	certPinning.execute(new String[] {"https://www.priviria.com.hk"});
    	  
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this call has to sit between
		// super.onCreate and the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_advertiserate);
		mTitle = "Advertise";
		initTitlebar();	
		
		// getExtras() must be non-null here. The string is kept raw and only parsed later in init.
		mJsonData = getIntent().getExtras().getString("jsondata");
		
		init();
	}
	
	@Override
	public void onStart() {
		super.onStart();		
        // Sends a "View" analytics event each time the screen becomes visible, so returning from
        // another screen counts again.
        GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View").setLabel(" AdvertiseRateActivity").build());        
	}
	
	@Override
	public void onStop() {
		super.onStop();		
	}
	
	/**
	 * Encodes <, >, &, and quote characters for HTML. A null argument comes back as null, so a
	 * caller must not chain calls on the result of a null input.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	private void init() {
		mWebView = (WebView)findViewById(R.id.ar_webview);
		
		try {
			JSONObject mainObj = new JSONObject(mJsonData);
			
			// Without a "magazine" key nothing is generated and both HTML fields stay null. If
			// "recruitment" parses but "display" is missing, the exception leaves only
			// recruitmentHtml set.
			if (mainObj.has("magazine")) {
				JSONObject magazine = mainObj.getJSONObject("magazine");
				JSONObject recructmentObj = magazine.getJSONObject("recruitment");
				generateRecruitHtml(recructmentObj);
				JSONObject displayObj = magazine.getJSONObject("display");
				generateDisplayHtml(displayObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RadioGroup segControl = (RadioGroup)findViewById(R.id.ar_segmented_control);
		// The listener reads the stored HTML fields at selection time rather than rebuilding them.
		segControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.ar_seg_recruitment) {
					mWebView.loadDataWithBaseURL("blarg://ignored", recruitmentHtml, "text/html", "utf-8", ""); 
				} else {
					mWebView.loadDataWithBaseURL("blarg://ignored", displayHtml, "text/html", "utf-8", ""); 					
				}
			}
		});
		// Checked after the listener is attached, so the initial selection can go through the
		// listener and show the recruitment page.
		segControl.check(R.id.ar_seg_recruitment);
	}
	
	/**
	 * Builds the recruitment page in a fixed section order: rate table, area table, categories
	 * list, then the remark block, each followed by a rule. getJSONArray and getString throw
	 * JSONException if "categories" or "remark" is absent.
	 */
	private void generateRecruitHtml(JSONObject recObj) throws JSONException {		
		recruitmentHtml = "<html><head>"
				+ "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
				+ "<title></title>"
				+ "</head><body>";

		
		Map<String, Object> map;
		
		map = JsonHelper.getMap(recObj, "rate");
		recruitmentHtml += "<div "
				+ " style='font-size: 20px; color:#5695cf; font-family: Arial, sans-serif;'>"
				+ "Rate"
				+ "</div>";
		recruitmentHtml += "<table border='0'>";
		
		for (String key : map.keySet()) {
			// If the map holds a non-String value, this cast throws ClassCastException.
			String value = (String)map.get(key);					
			recruitmentHtml += "<tr style='font-size: 14px; font-family: Arial, sans-serif;'>";
			// The width goes in as a %s argument rather than in the pattern, so its percent sign
			// is not read as a format specifier. For key "Full page" and value "HK$100", this
			// produces a 40% cell "Full page:" followed by a 60% cell "HK$100".
			recruitmentHtml += String.format("<td width='%s'>%s:</td>", "40%", escapeHtml(key));
			recruitmentHtml += String.format("<td width='%s'>%s</td>", "60%", escapeHtml(value));
			recruitmentHtml += "</tr>";			
		}
		recruitmentHtml += "</table>";
		recruitmentHtml += "<hr>";
		
		
		
		
		
		map = JsonHelper.getMap(recObj, "area");
		recruitmentHtml += "<div "
				+ " style='font-size: 20px;color:#5695cf; font-family: Arial, sans-serif;'>"
				+ "Area"
				+ "</div>";
		recruitmentHtml += "<table border='0'>";
		for (String key : map.keySet()) {
			String value = (String)map.get(key);					
			recruitmentHtml += "<tr style='font-size: 14px; font-family: Arial, sans-serif;'>";
			recruitmentHtml += String.format("<td width='%s'>%s:</td>", "40%", escapeHtml(key));
			recruitmentHtml += String.format("<td width='%s'>%s</td>", "60%", escapeHtml(value));
			recruitmentHtml += "</tr>";			
		}
		recruitmentHtml += "</table>";
		recruitmentHtml += "<hr>";
		
		
		
		
		
		List categorylist = JsonHelper.toList(recObj.getJSONArray("categories"));
		recruitmentHtml += "<div "
				+ "style='font-size: 20px;color:#5695cf; font-family: Arial, sans-serif;'>"
				+ "Categories"
				+ "</div>";
		recruitmentHtml += "<table border='0'>";
		
		for (int i = 0; i < categorylist.size(); i++) {
			
			// Categories are plain strings, so each row has one full-width cell with no colon.
			String value = (String)categorylist.get(i);
			recruitmentHtml += "<tr style='font-size: 14px; font-family: Arial, sans-serif;'>";
			recruitmentHtml += String.format("<td width='%s'>%s</td>", "100%", escapeHtml(value));
			recruitmentHtml += "</tr>";			
		}
		recruitmentHtml += "</table>";
		recruitmentHtml += "<hr>";
		
		
		
		
		// getString throws when "remark" is absent, so the value is never null by the time it
		// reaches escapeHtml.
		String remark = recObj.getString("remark");
		// Encoding happens before line breaks are inserted, because the other order would turn the
		// inserted <br/> tags into visible text. For example, "a\nb" becomes "a<br/>b".
		remark = escapeHtml(remark).replace("\n", "<br/>");
		
		recruitmentHtml += "<div "
				+ "style='margin-left:-7px;margin-right:-7px; padding-left:7px; padding-right:7px;font-size: 14px; font-family: Arial, sans-serif;background-color:#dde9f5'>"
				+ remark
				+ "</div>";
				
		
		recruitmentHtml += "</body></html>";
		
		// Each generate method loads its page as soon as it is built, so after init the later
		// loads decide what stays on screen.
		mWebView.loadDataWithBaseURL("blarg://ignored", recruitmentHtml, "text/html", "utf-8", "");
	} 
	
	/**
	 * Builds the display page the same way as the recruitment page: special, rop, loading and spec
	 * tables with 50/50 columns, followed by the remark block.
	 */
	private void generateDisplayHtml(JSONObject dispObj) throws JSONException {		
		displayHtml = "<html><head>"
				+ "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
				+ "<title></title>"
				+ "</head><body>";
		
		Map<String, Object> map;
		
		map = JsonHelper.getMap(dispObj, "special");
		displayHtml += "<div "
				+ "style='font-size: 20px;color:#5695cf; font-family: Arial, sans-serif;'>"
				+ "Special"
				+ "</div>";
		// Only the special and loading tables stretch to full width; the rop and spec tables size
		// to their content.
		displayHtml += "<table border='0' width='100%'>";
		
		for (String key : map.keySet()) {
			String value = (String)map.get(key);					
			displayHtml += "<tr style='font-size: 14px; font-family: Arial, sans-serif;'>";
			displayHtml += String.format("<td width='%s'>%s:</td>", "50%", escapeHtml(key));
			displayHtml += String.format("<td width='%s'>%s</td>", "50%", escapeHtml(value));
			displayHtml += "</tr>";			
		}
		displayHtml += "</table>";
		displayHtml += "<hr>";
		
		map = JsonHelper.getMap(dispObj, "rop");
		displayHtml += "<div "
				+ "style='font-size: 20px;color:#5695cf; font-family: Arial, sans-serif;'>"
				+ "Rop"
				+ "</div>";
		displayHtml += "<table border='0'>";
		
		for (String key : map.keySet()) {
			String value = (String)map.get(key);					
			displayHtml += "<tr style='font-size: 14px; font-family: Arial, sans-serif;'>";
			displayHtml += String.format("<td width='%s'>%s:</td>", "50%", escapeHtml(key));
			displayHtml += String.format("<td width='%s'>%s</td>", "50%", escapeHtml(value));
			displayHtml += "</tr>";			
		}
		displayHtml += "</table>";
		
		displayHtml += "<hr>";
		
		map = JsonHelper.getMap(dispObj, "loading");
		displayHtml += "<div "
				+ "style='font-size: 20px;color:#5695cf; font-family: Arial, sans-serif;'>"
				+ "Loading"
				+ "</div>";
		displayHtml += "<table border='0' width='100%' >";
		
		for (String key : map.keySet()) {
			String value = (String)map.get(key);					
			displayHtml += "<tr style='font-size: 14px; font-family: Arial, sans-serif;'>";
			displayHtml += String.format("<td width='%s'>%s:</td>", "50%", escapeHtml(key));
			displayHtml += String.format("<td width='%s'>%s</td>", "50%", escapeHtml(value));
			displayHtml += "</tr>";			
		}
		displayHtml += "</table>";
		displayHtml += "<hr>";
		
		
		
		map = JsonHelper.getMap(dispObj, "spec");
		displayHtml += "<div "
				+ "style='font-size: 20px;color:#5695cf; font-family: Arial, sans-serif;'>"
				+ "Spec"
				+ "</div>";
		displayHtml += "<table border='0'>";
		
		for (String key : map.keySet()) {
			String value = (String)map.get(key);					
			displayHtml += "<tr style='font-size: 14px; font-family: Arial, sans-serif;'>";
			displayHtml += String.format("<td width='%s'>%s:</td>", "50%", escapeHtml(key));
			displayHtml += String.format("<td width='%s'>%s</td>", "50%", escapeHtml(value));
			displayHtml += "</tr>";			
		}
		displayHtml += "</table>";
		displayHtml += "<hr>";
		
		
		String remark = dispObj.getString("remark");
		remark = escapeHtml(remark).replace("\n", "<br/>");
		
		displayHtml += "<div "
				+ "style='margin-left:-7px;margin-right:-7px; padding-left:7px; padding-right:7px;font-size: 14px;  font-family: Arial, sans-serif; background-color:#dde9f5'>"
				+ remark
				+ "</div>";
				
		displayHtml += "</body></html>";
		
		mWebView.loadDataWithBaseURL("blarg://ignored", displayHtml, "text/html", "utf-8", "");
	} 
}
