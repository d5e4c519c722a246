// Stand-in for a store group's sign-in SDK (not available here): the data read from a staff badge.
package com.galerieslafayette.authent.sdk.model;

public class MifareInfo {
}
