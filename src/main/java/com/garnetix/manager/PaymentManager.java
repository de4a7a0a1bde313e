/*
 * Payment interface of the game: it builds a PaymentRequest with the chained setters and hands it
 * with a PaymentHandler to requestPay; AbstractPaymentManager registers that handler and later
 * posts the PaymentEvent it receives. getPriceByProductId asks for the prices of several products
 * in one call.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.utils.NotProguard;

import java.util.ArrayList;
import java.util.HashMap;

public interface PaymentManager extends NotProguard {

    /**
     * Pays for the request; the handler gets the PaymentEvent of this payment.
     */
    void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

    /**
     * @return the price details of the given products as JSON text, or null when they cannot be
     * had
     */
    String getPriceByProductId(ArrayList<String> productIdList);

    /**
     * A mutable builder for one payment: each setter stores its value and returns this, so new
     * PaymentRequest().setProductId("gem_100").setAmount(0.99f).setCurrency("USD") yields one
     * object with those three fields set and every other field at its initial value.
     */
    final class PaymentRequest {

        private String productId;
        private String productName;
        /**
         * Has no setter in this class, so a request built through the setters leaves it null.
         */
        private String productDescription;
        private String currency;
        /**
         * A float, so a price such as 0.99 is held only approximately.
         */
        private float amount;
        /**
         * Has no setter either; a request built through the setters keeps 0.
         */
        private float gameCoinAmount;
        // One product per payment.
        private int count = 1;
        private String serverId;
        private String gameUserId;
        private String gameUsername;
        private String gameExtra;
        // Read by CreateOrderRequest through reflection; sent as extra_data when not null.
        private HashMap<String, String> extraMap;

        /**
         * Fields start null or 0, except count at 1, until the setters fill them.
         */
        public PaymentRequest() {
        }

        public PaymentRequest setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public PaymentRequest setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentRequest setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public PaymentRequest setAmount(float amount) {
            this.amount = amount;
            return this;
        }

        public PaymentRequest setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public PaymentRequest setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public PaymentRequest setGameUsername(String gameUsername) {
            this.gameUsername = gameUsername;
            return this;
        }

        public PaymentRequest setGameExtra(String gameExtra) {
            this.gameExtra = gameExtra;
            return this;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductDescription() {
            return productDescription;
        }

        public String getCurrency() {
            return currency;
        }

        public float getAmount() {
            return amount;
        }

        public float getGameCoinAmount() {
            return gameCoinAmount;
        }

        /**
         * count has no setter, so requests built through the setters return the initial 1.
         */
        public int getCount() {
            return count;
        }

        public String getServerId() {
            return serverId;
        }

        public String getGameUserId() {
            return gameUserId;
        }

        public String getGameUsername() {
            return gameUsername;
        }

        public String getGameExtra() {
            return gameExtra;
        }
    }
}
