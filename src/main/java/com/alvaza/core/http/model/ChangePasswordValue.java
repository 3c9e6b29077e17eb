/*
 * Holds the int result of a password change; it does not extend Value and declares its own result.
 */
package com.alvaza.core.http.model;

public class ChangePasswordValue {
    int result;

    @Override
    public String toString() {
        return "ChangePasswordValue{" +
                "result=" + result +
                '}';
    }
}
