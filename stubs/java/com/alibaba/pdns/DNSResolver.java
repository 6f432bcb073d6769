package com.alibaba.pdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the HTTP DNS resolver: it resolves IPv4 addresses through the system resolver.
 */
public class DNSResolver {
    private static DNSResolver instance;
    private static boolean ispEnable;

    public static synchronized DNSResolver getInstance() {
        if (instance == null) {
            instance = new DNSResolver();
        }
        return instance;
    }

    public static void setIspEnable(boolean enable) {
        ispEnable = enable;
    }

    /**
     * The first IPv4 address of the host, or null when it does not resolve.
     */
    public String getIPV4ByHost(String host) {
        String[] ips = getIPsV4ByHost(host);
        return ips.length > 0 ? ips[0] : null;
    }

    public String[] getIPsV4ByHost(String host) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            // no address: empty
        }
        return ips.toArray(new String[0]);
    }
}
