package com.app.pokktsdk.model;

/**
 * Details of an in-app purchase, filled by the app and handed to TellalinManager.trackIAP.
 */
public class InAppPurchaseDetail {

    private String productId;
    private String price;
    private String currency;

    /**
     * @return the store id of the product bought
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @param productId the store id of the product bought
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * @return the price paid
     */
    public String getPrice() {
        return price;
    }

    /**
     * @param price the price paid, e.g. "0.99"
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @return the currency of the price
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @param currency the currency code of the price, e.g. "USD"
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
