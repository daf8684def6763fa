/*
 * Shared base for billing backends: it holds the product table, keyed by key ids the caller
 * chooses, and relays billing events to native code. Subclasses call the queue* methods from any
 * thread. Each one posts a Runnable to the GLSurfaceView, so the matching BillingCallbacks method
 * runs on the GL thread. Products must be registered with addProduct before findProductKey,
 * getProductId or hasProduct can find them.
 */
package com.zf.billing;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import nativebridge.billing.BillingCallbacks;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BillingBase implements BillingService {
	protected Activity activity;
	protected GLSurfaceView view;
	/**
	 * Nothing in this class sets this to true; isReady reports whatever a subclass stores here.
	 */
	protected boolean ready = false;
	/**
	 * Maps a key id chosen by the caller to the product. The product's own id is the store id and
	 * may differ from the key.
	 */
	protected HashMap<String, Product> products;
	
	public BillingBase(Activity activity, GLSurfaceView view) {
		this.activity = activity;		
		this.view = view;
		this.products = new HashMap<String, Product>();
	}
	
	protected static void nativeNotifyReady() {
		BillingCallbacks.onReady();
	}

	protected static void nativeNotifyError(String error) {
		BillingCallbacks.onError(error);
	}

	protected static void nativeNotifyPurchaseStarted(String productId, String appUserId, String receipt) {
		BillingCallbacks.onPurchaseStarted(productId, appUserId, receipt);
	}
	
	/**
	 * Uses the device locale's number style with the given ISO 4217 currency, e.g. "USD" and 1.99
	 * give "$1.99" under a US locale. Currency.getInstance throws IllegalArgumentException for a
	 * code it does not know.
	 */
	public static String formatPrice(String currency, double price) {
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
		format.setCurrency(Currency.getInstance(currency));
        return format.format(price);
	}

	protected static void nativeNotifyPurchased(String productId, String orderId, int purchaseState,
			String developerPayload, String signature, String currency, String appUserId, double price) {
		BillingCallbacks.onPurchased(productId, orderId, purchaseState, developerPayload, signature, currency, appUserId, price);
	}

	protected static void nativeNotifyRestored() {
		BillingCallbacks.onRestored();
	}

	protected static void nativeNotifyConsumed(String productId) {
		BillingCallbacks.onConsumed(productId);
	}

	protected static void nativeNotifySkipped(String productId) {
		BillingCallbacks.onSkipped(productId);
	}
	
	protected static void nativeNotifyProductInfo(String productId, String info) {
		BillingCallbacks.onProductInfo(productId, info);
	}
	
	protected static void nativeNotifyFinished(String productId) {
		BillingCallbacks.onFinished(productId);
	}
	
	/**
	 * Product with display data for a store listing. The constructors without description,
	 * category and type leave description and category empty and the type "inapp"; those without a
	 * price use 0.0.
	 */
	public static class PricedProduct extends Product {
		public String title;
		public int rank;
		public String subtitle;
		public String iconUrl;
		public String description;
		public String category;
		public double price;
		
		public PricedProduct(String id,
				String title,
				int rank,
				String subtitle,
				String iconUrl,
				double price) {

			super(id);
			
			this.title = title;
			this.rank = rank;
			this.subtitle = subtitle;
			this.iconUrl = iconUrl;
			this.description = "";
			this.category = "";
			this.price = price;
		}
		
		public PricedProduct(String id,
				String title,
				int rank,
				String subtitle,
				String iconUrl) {
			this(id, title, rank, subtitle, iconUrl, 0.0);
		}
		
		public PricedProduct(String id,
				String title,
				int rank,
				String subtitle,
				String iconUrl,
				String description,
				String category,
				String type) {

			this(id, title, rank, subtitle, iconUrl, description, category, type, 0.0);
		}
		
		public PricedProduct(String id,
				String title,
				int rank,
				String subtitle,
				String iconUrl,
				String description,
				String category,
				String type,
				double price) {
			
			super(id, type);
			
			this.title = title;
			this.rank = rank;
			this.subtitle = subtitle;
			this.iconUrl = iconUrl;
			this.description = description;
			this.category = category;
			this.price = price;		
		}
	}
	
	public static class Product {
		public String id;
		public String type;
		
		/**
		 * Sets the type to "inapp".
		 */
		public Product(String id)
		{
			this.id = id;
			this.type = "inapp";
		}
		
		public Product(String id, String type)
		{
			this.id = id;
			this.type = type;
		}
	}

    public void addProduct(String keyId, Product product) {
        products.put(keyId, product);
    }

    public void onProductRemoved(String productId)
    {
    }

    /**
     * Scans the table linearly, comparing store ids, and returns the first matching key, or ""
     * when no product has that id. If two keys share a store id, which key is found depends on
     * HashMap order.
     */
    protected String findProductKey(String productId) {
        String keyId = "";
        for (Map.Entry<String, Product> product : products.entrySet()) {
            if (productId.equals(product.getValue().id)) {
                keyId = product.getKey();
                break;
            }
        }
        return keyId;
    }
	
	/**
	 * keyId must have been added: for an unknown key products.get returns null, and reading .id
	 * then throws NullPointerException.
	 */
	protected String getProductId(String keyId) {
		return products.get(keyId).id;
	}
	
	/**
	 * Returns one entry per registered key, in HashMap iteration order, so a store id registered
	 * under two keys appears twice.
	 */
	public List<String> getProductIds() {	
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, Product> product : products.entrySet()) {
		    ids.add(product.getValue().id);
		}
		return ids; 
	}

	protected boolean hasProduct(String keyId) {
		return products.containsKey(keyId); 
	}

	protected void queuePurchased(final String productId, final String orderId, final int purchaseState,
			final String developerPayload, final String signature, final String currency, final String appUserId, final double price) {

		view.queueEvent(new Runnable() {
	        @Override public void run() {
	        	nativeNotifyPurchased(productId, orderId, purchaseState, developerPayload, signature, currency, appUserId, price);
	        }
	    });
	}
	
	protected void queueRestored() {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
	        	nativeNotifyRestored();
	        }
	    });
	}

	protected void queueConsumed(final String productId) {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
	        	nativeNotifyConsumed(productId);
	        }
	    });
	}

	protected void queueSkipped(final String productId) {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
				nativeNotifySkipped(productId);
	        }
	    });
	}
	
	protected void queueProductInfo(final String productId, final String info) {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
				nativeNotifyProductInfo(productId, info);
	        }
	    });
	}
	
	protected void queueFinished(final String productId) {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
				nativeNotifyFinished(productId);
	        }
	    });
	}
	
	/**
	 * Sends purchase-started and then finished for the same product inside one GL-thread event, so
	 * native code receives both back to back.
	 */
	protected void queuePurchaseStarted(final String productId, final String appUserId, final String receipt) {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
				nativeNotifyPurchaseStarted(productId, appUserId, receipt);
				nativeNotifyFinished(productId);
	        }
	    });
	}

	protected void queueReady() {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
				nativeNotifyReady();
	        }
	    });
	}

	protected void queueError(final String error) {
		view.queueEvent(new Runnable() {
	        @Override public void run() {
				nativeNotifyError(error);
	        }
	    });
	}

	public abstract void queryProducts(String[] ids);
	
	public abstract void restorePurchases();
	
	public abstract boolean isSupported();
	
	public abstract boolean isConnected();
	
	public boolean isReady() {
		return ready;
	}
	
	public abstract void consume(String itemId);
	
	public boolean needsRestore() {
		return false;
	}
	
    /**
     * By default the item is consumed as soon as a purchase result arrives. orderId is not passed
     * on.
     */
    public void onPurchaseResult(String itemId, String orderId)
    {
        consume(itemId);
    }
}
