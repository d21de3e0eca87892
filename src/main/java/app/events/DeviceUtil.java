/*
 * Holds static brand and model strings and hands out random UUID tokens of 36 characters each.
 */
package app.events;

import java.util.UUID;

public final class DeviceUtil {
    public static String brand;
    public static String model;

    /**
     * A new token for every request.
     */
    public static String getToken() {
        return UUID.randomUUID().toString();
    }
}
