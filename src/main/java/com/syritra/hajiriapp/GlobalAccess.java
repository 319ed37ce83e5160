/*
 * Static user id and password shared process-wide; null until assigned.
 */
package com.syritra.hajiriapp;

public class GlobalAccess {

    public static String user_id;
    public static String pass;
}
