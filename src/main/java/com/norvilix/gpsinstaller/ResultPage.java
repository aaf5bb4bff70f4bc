/*
 * Shows one result message chosen from whichever extras the starting intent carries: a save-device
 * message, a ticket, an IMEI check error, or an IMEI check result with location and last-seen
 * time. The checks set a priority order. The save-device text wins over a ticket, a ticket wins
 * over an error, and the device status shows only when the other three extras are absent.
 */
package com.norvilix.gpsinstaller;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.widget.TextView;

import com.norvilix.gpsinstaller.helper.Imei;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Stays empty, leaving a blank screen, when the intent carries none of the four extras.
        String message="";

        Intent i=getIntent();
        String message1=(String) i.getSerializableExtra("SaveDevice");
        Imei fromCheckIMIE=(Imei)i.getSerializableExtra("ResultPageIMEI");
        String fromCheckIMEIError=(String)i.getSerializableExtra("ResultPageIMEIError");
        String ticket=(String)i.getSerializableExtra("ResultTicket");



        if(fromCheckIMEIError==null&&ticket==null&&fromCheckIMIE!=null&&message1==null)
        {
            message = "Device Status!";


            message=message+"\nLat:"+fromCheckIMIE.getLatitude()+"\nLongitude:"+fromCheckIMIE.getLongtitude();

            // Expects day, month and year separated by slashes, then hours, minutes and seconds on
            // a 24-hour clock.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date dat = null;
            try {
                try {
                    // The inner catch takes any parse failure and leaves dat null, so the raw text
                    // is shown below.
                    dat = format.parse(fromCheckIMIE.getDate());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Fall back to the raw date text when it could not be parsed
            message=message +"\nDevice Last Seen:"+ (dat != null ? dat.toString() : fromCheckIMIE.getDate());

        }

        else if(fromCheckIMEIError!=null &&message1==null&&ticket==null)
        {
            message=fromCheckIMEIError;
        }
        else if(ticket!=null&&message1==null){
            message=ticket;
        }
        else if(message1!=null){
            message=message1;
        }
        TextView textDisplayOnScreen=(TextView) findViewById(R.id.ResultsPageText);
        textDisplayOnScreen.setText(message);
    }
}
