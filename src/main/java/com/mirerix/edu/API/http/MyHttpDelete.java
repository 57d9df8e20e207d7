/*
 * Apache HttpClient request that sends the DELETE method but, through its entity-enclosing base
 * class, can carry a body; its URI comes from a string, a URI, or a later setURI call.
 */
package com.mirerix.edu.API.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * DELETE请求，可携带请求体
 */
public class MyHttpDelete extends HttpEntityEnclosingRequestBase {
	
	public static final String METHOD_NAME = "DELETE";
   
    public MyHttpDelete(final String url) {
        super();
        // URI.create throws IllegalArgumentException for a malformed string.
        setURI(URI.create(url));
    }
    
    public MyHttpDelete(final URI uri) {
        super();
        setURI(uri);
    }
    
    public MyHttpDelete() {
        super();
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
