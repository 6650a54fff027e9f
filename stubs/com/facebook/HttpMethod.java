// Stand-in for the Facebook SDK's HttpMethod (sign-in service that can't be had here).
package com.facebook;

/** Method of a graph request. */
public enum HttpMethod {
	GET, POST, DELETE
}
