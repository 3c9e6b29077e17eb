/*
 * Holds a push reply with a String result and an authKey; unlike the Basic subclasses, it has no
 * nested value and offers only read-only getters.
 */
package com.alvaza.core.http.model;

public class Push {
    String result;
    String authKey;

    public String getResult() {
        return result;
    }

    public String getAuthKey() {
        return authKey;
    }

    @Override
    public String toString() {
        return "Push{" +
                "result='" + result + '\'' +
                ", authKey='" + authKey + '\'' +
                '}';
    }
}
