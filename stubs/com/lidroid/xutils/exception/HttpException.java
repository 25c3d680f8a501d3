/* Stand-in for xUtils 2 (no registry serves it): only the members this app calls. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
