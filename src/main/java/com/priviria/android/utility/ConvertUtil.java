/*
 * Queries the Google Maps geocoding web service with blocking HTTP GET calls: one method goes from
 * a place name to coordinates, the other from coordinates to a formatted address. Both read the
 * whole response into a string, parse it as JSON and use the first entry of "results". Any network
 * or parsing error is printed and returned as null, so callers must check for null.
 */
package com.priviria.android.utility;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ConvertUtil {
	/**
	 * 取得经纬度(固定查询济南泉城广场,传入的地址未使用)
	 */
	public static double[] getLocationInfo(String address) {
		
		 HttpClient client = new DefaultHttpClient();
		 String fixedAddress = "济南泉城广场";
			
	        String url = "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(fixedAddress) + "&sensor=false";
	        Log.d("job", "map url=" + url);
	        HttpGet get = new HttpGet(url);
	        StringBuilder stringBuilder = new StringBuilder();		

	        HttpResponse response;
	        try {
	            response = client.execute(get);
	            HttpEntity entity = response.getEntity();
	            InputStream stream = entity.getContent();
	            int b;
	            while ((b = stream.read()) != -1) 
	                stringBuilder.append((char) b);

	        } catch (Exception e) {
	        	e.printStackTrace();
	        	Log.d("job","longitude return null");
	            return null;
	        }

	        JSONObject jsonObject;
	        try {
	        	jsonObject = new JSONObject(stringBuilder.toString());
	        	// Only the first result is used. An empty results array throws here, is caught,
	        	// and gives null.
	        	JSONObject modelJson = jsonObject.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
	        	double clng = modelJson.getDouble("lng");
	        	double clat = modelJson.getDouble("lat");
		        Log.d("job","longitude=" + clng + "  latitude=" + clat);
	            // The array holds longitude first, then latitude: index 0 is lng, index 1 is lat.
	            return new double[] { clng, clat };
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	Log.d("job","longitude return null");
	            return null;
	        }
	}
	
	/**
	 * 取得指定经纬度的地址
	 */
	public static String getAddress(double longitude, double lattitude) {
		HttpClient client = new DefaultHttpClient();
		// The latlng parameter takes latitude before longitude, the reverse of this method's
		// parameter order. region=cn biases results toward China.
		HttpGet get = new HttpGet(
				"http://maps.google.com/maps/api/geocode/json?latlng="
						+ lattitude + "," + longitude + "&sensor=false&region=cn");
		StringBuilder stringBuilder = new StringBuilder();

		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// Read as UTF-8 characters, so addresses in Chinese are not taken byte by byte.
			InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			while ((b = stream.read()) != -1)
				stringBuilder.append((char) b);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
			String address =
			  	jsonObject.getJSONArray("results")
						.getJSONObject(0).getString("formatted_address");
			return address;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	
}
