/*
 * Stand-in for the rxdnssd library (com.github.druk.rxdnssd), which is not served on Maven Central:
 * jmdns on the phone's Wi-Fi address, holding a multicast lock while browsing, instead of the
 * system's mDNS daemon.
 */
package com.github.druk.rxdnssd;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.InetAddress;

public class RxDnssdBindable extends RxDnssd {

    private final WifiManager wifiManager;
    private final WifiManager.MulticastLock multicastLock;

    public RxDnssdBindable(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("rxdnssd");
        multicastLock.setReferenceCounted(true);
    }

    @Override
    protected InetAddress bindAddress() throws IOException {
        return InetAddress.getByName(Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress()));
    }

    @Override
    protected void browsing(boolean on) {
        if (on) {
            multicastLock.acquire();
        } else {
            multicastLock.release();
        }
    }
}
