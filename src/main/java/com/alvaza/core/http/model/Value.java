/*
 * Abstract base that gives LoginValue, ProvisioningValue and WhiteLabelingValue their shared int
 * result.
 */
package com.alvaza.core.http.model;

abstract class Value {
    int result;
}
