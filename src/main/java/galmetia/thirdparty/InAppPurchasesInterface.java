package galmetia.thirdparty;

import com.badlogic.gdx.math.MathUtils;

import galmetia.Log;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface InAppPurchasesInterface {
    // Universal.purchase only logs this value.
    enum ProductType {Consumable, NonConsumable}

    interface InAppPurchaseListener {
        void onProductPurchased(String sku);
        void onBootFinished(boolean success);
    }

    interface RestoreListener {
        void onProductRestored(String sku);
    }

    interface RefundListener {
        void onProductRefunded(String sku);
        void onFinished();
    }

    interface PurchaseListener {
        void onPurchaseSuccess(String sku);
    }

    /**
     * Boot the product list platform APIs
     *
     * @param skuList list of products
     */
    void boot(String[] skuList, InAppPurchaseListener inAppPurchasesListener);

    /**
     * Check for refunds
     */
    void checkRefunds(RefundListener listener);

    /**
     * Query the platform for products that are already owned. The listener gets a callback for
     * each restored product.
     */
    void restoreProducts(RestoreListener listener);

    /**
     * Purchase a product.
     *
     * All products purchased with this method will need to be tracked by the game. The purchase
     * listener passed to the boot method receives the callback for the purchase.
     *
     * @param sku product sku to purchase
     * @param productType whether product is consumable or not
     */
    void purchase(String sku, ProductType productType);

    // Simulates the purchase platform. Every call answers synchronously on the caller's thread,
    // and the constructor flags set the outcome.
    final class Universal implements InAppPurchasesInterface {
        private final boolean simulateUnavailable;
        private final boolean simulateRefunds;
        private final boolean simulateRestore;
        private boolean booted;
        private InAppPurchaseListener listener;
        private String[] productSkuList;

        public Universal() {
            this(false, false, false);
        }

        /**
         * @param simulateUnavailable set to true to simulate the purchase platform being unavailable
         * @param simulateRefunds set to true to report a random product as refunded on refund checks
         * @param simulateRestore set to true to report a random product as restored on restore
         */
        public Universal(boolean simulateUnavailable, boolean simulateRefunds, boolean simulateRestore) {
            this.simulateUnavailable = simulateUnavailable;
            this.simulateRefunds = simulateRefunds;
            this.simulateRestore = simulateRestore;
        }

        @Override
        public void boot(String[] skuList, InAppPurchaseListener inAppPurchasesListener) {
            // A second boot is ignored: the first listener and SKU list are kept and no
            // onBootFinished is sent.
            if (booted) {
                Log.error("WARNING boot called twice");
            } else {
                Log.trace("Booting in app purchases");

                this.booted = true;
                this.listener = inAppPurchasesListener;
                this.productSkuList = skuList;

                if (inAppPurchasesListener != null) {
                    // Boot always reports back, with success false only when simulating
                    // unavailability.
                    inAppPurchasesListener.onBootFinished(!simulateUnavailable);
                }
            }
        }

        @Override
        public void checkRefunds(RefundListener listener) {
            if (!booted) {
                Log.error("WARNING check refunds requested when not booted");
            } else if (simulateUnavailable) {
                Log.error("WARNING check refunds requested when unavailable");
            } else {
                Log.trace("Checking for product refunds");

                if (simulateRefunds) {
                    // This is the refund listener passed in, which shadows the boot listener
                    // field.
                    if (listener != null) {
                        // Needs a non-empty SKU list from boot. With zero entries the range is 0
                        // to -1 and the random call throws.
                        listener.onProductRefunded(productSkuList[MathUtils.random(0, productSkuList.length - 1)]);
                    }
                }
            }
        }

        @Override
        public void restoreProducts(RestoreListener listener) {
            if (!booted) {
                Log.error("WARNING restore requested when not booted");
            } else if (simulateUnavailable) {
                Log.error("WARNING restore requested when unavailable");
            } else {
                Log.trace("Restoring products");

                if (simulateRestore) {
                    if (listener != null) {
                        // Needs the same non-empty SKU list from boot as the refund check.
                        listener.onProductRestored(productSkuList[MathUtils.random(0, productSkuList.length - 1)]);
                    }
                }
            }
        }

        @Override
        public void purchase(String sku, ProductType productType) {
            if (!booted) {
                Log.error("WARNING purchase requested when not booted");
            } else if (simulateUnavailable) {
                Log.error("WARNING purchase requested when unavailable");
            } else {
                Log.trace("Purchasing product '" + sku + "' of type " + productType);

                if (listener != null) {
                    // Every purchase succeeds at once through the boot listener, whatever the SKU.
                    listener.onProductPurchased(sku);
                }
            }
        }
    }
}
