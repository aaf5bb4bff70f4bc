/*
 * Shows the locally stored ticket list and pulls newer tickets from the server on demand.
 * UpdateMyRequestList reads the list from DatabaseHandler, numbers each row and records the
 * highest uid. The sync button sends the session's pid and that uid to GetAllTickets. Its worker
 * thread parses the JSON reply into TICKET objects. Back on the UI thread, UpdateDataBase stores
 * them, restores the button and progress bar, and reloads the list, which raises the stored uid
 * for the next sync.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norvilix.gpsinstaller.helper.DatabaseHandler;
import com.norvilix.gpsinstaller.helper.TICKET;
import com.norvilix.gpsinstaller.helper.UserDetailsForGettingAllTicketsUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRatingFragment extends Fragment implements View.OnClickListener {
    public View vg;
    private ListView MyListView = null ;
    /**
     * Only ever raised through Math.max and never reset, so a reload keeps it at least as high as
     * before. It is sent as the last path segment of the sync request.
     */
    private long CurrentlyMaxUidPresentInDataBase=0;
    /**
     * Read by the sync click handler, so it must be filled before that click can happen;
     * onCreateView loads it before wiring the button.
     */
    private ArrayList<TICKET> _TicketList;
    private Context _context;
    private ProgressBar progressBarForLoadingTheList;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.activity_send_rating,
               container, false);

        this.vg=rootView;
        _context=vg.getContext();
        progressBarForLoadingTheList=(ProgressBar)vg.findViewById(R.id.progressBarForLoadingList);
        // Stays hidden until a sync starts; UpdateDataBase hides it again when the sync ends.
        progressBarForLoadingTheList.setVisibility(View.GONE);
        UpdateMyRequestList(_context, vg);
        Button SyncWithServerBtn=(Button)vg.findViewById(R.id.SyncWithServerButton);
        SyncWithServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RequestFragment","clicked");
                // Disabling the button at once keeps a second click from starting another sync;
                // UpdateDataBase turns it back on.
                v.setEnabled(false);
                UserDetailsForGettingAllTicketsUrl UserDetails = new UserDetailsForGettingAllTicketsUrl();
                session = new SessionManager(_context);
                HashMap<String, String> user = session.getUserDetails();
                UserDetails.setPid(user.get(session.constTheMainPID));
                Log.d("RequestFragment",String.valueOf(_TicketList.size()));

                // An empty local list asks from uid 0. Otherwise the highest stored uid is sent,
                // so stored uids 5, 9 and 7 send 9.
                if(_TicketList.size()==0)
                {
                    UserDetails.setPreviouslyReceivedLatestUid(0);
                }
                else
                {
                    UserDetails.setPreviouslyReceivedLatestUid(CurrentlyMaxUidPresentInDataBase);
                }
                new GetAllTickets(_context).execute(UserDetails);
            }
        });
        return rootView;
    }

    public void onClick(View v){
    }

    /**
     * Re-reads the whole list from the database and gives each ticket a 1-based counter in
     * database order. It also raises the highest-uid field and binds a fresh adapter to the list
     * view, so every call replaces the displayed rows.
     */
    public void UpdateMyRequestList(Context mContext ,View v){
        DatabaseHandler db = new DatabaseHandler(mContext);
        _TicketList=db.getRequestList();
        int count=1;
        for (TICKET eachElm: _TicketList
             ) {
            // Example: with a stored maximum of 4 and tickets with uids 3 and 8, the field ends at
            // 8.
            CurrentlyMaxUidPresentInDataBase=Math.max(eachElm.getUid(),CurrentlyMaxUidPresentInDataBase);
            eachElm.setCounter(count);
            count++;
        }

        MyListView = (ListView)v.findViewById(R.id.CustomListView);
        MyListViewAdaptor adapter = new MyListViewAdaptor(
                mContext,
                _TicketList,
                v);
        MyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs one sync: the worker thread fetches and parses, then onPostExecute writes to the
     * database and refreshes the screen.
     */
    public class GetAllTickets extends AsyncTask<UserDetailsForGettingAllTicketsUrl, Void, ArrayList<TICKET>> {

        private String BaseUrl="http://fleet-tracker.example/gpsinstallergetalltickets";
        private String url="";

        private Context _context;
        GetAllTickets(Context context)
        {
            this._context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /* Downloads all tickets from the server based on the uid & pid
            @Param:
                @UserDetails: Class having uid & pid details attached
         */
        protected ArrayList<TICKET> doInBackground(UserDetailsForGettingAllTicketsUrl... UserDetails) {

            // doInBackground runs off the UI thread, so view changes are queued to the UI thread
            // through vg.post and not made directly.
            vg.post(new Runnable() {
                public void run() {
                    Button SyncWithServerBtn=(Button)vg.findViewById(R.id.SyncWithServerButton);
                    SyncWithServerBtn.setEnabled(false);

                    progressBarForLoadingTheList=(ProgressBar)vg.findViewById(R.id.progressBarForLoadingList);
                    progressBarForLoadingTheList.setVisibility(View.VISIBLE);
                }
            });

            // Creating service handler class instance

            ServiceHandler sh = new ServiceHandler();

             /* Making a request to url and getting response */

            UserDetailsForGettingAllTicketsUrl User=UserDetails[0];
            String pid=User.getPid();
            long PreviouslyReceivedLatestUid=User.getPreviouslyReceivedLatestUid();

            // The path is the base, then the pid, then the uid; pid "12" with uid 9 gives base +
            // "/12/9".
            url=BaseUrl+"/"+pid+"/"+Long.toString(PreviouslyReceivedLatestUid);
            Log.d("getAllTickets",url);
            String jsonStr = sh.makeServiceCall(url, 1);


            // json-string from server has to be sync to database,so generating equivalent for json-array here
            Log.d("Response: ", "> " + jsonStr);
            ArrayList<TICKET> TicketList= new ArrayList<TICKET>();

            // A null reply skips parsing and yields an empty list. A JSONException ends the loop,
            // and tickets parsed before the bad element are still returned.
            if (jsonStr != null) {
                try {
                    JSONArray jArray = new JSONArray(jsonStr);


                    for (int i=0; i < jArray.length(); i++)
                    {
                        JSONObject obj = jArray.getJSONObject(i);

                        // Each element needs "uid", "type1" and "desc"; a missing key throws and
                        // stops parsing there.
                        long uid=obj.getLong("uid");

                        String type1=obj.getString("type1");

                        String Description= obj.getString("desc");

                        TICKET ticket=new TICKET(uid,type1,Description);

                        TicketList.add(ticket);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }


            return TicketList;
        }

        /* Update the list by calling the update method*/
        @Override
        protected void onPostExecute(ArrayList<TICKET> TicketList) {
            super.onPostExecute(TicketList);
            // Runs on the UI thread, so the database write and the view updates in UpdateDataBase
            // happen there.
            UpdateDataBase(TicketList);

        }

        private void UpdateDataBase(ArrayList<TICKET> TicketList)
        {

            DatabaseHandler db = new DatabaseHandler(_context);
            // The list is passed even when empty, and the screen is still reset and reloaded
            // below.
            db.AddToRequestList(TicketList);
            Button SyncWithServerBtn=(Button)vg.findViewById(R.id.SyncWithServerButton);
            SyncWithServerBtn.setEnabled(true);

            progressBarForLoadingTheList=(ProgressBar)vg.findViewById(R.id.progressBarForLoadingList);
            progressBarForLoadingTheList.setVisibility(View.GONE);
            // Reloading re-reads everything from the database, which also lifts the highest-uid
            // field for the next sync.
            UpdateMyRequestList(_context, vg);
        }
    }
}
