/*
 * Names the kinds of QR code: offer, nearby, directory, or NONE.
 */
package com.tortalin.ntuc.util;

public class QRType {
	
	public enum Type {
		offer,
		nearby,
		directory,
		NONE
	}
}
