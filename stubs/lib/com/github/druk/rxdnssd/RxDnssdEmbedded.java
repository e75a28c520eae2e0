/*
 * Stand-in for the rxdnssd library (com.github.druk.rxdnssd), which is not served on Maven Central:
 * jmdns on the host's default address instead of an embedded mDNS daemon.
 */
package com.github.druk.rxdnssd;

import java.io.IOException;
import java.net.InetAddress;

public class RxDnssdEmbedded extends RxDnssd {

    @Override
    protected InetAddress bindAddress() throws IOException {
        return InetAddress.getLocalHost();
    }
}
