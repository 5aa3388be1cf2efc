/*
 * Stand-in for the billing service's data source, which is not rebuilt here. Its flows go true
 * and then false as a real connection's would. No store is reached: a purchase ends unpaid with
 * an error message unless a test has recorded it with recordPurchase first.
 */
package jp.co.daldaro.android.othello;

import android.app.Activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class BillingDataSource implements DefaultLifecycleObserver {
	public interface PurchasesCallback {
		int onPurchases(List<String> purchases);
	}

	final MutableLiveData<Boolean> m_setupFlow = new MutableLiveData<Boolean>(false);
	final MutableLiveData<Boolean> m_skuDetailsFlow = new MutableLiveData<Boolean>(false);
	final MutableLiveData<Boolean> m_billingFlow = new MutableLiveData<Boolean>(false);
	final List<String> m_purchased = new ArrayList<String>();
	String m_skuDetailsError = null;
	String m_purchaseError = null;

	public LiveData<Boolean> getSetupFlowInProcess() { return m_setupFlow; }
	public LiveData<Boolean> getSkuDetailsFlowInProcess() { return m_skuDetailsFlow; }
	public LiveData<Boolean> getBillingFlowInProcess() { return m_billingFlow; }
	public String getSkuDetailsErrorMessage() { return m_skuDetailsError; }
	public String getPurchaseErrorMessage() { return m_purchaseError; }

	/** Only a test calls this: it stands for a purchase made in the store. */
	public void recordPurchase(String sku) {
		m_purchased.add(sku);
	}

	@Override
	public void onCreate(LifecycleOwner owner) {
		m_setupFlow.setValue(true);
		m_setupFlow.setValue(false);
		m_skuDetailsFlow.setValue(true);
		m_skuDetailsFlow.setValue(false);
	}

	public void getPurchaseAsync(String sku, PurchasesCallback callback) {
		List<String> purchases = new ArrayList<String>();
		for (String p : m_purchased) {
			if (p.equals(sku)) {
				purchases.add(p);
			}
		}
		callback.onPurchases(purchases);
	}

	public void refreshPurchasesAsync() {
	}

	void launchBillingFlow(Activity activity, String sku) {
		m_billingFlow.setValue(true);
		m_purchaseError = m_purchased.contains(sku) ? null : "The store cannot be reached: " + sku + " is not purchased";
		m_billingFlow.setValue(false);
	}
}
