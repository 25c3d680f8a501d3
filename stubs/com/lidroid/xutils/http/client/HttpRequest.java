/* Stand-in for xUtils 2 (no registry serves it): only the members this app calls. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
