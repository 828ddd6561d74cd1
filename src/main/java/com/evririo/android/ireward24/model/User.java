/*
 * Holder for login state, which UserSession serializes to JSON as a whole.
 */
package com.evririo.android.ireward24.model;

public class User {
    public String login;
    public String password;
    public volatile String token;
    public String facebookToken;
    public String mode;
    public Boolean keepSessionData = true;  
}
