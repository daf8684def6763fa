package billing.wrapper;

import com.zf.billing.BillingService;

/** Holds the store backend that ZView registers for native code under its billing key. */
public class BillingWrapper {
	private final BillingService billingService;

	public BillingWrapper(BillingService billingService) {
		this.billingService = billingService;
	}
}
