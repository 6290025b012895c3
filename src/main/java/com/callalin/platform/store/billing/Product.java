/*
 * Holds a snapshot of a vendor product's fields for callers, and valid is true only when it is
 * built from a non-null ProductInterface. The field values are read at construction, so later
 * changes on the vendor side are not reflected here. The exception is
 * getOriginalProductDetailJson, which asks the kept ProductInterface for its JSON on each call.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;

import org.json.JSONObject;

public class Product {
    private boolean valid;
    private String type;
    private String localizedDescription;
    private String localizedPrice;
    private String localizedTitle;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String productId;

    private ProductInterface productDetail = null;

    /**
     * Fills the string fields with empty values instead of null, and leaves valid false and the
     * price at zero.
     */
    public Product() {
        type = "";
        localizedDescription = "";
        localizedPrice = "";
        localizedTitle = "";
        priceCurrencyCode = "";
        productId = "";
        valid = false;
    }

    public Product(ProductInterface productDetail) {
        if(productDetail != null) {
            this.productDetail = productDetail;
            this.type = productDetail.getType();
            this.localizedDescription = productDetail.getDescription();
            this.localizedPrice = productDetail.getPrice();
            this.localizedTitle = productDetail.getTitle();
            this.priceAmountMicros = productDetail.getPriceAmountMicros();
            this.priceCurrencyCode = productDetail.getPriceCurrencyCode();
            this.productId = productDetail.getProductId();

            this.valid = true;
        }
        else {
            // A null detail leaves every string field null and valid false, unlike the no-argument
            // constructor.
            this.valid = false;
            this.priceAmountMicros = 0;
        }
    }

    /**
     * Only the product id is known here; the other strings stay null and the product is marked not
     * valid.
     */
    public Product(String productId) {
        this.productId = productId;
        valid = false;
        priceAmountMicros = 0;
    }

    public String getLocalizedDescription() { return localizedDescription; }
    public String getLocalizedPrice() {
        return localizedPrice;
    }
    public String getLocalizedTitle() {
        return localizedTitle;
    }
    /**
     * Returns null for products built without a ProductInterface; otherwise it returns the
     * vendor's own JSON form.
     */
    public JSONObject getOriginalProductDetailJson() {
        return (productDetail == null) ? null : productDetail.toJson();
    }
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
    public String getProductId() {
        return productId;
    }
    public String getType() {
        return type;
    }
    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "valid : " + valid + " ,productId : " + productId + " ,localizedDescription : " + localizedDescription + " ,localizedPrice : " + localizedPrice + " ,localizedTitle : " + localizedTitle + " ,priceAmountMicros :" + priceAmountMicros + " ,priceCurrencyCode : " + priceCurrencyCode;
    }
}
