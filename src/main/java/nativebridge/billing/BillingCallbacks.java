package nativebridge.billing;

/**
 * The game's native entry points for the results of com.zf.billing.BillingBase, which calls them
 * on the GL thread.
 */
public class BillingCallbacks {
	public static native void onReady();

	public static native void onError(String error);

	public static native void onPurchaseStarted(String productId, String appUserId, String receipt);

	public static native void onPurchased(String productId, String orderId, int purchaseState,
			String developerPayload, String signature, String currency, String appUserId, double price);

	public static native void onRestored();

	public static native void onConsumed(String productId);

	public static native void onSkipped(String productId);

	public static native void onProductInfo(String productId, String info);

	public static native void onFinished(String productId);
}
