/*
 * Holds one record of a network callback and renders it as text: an id, a callback type, network
 * details, extra text and a millisecond timestamp. Values are set only in the constructor and read
 * through getters. A timestamp of 0 means none and prints as a dash.
 */
package app.broadcast;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;

public final class NetworkModel implements Serializable {

    private String id;
    private String callbackType;
    private String networkInfo;
    private String additionalInfo;
    private long timestamp;

    public NetworkModel(String id, String callbackType, String networkInfo, String additionalInfo, long timestamp) {
        this.id = id;
        this.callbackType = callbackType;
        this.networkInfo = networkInfo;
        this.additionalInfo = additionalInfo;
        this.timestamp = timestamp;
    }

    public final String getId() {
        return id;
    }

    public final String getCallbackType() {
        return callbackType;
    }

    public final String getNetworkInfo() {
        return networkInfo;
    }

    public final String getAdditionalInfo() {
        return additionalInfo;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String formatTimestamp() {
        // A fresh formatter is made on each call because SimpleDateFormat keeps mutable state and
        // is not thread-safe; it prints time of day in the default time zone.
        final Format formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        // The long is boxed and read as epoch milliseconds, so 1500 gives a result ending in
        // ":01:500".
        return timestamp == 0 ? "-" : formatter.format(timestamp);
    }

    @Override
    public final String toString() {
        // Shows the raw millisecond value rather than a formatted date.
        return "NetworkModel{" +
                "id='" + id + '\'' +
                ", callbackType='" + callbackType + '\'' +
                ", networkInfo='" + networkInfo + '\'' +
                ", additionalInfo='" + additionalInfo + '\'' +
                ", timestamp='" + String.valueOf(timestamp) + '\'' +
                '}';
    }

    public final String toVerboseString() {
        // Adds the full weekday and month names, the year and the zone offset to the time of day,
        // using the default locale and zone.
        final Format formatter = new SimpleDateFormat("EEEEE dd MMMMM yyyy HH:mm:ss.SSSZ");
        return "NetworkModel{" +
                "id='" + id +
                ", callbackType='" + callbackType +
                ", networkInfo='" + networkInfo +
                ", additionalInfo='" + additionalInfo +
                ", timestamp='" + (timestamp == 0 ? "-" : formatter.format(timestamp)) +
                '}';
    }
}
