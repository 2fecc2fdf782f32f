/*
 * Declares an empty public class with no fields or methods.
 */
package com.tortalin.ntuc.push;

public class PushConfig {
}
