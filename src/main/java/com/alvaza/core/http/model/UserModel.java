package com.alvaza.core.http.model;

/**
 * The signed-in user as the "userModel" object of a sign-in reply gives it.
 */
public class UserModel {
    String userID;
    String name;
    String groupName;
    String email;

    public String getUserID() {
        return userID;
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "userID='" + userID + '\'' +
                ", name='" + name + '\'' +
                ", groupName='" + groupName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
