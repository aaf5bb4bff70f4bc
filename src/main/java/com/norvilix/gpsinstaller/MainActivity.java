/*
 * Signs an installer in. onClick checks that both fields are filled, stores them in the session
 * and starts LongOperation. That task sends the credentials to the login endpoint, parses its
 * '#'-separated reply, may cache a provider logo and then downloads the provider list into the
 * local database. The background task reports to the UI thread in two ways: publishProgress drives
 * the progress bar, and Messages posted to handler show toasts. The provider ID travels from the
 * reply into the pID field and the session, and onPostExecute hands it to NavigationDrawerActivity
 * when the task returns true. The login button stays disabled from the request until onPostExecute
 * runs.
 */
package com.norvilix.gpsinstaller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvilix.gpsinstaller.helper.DatabaseHandler;
import com.norvilix.gpsinstaller.helper.providers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static List<Context> listContext = new ArrayList<>();

    private String TAG = "MainActivity";

    /**
     * Error kinds for the login flow; of these, RetrieveTheProviderCompanyList sets only NoError,
     * ConnectionErrorInProvider and ProviderOtherError.
     */
    public enum ErrorTypeLogIn {
        NoError, AuthenticationError, ConnectionError, ReaderError, ConnectionErrorInDashBoard, DashBoardOtherError, ConnectionErrorInProvider, ProviderOtherError,
        ConectionErrorInCompany, CompanyOtherError, ConnectionErrorInPostDeviceInfo, PostDeviceInfoOtherError, ConnectionErrorInIMEI, IMEIOtherError
    }

    /**
     * Static, so the last provider-fetch result is shared by every instance of this activity and
     * overwritten by each fetch.
     */
    static ErrorTypeLogIn iErrorType;
    /**
     * Base of the login request; onClick appends the encoded email, the encoded password and a
     * final "true" segment as path parts.
     */
    private String logIN = "http://www.fleet-portal.example/gpsinstallerauth"; // for login
    private ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private EditText Email_Address;
    private EditText Entered_PassWord;
    private Button login_btn;
    /**
     * Provider ID taken from the login reply in doInBackground and read back by onPostExecute for
     * the next screen's "id" extra.
     */
    private String pID = "";
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(getApplicationContext());
        // User Logged in Check

        if (session.checkLogin() != 1) {

            // The button is wired only when checkLogin returns something other than 1; otherwise
            // this screen offers no login action.
            login_btn = (Button) findViewById(R.id.LoginButton);
            login_btn.setOnClickListener(this);
        }
    }


    public void onClick(View v) {
        Email_Address = (EditText) findViewById(R.id.email_address);
        Entered_PassWord = (EditText) findViewById(R.id.PassText);
        session = new SessionManager(getApplicationContext());
        // Bit flags: 1 means the email is empty and 2 the password, so 3 means both; the switch
        // below maps each sum to its message.
        int error = 0;

        if (Email_Address.getText().toString().length() == 0) {
            error = error + 1;
        }
        if (Entered_PassWord.getText().toString().length() == 0) {
            error = error + 2;
        }

        if (error == 0) {
            // Credentials are saved to the session first and read back through getUserDetails, so
            // the URL uses exactly what the session holds; doInBackground later reads them again
            // from there for createLoginSession.
            session.SaveTheSettingsName(session.KEY_EMAIL, Email_Address.getText().toString());
            session.SaveTheSettingsName(session.KEY_PASSWORD, Entered_PassWord.getText().toString());
            HashMap<String, String> user = session.getUserDetails();
            String UserEmailID = user.get(session.KEY_EMAIL);
            String UserPassWord = user.get(session.KEY_PASSWORD);
            Button btn = (Button) findViewById(R.id.LoginButton);
            // Disabled so a second tap cannot start another request; onPostExecute re-enables it
            // whatever the outcome.
            btn.setEnabled(false);
            // Uri.encode escapes each credential as one path segment, e.g. "a b@x" becomes
            // "a%20b%40x", so spaces, slashes or "@" cannot split the path.
            String LoginUrl = logIN + "/" + Uri.encode(UserEmailID) + "/" + Uri.encode(UserPassWord) + "/" + "true";
            // The password is masked so it never reaches the log
            Log.e("url", logIN + "/" + UserEmailID + "/****/" + "true");
            new LongOperation().execute(LoginUrl);
        } else {
            String loginError = "";
            ShowToast showToast = new ShowToast(this);
            switch (error) {
                case 1: {
                    loginError = "Please enter user name";
                    break;
                }
                case 2: {
                    loginError = "Please enter password";
                    break;
                }
                case 3: {
                    loginError = "Please enter user name and password!";
                    break;
                }
            }
            showToast.PrintMessage(loginError, getApplicationContext());
        }
    }


    /**
     * Runs the login and provider download off the UI thread; returns true only when the reply
     * starts with "true" and carries a provider ID of at least 1.
     */
    private class LongOperation extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d(TAG, "LongOperation.doInBakground");
            // Progress steps: 10 before connecting, 15 once the stream opens and 20 after the body
            // is read; 35 to 45 and the rest come from the provider fetch, and 0 marks a failure.
            publishProgress(10);
            StringBuilder response = new StringBuilder();
            // Timeouts in milliseconds: 90 s for connecting and for each read.
            int TimeOutVal = 90000;
            try {

                HttpURLConnection con;
                con = (HttpURLConnection) new URL(params[0]).openConnection();
                con.setConnectTimeout(TimeOutVal);
                con.setReadTimeout(TimeOutVal);
                InputStream in = con.getInputStream();
                publishProgress(15);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined with no separator, so a multi-line body is treated as one
                // string before splitting.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                publishProgress(20);
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // The reply is '#'-separated: field 0 is the status, field 2 the provider ID and
                // field 3, when present, the logo file name; e.g. "true#x#42#my logo" gives
                // ["true","x","42","my logo"].
                String[] status = response.toString().split("#");

                // Any first field other than exactly "true" counts as wrong credentials: arg1 0
                // makes the handler show that toast.
                if (!status[0].equals("true")) {
                    publishProgress(0);
                    Message msg = new Message();
                    msg.arg1 = 0;
                    msg.obj = this;
                    handler.sendMessage(msg);
                    return false;
                }
                // Code for Logo.
                if (status.length > 3) {
                    try {
                        // URLEncoder turns spaces into "+", which a URL path does not read as a
                        // space, so each "+" is replaced by "%20"; "my logo" becomes "my%20logo".
                        String imageurl = "http://www.fleet-portal.example/images/provider_logo/" + URLEncoder.encode(status[3], "utf-8").replace("+", "%20");
                        Log.e("image url", imageurl);
                        HttpURLConnection connection = (HttpURLConnection) new URL(imageurl).openConnection();
                        connection.setConnectTimeout(TimeOutVal);
                        connection.connect();
                        Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());
                        connection.disconnect();
                        // The logo is kept as logo1.png in a dot-prefixed folder under external
                        // storage; mkdir creates only that last folder.
                        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.norvilix");
                        if (!myDir.exists()) {
                            myDir.mkdir();
                        }
                        if (bmp != null) {
                            File img = new File(myDir, "logo1.png");
                            // Any older logo is deleted and the file recreated so the new PNG
                            // fully replaces it.
                            if (img.exists()) {
                                Log.e("File exixtse", "logo1.png");
                                img.delete();
                            }
                            img.createNewFile();
                            FileOutputStream fo = new FileOutputStream(img);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
                            fo.flush();
                            fo.close();
                        } else {
                            Log.e("Logo Error", "Error Cant be creted");
                        }
                    } catch (Exception e) {
                        // Logo failures are only logged; the login continues without a logo.
                        e.printStackTrace();
                        Log.e("LOGOError", String.valueOf(e));
                    }
                }
                // The provider ID is field 2; a non-numeric value makes parseInt throw, which
                // lands in the outer catch and is reported like a credential failure.
                pID = status[2];
                // if pid is missing or less than 1 display error
                if (pID.length() == 0 || Integer.parseInt(pID) < 1) {
                    Message msg = new Message();
                    publishProgress(0);
                    msg.arg1 = 0;
                    msg.obj = this;
                    handler.sendMessage(msg);

                    session = new SessionManager(getApplicationContext());
                    // The stored main PID is cleared so no earlier provider ID survives a rejected
                    // login.
                    session.SaveTheSettingsName(session.constTheMainPID, "");
                    return false;
                } else {
                    // Success: logging in user to provider section
                    Message msg = new Message();
                    // arg1 1 shows the login-success toast while the provider list is still
                    // downloading.
                    msg.arg1 = 1;
                    msg.obj = this;
                    handler.sendMessage(msg);

                    // Save login details
                    HashMap<String, String> user = session.getUserDetails();
                    String UserEmailID = user.get(session.KEY_EMAIL);
                    String UserPassWord = user.get(session.KEY_PASSWORD);
                    // Credentials are read with the session object from onClick, then a fresh
                    // SessionManager records the login and the provider ID, which
                    // RetrieveTheProviderCompanyList reads back.
                    session = new SessionManager(getApplicationContext());
                    session.createLoginSession(UserPassWord, UserEmailID);
                    session.SaveTheSettingsName(session.constTheMainPID, pID);

                    // Type "1" requests providers; the task returns true whatever ErrorTypeLogIn
                    // this fetch returns.
                    RetrieveTheProviderCompanyList(getApplicationContext(), "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This catch covers connection, read and parse errors on the login reply; arg1 0
                // again shows the credentials toast.
                publishProgress(0);
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after the background work; the button is re-enabled for both
            // outcomes.
            Button btn = (Button) findViewById(R.id.LoginButton);
            btn.setEnabled(true);
            if (result) {
                Intent intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
                // pID was set in doInBackground and reaches the drawer activity as the "id" extra.
                intent.putExtra("id", pID);
                startActivity(intent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            updateProgressBar(values[0]);
        }

        protected void updateProgressBar(int progressStatus) {
            // The bar is looked up on each call; values run from 0 to 100 using the steps in
            // doInBackground and the provider loop.
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setProgress(progressStatus);
        }

        /**
         * Downloads the list for the PID saved in the session and stores each entry through
         * DatabaseHandler; type "1" reads names from "pn" and type "2" from "cn", both with ids
         * from "id". Returns NoError, ConnectionErrorInProvider for a failed connection or read,
         * or ProviderOtherError for a close or JSON failure, and also stores that value in
         * iErrorType.
         */
        protected ErrorTypeLogIn RetrieveTheProviderCompanyList(Context context, String type) {
            HashMap<String, String> user = session.getUserDetails();
            String UserPID = user.get(session.constTheMainPID);
            StringBuilder response = new StringBuilder();
            // 180 s connect and read timeouts, twice the login's.
            int TimeOutVal = 180000;
            iErrorType = ErrorTypeLogIn.NoError;
            try {
                HttpURLConnection con;
                con = (HttpURLConnection) new URL("http://www.fleet-portal.example/mobilepidcidmap/" + UserPID + "/" + type).openConnection();
                publishProgress(35);
                con.setConnectTimeout(TimeOutVal);
                con.setReadTimeout(TimeOutVal);
                InputStream in = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                publishProgress(40);
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                publishProgress(45);
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        iErrorType = ErrorTypeLogIn.ProviderOtherError;
                        e.printStackTrace();
                        publishProgress(0);
                        return iErrorType;
                    }
                }
            } catch (Exception e) {
                iErrorType = ErrorTypeLogIn.ConnectionErrorInProvider;
                e.printStackTrace();
                publishProgress(0);
                return iErrorType;
            }
            try {
                JSONArray jarray = new JSONArray(response.toString());
                String nameField = "", idField = "";
                if (type.equals("1")) {
                    nameField = "pn";
                    idField = "id";
                } else if (type.equals("2")) {
                    nameField = "cn";
                    idField = "id";
                }
                int percentage = 45;
                // The 55 points left after 45 are spread over the rows; e.g. 110 rows give 0.5 per
                // row.
                double remainingFactor = (double) (100 - 45) / jarray.length();
                double elaspedSoFar = 0;
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject obj = jarray.getJSONObject(i);
                    String id = obj.getString(idField);
                    String pName = obj.getString(nameField);

                    // A new DatabaseHandler is built per row with that row's id, and each row is
                    // added as a providers entry through AddProvidersList.
                    DatabaseHandler db = new DatabaseHandler(context, id, 0);
                    providers p = new providers(id, pName);
                    db.AddProvidersList(p);
                    // Traced with 0.5 per row: elapsed goes 0.5, 1.0, 1.5, then passes 1, so
                    // percentage rises by 1 to 46 and elapsed resets; the fraction is dropped, so
                    // each four rows add one point. With 11 rows (5 per row), every second row
                    // adds 5.
                    if (elaspedSoFar > 1 && percentage <= 100) {
                        int delta = (int) elaspedSoFar;
                        percentage = percentage + delta;
                        publishProgress(percentage);
                        elaspedSoFar = 0;
                    } else if (elaspedSoFar == 0) {
                        elaspedSoFar = remainingFactor;
                    } else {
                        elaspedSoFar += remainingFactor;
                    }
                    iErrorType = ErrorTypeLogIn.NoError;
                }
            } catch (JSONException e) {
                iErrorType = ErrorTypeLogIn.ProviderOtherError;
                e.printStackTrace();
                return iErrorType;
            }
            return iErrorType;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there; doInBackground posts Messages here
     * because it runs off the UI thread. arg1 selects the toast: 0 for wrong credentials, 1 for
     * login accepted, 2 for providers retrieved.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast t1;
            switch (msg.arg1) {
                case 0: {
                    t1 = Toast.makeText(getApplicationContext(), "Wrong Credentials, Please enter your correct Control Panel UserName and Password!", Toast.LENGTH_LONG);
                    t1.setGravity(Gravity.CENTER, 0, 0);
                    t1.show();
                    break;
                }
                case 1: {
                    t1 = Toast.makeText(getApplicationContext(), "Login Successfully, Fetching Provider Lists, please wait for some time", Toast.LENGTH_LONG);
                    t1.setGravity(Gravity.CENTER, 0, 0);
                    t1.show();
                    break;
                }
                case 2: {
                    t1 = Toast.makeText(getApplicationContext(), "Successfully Retrieved the Providers List!", Toast.LENGTH_SHORT);
                    t1.setGravity(Gravity.CENTER, 0, 0);
                    t1.show();
                }
            }
        }
    };

}
