package com.feelingk.iap.net;

/**
 * Stand-in for the store's billing library: an item use answer.
 */
public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}
