/*
 * Callback an adapter uses to report a tapped provider row with its model and position.
 */
package com.norvilix.gpsinstaller;

import android.view.View;

public interface ProviderInterface {

        public void callback(ProviderModel clc, View v, int position);


}
