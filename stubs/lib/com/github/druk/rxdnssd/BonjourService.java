/*
 * Stand-in for the rxdnssd library (com.github.druk.rxdnssd), which is not served on Maven Central:
 * only the members this app uses, filled from jmdns.
 */
package com.github.druk.rxdnssd;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/** A DNS-SD service: its name, and once resolved its addresses, port and TXT records. */
public class BonjourService {

    final JmDNS dns;
    final String type;
    private final String serviceName;
    private Inet4Address inet4Address;
    private Inet6Address inet6Address;
    private int port;
    private Map<String, String> txtRecords = Collections.emptyMap();

    BonjourService(JmDNS dns, String serviceName, String type) {
        this.dns = dns;
        this.serviceName = serviceName;
        this.type = type;
    }

    BonjourService(JmDNS dns, ServiceInfo info) {
        this(dns, info.getName(), info.getType());
        Inet4Address[] v4 = info.getInet4Addresses();
        Inet6Address[] v6 = info.getInet6Addresses();
        inet4Address = v4.length > 0 ? v4[0] : null;
        inet6Address = v6.length > 0 ? v6[0] : null;
        port = info.getPort();
        txtRecords = new HashMap<>();
        for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            txtRecords.put(name, info.getPropertyString(name));
        }
    }

    public String getServiceName() {
        return serviceName;
    }

    public Inet4Address getInet4Address() {
        return inet4Address;
    }

    public Inet6Address getInet6Address() {
        return inet6Address;
    }

    public int getPort() {
        return port;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }
}
