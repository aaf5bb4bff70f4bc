/*
 * An empty support fragment with only a public no-argument constructor.
 */
package com.norvilix.gpsinstaller;

import android.support.v4.app.Fragment;

public class DetailsProvider extends Fragment {

	public DetailsProvider(){}
}
