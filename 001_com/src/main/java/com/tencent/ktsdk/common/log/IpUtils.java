/*
 * Walks the network interfaces in the order the system lists them and returns the text form of the
 * first address that is not loopback and is of the family asked for; when none is found, or on an
 * exception, it returns "".
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The box's own IP address: the first non-loopback address, IPv6 when asked for.
 */
public class IpUtils {
    public static String getIP(Context context, boolean useIpv6) {
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            while (nets != null && nets.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    // With useIpv6 false only IPv4 addresses match, and with true only IPv6, so a
                    // box with just one family gives "" for the other.
                    if ((useIpv6 && addr instanceof Inet6Address) || (!useIpv6 && addr instanceof Inet4Address)) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            TVCommonLog.e("IpUtils", "getIP, ex: " + e.toString());
        }
        return "";
    }
}
