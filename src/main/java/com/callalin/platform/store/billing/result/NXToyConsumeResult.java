/*
 * Reply fields holding a stamp token and a list of product ids.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

public class NXToyConsumeResult extends NXToyResult {
    public String stamp_token;
    public List<String> product_id;
}
