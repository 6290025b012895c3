package com.callalin.core.preference.model;

/**
 * enterToy가 점검 중이라고 답할 때 받은 점검 정보.
 */
public class NXToyMaintenanceEnterToyResultInfo {
    public NXToyMaintenanceEnterToyResultInfo() { }
}
