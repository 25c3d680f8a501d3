/*
 * Each value is read once, when the class first loads, so a system property must already be set
 * before any use, as Backend.startServer does.
 */
package com.dalnonix.administrator.supai2.utils;

/*
  服务器地址：每个地址都可以用 Java 系统属性改指到别处
 */
public class Address {
    public static final String API = System.getProperty("supai.api", "http://203.0.113.10:8080");
    public static final String SHOP = System.getProperty("supai.shop", "http://m.shop.example");
    public static final String FILES = System.getProperty("supai.files", "http://m.repair.example");
}
