/*
 * Builds a log tag of "Ntuc_" plus the class's simple name, cut to 23 characters.
 */
package com.tortalin.ntuc.util;

public class Config {
    public static String makeLogTag(final Class<?> cls) {
    	String tag = "Ntuc_" + cls.getSimpleName();
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

}
