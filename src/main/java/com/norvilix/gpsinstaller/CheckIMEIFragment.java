/*
 * Looks up the latest position reported for an IMEI, either typed in or filled from a scanner
 * activity, and opens a map or an error page with the result. onClick builds the query URL and
 * starts ServerIMEIQueryTask, whose worker thread fetches and parses the reply. It passes the
 * outcome to handler as a code in arg1: 200 carries an Imei for GMapActivity and 201 carries an
 * error text for ResultPage. Network and parse failures send no message and only set
 * MainActivity.iErrorType, so no screen opens for them.
 */
package com.norvilix.gpsinstaller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvilix.gpsinstaller.helper.Imei;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckIMEIFragment extends Fragment implements View.OnClickListener {

	private ProgressBar progressBarForLoading;
	private View vg;
	private SessionManager session;
	private Button check_btn;
	private ImageView qr_code;
	/**
	 * Tags the scanner request so that onActivityResult acts only on its own result.
	 */
	private int RequestCode = 921;

	/**
	 * Created on the UI thread along with the fragment, so handleMessage runs there and can start
	 * activities; its arg1 codes must match those set in PingTheServerDependingUpongTheReq.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 200:
				Imei value = (Imei) msg.obj;
				Intent intent = new Intent(vg.getContext()
						.getApplicationContext(), GMapActivity.class);
				intent.putExtra("ShowMap", value);
				startActivity(intent);
				break;
			case 201:
				String error = (String) msg.obj;
				Intent intentError = new Intent(vg.getContext()
						.getApplicationContext(), ResultPage.class);
				intentError.putExtra("ResultPageIMEIError", error);
				startActivity(intentError);
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.activity_checkimei,
				container, false);
		vg = rootView;
		MainActivity.listContext.add(vg.getContext());
		Log.d("", "Check IMEI");
		progressBarForLoading = (ProgressBar) vg
				.findViewById(R.id.progressBarForImei);
		progressBarForLoading.setVisibility(View.GONE);
		check_btn = (Button) vg.findViewById(R.id.CheckIMEIButton);
		check_btn.setOnClickListener(this);

		qr_code = (ImageView) rootView.findViewById(R.id.qr_code);
		qr_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),SimpleScannerActivity.class);
				startActivityForResult(intent, RequestCode);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check for the request code
		if (requestCode == RequestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// get the bar code value
				String scannedData = data.getStringExtra("data");
				// put it into the IMEI field
				EditText imeiEdit = (EditText) vg.findViewById(R.id.check_IMEI_entry);
				imeiEdit.setText(scannedData);
			}
		}
	}

	@Override
	public void onClick(View v) {
		EditText imeiEdit = (EditText) vg.findViewById(R.id.check_IMEI_entry);
		// An empty field is ignored; the IMEI is percent-encoded and becomes the last path
		// segment.
		if (imeiEdit != null && imeiEdit.length() > 0) {
			String uri = "http://installer-api.example/gpsinstallerimeiquery/"
					+ Uri.encode(imeiEdit.getText().toString());
			new ServerIMEIQueryTask().execute(uri);
			Button btn = (Button) v.findViewById(R.id.CheckIMEIButton);
			btn.setEnabled(false);
		}
	}

	private class ServerIMEIQueryTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			Button btn = (Button) vg.findViewById(R.id.CheckIMEIButton);
			btn.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			// Views may be changed only on the UI thread, so the worker posts the progress bar
			// change to it.
			vg.post(new Runnable() {
				@Override
				public void run() {
					progressBarForLoading.setVisibility(View.VISIBLE);
				}
			});
			// The return value is dropped; results reach the UI only through handler messages.
			PingTheServerDependingUpongTheReq(params[0], 1);
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			// Runs after every completed request whatever its outcome, so the button comes back
			// even when no screen opened.
			Button btn = (Button) vg.findViewById(R.id.CheckIMEIButton);
			btn.setEnabled(true);
			progressBarForLoading.setVisibility(View.GONE);
		}

		protected String PingTheServerDependingUpongTheReq(String URI, int type) {
			String retVal = "";
			MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.NoError;
			switch (type) {
			case 1: {
				StringBuilder response = new StringBuilder();
				String imeiNumber;
				try {
					int TimeOutVal = 180000;
					URL obj = new URL(URI);
					HttpURLConnection con = (HttpURLConnection) obj
							.openConnection();
					con.setConnectTimeout(TimeOutVal);
					con.setReadTimeout(TimeOutVal);
					InputStream in = con.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));

					// Recovers the IMEI as the URL text after the last slash, so
					// .../gpsinstallerimeiquery/12345 gives 12345, still in its encoded form.
					imeiNumber = URI.substring(URI.lastIndexOf("/") + 1);
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.ConnectionErrorInIMEI;
							e.printStackTrace();
							return null;
						}
					}
				} catch (Exception e) {
					MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.ConnectionErrorInIMEI;
					e.printStackTrace();
					return null;
				}

				try {
					// The not-found reply is plain text, so it is checked before any JSON parsing.
					if (response.toString().contains("IMEI Does not exists.")) {
						Message msg = new Message();
						msg.arg1 = 201;
						msg.obj = "This IMEI Number does not exist on our server!";
						handler.sendMessage(msg);
						retVal = null;
					} else {
						// Only the first array element is read; an empty array or a missing field
						// throws JSONException, which sends no message.
						JSONArray jarray = new JSONArray(response.toString());
						JSONObject obj = jarray.getJSONObject(0);

						String lon = obj.getString("longitude");
						String lat = obj.getString("latitude");
						String speed = obj.getString("speed");
						String date = obj.getString("date");

						// Only the IMEI, position, speed and date are filled; the other four
						// fields are empty strings.
						Imei value = new Imei(imeiNumber, lon, lat, speed,
								date, "", "", "", "");
						MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.NoError;

						Message msg = new Message();
						msg.arg1 = 200;
						msg.obj = value;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.IMEIOtherError;
					e.printStackTrace();
					return null;
				}
				break;
			}
			default:
				break;
			}
			return retVal;
		}
	}
}
