/*
 * Stand-in for the app's backend: an error a handler of the server stand-in answers (see ApiServer).
 */
package server;

/** Thrown by a route handler: the server answers {"code":code,"message":message,"data":null}. */
public class ApiError extends Exception {
    /** Every area's code for a missing or malformed value. */
    static final int BAD_PARAMS = 10001;

    final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
