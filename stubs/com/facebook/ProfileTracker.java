// Stand-in for the Facebook SDK's ProfileTracker (sign-in service that can't be had here); a type only.
package com.facebook;

/** Watches the current profile; the tree declares it but never creates one. */
public abstract class ProfileTracker {
}
