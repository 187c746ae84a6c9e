/*
 * Adjusts Smack's SOCKS5 file-transfer setup for Android Wi-Fi. On each new connection it turns
 * off proxy prioritization for that connection and republishes the local addresses offered by the
 * shared Socks5Proxy, taken from the device's current Wi-Fi IP.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;

public class XmppLocalS5BProxyManager {
	private static XmppLocalS5BProxyManager instance = null;

	private WifiManager wifiManager;
	/**
	 * The process-wide Smack proxy, shared by every connection.
	 */
	private Socks5Proxy socks5Proxy;

	private XmppLocalS5BProxyManager(Context context)
	{
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		socks5Proxy = Socks5Proxy.getSocks5Proxy();
	}

	public static XmppLocalS5BProxyManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new XmppLocalS5BProxyManager(context);
		}
		return instance;
	}

	
	public void registerListener(KFXmppManager manager) {
		manager.registerConnectionChangeListener(new XmppConnectionChangeListener() {
			
			@Override
			public void newConnection(XMPPConnection con) {
                disableProxyPrioritization(con);
                updateLocalAddresses();
			}
		});
	}
	
	/**
     * Updates the list of local addresses that is contained in the
     * Bytestream. Should be called if a local interface appears or disappears.
     */
    final void updateLocalAddresses() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // If there is no Wi-Fi info or no assigned address, this list stays empty, and
        // replaceLocalAddresses then clears any address advertised before.
        List<String> addresses = new ArrayList<String>();
 
        if (wifiInfo != null) {
            String ip = KFUtils.ipIntToString(wifiInfo.getIpAddress());
            // The unassigned address is skipped, so only a real Wi-Fi address is offered to peers.
            if (!ip.equals("0.0.0.0")) {
                addresses.add(ip);
            }
        }
        socks5Proxy.replaceLocalAddresses(addresses);

    }

    /**
     * Disables automatic proxy prioritization on the connection's SOCKS5 bytestream manager.
     *
     * @param connection the connection that should manage file transfers
     */
    static void disableProxyPrioritization(XMPPConnection connection) {
        Socks5BytestreamManager manager = Socks5BytestreamManager
                .getBytestreamManager(connection);
        // With prioritization off, Smack no longer favours a proxy just because it worked for an
        // earlier transfer.
        manager.setProxyPrioritizationEnabled(false);
    }

}
