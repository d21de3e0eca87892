/*
 * Each network carries a fixed number, with Unknown as 0, so the value sent never depends on
 * declaration order.
 */
package app.events;

/**
 * The ad network that served an ad; index goes out with AdPlacement.reportPingBack.
 */
public enum AdSource {
    Unknown(0),
    AdMob(1),
    AppLovin(2),
    Facebook(3),
    Unity(4),
    IronSource(5);

    public final int index;

    AdSource(int index) {
        this.index = index;
    }
}
