/*
 * Holds one company with its own id, its parent id, a name and an index. Each constructor's pID
 * argument becomes the parent id, read back through getpID, while comID becomes cID. The
 * three-argument constructor leaves index at 0.
 */
package com.norvilix.gpsinstaller.helper;

public class company {

	int cID;
	
	int parentID;

	String cName;
	
	int index;
	
	public company(int pID, int comID, String name) { 
		
		setpID(pID);
		
		setcID(comID);
		
		setcName(name);
	}
	
	public company(int pID, int comID, String name, int idx) { 
		
		setpID(pID);
		
		setcID(comID);
		
		setcName(name);
		
		setIndex(idx);
		
	}
	
	public void setIndex(int idx){
		
		index = idx;
		
	}
	
	public int getIndex(){
		
		return index;
	}
	
	public void setpID(int pId){
		
		parentID = pId;
	} 
	
	public int getpID() { 
		
		return parentID;
	}
	
	public void setcName(String name){
		 
		cName = name;
	}
	
	public String getName() { 
		
		return cName;
	}
	
	public void setcID(int Id){
		
		cID = Id;
	}
	
	public int getcID() { 
		
		return cID;
	}
}
