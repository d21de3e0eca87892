/*
 * A plain mutable holder reached through SdkState's config; the first six fields are host input
 * and the last five are cached store values, all null or 0 until set.
 */
package config;

/**
 * The host's settings, which ReportManager.init stores, and the values that EventPayload,
 * EventSender and AppsFlyerTracker read back from the store once and then keep here.
 */
public final class ActuatorSettings {
    public String endpoint;
    public int appCode;
    public String appToken;
    public String appsFlyerKey;
    public String projectKey;
    public String channelKey;

    public int appId;
    public String signKey;
    public String userKey;
    public String deviceKey;
    public String clientKey;
}
