/*
 * Abstract base that gives responses a String result and a UserModel; WhiteLabeling exposes that
 * UserModel, while Login reads its user from LoginValue instead.
 */
package com.alvaza.core.http.model;

public abstract class Basic {
    UserModel userModel;
    String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
