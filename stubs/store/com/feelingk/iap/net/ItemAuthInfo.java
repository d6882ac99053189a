package com.feelingk.iap.net;

/**
 * Stand-in for the store's billing library: an item's licence.
 */
public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}
