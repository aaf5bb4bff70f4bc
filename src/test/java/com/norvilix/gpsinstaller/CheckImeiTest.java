/*
 * Checks an IMEI from the check page, drawer position 3. A known number starts GMapActivity,
 * centred near the device's last position, with a marker whose info window names the device and
 * its last-seen time. An unknown number starts ResultPage with a not-found message.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

/** A known IMEI opens the map at its last position; an unknown one says so. */
@RunWith(RobolectricTestRunner.class)
public class CheckImeiTest extends AppDriver {

    @Test
    public void aKnownImeiShowsItsLastPositionOnTheMap() {
        View page = open(logIn(), 3);
        type(page, R.id.check_IMEI_entry, "356000000000011");
        click(page, R.id.CheckIMEIButton);
        // launch builds the map from the intent the app started, since the start itself is only
        // recorded.
        GMapActivity map = launch(GMapActivity.class, waitForStart(GMapActivity.class));

        MapView mapView = map.findViewById(R.id.mapview);
        // The map centre is checked loosely, to 0.05 degrees, while the marker's own position
        // below must match to 1e-6.
        assertEquals(12.975, mapView.getMapCenter().getLatitude(), 0.05);
        assertEquals(77.6, mapView.getMapCenter().getLongitude(), 0.05);
        Marker marker = null;
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof Marker) marker = (Marker) overlay;
        }
        assertEquals(12.975, marker.getPosition().getLatitude(), 1e-6);
        View window = marker.getInfoWindow().getView();
        assertEquals("DeviceNo: 356000000000011", text(window, R.id.title));
        // Together these two checks require a time after the fixed label, not just the label
        // alone.
        assertNotEquals("Device Last Seen:", text(window, R.id.loc));
        assertTrue(text(window, R.id.loc).startsWith("Device Last Seen:"));
    }

    @Test
    public void anUnknownImeiSaysItDoesNotExist() {
        View page = open(logIn(), 3);
        type(page, R.id.check_IMEI_entry, SaveDeviceTest.NEW_IMEI);
        click(page, R.id.CheckIMEIButton);
        assertEquals("This IMEI Number does not exist on our server!", resultText());
    }
}
