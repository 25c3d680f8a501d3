/*
 * An empty response type with no fields or methods of its own.
 */
package com.dalnonix.administrator.supai2.bean;

public class BaseResponse {
}
