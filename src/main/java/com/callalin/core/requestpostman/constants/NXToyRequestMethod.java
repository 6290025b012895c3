/*
 * name() goes straight to setRequestMethod, and only POST writes a body.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyRequestMethod {
    GET,
    POST
}
