/*
 * Holds four mutable static String fields, each set to its own name, with no instance state.
 */
package com.dalnonix.administrator.supai2.bean;

public class Gps {
    private static final long serialVersionUID = 1L;
    public static String id = "id";
    public static String title = "title";
    public static String content = "content";
    public static String add_date = "add_date";
}
