/* Stand-in for xUtils 2 (no registry serves it): only the members this app calls. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
