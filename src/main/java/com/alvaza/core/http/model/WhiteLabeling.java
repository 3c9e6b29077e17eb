/*
 * Wraps the branding reply; unlike Login and Provisioning, it exposes its nested value and the
 * inherited UserModel directly, with setters for both.
 */
package com.alvaza.core.http.model;

public class WhiteLabeling extends Basic{
    /**
     * Starts with a default WhiteLabelingValue, so getValue returns non-null until setValue or a
     * deserializer stores null here.
     */
    WhiteLabelingValue value = new WhiteLabelingValue();

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public WhiteLabelingValue getValue() {
        return value;
    }

    public void setValue(WhiteLabelingValue value) {
        this.value = value;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "WhiteLabeling{" +
                "value=" + value +
                '}';
    }
}
