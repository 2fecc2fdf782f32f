/*
 * Declares an empty public class with no fields or methods.
 */
package com.tortalin.ntuc.ui;

public class TempNews {
}
