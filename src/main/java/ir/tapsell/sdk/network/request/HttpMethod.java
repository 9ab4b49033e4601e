/*
 * Each constant carries a string, "GET" itself or the content type of the POST body; toString
 * returns it, and equalsValue compares against it and gives false for null.
 */
package ir.tapsell.sdk.network.request;

public enum HttpMethod {
    GET("GET"),
    POST_URLENCODED("application/x-www-form-urlencoded"),
    POST_JSON("application/json");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }


    public boolean equalsValue(String otherValue) {
        return (otherValue != null) && otherValue.equals(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

}
