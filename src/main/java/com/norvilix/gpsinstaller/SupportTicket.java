/*
 * Shows a form for raising a support ticket, with a problem type, a problem detail, a free-text
 * description and a mobile number. Both pickers are auto-complete fields that also open a dialog
 * list to choose from. On click, when a mobile number is entered, ServerTicketQueryTask posts the
 * fields as a form. It reads a status code from the JSON reply and opens ResultPage with a
 * matching message. The task also writes the shared MainActivity.iErrorType. The fragment's
 * context is registered in MainActivity.listContext so that logout can close it.
 */
package com.norvilix.gpsinstaller;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportTicket extends Fragment implements View.OnClickListener{
    private View vg;
    private Button raise_btn;
    private ProgressBar progressBarForLoading;
    private SessionManager session;
    /**
     * The pid and email are read once in onCreateView from the session's shared preferences and
     * posted with every ticket.
     */
    private String UserPID;
    private String UserName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.activity_supportticket,
                container, false);
        this.vg=rootView;
        // SessionManager.logoutUser later finishes every registered entry as an Activity and then
        // clears this list.
        MainActivity.listContext.add(this.vg.getContext());
        Log.d("","Support Ticket");
        session = new SessionManager(this.vg.getContext().getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        this.UserPID =user.get(session.constTheMainPID);
        this.UserName =user.get(session.KEY_EMAIL);
        raise_btn = (Button) vg.findViewById(R.id.RaiseTicketBtn);
        raise_btn.setOnClickListener(this);
        progressBarForLoading=(ProgressBar)vg.findViewById(R.id.progressBarForTicket);
        progressBarForLoading.setVisibility(View.GONE);

        /* Problem Type Spinner */
        List<String> ProblemsArray = new ArrayList<String>();
        // The chosen text is sent verbatim as type1, including the trailing space in "Software
        // Entry ".
        ProblemsArray.add("Device Integration Issue");
        ProblemsArray.add("Software Entry ");
        ProblemsArray.add("Hardware Related");
        ProblemsArray.add("Software Consultancy");
        ProblemsArray.add("Software Error");
        ProblemsArray.add("Video demo Request");

        final AutoCompleteTextView spinnerProblemType = (AutoCompleteTextView) vg.findViewById(R.id.ProblemTypeSpinner);
        // Two adapters share one list: this one feeds the auto-complete drop-down, and
        // list_adapter feeds the dialog below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, ProblemsArray);
        final ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item, ProblemsArray);
        adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        spinnerProblemType.setAdapter(adapter);

        ImageButton problemTypeButton = (ImageButton) vg.findViewById(R.id.btnProblemType_AddCompany);
        problemTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each press. Picking a row writes its text into the
                // field and dismisses the dialog.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.custom_list);
                dialog.setCancelable(true);
                dialog.setTitle("Problem Type");
                dialog.show();
                final ListView lv = (ListView) dialog.findViewById(R.id.lv);
                lv.setAdapter(list_adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        spinnerProblemType.setText(lv.getItemAtPosition(position).toString());
                        dialog.dismiss();
                    }
                });



            }
        });

        /* Problem Description Spinner */
        List<String> ProblemsDescArray = new ArrayList<String>();
        // This single entry is the only choice offered for the detail field, which is sent as
        // type2.
        ProblemsDescArray.add("coming soon");
        final AutoCompleteTextView spinnerProblemDescType = (AutoCompleteTextView) vg.findViewById(R.id.ProblemDetailSpinner);
        ArrayAdapter<String> descAdapter = new ArrayAdapter<String>(getActivity(), R.layout.mysimple_spinner_dropdown_item, ProblemsDescArray);
        final ArrayAdapter<String> list_descAdapter = new ArrayAdapter<String>(getActivity(),R.layout.mysimple_spinner_dropdown_item, ProblemsDescArray);
        adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        spinnerProblemDescType.setAdapter(descAdapter);
        ImageButton problemDescButton = (ImageButton) vg.findViewById(R.id.btnProblem_AddCompany);
        problemDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.custom_list);
                dialog.setCancelable(true);
                dialog.setTitle("Problem Description");
                dialog.show();
                final ListView lv = (ListView) dialog.findViewById(R.id.lv);
                lv.setAdapter(list_descAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        spinnerProblemDescType.setText(lv.getItemAtPosition(position).toString());
                        dialog.dismiss();
                    }
                });



            }
        });


        return rootView;
    }
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.main,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bVal=true;
        switch(item.getItemId())
        {
            case R.id.action_Logout:
                this.session=new SessionManager(this.vg.getContext());
                this.session.logoutUser();
                getFragmentManager().popBackStackImmediate();
                break;
            default:
                bVal=super.onOptionsItemSelected(item);
                break;

        }

        return bVal;
    }

    @Override
    public void onClick(View v) {
        // The fields are read at click time, so the values sent are whatever is on screen then.
        EditText mobileEdit = (EditText) vg.findViewById(R.id.mobileNoOfProvider);
        EditText Desc = (EditText) vg.findViewById(R.id.DetailedProblemDescription);
        AutoCompleteTextView spinnerType = (AutoCompleteTextView) vg.findViewById(R.id.ProblemTypeSpinner);
        AutoCompleteTextView spinnerDetails = (AutoCompleteTextView) vg.findViewById(R.id.ProblemDetailSpinner);

        // The only check is a non-empty mobile number. Other fields may be blank, and with no
        // number the click silently does nothing.
        if(mobileEdit.length()>0) {
            // The order must match the indices used in doInBackground: 0 is the endpoint, then
            // pid, email, type, detail, description and mobile.
            String[] uri = {"http://fleet-tracker.example/gpsinstallerticketraise/", UserPID, UserName,
                    spinnerType.getText().toString(), spinnerDetails.getText().toString(),
                    Desc.getText().toString(), mobileEdit.getText().toString()};
            new ServerTicketQueryTask().execute(uri);
        }

    }
    private class ServerTicketQueryTask extends AsyncTask<String,Integer,String> {

        @Override
        protected void onPreExecute() {

            // The button stays disabled until onPostExecute, so a second request can't start while
            // one is running.
            Button btn= (Button) vg.findViewById(R.id.RaiseTicketBtn);
            btn.setEnabled(false);

            progressBarForLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Type 1 selects the only branch in PingTheServerForTicketReq.
            return PingTheServerForTicketReq(params[0],params[1],params[2],params[3],params[4],params[5],params[6],1);
        }

        @Override
        protected void onPostExecute(String str) {
            Button btn= (Button) vg.findViewById(R.id.RaiseTicketBtn);
            btn.setEnabled(true);
            String displayText="";
            // Maps the server's code to a message: "1" is success, null or "-1" is a generic
            // failure, "-2" flags bad provider details and "-3" a duplicate request. Any other
            // string, including "" from an empty reply array, leaves the message empty.
            if("1".equals(str))
            {
                displayText="Successfully registerd your Ticket,we will contact you very soon";
            }
            else if (str == null || str.equals("-1"))
            {
                displayText="Unfortunately, something went wrong, please try again later";
            }
            else if (str.equals("-2"))
            {
                displayText="Something wrong with your detials, please check your provider details";
            }
            else if (str.equals("-3"))
            {
                displayText="We have already registered your request. To raise it again, please try after sometime";
            }

            progressBarForLoading.setVisibility(View.GONE);

            // ResultPage is always opened, even when the message is empty.
            Intent intent = new Intent(vg.getContext().getApplicationContext(), ResultPage.class);
            intent.putExtra("ResultTicket", displayText);
            startActivity(intent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Reached only through publishProgress(0) after a connection failure;
            // updateProgressBar has an empty body, so nothing visible changes.
            updateProgressBar(values[0]);
        }
        protected void updateProgressBar(int progressStatus){

        }
        protected String PingTheServerForTicketReq(String URI,String pID ,String uName,
                                                   String type1,String type2,String details,String mobile,int type){
            String retVal="";
            // The shared error flag is reset before each attempt and then set below to reflect
            // this call's outcome.
            MainActivity.iErrorType= MainActivity.ErrorTypeLogIn.NoError;
            switch (type){
                case 1:

                    // 180 * 1000 = 180000 ms, so connecting and reading may each wait up to three
                    // minutes.
                    int TimeOutVal=180*1000;
                    URL url;
                    StringBuilder response = new StringBuilder();

                    try {
                        url = new URL(URI);
                        HttpURLConnection con = (HttpURLConnection)url.openConnection();

                        con.setConnectTimeout(TimeOutVal);
                        con.setReadTimeout(TimeOutVal);

                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;");
                        con.setUseCaches(false);
                        con.connect();

                        DataOutputStream output = new DataOutputStream(con.getOutputStream());
                        // Each value is URL-encoded as UTF-8, so a mobile of "98 76" is sent as
                        // "98+76". A null value makes URLEncoder.encode throw, which the catch
                        // below turns into a null result.
                        String ticket = "pID=" + URLEncoder.encode(pID, "UTF-8") +
                                "&userName=" + URLEncoder.encode(uName, "UTF-8") +
                                "&mobile=" + URLEncoder.encode(mobile, "UTF-8") +
                                "&type1=" + URLEncoder.encode(type1, "UTF-8") +
                                "&type2=" + URLEncoder.encode(type2, "UTF-8") +
                                "&desc=" + URLEncoder.encode(details, "UTF-8");
                        // writeBytes keeps only the low byte of each char. That is lossless here
                        // because the encoded body is plain ASCII.
                        output.writeBytes(ticket);
                        output.flush();
                        output.close();

                        InputStream in = con.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();

                    }
                    catch (Exception e) {
                        // Any failure while connecting, writing or reading marks a connection
                        // error and returns null, which onPostExecute shows as the generic
                        // failure.
                        MainActivity.iErrorType= MainActivity.ErrorTypeLogIn.ConnectionErrorInIMEI;
                        e.printStackTrace();

                        this.publishProgress(0);
                        return null;
                    }

                    try {

                        // Lines are joined without separators and parsed as a JSON array. A body
                        // such as [{"value":"-3"}] yields "-3".
                        JSONArray jarray = new JSONArray(response.toString());

                        // An empty array leaves retVal as "", and onPostExecute matches no message
                        // for that.
                        if (jarray.length() > 0)
                        {
                            JSONObject obj = jarray.getJSONObject(0);
                            retVal=obj.getString("value");
                            MainActivity.iErrorType= MainActivity.ErrorTypeLogIn.NoError;
                        }

                    }
                    catch (JSONException e) {
                        // A reply that is not a JSON array, or whose first element lacks "value",
                        // is marked as another error and returns null.
                        MainActivity.iErrorType= MainActivity.ErrorTypeLogIn.IMEIOtherError;
                        e.printStackTrace();
                        return null;
                    }
                    break;
            }

            // Returns "" for any type other than 1, because only that branch assigns retVal.
            return retVal;
        }
    }
}
