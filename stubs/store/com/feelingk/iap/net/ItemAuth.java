/*
 * Stand-in for the store's billing library: an item in a whole query.
 */
package com.feelingk.iap.net;

public class ItemAuth {
	public String pId;
	public String pName;
}
