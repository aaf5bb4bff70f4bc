/*
 * Carries one ticket: a uid, type, description, optional assignee and assignment date, and a
 * display counter. YourTicketsFragment builds it with the five-argument constructor when parsing
 * the server list, and DatabaseHandler uses the empty one and setters when reading stored rows.
 */
package com.norvilix.gpsinstaller.helper;

public class TICKET {
	private long _uid;
	private String _type1;
	private String _Description;
	/**
	 * No constructor sets this; it stays 0 until a caller numbers the list, as UpdateMyRequestList
	 * does from 1.
	 */
	private int counter;
	private String _AssignedTo;
	private String _DateOfAssigning;

	public TICKET() {

	}

	public TICKET(long uid, String type1, String Description) {

		setUid(uid);
		setType1(type1);
		setDescription(Description);
	}

	public TICKET(long uid, String type1, String Description,
			String AssignedTo, String DateOfAssigning) {

		setUid(uid);
		setType1(type1);
		setDescription(Description);
		setAssignedTo(AssignedTo);
		setDateOfAssigning(DateOfAssigning);
	}

	public void setAssignedTo(String AssignedTo) {

		_AssignedTo = AssignedTo;

	}

	public void setDateOfAssigning(String DateOfAssigning) {

		_DateOfAssigning = DateOfAssigning;
	}

	public void setUid(long uid) {

		_uid = uid;
	}

	public void setType1(String type1) {

		_type1 = type1;
	}

	public void setDescription(String Description) {

		_Description = Description;
	}

	public void setCounter(int counter) {

		this.counter = counter;

	}

	public long getUid() {
		return _uid;
	}

	public String getType1() {
		return _type1;
	}

	public String getDescription() {
		return _Description;
	}

	public int getCounter() {
		return counter;
	}

	public String getAssignedTo() {
		return _AssignedTo;
	}

	public String getDateOfAssigning() {
		return _DateOfAssigning;
	}

}
