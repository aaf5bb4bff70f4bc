/*
 * Fetches the logged-in user's dashboard counts over HTTP on a background thread and shows them as
 * a seven-line summary, with a non-cancelable progress dialog up meanwhile. onCreateView inflates
 * the layout, stores the root view in vg, registers its context in MainActivity.listContext and
 * creates the session before calling FillTheProviderDashBoard, since the worker thread reads both.
 * RetrieveTheProviderDashBoard downloads the body, parses the first JSON array element and posts
 * the text to the UI thread. Its outcome goes into the shared static MainActivity.iErrorType as
 * well as the return value.
 */
package com.norvilix.gpsinstaller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {

	TextView textDisplayOnScreen;
	private SessionManager session;
	ProgressDialog progressDialog;
	/**
	 * Root view of the inflated layout, read by the worker thread for a context and by the UI
	 * runnable to find the TextView.
	 */
	private View vg;
	/**
	 * Public handle to the most recent fetch thread; each FillTheProviderDashBoard call starts and
	 * stores a new one.
	 */
	public Thread getProviderDashBoardThread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.activity_dashboard,
				container, false);
		
		vg = rootView;
		MainActivity.listContext.add(vg.getContext());
		
		Log.d("", "DashBoardFragment");
 		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Loading");
		progressDialog.setMessage("Please Wait");
		progressDialog.setCancelable(false);
		// Shown before the fetch starts and dismissed by RetrieveTheProviderDashBoard; the user
		// cannot cancel it, so the screen stays blocked until then.
		progressDialog.show();
		session = new SessionManager(vg.getContext().getApplicationContext());
		FillTheProviderDashBoard();

		
		return rootView;
	}

	public void FillTheProviderDashBoard()
	{
		getProviderDashBoardThread = new Thread() { 
	    	@Override
			public void run() {
	    		
	    		RetrieveTheProviderDashBoard((vg.getContext().getApplicationContext()));
	    }};
	    getProviderDashBoardThread.start();
	    
	}
	protected MainActivity.ErrorTypeLogIn RetrieveTheProviderDashBoard(Context context) {

		Map<String,String> user = session.getUserDetails();
		String UserPID=user.get(session.constTheMainPID);
  
		StringBuilder response = new StringBuilder();
		// Used for both the connect and the read limit: 180000 ms, or three minutes each.
		final int TimeOutVal = 180000;
		// Reset first so a failure left from an earlier call is not reported for this one.
		MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.NoError;

		try {

			URL url = new URL(
					"https://www.tracker-portal.example/gpsinstallerdashboard/" + UserPID);

			// Open the Connection
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(TimeOutVal);
			con.setReadTimeout(TimeOutVal);

			// HttpURLConnection throws here for HTTP error statuses, and the outer catch reports
			// that as a connection error.
			InputStream in = con.getInputStream();

			// Read the response
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			String line = null;
			// readLine drops line breaks, so a multi-line body is joined into one string.
			while ((line = reader.readLine()) != null)
				response.append(line);

			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.DashBoardOtherError;
				e.printStackTrace();
				progressDialog.dismiss();
				return MainActivity.iErrorType; 
			}

		} catch (Exception e) {
			MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.ConnectionErrorInDashBoard;

			e.printStackTrace();
			progressDialog.dismiss();
			return MainActivity.iErrorType;
		}

		JSONArray jarray = null;
		final String  TextMessageUpated; 
		
		try {
			// Expects an array whose first object has keys col1 to col7; an empty array or a
			// missing key throws JSONException and yields DashBoardOtherError. For example col1 of
			// 5 becomes the line " 1.Active Vehicles since Last 24 hours: 5".
			jarray = new JSONArray(response.toString());
			JSONObject obj = jarray.getJSONObject(0);

			String col1 = obj.getString("col1");
			String col2 = obj.getString("col2");

			String col3 = obj.getString("col3");
			String col4 = obj.getString("col4");

			String col5 = obj.getString("col5");
			String col6 = obj.getString("col6");
			String col7 = obj.getString("col7");

			TextMessageUpated=
					" 1.Active Vehicles since Last 24 hours: "+ col1+
					"\n 2.Active Vehicles since Last 30 days: "+ col2
					+"\n 3.No of Vehicles added yesterday: "+ col3
					+"\n 4.No of Vehicles added since last 30 days: "+ col4
					+"\n 5.Vehicles gone offline since yesterday: "+ col5
					+"\n 6.Vehicles gone offline since last 30 days: "+ col6
					+"\n 7.Incomplete Support tickets: "+ col7
					;
					
    		// getActivity is null once the fragment is detached; the text is then not shown, but
    		// the dialog is still dismissed below.
    		if(getActivity() != null){
    			     progressDialog.dismiss();

						getActivity().runOnUiThread(new Runnable() {
							
							@Override 
							public void run() {
		    					// Looked up inside the runnable so the view is touched only on the
		    					// UI thread.
		    					textDisplayOnScreen=(TextView)vg.findViewById(R.id.DashBoard);
								textDisplayOnScreen.setText(TextMessageUpated);
							}
						});	
    		}
			

		} catch (JSONException e) {
			MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.DashBoardOtherError;
			e.printStackTrace();
			progressDialog.dismiss();
			return MainActivity.iErrorType;
		}
		// Reached only when parsing succeeded; returns whatever iErrorType holds, which was set to
		// NoError at the start.
		progressDialog.dismiss();
		return MainActivity.iErrorType;

	}
}
