// Stand-in for a store group's sign-in SDK (a sign-in service, not rebuilt here): it binds to no
// service, so every call answers that the service is unavailable and no user is ever connected.
package com.galerieslafayette.authent.sdk;

import android.content.Context;

import com.galerieslafayette.authent.sdk.model.MifareInfo;
import com.galerieslafayette.authent.sdk.model.User;

import kotlin.Unit;

public class DefaultUserService {

    public interface OnUserServiceListener {
        void onUserConnected(User user);
    }

    public interface OnSignOutServiceListener {
        void onSignOut();
    }

    private boolean bound;

    public DefaultUserService(Context context) {
    }

    public void start() {
        bound = false;
    }

    public void stop() {
        bound = false;
    }

    public boolean isBind() {
        return bound;
    }

    public void setOnUserServiceListener(OnUserServiceListener listener) {
    }

    public void setOnSignOutServiceListener(OnSignOutServiceListener listener) {
    }

    private static <T> void unavailable(UserServiceCallback<T> callback) {
        callback.onError(new IllegalStateException("sign-in service unavailable"));
    }

    public void signIn(UserServiceCallback<User> callback) { unavailable(callback); }

    public void elevatedSignIn(UserServiceCallback<User> callback) { unavailable(callback); }

    public void getAccessToken(UserServiceCallback<String> callback) { unavailable(callback); }

    public void getAccessTokenAndRefresh(UserServiceCallback<String> callback) { unavailable(callback); }

    public void getElevatedAccessToken(UserServiceCallback<String> callback) { unavailable(callback); }

    public void refreshToken(UserServiceCallback<String> callback) { unavailable(callback); }

    public void isConnected(UserServiceCallback<Boolean> callback) { callback.onSuccess(false); }

    public void isAccessTokenValid(UserServiceCallback<Boolean> callback) { callback.onSuccess(false); }

    public void isRefreshTokenValid(UserServiceCallback<Boolean> callback) { callback.onSuccess(false); }

    public void signOut(UserServiceCallback<Unit> callback) { callback.onSuccess(Unit.INSTANCE); }

    public void identification(UserServiceCallback<MifareInfo> callback) { unavailable(callback); }

    public void identificationById(String id, UserServiceCallback<MifareInfo> callback) { unavailable(callback); }
}
