/*
 * Holds one mutable static string with the portal's base address.
 */
package com.valnoria.nebi.helper;

public class GlobalSettings {
    public static String B2B_URL = "http://portal.vendor.example";
}
