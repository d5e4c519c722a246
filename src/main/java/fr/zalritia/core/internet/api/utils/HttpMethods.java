/*
 * Four shared strategy objects, one per HTTP verb, each implement OkMethod. Each one turns a
 * multipart body builder into a request body, sets the verb on an okhttp Request.Builder and gives
 * the MD5 of the body text. POST and PUT build the multipart body and hash it. GET and DELETE
 * return a null body, ignore the body passed to initRequest and hash to an empty string. Body
 * build failures in POST and PUT, and a rejected body in POST, surface as HttpRequestException
 * with the MISSING_BODY code and message.
 */
package fr.zalritia.core.internet.api.utils;

import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpMethods {
    public static final OkMethod POST = new OkMethod() {

        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder requestBodyBuilder) throws HttpRequestNew.HttpRequestException {
            RequestBody body;
            try {
                // okhttp's MultipartBody.Builder.build throws IllegalStateException when no part
                // was added; that exception is turned into MISSING_BODY.
                body = requestBodyBuilder.build();
            } catch (IllegalStateException e) {
                throw new HttpRequestNew.HttpRequestException( HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getErrorCode(), HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getMessage());
            }
            return body;
        }

        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) throws HttpRequestNew.HttpRequestException {
            Request.Builder rBuilder;
            try {
                // A body that okhttp refuses for POST raises IllegalArgumentException, which is
                // reported with the same MISSING_BODY error.
                rBuilder = builder.post(body);
            } catch (IllegalArgumentException e) {
                throw new HttpRequestNew.HttpRequestException( HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getErrorCode(), HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getMessage());
            }
            return rBuilder;
        }

        @Override
        public String md5Body(String body) {
            return EncodeUtils.inMD5(body);
        }

        @Override
        public String toString() {
            return "POST";
        }
    };

    public static final OkMethod GET = new OkMethod() {
        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) {
            return builder.get();
        }

        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder requestBodyBuilder) throws HttpRequestNew.HttpRequestException {
            // GET builds no body, whatever parts were added to the builder.
            return null;
        }

        @Override
        public String md5Body(String body) {
            // An empty string takes the place of the hash when there is no body.
            return "";
        }

        @Override
        public String toString() {
            return "GET";
        }
    };

    public static final OkMethod PUT = new OkMethod() {
        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder requestBodyBuilder) throws HttpRequestNew.HttpRequestException {
            RequestBody body;
            try {
                body = requestBodyBuilder.build();
            } catch (IllegalStateException e) {
                throw new HttpRequestNew.HttpRequestException( HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getErrorCode(), HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getMessage());
            }
            return body;
        }

        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) {
            // Unlike POST, an IllegalArgumentException from put is not converted and reaches the
            // caller as is.
            return builder.put(body);
        }

        @Override
        public String md5Body(String body) {
            return EncodeUtils.inMD5(body);
        }

        @Override
        public String toString() {
            return "PUT";
        }
    };

    public static final OkMethod DELETE = new OkMethod() {
        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) {
            // DELETE is sent with no body, and the body argument is not used.
            return builder.delete();
        }

        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder requestBodyBuilder) throws HttpRequestNew.HttpRequestException {
            return null;
        }

        @Override
        public String md5Body(String body) {
            return "";
        }

        @Override
        public String toString() {
            return "DELETE";
        }
    };


    /**
     * Contract shared by the four verbs; md5Body takes the body as text, separately from the
     * RequestBody.
     */
    public interface OkMethod{
        RequestBody finalizeRequestBody(MultipartBody.Builder requestBodyBuilder) throws HttpRequestNew.HttpRequestException;
        Request.Builder initRequest(Request.Builder builder, RequestBody body) throws HttpRequestNew.HttpRequestException;
        String md5Body(String body);

    }
}
