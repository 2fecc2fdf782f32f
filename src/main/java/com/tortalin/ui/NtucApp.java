/*
 * Gives screens a common way to return the application's App object.
 */
package com.tortalin.ui;

import com.tortalin.ntuc.App;

public interface NtucApp {
	public App getApp();
}
