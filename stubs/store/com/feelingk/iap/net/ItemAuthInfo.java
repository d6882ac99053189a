/*
 * Stand-in for the store's billing library: an item's licence.
 */
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}
