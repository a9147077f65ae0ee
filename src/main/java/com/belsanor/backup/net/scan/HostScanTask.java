package com.belsanor.backup.net.scan;

import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Scans hosts for open ports and reports each host that answers on one of them. Messages to the
 * handler: 2 when the scan starts, 5 with the host address in obj for each host found, 1 when done.
 */
public final class HostScanTask implements Runnable {

	private static final int TIMEOUT = 200;

	private final String[] addresses;
	private final int[] ports;
	private final Handler handler;

	public HostScanTask(String[] addresses, int[] ports, Handler handler) {
		this.addresses = addresses;
		this.ports = ports;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(2);
		for (String address : addresses) {
			for (int port : ports) {
				if (isOpen(address, port)) {
					handler.sendMessage(handler.obtainMessage(5, address));
					break;
				}
			}
		}
		handler.sendEmptyMessage(1);
	}

	private static boolean isOpen(String address, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), TIMEOUT);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
