// Stand-in for a store group's sign-in SDK (not available here): the signed-in user.
package com.galerieslafayette.authent.sdk.model;

public class User {
}
