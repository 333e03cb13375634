/*
 * The message is the response body for a non-2xx status; otherwise it is the parse or I/O error's
 * message.
 */
package com.bellefen.http.okhttp.exception;

/**
 * A failed request: the HTTP status code, or -1 when no answer came.
 */
public class HttpError extends Exception {
    private final int networkCode;

    public HttpError(int networkCode, String message) {
        super(message);
        this.networkCode = networkCode;
    }

    public int networkCode() {
        return networkCode;
    }
}
