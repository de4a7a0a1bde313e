/*
 * Stand-in for the Facebook SDK's AccessToken (sign-in/social service, not served here): the
 * token a login hands back. LoginManager builds it from the extras of the login result (see
 * LoginManager) and makes it the current token; LoginManager.logOut clears it. Changes of the
 * current token are reported to every AccessTokenTracker that is tracking.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId,
            Collection<String> permissions, Date expires) {
        if (token == null || token.length() == 0) {
            throw new IllegalArgumentException("an access token needs its token string");
        }
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions == null
                ? new LinkedHashSet<String>() : new LinkedHashSet<String>(permissions));
        this.expires = new Date(expires.getTime());
    }

    public static AccessToken getCurrentAccessToken() {
        synchronized (AccessToken.class) {
            return currentAccessToken;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = currentAccessToken;
            currentAccessToken = accessToken;
        }
        if (old != accessToken) {
            AccessTokenTracker.notifyCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return new Date(expires.getTime());
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions
                + " expires:" + expires + "}";
    }
}
