/*
 * Runs a camera barcode scanner and hands the first decoded text back to the caller. The text is
 * returned as the "data" extra with RESULT_OK, and then the activity finishes. The camera starts
 * in onResume and stops in onPause. A logo from external storage is shown if that file exists.
 */
package com.norvilix.gpsinstaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.Result;

import java.io.File;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private static final String TAG = "scan";
    private ImageView iv;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_simplescan);
        mScannerView = (ZXingScannerView) findViewById(R.id.zxing);  // Scanner view from the layout
        iv = (ImageView) findViewById(R.id.iv);
        // The logo is optional and is scaled to 200 by 120. Any failure while decoding or scaling
        // is swallowed, which leaves the image view empty.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.norvilix/logo1.png");
        if (file.exists()) {
            try {

                Bitmap image = BitmapFactory.decodeFile(file.getPath());
                image = Bitmap.createScaledBitmap(image, 200, 120, true);
                iv.setImageBitmap(image);

            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered on every resume because the camera is restarted there after
        // each pause.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, rawResult.getText()); // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        // Resume scanning
        mScannerView.resumeCameraPreview(this);
        Intent output = new Intent();
        output.putExtra("data", rawResult.getText());
        setResult(RESULT_OK, output);
        finish();
    }
}
