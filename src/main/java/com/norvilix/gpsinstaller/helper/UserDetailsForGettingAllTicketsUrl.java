/*
 * Holds the two values for a ticket-list request: a pid and the latest uid already received,
 * stored without checks.
 */
package com.norvilix.gpsinstaller.helper;

public class UserDetailsForGettingAllTicketsUrl {

	private String _pid;
	/**
	 * Reads as 0 until set.
	 */
	private long _PreviouslyReceivedLatestUid;

	
	public void setPid(String pid) {
		
		_pid = pid;
	}

	public void setPreviouslyReceivedLatestUid(long uid) {
	
		_PreviouslyReceivedLatestUid = uid;
	}

	public String getPid() {
		
		return _pid;
	}

	public long getPreviouslyReceivedLatestUid() {
	
		return _PreviouslyReceivedLatestUid;
	}
}
