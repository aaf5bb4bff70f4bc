/*
 * Holds one provider's id and name as strings; DatabaseHandler fills it from the Providers table,
 * and the empty constructor leaves both null until set.
 */
package com.norvilix.gpsinstaller.helper;

public class providers {

	private String id;
	private String provider_name;
	
	public  providers() {
	}
	
	public providers(String id, String name) {
		
		setID(id);
		setName(name);
	}
	
	
	public void setID(String pId){ 
		
		id = pId;
	} 
	
	public String getpID() {
		
		return id;
	}
	
	
	public void setName(String name){
		
		provider_name = name;
	}
	
	public String getName() {
		
		return provider_name;
	}
}
