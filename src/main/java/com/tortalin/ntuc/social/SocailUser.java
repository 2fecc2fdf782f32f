package com.tortalin.ntuc.social;

/**
 * Plain holder for a social account's user name.
 */
public class SocailUser {
	public String userName;
	
}
