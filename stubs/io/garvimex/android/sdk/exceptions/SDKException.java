// Stand-in for the GarviMex cashless SDK: an SDK error carrying its numeric code.
package io.garvimex.android.sdk.exceptions;

public class SDKException extends RuntimeException {
    public static class ErrorCode {
        public static final int UNKNOWN = 0;
        public static final int NFC_NOT_SUPPORTED = 100;
        public static final int NFC_DISABLED = 101;
        public static final int UNABLE_TO_READ = 102;
        public static final int RETRY_NEEDED = 103;
        public static final int AUTH_FAILED = 200;
        public static final int INVALID_TOKEN = 202;
        public static final int UNAUTHORIZED = 203;
        public static final int OUTDATED_MAJOR_SDK_API = 300;
    }

    private final int error;

    public SDKException(int error) {
        super("GarviMex SDK error " + error);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
