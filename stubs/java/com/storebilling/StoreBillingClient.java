// Stand-in for the app store's in-app billing service (the billing client under io.nn.neun.BillingManager): it answers
// unpaid. connect() reports connected, product queries find nothing, a purchase flow ends in an error, and the owned
// products and the purchase history are empty; only a test's own reportPurchase(...) call makes it report a purchase.
package com.storebilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreBillingClient {

    public static final String TYPE_SUBSCRIPTION = "subs";
    public static final String TYPE_IN_APP = "inapp";
    /** A purchase flow could not start: the store offers the product to nobody here. */
    public static final int ERROR_ITEM_UNAVAILABLE = 4;

    public interface Listener {
        void onConnected();

        void onDisconnected();

        void onPurchased(String productId, String orderId);

        void onError(int errorCode, String message);
    }

    public interface ProductsCallback {
        void onResult(List<Product> products);
    }

    public interface HistoryCallback {
        void onResult(boolean available);
    }

    /** A product the store offers, with its price as the store formats it. */
    public static class Product {
        public final String productId;
        public final String price;

        public Product(String productId, String price) {
            this.productId = productId;
            this.price = price;
        }
    }

    private static StoreBillingClient current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final List<String> owned = new ArrayList<>();
    private final List<String> history = new ArrayList<>();
    private boolean connected;
    private int orders;

    /**
     * The context and license key are ignored, and nothing contacts a store, so connect() always
     * reports connected on the main looper.
     */
    public StoreBillingClient(Context context, String licenseKey, Listener listener) {
        this.listener = listener;
    }

    /** The client connected last and not disconnected since (null if none): a test's way to it. */
    public static StoreBillingClient current() {
        return current;
    }

    public void connect() {
        connected = true;
        current = this;
        handler.post(listener::onConnected);
    }

    public void disconnect() {
        connected = false;
        if (current == this) current = null;
        handler.removeCallbacksAndMessages(null);
        listener.onDisconnected();
    }

    public void queryProducts(String type, String productId, ProductsCallback callback) {
        handler.post(() -> callback.onResult(new ArrayList<>()));
    }

    public void launchPurchase(Activity activity, String type, String productId) {
        handler.post(() -> listener.onError(ERROR_ITEM_UNAVAILABLE, "Product " + productId + " is not available"));
    }

    public void queryPurchaseHistory(HistoryCallback callback) {
        // Answers only whether connect() has been called since the last disconnect, not whether
        // any purchase was recorded.
        handler.post(() -> callback.onResult(connected));
    }

    public List<String> ownedProducts() {
        return Collections.unmodifiableList(new ArrayList<>(owned));
    }

    public List<String> purchaseHistory() {
        return Collections.unmodifiableList(new ArrayList<>(history));
    }

    /** Only for tests: the store reports that the user bought the product. */
    public void reportPurchase(String productId) {
        owned.add(productId);
        history.add(productId);
        String orderId = "order-" + (++orders);
        handler.post(() -> listener.onPurchased(productId, orderId));
    }
}
