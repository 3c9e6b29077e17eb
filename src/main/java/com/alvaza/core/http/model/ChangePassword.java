/*
 * Wraps a password-change reply; getValueResult returns the nested int result, or the
 * RESULT_OTHER_ERROR ordinal when no value was filled, so callers compare it against ErrorCode
 * ordinals.
 */
package com.alvaza.core.http.model;

import com.alvaza.core.http.error.ErrorCode;

public class ChangePassword extends Basic {
    ChangePasswordValue value;

    public int getValueResult() {
        if (value != null) {
            return value.result;
        }
        return ErrorCode.RESULT_OTHER_ERROR.ordinal();
    }

    @Override
    public String toString() {
        return "ChangePassword{" +
                "value=" + value +
                '}';
    }
}
