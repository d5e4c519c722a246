/*
 * Wraps the SDK's DefaultUserService so callers receive results through SsoListener and
 * GetResponse instead of UserServiceCallback. instanciate must run first, because every other
 * method dereferences SERVICE with !! and throws NullPointerException while it is null. Most
 * methods forward one service call and pass onSuccess and onError through unchanged. signIn,
 * elevatedSignIn and identificationMiFare instead chain a second token request, so the caller
 * receives a token string. connect, setOnUserServiceListener, setOnSignOutServiceListener and
 * setOnConnexionListener all write to the same two service hooks.
 */
package fr.zalritia.core.GL.SSO

import android.content.Context
import android.os.RemoteException

import com.galerieslafayette.authent.sdk.DefaultUserService
import com.galerieslafayette.authent.sdk.UserServiceCallback
import com.galerieslafayette.authent.sdk.model.MifareInfo
import com.galerieslafayette.authent.sdk.model.User

import fr.zalritia.core.GL.SSO.SSO_interfaces.ServiceListener
import fr.zalritia.core.GL.SSO.SSO_interfaces.SsoListener
import fr.zalritia.core.GetResponse
import fr.zalritia.core.logger.Log_Dev

class GL_SSO_Bridge {

    /**
     * Public and nullable: it stays null until instanciate runs, and outside code can reassign it.
     */
    var SERVICE: DefaultUserService? = null

    /**
     * Builds a new service for the given context on each call, replacing whatever instance SERVICE
     * held before.
     */
    fun instanciate(context: Context) {
        SERVICE = DefaultUserService(context)
    }

    fun start() {
        SERVICE!!.start()
    }

    fun stop() {
        SERVICE!!.stop()
    }

    /**
     * Routes both service events to one ServiceListener, and passes the user event's argument on
     * to onUserConnected.
     */
    fun connect(listener: ServiceListener) {
        SERVICE!!.setOnSignOutServiceListener { listener.onSignOut() }
        SERVICE!!.setOnUserServiceListener { listener.onUserConnected(it) }
    }

    fun signIn(listener: SsoListener<String>) {
        SERVICE!!.signIn(object : UserServiceCallback<User> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            // The User result is dropped. The caller's listener is completed by the nested
            // getAccessToken call, so it receives either the token or that request's error.
            override fun onSuccess(result: User) {
                getAccessToken(listener)
            }
        })
    }

    fun getAccessToken(listener: SsoListener<String>) {
        SERVICE!!.getAccessToken(object : UserServiceCallback<String> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            override fun onSuccess(result: String) {
                listener.onSuccess(result)
            }
        })
    }

    fun getAccessTokenAndRefresh(listener: SsoListener<String>) {
        SERVICE!!.getAccessTokenAndRefresh(object : UserServiceCallback<String> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            override fun onSuccess(result: String) {
                listener.onSuccess(result)
            }
        })
    }

    fun isConnected(listener: SsoListener<Boolean>) {
        SERVICE!!.isConnected(object : UserServiceCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun isAccessTokenValid(listener: SsoListener<Boolean>) {
        SERVICE!!.isAccessTokenValid(object : UserServiceCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    @Throws(RemoteException::class)
    fun isRefreshTokenValid(listener: SsoListener<Boolean>) {
        SERVICE!!.isRefreshTokenValid(object : UserServiceCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

        })
    }

    fun refreshToken(listener: SsoListener<String>) {
        SERVICE!!.refreshToken(object : UserServiceCallback<String> {
            override fun onSuccess(result: String) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

        })
    }

    fun signOut(listener: SsoListener<String>) {
        SERVICE!!.signOut(object : UserServiceCallback<Unit> {
            override fun onSuccess(result: Unit) {
                // Unit.toString() yields "kotlin.Unit", so success always arrives as that fixed
                // string and carries no data.
                listener.onSuccess(result.toString())
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun checkIsBing(): Boolean {
        return SERVICE!!.isBind()
    }

    /**
     * Uses the same hook that connect and setOnConnexionListener set, and ignores the event's
     * argument.
     */
    fun setOnUserServiceListener(run: Runnable) {
        SERVICE!!.setOnUserServiceListener { run.run() }
    }

    fun setOnSignOutServiceListener(run: Runnable) {
        SERVICE!!.setOnSignOutServiceListener { run.run() }
    }

    /**
     * Folds the two service events into one boolean: a user event reports true and a sign-out
     * reports false.
     */
    fun setOnConnexionListener(connectedListener: GetResponse<Boolean>) {
        this.SERVICE!!.setOnUserServiceListener { connectedListener.onResponse(true) }
        this.SERVICE!!.setOnSignOutServiceListener { connectedListener.onResponse(false) }
    }

    fun identification(listener: SsoListener<MifareInfo>) {
        SERVICE!!.identification(object : UserServiceCallback<MifareInfo> {
            override fun onSuccess(result: MifareInfo) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun elevatedSignIn(listener: SsoListener<String>){
        SERVICE!!.elevatedSignIn(object : UserServiceCallback<User> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            // Mirrors signIn, but completes the listener with the elevated token instead of the
            // normal one.
            override fun onSuccess(result: User) {
                getElevatedAccessToken(listener)
            }
        })
    }

    fun getElevatedAccessToken(listener: SsoListener<String>) {
        // Only exceptions thrown synchronously while the request starts are caught, including the
        // NullPointerException raised when SERVICE is null. These are logged with an empty text,
        // and the listener receives neither callback.
        try {
            SERVICE!!.getElevatedAccessToken(object : UserServiceCallback<String> {
                override fun onError(throwable: Throwable) {
                    listener.onError(throwable)
                }

                override fun onSuccess(result: String) {
                    listener.onSuccess(result)
                }
            })
        } catch (e: Exception) {
            Log_Dev.sso.e(javaClass, "", e.message)
        }
    }

    fun identificationMiFare(id: String, listener: SsoListener<String>) {
        SERVICE!!.identificationById(id, object : UserServiceCallback<MifareInfo>{
            // The MifareInfo found for id is dropped and the normal access token is fetched
            // instead, so listener gets a token string, as it does with signIn.
            override fun onSuccess(result: MifareInfo) {
                getAccessToken(listener)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

        })
    }
}
