/*
 * Stand-in for the store's in-app billing library: it connects nowhere and answers unpaid.
 * popPurchaseDlg tells the listener onDlgPurchaseCancel; only a test sets m_bPaid.
 */
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {
	private static boolean m_bPaid = false;
	private IAPLibSetting m_Setting;

	public void IAPLibInit(IAPLibSetting setting) {
		m_Setting = setting;
	}

	public void popPurchaseDlg(String pid, String name) {
		if(m_bPaid)
			m_Setting.ClientListener.onItemPurchaseComplete();
		else
			m_Setting.ClientListener.onDlgPurchaseCancel();
	}
}
