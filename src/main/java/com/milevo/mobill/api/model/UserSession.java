/*
 * Pairs a user channel with a user id; the id alone decides whether the user counts as registered.
 * The single-argument constructors leave the other part null, and toString serialises both fields
 * with Gson.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;
import com.milevo.mobill.util.ObjectUtils;

public class UserSession {

    private UserChannel userChannel;
    private String userId;
    
    /**
     * Leaves userId null, so isRegisteredUser reports false until setUserId supplies an id.
     */
    public UserSession(UserChannel userChannel) {
        
        setUserChannel(userChannel); 
    }
    
    public UserSession(String userKey) {
        
        this.userId = userKey;
    }
    
    public UserSession(UserChannel userChannel, String userKey) {
        
        setUserChannel(userChannel);        
        this.userId = userKey;
    }    

    /**
     * @return true in case user key is valid
     */
    public boolean isRegisteredUser() {
        return !ObjectUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }    
    
    public UserChannel getUserChannel() {
        return userChannel;
    }

    public void setUserChannel(UserChannel userChannel) {
        this.userChannel = userChannel;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
