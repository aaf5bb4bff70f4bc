/*
 * Groups the values for rating one ticket: the pid, a user name, the ticket uid and the rating
 * given. The setters store values as given, with no range enforced on the rating, and unset
 * numbers read as 0.
 */
package com.norvilix.gpsinstaller.helper;

public class UserDetailsForUpdateTicketRatingsUrl {

	private String _pid;
	private String _UserName;
	private long _uid;
	private int _RatingProvided;

	public void setPid(String pid) {

		_pid = pid;
	}

	public void setUserName(String UserName) {

		_UserName = UserName;
	}

	public void setUid(long uid) {
		_uid = uid;
	}

	public void setRatingProvided(int RatingProvided) {

		_RatingProvided = RatingProvided;
	}

	public String getPid() {

		return _pid;
	}

	public String getUserName() {

		return _UserName;
	}

	public long getUid() {
		return _uid;
	}

	public int getRatingProvided() {
		return _RatingProvided;

	}
}
