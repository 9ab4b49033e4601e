/*
 * Holds the outcome of one HTTP call: a status and body, or an error. Only fromResponse sets a
 * status, so isSuccessful can be true only for its results. fromThrowable and forNoNetwork leave
 * the status and body null, and forNoNetwork also marks a network failure.
 */
package ir.tapsell.sdk.network.request;

public class Response {
    private Integer statusCode;
    private String body;
    private Throwable error;
    private boolean networkError;

    static public Response fromResponse(int statusCode, String body) {
        Response response = new Response();
        response.error = null;
        response.networkError = false;
        response.body = body;
        response.statusCode = statusCode;
        return response;
    }

    static public Response fromThrowable(Throwable cause) {
        Response response = new Response();
        response.error = cause;
        response.networkError = false;
        response.body = null;
        response.statusCode = null;
        return response;
    }


    static public Response forNoNetwork() {
        Response response = new Response();
        response.error = new RuntimeException("No Network");
        response.networkError = true;
        response.body = null;
        response.statusCode = null;
        return response;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * For example, a status of 302 counts as successful, while 404 or 500 does not.
     */
    public boolean isSuccessful() {
        return this.statusCode != null && this.statusCode < 400;
    }
}
