/*
 * Application subclass holding app-wide static provider data; getList creates mList lazily on
 * first use, while setList replaces it, and passing null there makes the next getList create a
 * fresh empty list.
 */
package com.norvilix.gpsinstaller;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class GpsContexs extends Application{

	public static List<ProviderModel> completeProviderList;
	public static ArrayList<ProviderModel> mList;
	public static ProviderModel curProvider;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public static ArrayList<ProviderModel> getList()
	{
	if(mList == null)
	{
	mList = new ArrayList<ProviderModel>();
	}
	return mList;
	}

	public static void setList(ArrayList<ProviderModel> m)
	{
	mList = m;
	}
	
	
}
