/*
 * Callbacks for a sign-out and for a user signing in, the latter carrying the signed-in user.
 */
package fr.zalritia.core.GL.SSO.SSO_interfaces;

import com.galerieslafayette.authent.sdk.model.User;

/** Connection events of the store group's sign-in service, registered by GL_SSO_Bridge.connect. */
public interface ServiceListener {
    void onSignOut();

    void onUserConnected(User user);
}
