/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: only
 * what this project calls. A request's priority; this stand-in runs every request as it comes.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
