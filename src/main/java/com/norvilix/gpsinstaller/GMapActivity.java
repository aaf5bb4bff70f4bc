package com.norvilix.gpsinstaller;

import android.content.Context;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvilix.gpsinstaller.helper.Imei;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class GMapActivity extends FragmentActivity {

	private Context context;
	private MapView mapView;
	private IMapController mapCtrl;
	private Imei myvehicleInfo;
	
	private MyLocationNewOverlay mLocationOverlay;
	private ScaleBarOverlay mScaleBarOverlay;
	private CopyrightOverlay mCopyrightOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			
			// requestWindowFeature has to run before setContentView, or the platform rejects it.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_gmap);
			
			Log.d("onCreate", "GMapActivity");
	
			context = this;
			
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// If the extra is absent this is null, and the exception it causes in the try below is
			// only logged.
			myvehicleInfo = (Imei) getIntent().getSerializableExtra("ShowMap");
			
			mapView = (MapView) findViewById(R.id.mapview);
			mapCtrl = mapView.getController();
			
			  // A non-numeric coordinate makes parseDouble throw, which skips both the centring
			  // and setupmap, leaving a bare map.
			  try{  GeoPoint startPoint = new GeoPoint(Double.parseDouble(myvehicleInfo.getLatitude()), Double.parseDouble(myvehicleInfo.getLongtitude()));
					mapCtrl.setCenter(startPoint);
					mapCtrl.setZoom(7);
					
					setupmap();
			  }catch(Exception e){
				  
				  Log.e("exception",String.valueOf(e.getMessage()));  
			  }

			findViewById(R.id.back_map_button)
					.setVisibility(View.GONE);
		} catch(Exception e){
			e.printStackTrace();
		}

	}
	
    @Override
	protected void onResume() {
			super.onResume();
			Log.d("onResume", "GMapActivity");
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		Log.d("onPause", "GMapActivity");
				
		// Any pause, such as leaving the screen, ends this activity, so returning to the map needs
		// a fresh launch with the extra.
		finish();
		
	}

	/**
	 * Called only after onCreate has parsed the coordinates once, so the second parse below is
	 * expected to succeed.
	 */
	private void setupmap() {
		// Setup Overlays
		mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(context), mapView);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

        mCopyrightOverlay = new CopyrightOverlay(context);
		
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	        mCopyrightOverlay.setOffset(0, (int) (55 * dm.density));
        }
		
		mScaleBarOverlay = new ScaleBarOverlay(mapView);
		mScaleBarOverlay.setCentred(true);
		// The bar is offset by half the screen width, e.g. 540 px on a 1080-pixel-wide display,
		// and by 10 px vertically.
		mScaleBarOverlay.setScaleBarOffset(dm.widthPixels/2, 10);
	
		RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mapView);
		mRotationGestureOverlay.setEnabled(true);
		
		mapView.setMultiTouchControls(true);
		mapView.setTilesScaledToDpi(true);
			
		// Overlays draw in list order, so the marker added last is drawn over these.
		mapView.getOverlays().add(mLocationOverlay);
		mapView.getOverlays().add(mCopyrightOverlay);
		mapView.getOverlays().add(mScaleBarOverlay);
		mapView.getOverlays().add(mRotationGestureOverlay);
		
		// Starts GPS updates for the user's own position on the map.
		mLocationOverlay.enableMyLocation();
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			CompassOverlay mCompassOverlay = new CompassOverlay(context, new InternalCompassOrientationProvider(context), mapView);
			mCompassOverlay.enableCompass();
			mapView.getOverlays().add(mCompassOverlay);
		}
		
		mapView.invalidate();
		
		// Marker at the vehicle's last known position
		Marker startMarker = new Marker(mapView);

		GeoPoint startPoint = new GeoPoint(Double.parseDouble(myvehicleInfo.getLatitude()), Double.parseDouble(myvehicleInfo.getLongtitude()));
	
		startMarker.setPosition(startPoint);
		
		// Anchors the icon's bottom centre on the point, so the icon stands on the vehicle's
		// location.
		startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

		InfoWindow infoWindow = new MyInfoWindow(
				R.layout.view_custom_marker, mapView);

		startMarker.setInfoWindow(infoWindow);
		// Opening the window right away calls MyInfoWindow.onOpen to fill its texts.
		startMarker.showInfoWindow();

		mapView.getOverlays().add(startMarker);

	
		
	}
	
	/**
	 * Info window that reads the outer activity's myvehicleInfo; onClose does nothing.
	 */
	class MyInfoWindow extends InfoWindow {

		public MyInfoWindow(int layoutResId, MapView mapView) {
			super(layoutResId, mapView);
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onOpen(Object item) {
			
				TextView titleText = (TextView) mView.findViewById(R.id.title);
				TextView locText = (TextView) mView.findViewById(R.id.loc);
				String title=("DeviceNo: "+myvehicleInfo.getImeiNo());
				titleText.setText(title); 
				 
				// The stored date text must match dd/MM/yyyy HH:mm:ss. Any parse failure,
				// including a null date, is caught below and leaves dat null, so the body shows
				// only the label.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date dat = null;
				try {
					
					dat = simpleDateFormat.parse(myvehicleInfo.getDate());
					
				} catch (ParseException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
				// Date.toString renders the time in the device's default time zone and in its own
				// format, not in the input pattern.
				String body = "Device Last Seen:" + (dat != null ? dat.toString() : "");
				locText.setText(body);
					
				// The empty listener makes the window clickable, so taps on it do nothing.
				mView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
					
				
			
		}

	}
	

}
