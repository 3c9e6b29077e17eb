/*
 * Holds an int result and an authKey with no accessors, so only same-package code or reflection
 * can read them.
 */
package com.alvaza.core.http.model;

public class PushValue {
    int result;
    String authKey;
}
