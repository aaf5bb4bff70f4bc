/*
 * Lets the user register a company for a provider. The form offers provider names from the local
 * database and one time zone per GMT offset, each of which can be typed or picked from a dialog
 * list. On submit, onClick checks the name, the time zone text and the credentials, turns the
 * offset into signed minutes and hands six strings to AddCompanyTask. That task posts them as a
 * form on a worker thread and reads a JSON reply. It disables the submit button and shows the
 * progress bar while it runs, then clears and reloads the form on success or keeps it on failure,
 * and it records the outcome in the shared MainActivity.iErrorType.
 */
package com.norvilix.gpsinstaller;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import com.norvilix.gpsinstaller.helper.DatabaseHandler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCompanyFragment extends Fragment implements View.OnClickListener {
	private SessionManager session;
	/**
	 * Root view inflated in onCreateView; every later lookup, including the task's UI updates,
	 * goes through it, so onCreateView must run before the lists are built or onClick fires.
	 */
	private View vg;
	private Context _context;
	/**
	 * Visible only while AddCompanyTask runs: hidden at creation and hidden again in
	 * onPostExecute.
	 */
	private ProgressBar progressBarForUpdating;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.activity_add_company,
				container, false);
		vg = rootView;
		// Adds this view's context to the shared MainActivity.listContext list on every inflation.
		MainActivity.listContext.add(vg.getContext());
		Log.d("", "Add Company");
		_context = vg.getContext();
		progressBarForUpdating = (ProgressBar) vg.findViewById(R.id.progressBarForAddCompany);
		progressBarForUpdating.setVisibility(View.GONE);
		Button Updatebtn = (Button) vg.findViewById(R.id.UpdateButton);
		Updatebtn.setOnClickListener(this);
		// Both lists look up views through vg, so they are filled only after it is assigned.
		this.ShowSpinnerForProvider();
		this.ShowSpinnerForTimeZone();
		
		return rootView;
	}
	/**
	 * Fills the provider field with names from the local database opened for the logged-in user's
	 * main PID, which is read from the session.
	 */
	void ShowSpinnerForProvider() {// GETTING ALL PROVIDER FROM DATABASE
	       
        session = new SessionManager(vg.getContext()
                .getApplicationContext());
        Map<String, String> user = session.getUserDetails();
        String UserPID = user.get(session.constTheMainPID);
        DatabaseHandler db = new DatabaseHandler(vg.getContext()
                .getApplicationContext(), UserPID, 0);

        ArrayList<String> my_array = db.getProviderName();// PARSING DB TO GET IT

        final AutoCompleteTextView spinnerProvider = (AutoCompleteTextView) vg
                .findViewById(R.id.providers_spinner_for_add_company);
        // There are two adapters over the same name list: typing in the autocomplete field filters
        // its own adapter, so the dialog gets a separate adapter and keeps showing every name.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        		R.layout.simple_spinner_item, my_array);
        final ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(getActivity(),
        		R.layout.simple_spinner_item, my_array);
        adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);

        spinnerProvider.setAdapter(adapter);
        ImageButton providerButtonAddCompany = (ImageButton) vg.findViewById(R.id.btnProvider_AddCompany);
        providerButtonAddCompany.setOnClickListener(new View.OnClickListener() {

 		    @Override
 		    public void onClick(View v) {
 		        // custom dialog
 		        final Dialog dialog = new Dialog(getActivity());
 		        dialog.setContentView(R.layout.custom_list);
 		        dialog.setCancelable(true);
 		        dialog.setTitle("Provider");
 		        dialog.show();
 		        
 		        final ListView lv = (ListView) dialog.findViewById(R.id.lv);
 		        lv.setAdapter(list_adapter);
 		       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 		            @Override
 		            public void onItemClick(AdapterView<?> parent, View view,
 		                    int position, long id) {
 		            	// The chosen row's text goes into the field, and onClick later looks up
 		            	// the provider ID by exactly that text.
 		            	spinnerProvider.setText(lv.getItemAtPosition(position)
 		                        .toString());
 		                dialog.dismiss();
 		            }
 		        });
 		    }
 		});

    }
	
	/**
	 * Builds one entry per distinct raw GMT offset, labelled with the first zone ID found at that
	 * offset, then sorts the list and tries to preselect one fixed entry.
	 */
	public void ShowSpinnerForTimeZone(){//GETTING ALL TIME ZONE FROM THE SYSTEM
	     //Obtain a list of all time zones. The elements in this ArrayList will be used to populate each item
	     //in the Spinner.
	     String[] timeZones = TimeZone.getAvailableIDs();
	        
	        ArrayList<String> tzList = new ArrayList<String>();
	        ArrayList<String> ExtractingList = new ArrayList<String>();
	        // keep only the first zone found for each GMT offset
	        for(String timeZoneId : timeZones)
	        {
	            TimeZone tz = TimeZone.getTimeZone(timeZoneId);
	            // For a raw offset of -3.5 hours (-12600000 ms), hours is -3 and minutes is -210 -
	            // (-180) = -30, giving ( GMT -3:-30 ); +5.5 hours gives ( GMT 5:30 ). A negative
	            // offset carries the sign on both parts, which the pattern in onClick allows.
	            long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
	            long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset())
	                    - TimeUnit.HOURS.toMinutes(hours);
	            String timeZoneString = String.format("( GMT %d:%02d ) %s(%s)",hours,minutes,tz.getDisplayName(),timeZoneId);
	            // ExtractingList holds the bare offset prefixes seen so far and later zones with
	            // the same offset are skipped, so the order of getAvailableIDs decides which zone
	            // names each offset.
	            if(!ExtractingList.contains(String.format("( GMT %d:%02d )",hours,minutes)))
	            {
	            	ExtractingList.add(String.format("( GMT %d:%02d )",hours,minutes));
	            	if(!tzList.contains(timeZoneString))
		            {
		                tzList.add(timeZoneString);
		            }
	            }
	        }
	        // Sorted as plain strings, not by offset: ( GMT -1:00 ) comes before ( GMT 1:00 ), and
	        // ( GMT 10:00 ) before ( GMT 2:00 ).
	        Collections.sort(tzList);

	     // Autocomplete field listing all time zones, with a button that shows them in a dialog
	     final AutoCompleteTextView TZone = (AutoCompleteTextView) vg.findViewById(R.id.timezone_spinner);
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item, tzList);
		 final ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item, tzList);
	     adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);

	     TZone.setAdapter(adapter);
	     ImageButton timeZoneButtonAddCompany = (ImageButton) vg.findViewById(R.id.btnTimezone_AddCompany);
	     timeZoneButtonAddCompany.setOnClickListener(new View.OnClickListener() {

	 		    @Override
	 		    public void onClick(View v) {
	 		        // custom dialog
	 		        final Dialog dialog = new Dialog(getActivity());
	 		        dialog.setContentView(R.layout.custom_list);
	 		        dialog.setCancelable(true);
	 		        dialog.setTitle("Time Zone");
	 		        dialog.show();
	 		        
	 		        final ListView lv = (ListView) dialog.findViewById(R.id.lv);
	 		        lv.setAdapter(list_adapter);

	 		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	 		            @Override
	 		            public void onItemClick(AdapterView<?> parent, View view,
	 		                    int position, long id) {
	 		            	TZone.setText(lv.getItemAtPosition(position)
	 		                        .toString());
	 		                dialog.dismiss();
	 		            }
	 		        });
	 		    }
	 		});
	     // Set only if this exact label was built, which needs Asia/Calcutta to be the first zone
	     // at that offset and the default locale to give this display name; otherwise the field
	     // text stays unchanged.
	     String CurrentTimeZone = "( GMT 5:30 ) India Standard Time(Asia/Calcutta)";
	     for(int i=0;i<tzList.size();i++)
	     {
	    	 if(tzList.get(i).equals(CurrentTimeZone))
	    	 {
	    		 TZone.setText(tzList.get(i));
	    	 }
	     }
	}

	@Override
	public void onClick(View v) {
		// Validates the form and starts AddCompanyTask only if every check passes; each failed
		// check shows a toast and sends nothing.
		EditText CompanyNameETxt  = (EditText) vg.findViewById(R.id.Company_Name_Entry);
		EditText UserNameETxt = (EditText) vg.findViewById(R.id.UserNameForAddingCompany_entry);
		EditText PasswordETxt = (EditText) vg.findViewById(R.id.PassWordForAddingCompany_entry);
		
		AutoCompleteTextView TZone = (AutoCompleteTextView) vg.findViewById(R.id.timezone_spinner);
		
		AutoCompleteTextView spinnerProvider = (AutoCompleteTextView) vg.findViewById(R.id.providers_spinner_for_add_company);

		String CompanyNameForUrl = CompanyNameETxt.getText().toString();

		String UserNameForUrl = UserNameETxt.getText().toString();
		String PasswordForUrl = PasswordETxt.getText().toString();
		
		
		
		String TimeZoneSelected = TZone.getText().toString();
		if (!TimeZoneSelected.matches("\\( GMT -?\\d+:-?\\d+ \\).*")) {// ONLY A ZONE OF THE LIST CAN BE PARSED
			new ShowToast(_context).PrintMessage(" Invalid Time Zone. ", _context);
			return;
		}
		// Splitting on spaces gives (, GMT, the offset, ) and then the name words; the pattern
		// check above guarantees that index 2 holds h:m.
		String TimeZoneToBeParsed[] = TimeZoneSelected.split(" ");
		String TimeZoneHoursAndMinsString = TimeZoneToBeParsed[2];
		
		String TimeZoneHoursAndMins[] = TimeZoneHoursAndMinsString.split(":");
		String TimeZoneHours = TimeZoneHoursAndMins[0];
		String TimeZoneMinutes = TimeZoneHoursAndMins[1];
		
		
		 
		String TimeZoneForUrl = "";
		if(TimeZoneHours.charAt(0)=='-')// CHECKING FOR NEGATIVE SIGN
		{
			TimeZoneForUrl += "-";
		}
		int TimeZoneHrs = Integer.parseInt(TimeZoneHours);
		// Minutes come from the absolute parts, and the sign is taken from the hour text: ( GMT
		// 5:30 ) gives 5*60+30 = 330, sent as 330, while ( GMT -3:-30 ) gives 180+30 = 210, sent
		// as -210.
		int TimeZoneMins = Math.abs(TimeZoneHrs*60) + (Math.abs(Integer.parseInt(TimeZoneMinutes)));
		TimeZoneForUrl+=String.valueOf(TimeZoneMins);
		
		
		
		String ProviderNameForUrl = spinnerProvider.getText().toString();
		
		
		DatabaseHandler dbHandler = new DatabaseHandler(_context);
		// The provider ID is looked up by the exact text in the provider field, whether it was
		// typed or picked.
		String providerIDForUrl = dbHandler.getProviderWithName(ProviderNameForUrl).getpID();

		boolean error = false;

		boolean isProperCompanyName = true;// CHECKING FOR SPECIAL CHARACTER'S

		// Allows only ASCII letters, digits, underscore and hyphen; the length test below rejects
		// the empty name, which * would otherwise accept.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]*$");
		Matcher matcher = pattern.matcher(CompanyNameForUrl);

		if (CompanyNameForUrl.length() == 0 || !matcher.matches()) {
			isProperCompanyName = false;
		}

		if (!isProperCompanyName) {
			Toast t1 = Toast.makeText(_context, " Invalid Company Name. ",
					Toast.LENGTH_LONG);
			t1.setGravity(Gravity.CENTER, 0, 0);
			t1.show();

			error = true;
		} else {
			// Both fields empty is allowed and exactly one empty is an error; both filled keeps
			// error false from its initial value.
			if (UserNameForUrl.length() == 0 && PasswordForUrl.length() == 0) { // CHECKING FOR EMPTY USERNAME AND PASSWORD
				error = false;
			} else if ((UserNameForUrl.length() == 0 || PasswordForUrl
					.length() == 0)) {
				error = true;
			}

			if (!error) {// SENDING THE REQUEST TO ADD THE COMPANY
				// A blank credential becomes a single space, so the task's length check sees
				// non-empty strings and sends user and pwd fields holding a space, encoded as +.
				if (UserNameForUrl.length() == 0) {// BLANK USERNAME
					UserNameForUrl = " ";
				}
				if (PasswordForUrl.length() == 0) {// BLANK PASSWORD
					PasswordForUrl = " ";
				}
				// The order must match the positions read in doInBackground: URL, provider ID,
				// company, time zone minutes, user, password.
				String[] uri = {"http://installer-api.example/gpsinstalleraddcompnay/", providerIDForUrl, CompanyNameForUrl, TimeZoneForUrl, UserNameForUrl, PasswordForUrl};

				new AddCompanyTask().execute(uri);

			} else if (error) {
				Toast t1 = Toast
						.makeText(
								_context,
								" Either enter both username and password or none. ",
								Toast.LENGTH_LONG);
				t1.setGravity(Gravity.CENTER, 0, 0);
				t1.show();

			}
		}
	}
	/**
	 * Runs the add-company request off the UI thread and hands the parsed reply back to it; a null
	 * result means the company was not added.
	 */
	private class AddCompanyTask extends AsyncTask<String, Integer, MessageFromAddingCompanyQuery> {
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			// Disabled here so the button cannot start another request until onPostExecute enables
			// it again.
			Button Updatebtn = (Button) vg.findViewById(R.id.UpdateButton);
			Updatebtn.setEnabled(false);
			progressBarForUpdating.setVisibility(View.VISIBLE);
		}
		@Override
		protected MessageFromAddingCompanyQuery doInBackground(String... params) {  // ADDING NEW COMPANY DETAILS
			// Always passes request type 1, the only type PerformTaskOfAddingCompany handles.
			return PerformTaskOfAddingCompany(params[0],params[1], params[2], params[3], params[4], params[5], 1);
		}

		@Override
		protected void onPostExecute(MessageFromAddingCompanyQuery msg) {

			// Re-enable the update button
			Button Updatebtn = (Button) vg.findViewById(R.id.UpdateButton);
			Updatebtn.setEnabled(true);
			progressBarForUpdating.setVisibility(View.GONE);
			// Null covers connection errors, unparsable JSON, a missing key and an empty JSON
			// array.
			if (msg == null) {// NOT ADDED: KEEP THE ENTRIES FOR ANOTHER TRY
				new ShowToast(_context).PrintMessage("Unfortunately, something went wrong, please try again later", _context);
				return;
			}

			// clear all the entry fields
			EditText CompanyNameETxt = (EditText) vg
					.findViewById(R.id.Company_Name_Entry);
			EditText UserNameETxt = (EditText) vg
					.findViewById(R.id.UserNameForAddingCompany_entry);
			EditText PasswordETxt = (EditText) vg
					.findViewById(R.id.PassWordForAddingCompany_entry);
			  
			CompanyNameETxt.setText("");
			UserNameETxt.setText("");
			PasswordETxt.setText("");
			// Rebuilding both lists re-reads the providers from the database and sets the time
			// zone field to the preset entry again if it exists.
			ShowSpinnerForProvider();
			ShowSpinnerForTimeZone();
			  
			// The server's retMsg is shown; retVal is stored in the message object but is not
			// checked here.
			String displayText = msg.getMsg();

			Toast t1 = Toast.makeText(_context, displayText, Toast.LENGTH_LONG);
			t1.setGravity(Gravity.CENTER, 0, 0);
			t1.show();

		}
		/**
		 * Posts the form and parses the reply, returning a message built from the first array
		 * element or null on failure. It resets MainActivity.iErrorType to NoError first and
		 * overwrites it on an error.
		 */
		protected MessageFromAddingCompanyQuery PerformTaskOfAddingCompany(String URI,String pID,String CompanyName,String TimeZone,String UserName,String PassWord,int type) {
			MessageFromAddingCompanyQuery msg = null;
			MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.NoError;
			switch (type) {
			case 1:
			{
				
				StringBuilder response = new StringBuilder();
				 
				try {
					// 180000 ms is three minutes, used for both connecting and reading.
					int TimeOutVal = 180000;
					
					URL obj = new URL(URI);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					
					con.setConnectTimeout(TimeOutVal);
					con.setReadTimeout(TimeOutVal);
					
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;");
					con.setUseCaches(false);
					
					con.connect();
					
				 
					DataOutputStream output = new DataOutputStream(con.getOutputStream());
			        // Each value is URL-encoded as UTF-8 to match the form content type set above.
			        String companyDetails = "pid="+ URLEncoder.encode(pID,"UTF-8")+"&company="+URLEncoder.encode(CompanyName,"UTF-8")+"&timezone="+URLEncoder.encode(TimeZone,"UTF-8");
			        // user and pwd are appended only when both are non-empty.
			        if(UserName.length()>0&&PassWord.length()>0)	{
			        	companyDetails += "&user="+URLEncoder.encode(UserName,"UTF-8")+"&pwd="+URLEncoder.encode(PassWord,"UTF-8");
			        }
			        output.writeBytes(companyDetails);
			        output.flush();
			        output.close();
					InputStream in = con.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					
					String line;
					// Lines are joined without separators before JSON parsing.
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
				} catch (Exception e)  {
					MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.ConnectionErrorInIMEI;
					e.printStackTrace();
					return null;
				}
				
				try {
					// Expects a JSON array and reads only element 0's retVal and retMsg; a missing
					// key throws and gives null, while an empty array leaves msg null and the
					// error type at NoError.
					JSONArray jarray = new JSONArray(response.toString());
					if(jarray.length()>0)
					{
						JSONObject obj = jarray.getJSONObject(0);
						String val = obj.getString("retVal");
						String Msg = obj.getString("retMsg");
						msg = new MessageFromAddingCompanyQuery(Msg,val);
						MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.NoError;
					}
				} catch (JSONException e) {
					MainActivity.iErrorType = MainActivity.ErrorTypeLogIn.IMEIOtherError;
					e.printStackTrace();
					return null;
				}
			}
			default:
				break;
			}
			return msg;
		}
	}
}
