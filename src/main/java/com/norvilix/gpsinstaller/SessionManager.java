package com.norvilix.gpsinstaller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvilix.gpsinstaller.helper.DatabaseHandler;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private String PREF_NAME = "NorviLixPref";

    // All Shared Preferences Keys
    private String IS_LOGIN = "IsLoggedIn";

    // User name (make variable public to access from outside)
    public String KEY_EMAIL = "EmailID";

    // Password (make variable public to access from outside)
    public String KEY_PASSWORD = "PassWord";

    // Main PID (make variable public to access from outside)
    public String constTheMainPID = "mainPID";

    // Selected ID (make variable public to access from outside)
    public String constTheSelectedID = "TheSelectedID";

    // Selected CID (make variable public to access from outside)
    public String constTheSelectedCID = "TheSelectedCID";

    public String constDEVICEID = "TheDeviceID";

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public int RetrieveTheSelectedId(){
        String val=pref.getString(constTheSelectedID, "");
        int retVal=0;
        if(val.length()==0)
        {

        }
        else
        {
            retVal=Integer.parseInt(val);
        }

        return retVal;
    }

    public int RetrieveTheSelectedCId(){


        String val=pref.getString(constTheSelectedCID, "");
        int retVal=0;
        if(val.length()==0)
        {

        }
        else
        {
            retVal=Integer.parseInt(val);
        }

        return retVal;
    }

    public void SaveTheSettingsName(String SettingsName,String SettingsValue){
        editor.putString(SettingsName, SettingsValue);
        editor.commit();
    }

    public String RetrieveTheSelectedDeviceID(){


        String val=pref.getString(constDEVICEID, "");
        String retVal="-1";
        if(val.length()==0)
        {

        }
        else
        {
            retVal=val;
        }

        return retVal;
    }

    public String RetrieveTheProviderUserName(){


        String val=pref.getString(KEY_EMAIL, "");
        String retVal="-1";
        if(val.length()==0)
        {

        }
        else
        {
            retVal=val;
        }

        return retVal;
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String Password,String email){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing password in pref
        editor.putString(KEY_PASSWORD, Password);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // commit changes
        editor.commit();
    }



    /**
     * Check login method will check user login status
     * If logged in it will redirect user to the navigation drawer and return 1
     * Else it returns 0
     * */
    public int checkLogin(){
        int iRet=0;

        // Check login status
        if(this.isLoggedIn()){
            // user is logged in redirect him to the navigation drawer
            Intent i = new Intent(_context, NavigationDrawerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
            iRet=1;
        }

        return iRet;
    }



    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // password
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

        // Main_PID
        user.put(constTheMainPID, pref.getString(constTheMainPID, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        DatabaseHandler db = new DatabaseHandler(this._context);
        db.dropTablesAndRecreate();

        //Close each of the activities currently open
        for (Context each:MainActivity.listContext)
        {
            if(each!=null)
            {
                ((Activity)each).finish();
            }
        }
        MainActivity.listContext.clear();
        // After logout redirect user to Login Activity

        Intent i = new Intent(_context, MainActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

}
