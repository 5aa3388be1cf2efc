/*
 * Stand-in for the billing service's repository, which is not rebuilt here: it hands the
 * purchase flow on to the billing data source stand-in.
 */
package jp.co.daldaro.android.othello;

import android.app.Activity;

import androidx.lifecycle.LifecycleObserver;

public class TrivialDriveRepository {
	final BillingDataSource m_billingDataSource;

	public TrivialDriveRepository(BillingDataSource billingDataSource) {
		m_billingDataSource = billingDataSource;
	}

	public BillingDataSource billingDataSource() {
		return m_billingDataSource;
	}

	public LifecycleObserver getBillingLifecycleObserver() {
		return m_billingDataSource;
	}

	public void buySku(Activity activity, String sku) {
		m_billingDataSource.launchBillingFlow(activity, sku);
	}
}
