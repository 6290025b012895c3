/*
 * Reply to NXToyRestoreRequest: a list of stamps, each with its tx_status, its product ids and the
 * two payloads.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NXToyRestoreResult extends NXToyResult {
    /**
     * Starts as an empty list, so it is not null before parsing fills it.
     */
    public List<RestoreStamp> restore_stamps = new ArrayList<>();

    /** service_payload and stamp_payload are Base64 JSON. */
    public static class RestoreStamp {
        public int tx_status;
        public String stamp_id;
        public List<String> product_ids;
        public String service_payload;
        public String stamp_payload;

        @Override
        public String toString() {
            // Returns the stamp as JSON text built by NXJsonUtil.
            return NXJsonUtil.toJsonString(this);
        }
    }
}
