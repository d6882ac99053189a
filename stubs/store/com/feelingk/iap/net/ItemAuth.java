package com.feelingk.iap.net;

/**
 * Stand-in for the store's billing library: an item in a whole query.
 */
public class ItemAuth {
	public String pId;
	public String pName;
}
