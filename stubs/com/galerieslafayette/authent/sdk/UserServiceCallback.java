// Stand-in for a store group's sign-in SDK (not available here): the callback of its calls.
package com.galerieslafayette.authent.sdk;

public interface UserServiceCallback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
