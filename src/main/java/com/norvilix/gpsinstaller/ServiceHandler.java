package com.norvilix.gpsinstaller;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one HTTP request and hands back the body as text.
 */
public class ServiceHandler {

	/**
	 * Sends a request to url; method 1 is a GET, the only one the app sends. Returns the body, or
	 * null when the call fails.
	 */
	public String makeServiceCall(String url, int method) {
		StringBuilder response = new StringBuilder();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(180000);
			con.setReadTimeout(180000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
		} catch (Exception e) {
			Log.e("ServiceHandler", String.valueOf(e));
			return null;
		}
		return response.toString();
	}
}
