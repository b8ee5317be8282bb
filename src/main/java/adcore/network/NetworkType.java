/*
 * Connection kinds that NetworkMonitor reports; OTHER covers any connected type besides Wi-Fi and
 * mobile.
 */
package adcore.network;

public enum NetworkType {
    WIFI, MOBILE, OTHER
}
