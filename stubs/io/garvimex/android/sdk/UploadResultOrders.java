// Stand-in for the GarviMex cashless SDK: state of an order synchronisation.
package io.garvimex.android.sdk;

public enum UploadResultOrders {
    UPLOAD_STARTED, UPLOAD_DONE, UPLOAD_FAILED, NOTHING_TO_UPLOAD
}
