/*
 * Finds one IPv4 address of this device by walking every network interface, unless a system
 * property supplies the value first.
 */
package com.belsanor.backup.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's IPv4 address on the local network, whose /24 the SMB scan covers. The setting
 * com.belsanor.backup.address (a system property) gives it instead.
 */
public final class DeviceAddress {

	public static String get() {
		String address = System.getProperty("com.belsanor.backup.address");
		if (address != null)
			return address;
		try {
			// Returns the first non-loopback IPv4 address in the order the interfaces are listed,
			// so with several networks up the choice follows that order. IPv6 addresses are
			// skipped.
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress inet : Collections.list(network.getInetAddresses()))
					if (inet instanceof Inet4Address && !inet.isLoopbackAddress())
						return inet.getHostAddress();
		} catch (SocketException e) {
			// no network: no address
		}
		// Null when no such address exists or the interfaces cannot be read, and callers must
		// handle that.
		return null;
	}
}
