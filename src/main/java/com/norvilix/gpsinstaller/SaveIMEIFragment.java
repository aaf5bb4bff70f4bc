/*
 * Drives a form for registering a GPS tracker device against a provider and company, then submits
 * it to a remote server. On creation the fragment loads providers from the local DatabaseHandler
 * and fills a fixed device list and a date picker. Picking a provider stores its id in the session
 * and starts ServerTask, which downloads that provider's companies and only then wires up the
 * company picker. Picker selections, held in the session as provider id, company id and device id,
 * are read back on Save together with the text fields. Save validates them, builds a URL from them
 * and runs ServerPostAndQueryTask. That task reports the server's answer through the handler,
 * which opens ResultPage.
 */
package com.norvilix.gpsinstaller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvilix.gpsinstaller.MainActivity.ErrorTypeLogIn;
import com.norvilix.gpsinstaller.helper.DatabaseHandler;
import com.norvilix.gpsinstaller.helper.company;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveIMEIFragment extends Fragment implements OnClickListener
{

	/**
	 * Root view inflated in onCreateView; every later lookup and context in this class goes
	 * through it, so nothing here may run before onCreateView.
	 */
	private View vg;
	private Button save_btn;
	/**
	 * Date field in yyyy-MM-dd form; it is read back as text on Save, so its format is the format
	 * sent to the server.
	 */
	private EditText DateEtxt;
	private DatePickerDialog MyDatePickerDialog;
	private SimpleDateFormat dateFormatter;
	private SessionManager session;
	private ProgressBar progressBarForSavingTheResult;
	/**
	 * Companies of the currently selected provider, replaced by each ServerTask run and used to
	 * turn a picked company name back into its numeric id.
	 */
	ArrayList<company> cList;
	/**
	 * Provider map from the local database; keys are used as provider ids and values as the names
	 * shown in the picker.
	 */
	private static Map<String, String> pList;
	/**
	 * Created in ServerTask.onPreExecute and dismissed in its onPostExecute, so it is only
	 * non-null once a company download has started.
	 */
	ProgressDialog progressDialog;
	AutoCompleteTextView spinnerProvider;
	AutoCompleteTextView spinnerCompany;
	ArrayList<String> strings;
	
	/**
	 * Device names offered in the device picker; each name's position in this array is the device
	 * id stored in the session, so reordering or inserting entries changes the ids sent to the
	 * server.
	 */
	private String [] deviceArray={"New - Under Testing","Teltonika FM 2200","Teltonika FM 3200","Teltonika FM 4200","Teltonika FM 1100","Smart Tracker GT06","iTrack Gold","iTrac Gold (Fuel)","AVL Tracker","JT Nano Excel","Pointer","IntelliTrack A1","IntelliTrack X1","NR 006","Asico Mobile Tracker","Bofan PT 502","Bofan Version 2","Bofan Version 3","VT 200","Android App"};
	/**
	 * Device name to its array position as a string, filled in CreateSpinnerForDeviceType.
	 */
	private static Map<String, String> pDeviceList;
	/**
	 * Company picker button; its listener is replaced once companies have been downloaded.
	 */
	ImageButton companyButton;
	
	/**
	 * Request code passed to startActivityForResult for the scanner, matched again in
	 * onActivityResult.
	 */
	public static int RequestCode=996;
	ImageView qr_code;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		// The layout must be inflated and stored in vg before InitializeLayoutParameters and
		// CreateSpinnerForDeviceType run, since both look up views through vg.
		View rootView = inflater.inflate(R.layout.activity_saveimei, container, false);
		vg=rootView;
		// Registers this view's context in MainActivity.listContext.
		MainActivity.listContext.add(vg.getContext());
		Log.d("", "Save IMEI");
		progressBarForSavingTheResult = (ProgressBar) rootView.findViewById(R.id.progressBarForCompanyNames);
		qr_code = (ImageView) rootView.findViewById(R.id.qr_code);
		qr_code.setOnClickListener(this);
		// The progress bar stays hidden until a company download or a save is running.
		progressBarForSavingTheResult.setVisibility(View.GONE);
		
		
		
		
		InitializeLayoutParameters();
		CreateSpinnerForDeviceType();
		
		companyButton=(ImageButton)vg.findViewById(R.id.btnCompanynew);
		// Placeholder listener used until a provider's companies arrive;
		// CreateSpinnerForCompanyName then sets a listener that opens the company list.
		companyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the company list is only available once a provider is chosen
				if(spinnerProvider.getText().toString().isEmpty())
				{
					Toast.makeText(getActivity(), "Please select provider", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
		
		return rootView;
	}
	
	/**
	 * Wires the Save button, loads the provider names and id map for the logged-in user's id from
	 * the session, and sets up both ways of picking a provider plus the date field.
	 */
	protected void InitializeLayoutParameters()
	{
		save_btn = (Button)vg.findViewById(R.id.SaveButton);
		save_btn.setOnClickListener(this);
		session = new SessionManager(vg.getContext().getApplicationContext());
		Map<String, String> user = session.getUserDetails();
		String UserPID=user.get(session.constTheMainPID);	
		DatabaseHandler db = new DatabaseHandler(vg.getContext().getApplicationContext(),UserPID,0);
		ArrayList<String> my_array = db.getProviderName();
		pList = db.getProviderTableValues();
		
		spinnerProvider = (AutoCompleteTextView)vg.findViewById(R.id.providers_spinner);
	    // One adapter backs the auto-complete field and a second, built over the same names, backs
	    // the dialog list, so the two views do not share adapter state.
	    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item,my_array);
	    
	    final ArrayAdapter<String> list_adapter=new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item,my_array);
	    adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
	    spinnerProvider.setAdapter(adapter);
	    ImageButton providerButton=(ImageButton)vg.findViewById(R.id.btnProvider);
	    providerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap builds a new dialog showing the provider names; picking one fills the
				// text field, runs the same handling as a drop-down pick, and closes the dialog.
				final Dialog dialog=new Dialog(getActivity());
				dialog.setContentView(R.layout.custom_list);
				
				dialog.setCancelable(true);
				dialog.setTitle("Provider");
				
				dialog.show();
				
				final ListView lv=(ListView)dialog.findViewById(R.id.lv);
				lv.setAdapter(list_adapter);
				lv.setOnItemClickListener(new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					
						   
						spinnerProvider.setText(lv.getItemAtPosition(position).toString());
						providerMethod(parent, position);
						dialog.dismiss();
					}
					
				});
			}
		});
	    spinnerProvider.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	providerMethod(parent,position);
            	
            }
	    });
	    dateFormatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	    DateEtxt = (EditText) vg.findViewById(R.id.etxt_date);
	    DateEtxt.setText(dateFormatter.format(new Date()));
		
	    // TYPE_NULL keeps the soft keyboard from opening, so the date can only be changed through
	    // the picker dialog.
	    DateEtxt.setInputType(InputType.TYPE_NULL);
	    DateEtxt.requestFocus();
	    setDateField();
	   
	}
	
	/**
	 * Turns the picked provider name into its id by scanning pList for entries whose value equals
	 * the name; if several match, the last one seen wins. A found id is stored as the selected
	 * provider and starts the company download; an empty id shows a toast instead. A name not in
	 * pList at all is ignored.
	 */
	private void providerMethod( AdapterView<?> parent,int position )
	{
		Object item = parent.getItemAtPosition(position);
		
		if(item!=null)
		{
		String ItemSelectedByProvider=item.toString();	
		if(pList.containsValue(ItemSelectedByProvider))
		{
			String pID="";
			Iterator<Entry<String, String>> iter = pList.entrySet().iterator();
			
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				
			
					if (entry.getValue()
							.equals(ItemSelectedByProvider)) {
						pID = entry.getKey();
						
					}
				
				
			}
			// An empty id here means the matching entry's key was itself empty, so no download is
			// started.
			if(pID.length()>0)
			{
				session.SaveTheSettingsName(session.constTheSelectedID, pID);
				new ServerTask().execute(pID);
			}
			else
			{
				Toast t1=Toast.makeText(vg.getContext().getApplicationContext(), "No Company Exists for the Providers, Please select some other provider!", Toast.LENGTH_LONG);
	    		t1.setGravity(Gravity.CENTER,0,0);
	    		t1.show();
			}
		
			
		}
	}
	}
	/**
	 * Builds the name-to-id map, where "New - Under Testing" maps to "0" and "Teltonika FM 2200"
	 * to "1". It then sets up a drop-down and a dialog list that both store the picked device's id
	 * in the session.
	 */
	private void CreateSpinnerForDeviceType()
	{
		
		pDeviceList = new HashMap<String, String>();
		
		
		for (int i=0;i<deviceArray.length;i++)
			
		{
			pDeviceList.put(deviceArray[i],Integer.toString(i));
		}
		
		
		
		
		final AutoCompleteTextView spinnerDevice = (AutoCompleteTextView)vg.findViewById(R.id.DeviceType_spinner);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item,deviceArray);
		    
		final ArrayAdapter<String> list_adapter=new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item,deviceArray);
		adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		spinnerDevice.setAdapter(adapter);	
		
		ImageButton DeviceButton=(ImageButton)vg.findViewById(R.id.btnDevice);
		DeviceButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog dialog=new Dialog(getActivity());
					dialog.setContentView(R.layout.custom_list);
					
					dialog.setCancelable(true);
					dialog.setTitle("Device Type");
					
					dialog.show();
					
					final ListView lv=(ListView)dialog.findViewById(R.id.lv);
					lv.setAdapter(list_adapter);
					lv.setOnItemClickListener(new OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
						
							spinnerDevice.setText(lv.getItemAtPosition(position).toString());
							 // The stored device id is cleared before the lookup, so a pick that
							 // yields no item does not leave the previous device's id in place.
							 session.SaveTheSettingsName(session.constDEVICEID,"");
						        
						        if(lv.getItemAtPosition(position)!=null)
						        {		
								String DeviceSelectedByProvider=lv.getItemAtPosition(position).toString();
								String deviceSelected=pDeviceList.get(DeviceSelectedByProvider);
								session.SaveTheSettingsName(session.constDEVICEID, deviceSelected);
						        }
							dialog.dismiss();
						}
						
					});
				}
			});
		spinnerDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Object item = parent.getItemAtPosition(position);
	            // Same clear-then-store sequence as the dialog pick above, applied to a drop-down
	            // pick.
	            session.SaveTheSettingsName(session.constDEVICEID,"");
	        
	        if(item!=null)
	        {		
			String DeviceSelectedByProvider=item.toString();
			String deviceSelected=pDeviceList.get(DeviceSelectedByProvider);
			session.SaveTheSettingsName(session.constDEVICEID, deviceSelected);
	        }
	        
	        }
	    });
	    
	}
	/**
	 * Makes a tap on the date field open a picker that starts on today's date; the chosen date is
	 * written back with dateFormatter.
	 */
	private void setDateField()
	{
		 DateEtxt.setOnClickListener(this);
		 Calendar newCalendar = Calendar.getInstance();
	        MyDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                Calendar newDate = Calendar.getInstance();
	                // monthOfYear from the picker is zero-based, the same as Calendar.set expects,
	                // so it is passed through unchanged.
	                newDate.set(year, monthOfYear, dayOfMonth);
	                DateEtxt.setText(dateFormatter.format(newDate.getTime()));
	            }

	        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Called from ServerTask.onPostExecute with the sorted company names; it sets the company
	 * drop-down and replaces the company button's listener with one that opens a dialog list.
	 */
	void CreateSpinnerForCompanyName( ArrayList<String> companyList)
	{
		spinnerCompany = (AutoCompleteTextView)vg.findViewById(R.id.CompanyName_spinner);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(),R.layout.simple_spinner_item,companyList);
		
		final ArrayAdapter<String> list_spinnerArrayAdapter=new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item,companyList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
		spinnerCompany.setAdapter(spinnerArrayAdapter);
		companyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Dialog dialog=new Dialog(getActivity());
				dialog.setContentView(R.layout.custom_list);
				
				dialog.setCancelable(true);
				dialog.setTitle("Company");
				
				dialog.show();
				
				final ListView lv=(ListView)dialog.findViewById(R.id.lv);
				lv.setAdapter(list_spinnerArrayAdapter);
				lv.setOnItemClickListener(new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					
						 spinnerCompany.setText(lv.getItemAtPosition(position).toString());
						 Object item = lv.getItemAtPosition(position);
				            // The stored company id is cleared first; it is set again only when
				            // the name is found in cList with an id above zero, so an unknown name
				            // leaves it empty.
				            session.SaveTheSettingsName(session.constTheSelectedCID,"");
				        
				        if(item!=null)
				        {		
						String CompnayselectedByProvider=item.toString();
						if ( cList!= null && doesItExist(CompnayselectedByProvider, cList) )
				        {
				        int cID = getMeTheCompanyId(CompnayselectedByProvider, cList);
				        if ( cID > 0 )
				     	   session.SaveTheSettingsName(session.constTheSelectedCID,Integer.toString(cID));
				        else
				     	   session.SaveTheSettingsName(session.constTheSelectedCID, "");
				        
				        }
				        
				        
				        
				        }
						dialog.dismiss();
					}
					
				});
			}
		});
	   

		
		
		spinnerCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Object item = parent.getItemAtPosition(position);
	            // Drop-down picks follow the same rule: an empty stored id unless the name maps to
	            // a positive id in cList.
	            session.SaveTheSettingsName(session.constTheSelectedCID,"");
	        
	        if(item!=null)
	        {		
			String CompnayselectedByProvider=item.toString();
			if ( cList!= null && doesItExist(CompnayselectedByProvider, cList) )
	        {
	        int cID = getMeTheCompanyId(CompnayselectedByProvider, cList);
	        if ( cID > 0 )
	     	   session.SaveTheSettingsName(session.constTheSelectedCID,Integer.toString(cID));
	        else
	     	   session.SaveTheSettingsName(session.constTheSelectedCID, "");
	        
	        }
	        
	        
	        
	        }
	        
	        }
	    });
	    
	}
	
	/**
	 * Linear, case-sensitive exact match on company names; an empty list gives false.
	 */
	public boolean doesItExist ( String companyname, ArrayList<company> cList )
    {
		boolean ret = false;
		
		int searchListLength = cList.size();
		for ( int i = 0 ; i < searchListLength ; i++ )
		{
			if ( cList.get(i).getName().equals(companyname) )
			{
				ret = true;
				break;
			}
		}
		
		return ret;
    }
	
	/**
	 * Returns the id of the first company whose name matches exactly, or -1 when none does, which
	 * callers treat as no selection because they require an id above zero.
	 */
	public int getMeTheCompanyId ( String companyname, ArrayList<company> cList )
	{
		int id = -1;
		
		int searchListLength = cList.size();
		for ( int i = 0 ; i < searchListLength ; i++ )
		{
			if ( cList.get(i).getName().equals(companyname) )
			{
				id = cList.get(i).getcID();
				break;
			}
		}
		
		return id;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	 // Only the scanner's result is handled; the scanned text arrives as the "data" extra and
	 // replaces the IMEI field.
	 if (requestCode == RequestCode) {
	  if (resultCode == Activity.RESULT_OK) {
	   if (data != null) {
	    String imeiResult = data.getStringExtra("data");
	    EditText imeiEdit = (EditText)vg.findViewById(R.id.GIMEI_entry);
	    
	    imeiEdit.setText(imeiResult);
	   }
	  }
	 }
	}

	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.qr_code:
			   // The scanner opens with RequestCode, so its result comes back through
			   // onActivityResult.
			   startActivityForResult(new Intent(getActivity(), SimpleScannerActivity.class), RequestCode);
			   break;
		case R.id.SaveButton:
			
			final int errorArray[] = {2,3,5,7,11,13,17,19,23,29}; // error flags for provider id, company id, vehicle name, IMEI, mobile and date
			// Each failed check multiplies errorType by its own prime, and the loop below divides
			// to find which checks failed. For example, no provider and an empty IMEI give
			// 1*2*7=14; 14%2 and 14%7 are zero and 14%3 is not, so exactly two numbered messages
			// are built.
			long errorType=1;
			// Provider and company ids come from the session, written by the pickers, not from the
			// text in the fields; below 1 counts as not chosen.
			String pid=Integer.toString(session.RetrieveTheSelectedId());
			String cid = Integer.toString(session.RetrieveTheSelectedCId());
			String devicetype=session.RetrieveTheSelectedDeviceID();
			
			if ( Integer.parseInt(pid)  < 1 )
    		{
        		errorType *= errorArray[0];
    		}
                
			if ( Integer.parseInt(cid)  < 1 )
    		{
        		errorType *= errorArray[1];
    		}
			
			
			
			
			EditText vhEdit = (EditText)vg.findViewById(R.id.VehicleNumber_entry);
			String vehName = vhEdit.getText().toString();
			
			// remove the spaces
			vehName = vehName.replaceAll("\\s+","");
			
			char vehNameArray[] = vehName.toCharArray();
			boolean InvalidChar = false;
			for ( int i = 0 ; i < vehName.length() ; i++ )
			{
				if ( vehNameArray[i] == '`' 
						|| vehNameArray[i] == '!'
						|| vehNameArray[i] == '@'
						|| vehNameArray[i] == '#'
						|| vehNameArray[i] == '%'
						|| vehNameArray[i] == '^'
						|| vehNameArray[i] == '&'
						|| vehNameArray[i] == '*'
						|| vehNameArray[i] == '+'
						|| vehNameArray[i] == '='
						|| vehNameArray[i] == '|'
						|| vehNameArray[i] == '\''
						|| vehNameArray[i] == ';'
						|| vehNameArray[i] == ','
						|| vehNameArray[i] == '/'
						|| vehNameArray[i] == '?'
						|| vehNameArray[i] == '\\'
						|| vehNameArray[i] == '"'
						|| vehNameArray[i] == '~' )
					{
						InvalidChar = true;
					}
			}
			
			
			if ( InvalidChar == true )
			{
				errorType *= errorArray[2];

			}
			
			EditText imeiEdit = (EditText)vg.findViewById(R.id.GIMEI_entry);
			String imei = imeiEdit.getText().toString();
			
			
			if ( imei.length() == 0 )
			{
				errorType *= errorArray[3];

			}
			
			EditText mobileEdit = (EditText)vg.findViewById(R.id.MobileNumber_entry);
			String mobile = mobileEdit.getText().toString();
            
			// A number shorter than 10 characters, including an empty one, is rejected.
			if ( mobile.length() == 0 || mobile.length() < 10)
			{
				errorType *= errorArray[4];

			}
			
			EditText dateEdit = (EditText)vg.findViewById(R.id.etxt_date);
			String date = dateEdit.getText().toString();
			
			if ( date.length() == 0 )
			{
				errorType *= errorArray[5];

			}
		
					
					
			int howManyErrorsSoFar = 0;
			String errorMsg="";
			// Walks the flags in order, so messages are numbered in check order: provider,
			// company, vehicle, IMEI, mobile, date.
			for ( int m = 0 ; m < errorArray.length ; m++ )
			{
				switch ( m )
				{


				case 0:
				{
					boolean ifErrorExist = errorType % errorArray[m] == 0;

					if ( ifErrorExist == true )
					{
						howManyErrorsSoFar++;
						errorMsg = (errorMsg + howManyErrorsSoFar + "." +"Provider Id does not exists"+" \n" );
					}
				}break;


				case 1:
				{
					boolean ifErrorExist = errorType % errorArray[m] == 0;

					if ( ifErrorExist == true )
					{
						howManyErrorsSoFar++;
						errorMsg = (errorMsg + howManyErrorsSoFar + "." +"Company Does not exists"+" \n" );
					}




				}break;

				case 2:
				{
					boolean ifErrorExist = errorType % errorArray[m] == 0;

					if ( ifErrorExist == true )
					{
						howManyErrorsSoFar++;
						errorMsg = (errorMsg + howManyErrorsSoFar + "." +"Vehicle Should not have special characters"+" \n" );
					}
				}break;

				case 3:
				{
					boolean ifErrorExist = errorType % errorArray[m] == 0;

					if ( ifErrorExist == true )
					{
						howManyErrorsSoFar++;
						errorMsg = (errorMsg + howManyErrorsSoFar + "." +"Enter Valid IMEI Number"+" \n" );
					}
				}break;

				case 4:
				{
					boolean ifErrorExist = errorType % errorArray[m] == 0;

					if ( ifErrorExist == true )
					{
						howManyErrorsSoFar++;
						errorMsg = (errorMsg + howManyErrorsSoFar + "." +"Enter Valid Mobile Number"+" \n" );
					}
				}break;

				case 5:
				{
					boolean ifErrorExist = errorType % errorArray[m] == 0;

					if ( ifErrorExist == true )
					{
						howManyErrorsSoFar++;
						errorMsg = (errorMsg + howManyErrorsSoFar + "." +"Enter Valid Date"+" \n" );
					}
				}break;

				case 6:
				{
					boolean ifErrorExist = errorType % errorArray[m] == 0;
					                   
					if ( ifErrorExist == true )
					{
						howManyErrorsSoFar++;
						errorMsg = (errorMsg + howManyErrorsSoFar + "." +"Currently only GT06 is supported from app"+" \n" );
					}
				}break;

				}

			}
			
			
			if ( howManyErrorsSoFar == 0 )
			{
				// Text values are path segments, so each is encoded with Uri.encode; the two ids
				// are decimal integers and are inserted as they are.
				String URI = "http://tracker.example/api/addnewdevicevehicle/"+ pid+"/"+cid+"/"+Uri.encode(vehName)+"/"+Uri.encode(imei)+"/"+Uri.encode(mobile)+"/"+Uri.encode(date)+"/"+Uri.encode(devicetype);
				new ServerPostAndQueryTask().execute(URI);
				Button btn = (Button)vg.findViewById(R.id.SaveButton);
			    // Disabling Save blocks a second submission while the request runs;
			    // ServerPostAndQueryTask.onPostExecute enables it again.
			    btn.setEnabled(false);
				
			}
			else
			{
				Toast t1=Toast.makeText(vg.getContext().getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
	    		t1.setGravity(Gravity.CENTER,0,0);
	    		t1.show();
			}
			
			
			
			
			break;
		case R.id.etxt_date:
			MyDatePickerDialog.show();
		}
		
	}
	
	
	/**
	 * Downloads the companies of one provider id off the UI thread and, on success, builds the
	 * company picker from the result.
	 */
	private class ServerTask extends AsyncTask<String,Integer,ArrayList<String> >
	{
		
		@Override
		protected ArrayList<String>  doInBackground(String... params)
		{
			
			// Views may only be touched on the UI thread, so disabling the controls is posted to
			// vg from the background method.
			vg.post(new Runnable() 
		    {  
		         public void run() 
		         {  
		        	 save_btn = (Button)vg.findViewById(R.id.SaveButton);
		 			save_btn.setEnabled(false);
		 			AutoCompleteTextView spinnerProvider = (AutoCompleteTextView)vg.findViewById(R.id.providers_spinner);
					spinnerProvider.setEnabled(false);
					AutoCompleteTextView spinnerCompany = (AutoCompleteTextView)vg.findViewById(R.id.CompanyName_spinner);
					spinnerCompany.setEnabled(false);
					progressBarForSavingTheResult.setVisibility(View.VISIBLE);
					

		         }  
		    });
			return retrieveTheCompanyListFromServer(params[0]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> CompanyList )
		{
			if ( progressDialog.isShowing() )
    		{
    			progressDialog.dismiss();
    		}
			
			
			// A null list, a null cList or a recorded connection error all take the failure
			// branch.
			if((ErrorTypeLogIn.NoError == MainActivity.iErrorType ) && ( cList != null ) && ( CompanyList != null) )
			{
				// Names and company objects are sorted with the same case-insensitive order, so
				// position i in the name list is meant to describe cList.get(i); each object then
				// gets the 1-based index i+1.
				Collections.sort(CompanyList, new CompanyStringComparator()); // sorted alphabetically
		    	Collections.sort(cList, new CompanyNameComparator());
		    	int size = CompanyList.size();
                for ( int i = 0 ; i <size ; i++ )
                {
                	company obj = cList.get(i);
            		obj.setIndex(i+1);
            		cList.set(i, obj);
                }
				CreateSpinnerForCompanyName(CompanyList);
				save_btn = (Button)vg.findViewById(R.id.SaveButton);
				save_btn.setEnabled(true);
				AutoCompleteTextView spinnerProvider = (AutoCompleteTextView)vg.findViewById(R.id.providers_spinner);
				spinnerProvider.setEnabled(true);
				AutoCompleteTextView spinnerCompany = (AutoCompleteTextView)vg.findViewById(R.id.CompanyName_spinner);
				spinnerCompany.setEnabled(true);
				progressBarForSavingTheResult.setVisibility(View.GONE);
			}
			else
			{
		         	Toast t1=Toast.makeText(vg.getContext().getApplicationContext(), "Unable to connect to the internet", Toast.LENGTH_LONG);
		    		t1.setGravity(Gravity.CENTER,0,0);
		    		t1.show();
		    		// leave the form usable, so that the provider can be picked again
		    		save_btn.setEnabled(true);
		    		spinnerProvider.setEnabled(true);
		    		vg.findViewById(R.id.CompanyName_spinner).setEnabled(true);
		    		progressBarForSavingTheResult.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Getting Company...");
			progressDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			updateProgressBar(values[0]);
		}
		
		protected void updateProgressBar ( int progressStatus )
		{
			
		}
		
		/**
		 * Fetches the provider's companies, reads the body into one string with line breaks
		 * dropped, and parses it as a JSON array of objects carrying "id" and "cn" strings. On a
		 * read, close or parse error it records ConectionErrorInCompany and returns null. On
		 * success cList is replaced and the names are returned in server order.
		 */
		protected ArrayList<String> retrieveTheCompanyListFromServer(String pID) 
		{

			ArrayList<String>  companyList =  new ArrayList<String>();
			ArrayList<company> tempcList = new ArrayList<company>();
			MainActivity.iErrorType = ErrorTypeLogIn.NoError;
			StringBuilder response = new StringBuilder();

			try
			{
				// 180000 ms is three minutes for both the connect and the read timeout.
				int TimeOutVal = 180000;
				URL url = new URL("http://tracker.example/mobilepidcidmap/"+pID+"/"+2);
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setConnectTimeout(TimeOutVal);
				con.setReadTimeout(TimeOutVal);
				InputStream in = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				
				String line = null;
				while ( ( line = reader.readLine() ) != null )
				{
					response.append(line);
				}
				if (reader != null) 
	            {
		                try 
		                {
			                	reader.close();
			                	               		                
		                } 
		                catch (IOException e) 
		                {
			                    MainActivity.iErrorType = ErrorTypeLogIn.ConectionErrorInCompany;
			                    e.printStackTrace();
			                    return null;
			            }
	            }
			}
			catch( Exception e )
			{
				MainActivity.iErrorType = ErrorTypeLogIn.ConectionErrorInCompany;
                e.printStackTrace();
                return null;
			}
			try 
			{
				JSONArray jarray = new JSONArray(response.toString());
				String nameField = "cn";
				String idField = "id";
				if ( jarray.length() > 0 )
				{
					for ( int i = 0 ; i < jarray.length() ; i++ )
					{
						JSONObject obj = jarray.getJSONObject(i);
						
						String id = obj.getString(idField);
						String pName = obj.getString(nameField);
						
						session = new SessionManager(vg.getContext().getApplicationContext());
		    			// Each company is tagged with the provider id stored in the session, which
		    			// providerMethod saves before starting this task.
		    			int pid = session.RetrieveTheSelectedId();
						if ( pid > 0 ) // companies are only kept for a valid provider id
						{
							company c = new company ( pid, Integer.parseInt(id), pName );

							tempcList.add(c);


						
						}
						// Names are added even when the stored provider id is not positive, in
						// which case cList receives fewer entries than the name list.
						companyList.add(pName);	
						
						
						MainActivity.iErrorType = ErrorTypeLogIn.NoError;
					}											
				}
				// The previous list is cleared and then replaced by the freshly built one.
				if ( cList!=null)
				cList.clear();
				cList = tempcList;
				
			} 
			
			
            catch (JSONException e) 
            {
            	    MainActivity.iErrorType = ErrorTypeLogIn.ConectionErrorInCompany;
					e.printStackTrace();
					return null;
			}
			
			return companyList;
		}
		
		/**
		 * Case-insensitive order, so "beta" sorts between "Alpha" and "Gamma".
		 */
		protected class CompanyStringComparator implements Comparator<String>
		{
			
			public int compare(String c1, String c2)
			{
				
				return c1.compareToIgnoreCase(c2);
			}
		}
		
		/**
		 * Orders company objects by name with the same case-insensitive rule used for the name
		 * list, keeping the two sorts aligned.
		 */
		protected class CompanyNameComparator implements Comparator<company>
		{
			
			public int compare( company c1, company c2 )
			{
				
				return (c1.getName().compareToIgnoreCase(c2.getName()));
			}
		}
		
		
		
	}



	
	
	
	/**
	 * Sends the prepared registration URL in the background, with Save disabled and the progress
	 * bar shown until it finishes; the result reaches the user through handler messages rather
	 * than through onPostExecute.
	 */
	private class ServerPostAndQueryTask extends AsyncTask<String, Integer, String> 
	{
		protected void onPreExecute()
		{
			Button btn = (Button)vg.findViewById(R.id.SaveButton);
			btn.setEnabled(false);
			progressBarForSavingTheResult.setVisibility(View.VISIBLE);
		}
		protected String doInBackground(String... params)
		{

			// Type 1 is the only request kind handled; the return value is not used here.
			PingTheServerDependingUpongTheReq(params[0],1);

			return null;
		}

		protected void onPostExecute(String result)
		{
			Button btn = (Button)vg.findViewById(R.id.SaveButton);
		    btn.setEnabled(true);
			progressBarForSavingTheResult.setVisibility(View.GONE);
		}
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
			updateProgressBar(values[0]);
		}
		protected void updateProgressBar ( int progressStatus )
		{

		}
		/**
		 * For QUERY, reads the whole response and decides the outcome from its status part. A
		 * connection failure posts message 0. A status containing "true" posts 100 with a fixed
		 * success text, and one containing "false" posts 101 with the server's text after "###".
		 * Any other status posts nothing.
		 */
		protected String PingTheServerDependingUpongTheReq(String URI, int type)
		{
			String retVal = "";
			final int QUERY = 1;
			MainActivity.iErrorType = ErrorTypeLogIn.NoError;
			switch(type)
			{
			case QUERY:
			{
				StringBuilder response = new StringBuilder();
				try
				{
					int TimeOutVal = 180000;
					URL url = new URL(URI);
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					// Progress is published with 0 each time, and updateProgressBar ignores its
					// value.
					publishProgress(0);
					con.setConnectTimeout(TimeOutVal);
					con.setReadTimeout(TimeOutVal);
					InputStream in = con.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					publishProgress(0);

					String line = null;
					while ( ( line = reader.readLine() ) != null )
					{
						response.append(line);
					}		
					publishProgress(0);
					if (reader != null) 
		            {
			                try 
			                {
				                	reader.close();
				                	               		                
			                } 
			                catch (IOException e) 
			                {
				                    // A failure while closing the reader returns without posting
				                    // any handler message.
				                    MainActivity.iErrorType = ErrorTypeLogIn.ConnectionErrorInPostDeviceInfo;
				                    e.printStackTrace();
				                    publishProgress(0);
									return null;
				            }
		            }
				}
				catch( Exception e )
				{
					MainActivity.iErrorType = ErrorTypeLogIn.ConnectionErrorInPostDeviceInfo;
	                e.printStackTrace();
	                publishProgress(0);
	                handler.sendEmptyMessage(0);
					return null;
				}
				    // the response is "<status>###<message>"
				    String[] status=response.toString().split("###");
				    Message msg = new Message();
					
				    // For example a response of "false###IMEI already registered" gives status[0]
				    // "false", so message 101 carries "IMEI already registered" to ResultPage.
				    if ( status[0].contains("true") )
					{
					    msg.arg1 = 100;
					    msg.obj = "Successfully Added the Device";
					    handler.sendMessage(msg);
					}				
					else
					{    
						if(status[0].contains("false"))
						{
					    msg.arg1 = 101;
					    msg.obj =status[1];
					    handler.sendMessage(msg);
						}
					}

				    
			}break;
			}
			

			return retVal;
		}

	}
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment; messages from the background task are therefore handled on that thread,
	 * where toasts and startActivity can be called.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			int which = msg.arg1;
			switch(which)
			{
			// Codes 100 and 101 both open ResultPage and pass the text under "SaveDevice"; only
			// the text differs between success and server rejection.
			case 100:
			{
				String MSG =(String)msg.obj;
								
				Intent intent = new Intent(vg.getContext().getApplicationContext(), ResultPage.class);
				intent.putExtra("SaveDevice", MSG);
			 	startActivity(intent);
			}break;
			case 101:
			{
				String error =(String)msg.obj;
							
				Intent intent = new Intent(vg.getContext().getApplicationContext(), ResultPage.class);
				intent.putExtra("SaveDevice", error);
			 	startActivity(intent);

			}break;
			// Code 0 is sent when the save request could not reach the server or read its reply.
			case 0:
			{
				Toast t1=Toast.makeText(vg.getContext().getApplicationContext(), "Unable To Retrieve, Please try again", Toast.LENGTH_LONG);
	    		t1.setGravity(Gravity.CENTER,0,0);
	    		t1.show();
			}break;
			case 1:
			{

				Toast t1=Toast.makeText(vg.getContext().getApplicationContext(), "Successfully updated the Device!", Toast.LENGTH_LONG);
	    		t1.setGravity(Gravity.CENTER,0,0);
	    		t1.show();
			}break;

			case 2:
			{

				Toast t1=Toast.makeText(vg.getContext().getApplicationContext(), "Successfully Retrieved the Providers List!", Toast.LENGTH_SHORT);
	    		t1.setGravity(Gravity.CENTER,0,0);
	    		t1.show();
			}break;

			}
		}

	};
}
