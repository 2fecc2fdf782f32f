/*
 * Result holder: login fields start logged out with acc_type -1, and LinkPoint fields stay null
 * until set.
 */
package com.tortalin.ntuc.task;

public class LinkStatus {
	// member login
	public boolean loginsuccessful = false;
	public int acc_type = -1;
	public boolean ulloggedin = false;
	public String u_name;

	// LinkPoint account
	public String status;
	public String cpoint;
	public String epoint;
	public String tpoint;
	public String mid;
	public String rid;
}
