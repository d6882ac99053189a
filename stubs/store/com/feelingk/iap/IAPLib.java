/*
 * Stand-in for the store's billing library: the listener that the game hands to it.
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		void onItemPurchaseComplete();
		Boolean onItemQueryComplete();
		void onWholeQuery(ItemAuth[] itemAuth);
		void onItemUseQuery(ItemUse item);
		void onDlgPurchaseCancel();
		void onError(int nErrCode, int nErrDetail);
		void onItemAuthInfo(ItemAuthInfo itemAuth);
		void onDlgError();
	}
}
