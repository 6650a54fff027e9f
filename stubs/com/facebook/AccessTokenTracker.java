// Stand-in for the Facebook SDK's AccessTokenTracker (sign-in service that can't be had here); a type only.
package com.facebook;

/** Watches the current token; the tree declares it but never creates one. */
public abstract class AccessTokenTracker {
}
