/*
 * One term as public fields for Gson. isOptional stays -1, meaning required, when the JSON leaves
 * it out.
 */
package com.callalin.core.session.model;

import com.callalin.core.util.NXJsonUtil;

/**
 * 약관 하나. isOptional이 -1이면 필수 약관이다.
 */
public class NXToyTerm {
    public int termID;
    public String title;
    public int isOptional = -1;

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
