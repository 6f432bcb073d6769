/*
 * Resolves hostnames for OkHttp through an HTTP DNS resolver, with the system resolver as a
 * fallback. Dotted IPv4 literals are turned into addresses directly. Other names take their IPv4
 * answers from DNSResolver, and Dns.SYSTEM is consulted only when none of those yields an address.
 */
package com.dralanix.uniwebview

import com.alibaba.pdns.DNSResolver
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

class HttpDnsLookup(hostnameInterceptor: HostnameInterceptor) : Dns {


    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        Logger.getShared().log("lookup start host: $hostname")
        var addresses: MutableList<InetAddress> = ArrayList()


        // Matches four dot-separated digit groups, for example 10.0.0.1.
        val ipPattern = Regex("\\d+\\.\\d+\\.\\d+\\.\\d+")
        if (ipPattern.matches(hostname)) {  // Already an IP address: resolve it directly, skip the HTTP DNS lookup
            try {
                Logger.getShared().log("lookup  host:$hostname  Already is Ip")
                val address = InetAddress.getByName(hostname)
                addresses.add(address)
                return addresses
            } catch (e: UnknownHostException) {
                println("lookup failed for IP:$hostname")
                throw e
            }
        }

        Logger.getShared().log("real host to lookup host:$hostname")
        val ips = DNSResolver.getInstance().getIPsV4ByHost(hostname)
        // A failing entry ends the loop, but addresses added before it are kept.
        try {
            if (ips != null && ips.isNotEmpty()) {
                for (ip in ips) {
                    val address = InetAddress.getByName(ip)
                    addresses.add(address)
                }
            }
        } catch (ignored: UnknownHostException) {
        }


        if (addresses.isNotEmpty()) {
            Logger.getShared().log("lookup success host: $hostname ,$addresses")
        } else {
            // Dns.SYSTEM reports its own failure by throwing UnknownHostException.
            addresses = Dns.SYSTEM.lookup(hostname).toMutableList()
        }

        return addresses
    }
}
