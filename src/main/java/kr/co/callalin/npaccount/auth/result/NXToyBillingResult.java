/*
 * One type serves several billing calls, each filling only the part it needs: transaction stays
 * null unless set, while both lists start empty.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/**
 * 결제의 결과: 결제나 마무리의 트랜잭션 하나, 복원된 트랜잭션들, 또는 상품 목록.
 */
public class NXToyBillingResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public NXToyBillingTransaction transaction;
        public List<NXToyBillingTransaction> transactions = new ArrayList<>();
        public List<Product> products = new ArrayList<>();
    }

    /**
     * Pairs a display price string with a numeric amount and a currency code, plus a validity
     * flag.
     */
    public static class Product {
        public String productId;
        public String title;
        public String price;
        public long priceAmountMicros;
        public String priceCurrencyCode;
        public boolean isValid;
    }
}
