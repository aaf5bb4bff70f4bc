/*
 * Loads the parent-provider summary from a web service, lists it in a RecyclerView, and lets the
 * user filter it by name and open one provider's details. onCreateView sets up the list and starts
 * the ProviderDetails task. That task posts the stored session email and password, parses the
 * "result" array with Gson into completeList, and publishes it in GpsContexs before onPostExecute
 * attaches the adapter. The search menu item filters completeList into savelist by
 * case-insensitive substring. A tap on any row goes through providerInterface to open
 * ProviderActivity with the row's position.
 */
package com.norvilix.gpsinstaller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderFragment extends Fragment implements  View.OnClickListener{
    private View vg;
    RecyclerView recyclerView;
    ProviderListAdapter providerListAdapter,adapter;
    /**
     * completeList holds every provider from the last load; savelist holds the current search
     * matches and is the list the search adapter shows.
     */
    List<ProviderModel> completeList,savelist;
    ProviderInterface providerInterface;
    ProviderModel providerModel;
    private SessionManager session;
    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_providerdetails, container, false);
        vg=rootView;
        providerModel=new ProviderModel();
        savelist=new ArrayList<>();
        session = new SessionManager(getActivity());
        // Called by ProviderListAdapter after it has stored the tapped model in
        // GpsContexs.curProvider; only the position travels in the intent.
        providerInterface = new ProviderInterface() {
            @Override
            public void callback(ProviderModel c, View v, int position) {
                Intent in = new Intent(getActivity(),ProviderActivity.class);
                in.putExtra("list",position);

                getActivity().startActivity(in);

            }
        };

        recyclerView = (RecyclerView) vg.findViewById(R.id.providerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        recyclerView.setLayoutManager(layoutManager);
        // The list stays empty until this task finishes; completeList is assigned on its worker
        // thread.
        new ProviderDetails().execute();
        return rootView;
    }

    @Override
    public void onClick(View view) {

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.searchView:
                searchView = (SearchView) item.getActionView();

                // If the request or parsing failed, completeList is the empty list made at the
                // start of doInBackground, which gives this message; otherwise the hint reads, for
                // example, "12 Vehicles".
                if(completeList.size()==0){
                    Toast.makeText(getContext(),"There is no item in list",Toast.LENGTH_LONG).show();
                }else {
                    searchView.setQueryHint(completeList.size()+" "+"Vehicles");
                }
                // Both submitting and typing rerun the filter, so results follow each keystroke.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchProvider(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchProvider(newText);
                        return true;
                    }
                });

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    private void searchProvider(String newText) {
        // savelist is reused, so clearing it first keeps earlier matches from staying in the
        // result.
        savelist.clear();

        for (int i = 0; i < completeList.size(); i++) {
            String line = completeList.get(i).getParentProvider();

            // Search text is matched literally, not as a regular expression
            Pattern pattern = Pattern.compile(Pattern.quote(newText),Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(line);

            // With the quoted pattern, the query "no" finds both "North" and "Piano"; an empty
            // query matches every name, so clearing the box shows the full list again.
            if (m.find()) {
                savelist.add(completeList.get(i));
            }
            // A fresh adapter over savelist is attached on every pass, so after the last pass the
            // view shows all matches; when completeList is empty the loop never runs and the
            // previous adapter stays.
            adapter = new ProviderListAdapter(getActivity(), getContext(), savelist, providerInterface);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }
    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     */
    private class ProviderDetails extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed in onCreateView, while the fragment is attached and
         * getContext() is non-null.
         */
        ProgressDialog dialog = new ProgressDialog(getContext());



        protected void onPreExecute() {

            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage("Fetching the providers Details ....");
            dialog.show();
        }

        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            // completeList is either the list parsed in doInBackground or, when loading failed,
            // the empty list made there.
            providerListAdapter = new ProviderListAdapter(getActivity(),getContext(), completeList,providerInterface);
            recyclerView.setAdapter(providerListAdapter);
        }

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder response1 = new StringBuilder();

            // Reset before the request so a failure anywhere below leaves an empty list, not a
            // stale one or null.
            completeList = new ArrayList<>();
            String data = "";

            try {
                URL url = new URL("https://tracking.example/api/parentprovidersummary/");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                // setDoOutput allows writing the form body that carries the credentials.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;");
                con.setUseCaches(false);
                con.connect();

                DataOutputStream output = new DataOutputStream(con.getOutputStream());

                Map<String, String> user = session.getUserDetails();
                String UserEmailID = user.get(session.KEY_EMAIL);
                String UserPassWord = user.get(session.KEY_PASSWORD);
                String postParam =
                        "uname" +
                                "="
                                + URLEncoder.encode(UserEmailID, "UTF-8") +
                                "&"
                                + "pwd"
                                + "="
                                + URLEncoder.encode(UserPassWord, "UTF-8");
                // writeBytes writes one byte per char; the encoded text holds only ASCII
                // characters, so nothing is lost.
                output.writeBytes(postParam);

                // Reading the response sends the request; an HTTP error status makes this throw,
                // and the catch below handles it.
                InputStream in = con.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response1.append(line);

                }
                data = response1.toString();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The body must be a JSON object with a "result" array; otherwise an exception
                // skips every assignment below.
                JSONObject jsonObject = new JSONObject(response1.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                Log.e("REsponse", jsonArray.toString());
                Gson gson = new GsonBuilder().create();
                // Gson maps each array element through ProviderModel's @SerializedName keys;
                // Arrays.asList gives a fixed-size list, so code that receives completeList cannot
                // add to it or remove from it.
                completeList = Arrays.asList(gson.fromJson(jsonArray.toString(), ProviderModel[].class));
                savelist=new ArrayList<>();
                savelist.addAll(completeList);
                // ProviderActivity reads the list back from this shared field.
                GpsContexs.completeProviderList=completeList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw body is returned; onPostExecute reads completeList instead of this value.
            return data;
        }
    }
}
