// Stand-in for the Facebook SDK's ShareContent (sharing service that can't be had here).
package com.facebook.share.model;

/** Anything that can be shared. */
public abstract class ShareContent {
}
