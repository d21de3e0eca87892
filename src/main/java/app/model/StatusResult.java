/*
 * An immutable triple of a status code, a time and a message.
 */
package app.model;

public final class StatusResult {
    public final int code;
    public final long time;
    public final String message;

    public StatusResult(int code, long time, String message) {
        this.code = code;
        this.time = time;
        this.message = message;
    }
}
