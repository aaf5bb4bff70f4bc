/*
 * Runs SimpleScannerActivity with a back camera registered with Robolectric. The page's code image
 * starts the scanner; the test finds the scanner's CameraPreview, starts its preview, and feeds it
 * one NV21 frame holding a QR code drawn with ZXing. The scanner must finish with RESULT_OK, and
 * its result intent is delivered to the drawer, which puts the text into the IMEI field of the
 * page that asked. The camera info added before each test is cleared after it, so tests do not
 * share it.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

/**
 * The scanner reads a code from the camera into the page's IMEI field. Robolectric's camera
 * shadow stands in for the camera; the test hands it one preview frame holding a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppDriver {

    @Before
    public void addCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void removeCamera() {
        ShadowCamera.clearCameraInfo();
    }

    private static CameraPreview findPreview(View view) {
        // Depth-first search through the view tree for the first CameraPreview.
        if (view instanceof CameraPreview) return (CameraPreview) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CameraPreview found = findPreview(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An NV21 preview frame, white, with a QR code of the text in its middle. */
    private static byte[] frameWithCode(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        // NV21 is a full-size Y plane followed by interleaved chroma at quarter resolution, so the
        // length is width*height*3/2; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // A Y value of 255 is white.
        Arrays.fill(frame, (byte) 255);
        // Chroma bytes of 128 carry no colour, so the frame is grey-scale.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Centres the code; for a 640-wide frame and a 120-wide code, left is (640 - 120) / 2 =
        // 260.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules become Y 0, black, in the luma plane only.
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    /** Taps the page's code image, shows the scanner a code of the text, and hands its answer back. */
    private static void scan(NavigationDrawerActivity drawer, View page, String text) throws Exception {
        click(page, R.id.qr_code);
        Intent request = waitForStart(SimpleScannerActivity.class);
        SimpleScannerActivity scanner = launch(SimpleScannerActivity.class, request);
        View root = scanner.findViewById(R.id.zxing);
        waitFor(() -> findPreview(root) != null);
        CameraPreview preview = findPreview(root);
        // Calling the surface callback and showCameraPreview directly starts the preview, which
        // isPreviewing confirms below.
        preview.surfaceCreated(preview.getHolder());
        preview.showCameraPreview();

        // The camera sits in a private field of CameraPreview, so reflection reads the wrapper to
        // reach the Camera and its shadow.
        java.lang.reflect.Field wrapper = CameraPreview.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        Camera camera = ((CameraWrapper) wrapper.get(preview)).mCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the preview size the camera reports, so its bytes line up with the
        // size the scanner reads them at.
        shadowOf(camera).invokePreviewCallback(frameWithCode(text, size.width, size.height));
        waitFor(scanner::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The result goes to the drawer with the original request intent, so it reaches the page
        // that started the scan.
        shadowOf(drawer).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aScannedCodeFillsTheCheckImeiField() throws Exception {
        NavigationDrawerActivity drawer = logIn();
        View page = open(drawer, 3);
        scan(drawer, page, "356000000000011");
        assertEquals("356000000000011", text(page, R.id.check_IMEI_entry));
    }

    @Test
    public void aScannedCodeFillsTheSaveImeiField() throws Exception {
        NavigationDrawerActivity drawer = logIn();
        View page = open(drawer, 1);
        scan(drawer, page, "356000000000777");
        assertEquals("356000000000777", text(page, R.id.GIMEI_entry));
    }
}
