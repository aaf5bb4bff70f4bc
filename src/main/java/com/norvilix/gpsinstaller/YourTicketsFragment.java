/*
 * Shows the signed-in user's tickets in a list. Creating the view shows a progress bar and starts
 * a background task. That task builds a request path from the session's main pid, fetches a JSON
 * array through ServiceHandler and turns each element into a TICKET. When the task finishes on the
 * UI thread, it hides the progress bar and hands the list to UpdateMyRequestList, which numbers
 * the tickets from 1 and binds them to the list view through an adapter. The inflated root view is
 * kept in a field so the task can find its widgets after onCreateView returns.
 */
package com.norvilix.gpsinstaller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norvilix.gpsinstaller.helper.TICKET;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourTicketsFragment extends Fragment implements
		android.view.View.OnClickListener {

	/**
	 * Root view kept from onCreateView; it is set before the task starts because the task's UI
	 * callbacks look up the progress bar and list view through it.
	 */
	private View vg;

	private Context _context;

	private ArrayList<TICKET> _TicketList;

	private SessionManager session;

	private ListView ListViewForYourTickets;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.activity_your_tickets,
				container, false);

		vg = rootView;

		// Adds this view's context to MainActivity's shared listContext each time the view is
		// created, so repeated creation adds more entries.
		MainActivity.listContext.add(vg.getContext());

		Log.d("", "YourTickets");

		_context = vg.getContext();

		progressBarForLoadingTheList = (ProgressBar) vg
				.findViewById(R.id.progressBarForLoadingList);
		progressBarForLoadingTheList.setVisibility(View.VISIBLE);

		// Loading restarts on every view creation; the list view is filled only when this task
		// completes.
		new GetPendingTicketsDetail(_context).execute();

		return rootView;
	}

	private ProgressBar progressBarForLoadingTheList;

	@Override
	public void onClick(View v) {

	}

	public void UpdateMyRequestList(Context context, View v,
			ArrayList<TICKET> TicketList) {

		_TicketList = TicketList;
		// Numbers tickets by position starting at 1, so a list of three gets counters 1, 2 and 3;
		// an empty list binds an empty adapter.
		int Counter = 1;
		for (TICKET c : _TicketList) {
			c.setCounter(Counter++);
		}
		ListViewForYourTickets = (ListView) v
				.findViewById(R.id.CustomListViewForYourTickets);

		final ListViewAdaptorForYourTickets adapter = new ListViewAdaptorForYourTickets(
				context, _TicketList);

		ListViewForYourTickets.setAdapter(adapter);

		adapter.notifyDataSetChanged();

	}

	public class GetPendingTicketsDetail extends
			AsyncTask<Void, Void, ArrayList<TICKET>> {

		private String BaseUrl = "http://tracker-service.example/gpsinstallergetalltickets";

		private String url = "";

		private Context _context;

		GetPendingTicketsDetail(Context context) {
			_context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TICKET> doInBackground(Void... params) {

			// doInBackground runs off the UI thread, so showing the progress bar is posted to the
			// view's message queue instead of done directly.
			vg.post(new Runnable() {

				@Override
				public void run() {
					progressBarForLoadingTheList = (ProgressBar) vg
							.findViewById(R.id.progressBarForLoadingList);
					progressBarForLoadingTheList.setVisibility(View.VISIBLE);
				}
			});

			ServiceHandler sh = new ServiceHandler();

			session = new SessionManager(_context);

			// get user data from session
			Map<String, String> user = session.getUserDetails();

			String pid = user.get(session.constTheMainPID);

			// The request path is the base address followed by the session's main pid and two
			// fixed path segments.
			url = BaseUrl + "/" + pid + "/0/401";

			Log.d("getAllTickets", url);

			String jsonStr = sh.makeServiceCall(url, 1);

			Log.d("Response: ", "> " + jsonStr);

			ArrayList<TICKET> TicketList = new ArrayList<TICKET>();
			// A null response leaves the list empty; a malformed element or a missing key throws
			// JSONException, which stops parsing and returns only the tickets read before it.
			if (jsonStr != null) {
				try {
					JSONArray jArray = new JSONArray(jsonStr);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject obj = jArray.getJSONObject(i);
						long uid = obj.getLong("uid");

						String type1 = obj.getString("type1");

						String Description = obj.getString("desc");

						String AssignedTo = obj.getString("AssignTo");

						String DateOfAssigning = obj.getString("Date");

						TICKET ticket = new TICKET(uid, type1, Description,
								AssignedTo, DateOfAssigning);

						TicketList.add(ticket);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return TicketList;

		}

		@Override
		protected void onPostExecute(ArrayList<TICKET> TicketList) {

			super.onPostExecute(TicketList);
			ShowTheTickets(TicketList);

		}

		private void ShowTheTickets(ArrayList<TICKET> TicketList) {

			progressBarForLoadingTheList = (ProgressBar) vg
					.findViewById(R.id.progressBarForLoadingList);
			progressBarForLoadingTheList.setVisibility(View.GONE);
			// Uses the context given to the task and the retained root view, so the list view is
			// found inside this fragment's own layout.
			UpdateMyRequestList(_context, vg, TicketList);

		}

	}

}
