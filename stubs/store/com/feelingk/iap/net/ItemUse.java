/*
 * Stand-in for the store's billing library: an item use answer.
 */
package com.feelingk.iap.net;

public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}
