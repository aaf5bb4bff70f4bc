/*
 * Feeds a list of tickets to a ListView, one row per ticket, each showing its counter, type and
 * description, a 1 to 5 rating spinner and a send button. Ratings picked in the spinners are kept
 * per row position and default to 5. Send asks for confirmation in a dialog; on yes,
 * UpdateTicketRatings posts the PID, email, ticket uid and rating from a background thread. On a
 * "Pass" reply it deletes the ticket locally and has SendRatingFragment refresh the list in the
 * view given to the constructor. The send click, the yes click and the task's construction share
 * ViewOfSendButton and PositionInList, so they must run in that order.
 */
package com.norvilix.gpsinstaller;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.gpsinstaller.helper.DatabaseHandler;
import com.norvilix.gpsinstaller.helper.TICKET;
import com.norvilix.gpsinstaller.helper.UserDetailsForUpdateTicketRatingsUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListViewAdaptor extends BaseAdapter {
    Context context;
    /**
     * Static: each new adapter replaces the inflater for all instances.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<TICKET> _TicketList ;
    private SparseIntArray Rating = new SparseIntArray(); // each row's rating, by position
    /**
     * Row of the ticket being sent; set from the button tag in the yes handler and read when
     * UpdateTicketRatings is constructed.
     */
    private int PositionInList;
    private View ViewOfSendButton;
    /**
     * View handed to UpdateMyRequestList after a successful send so the request list can be
     * rebuilt.
     */
    private View vg;

    private SessionManager session;

    public MyListViewAdaptor(Context context, ArrayList<TICKET> TicketList, View v) {
        vg=v;
        this.context = context;
        this._TicketList = TicketList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount()
    {
        return _TicketList.size();
    }
    public TICKET getItem(int position)
    {
        return _TicketList.get(position);
    }
    public long getItemId(int position)
    {
        // The row position doubles as the id.
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        View RootView = convertView;
        // Recycled rows keep old text and listeners, so every field, the spinner selection and
        // both listeners are reset below for this position.
        if(RootView==null)
        {
            RootView = inflater.inflate(R.layout.list_view_row, null);
        }

        TextView Text_View_RequestCounter = (TextView) RootView.findViewById(R.id.RequestCounter_TextView);
        Text_View_RequestCounter.setText(String.valueOf(_TicketList.get(position).getCounter()));

        TextView Text_View_Description = (TextView) RootView.findViewById(R.id.Description_TextView);
        Text_View_Description.setText(_TicketList.get(position).getType1() + " : " + _TicketList.get(position).getDescription());

        ArrayList<String> RatingList = new ArrayList<>();
        RatingList.add("1");
        RatingList.add("2");
        RatingList.add("3");
        RatingList.add("4");
        RatingList.add("5");
        Spinner spinnerRating = (Spinner) RootView.findViewById(R.id.Rating_Spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RootView.getContext(), R.layout.simple_spinner_item, RatingList);
        adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        spinnerRating.setAdapter(adapter);
        // Shows the stored rating, or 5 when the row has none; rating r maps to spinner index r-1,
        // e.g. rating 3 selects index 2.
        spinnerRating.setSelection(Rating.get(position, 5) - 1);
        spinnerRating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int itemPosition, long id) {
                Object item = parent.getItemAtPosition(itemPosition);
                if (item != null) {
                    // Ratings are keyed by row position, not by ticket, so a stored rating stays
                    // with its position.
                    Rating.put(position, Integer.parseInt(item.toString()));
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        Button SendBtn = (Button) RootView.findViewById(R.id.Send_Button);
        SendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Kept so the yes handler, which receives the dialog's button instead, can read
                // this row's position tag.
                ViewOfSendButton = v;
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.custom_dialog_for_send_rating_button);
                dialog.setTitle("SEND RATING");
                dialog.show();
                Button YesSend_btn = (Button) dialog.findViewById(R.id.YesSendButton);
                Button NoSend_btn = (Button) dialog.findViewById(R.id.NoSendButton);
                NoSend_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                YesSend_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("mylistview", "clicked");
                        // update the ticket
                        PositionInList = (int) ViewOfSendButton.getTag();

                        session = new SessionManager(context);
                        HashMap<String, String> user = session.getUserDetails();
                        UserDetailsForUpdateTicketRatingsUrl UserDetails = new UserDetailsForUpdateTicketRatingsUrl();
                        UserDetails.setPid(user.get(session.constTheMainPID));
                        UserDetails.setUserName(user.get(session.KEY_EMAIL));
                        UserDetails.setUid(_TicketList.get(PositionInList).getUid());
                        // Unrated rows send 5, matching the spinner's default.
                        UserDetails.setRatingProvided(Rating.get(PositionInList, 5));

                        Log.d("Pid",UserDetails.getPid());
                        Log.d("UName",UserDetails.getUserName());
                        Log.d("Uid",String.valueOf(UserDetails.getUid()));
                        Log.d("Position",String.valueOf(PositionInList));
                        Log.d("Rating",String.valueOf(UserDetails.getRatingProvided()));

                        new UpdateTicketRatings(context).execute(UserDetails);

                        dialog.dismiss();
                    }
                });

            }
        });
        // The tag is read back in the yes handler to find which ticket the button belongs to.
        SendBtn.setTag(position);

        return RootView;
    }

    /**
     * Posts one rating to the server in the background; the reply's "result" field decides whether
     * the ticket is removed locally.
     */
    public class UpdateTicketRatings extends AsyncTask<UserDetailsForUpdateTicketRatingsUrl, Void, String> {

        private String BaseUrl = "http://fleet-portal.example/gpsinstallerupdateticketratings";
        private String url ="";

        UpdateTicketRatings(Context context){
            _context = context;
        }

        private Context _context;
        private TICKET ticket = _TicketList.get(PositionInList); // the row sent, held for its answer
        private static final String TAG_RESULT_VALUE = "result";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(UserDetailsForUpdateTicketRatingsUrl... UserDetails) {

            ServiceHandler sh = new ServiceHandler();
            // Stays empty when there is no reply or it cannot be parsed; UpdateDataBase then
            // matches neither "Fail" nor "Pass" and shows nothing.
            String ResultValue = "" ;

            UserDetailsForUpdateTicketRatingsUrl User =  UserDetails[0];

            String pid = User.getPid();
            String UserName = User.getUserName();
            long uid = User.getUid();
            int RatingProvided = User.getRatingProvided();

            // Values become path segments as they are, e.g. pid 42, user a@b, uid 7 and rating 4
            // give BaseUrl/42/a@b/7/4.
            url = BaseUrl+"/"+pid+"/"+UserName+"/"+uid+"/"+RatingProvided;
            Log.d("updateticket",url);
            String jsonStr = sh.makeServiceCall(url, 1);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    // Only the first object of the reply array is read.
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    ResultValue = jsonobject.getString(TAG_RESULT_VALUE);  // {"result":"Fail"}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return ResultValue;
        }

        @Override
        protected void onPostExecute(String ResultValue) {
            super.onPostExecute(ResultValue);
            // Runs on the UI thread, where the toasts and the list refresh can touch views.
            UpdateDataBase(ResultValue);
        }


        private void UpdateDataBase(String ResultValue) {
            Toast t1;
            if (ResultValue.equals("Fail")) {
                t1 = Toast.makeText(_context,"Fail", Toast.LENGTH_LONG);
                t1.setGravity(Gravity.CENTER, 0, 0);
                t1.show();
            }
            else if(ResultValue.equals("Pass"))
            {
                t1 = Toast.makeText(_context,"Pass", Toast.LENGTH_LONG);
                t1.setGravity(Gravity.CENTER, 0, 0);
                t1.show();

                DatabaseHandler db = new DatabaseHandler(_context);
                // Removes the ticket captured at construction, then a new SendRatingFragment
                // rebuilds the request list inside vg.
                db.DeleteTicket(ticket);
                SendRatingFragment frag = new SendRatingFragment();
                frag.UpdateMyRequestList(_context, vg);

            }
        }

    }



}
