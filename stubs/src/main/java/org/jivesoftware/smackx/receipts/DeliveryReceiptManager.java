// Local stand-in for Smack's DeliveryReceiptManager (XEP-0184 message delivery receipts), which Smack 3.2.1
// lacks. addDeliveryReceiptRequest adds <request xmlns='urn:xmpp:receipts'/> to a message; with auto
// receipts enabled, each incoming message carrying that request is answered with
// <received xmlns='urn:xmpp:receipts' id='(its packet id)'/>.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each connection gets one manager, kept in a WeakHashMap so that the map does not keep a dropped
 * connection alive. enableAutoReceipts adds its packet listener only on the first call, and
 * nothing here removes it. Each receipt goes back to the sender as a normal-type message that
 * echoes the request's packet id.
 */
public class DeliveryReceiptManager {
	private static final String NAMESPACE = "urn:xmpp:receipts";
	private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<Connection, DeliveryReceiptManager>();

	private Connection connection;
	private boolean autoReceipts = false;

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public synchronized void enableAutoReceipts() {
		if (autoReceipts) {
			return;
		}
		autoReceipts = true;
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (!(packet instanceof Message) || packet.getFrom() == null) {
					return;
				}
				Message ack = new Message(packet.getFrom(), Message.Type.normal);
				ack.addExtension(new Receipt("received", packet.getPacketID()));
				connection.sendPacket(ack);
			}
		}, new PacketExtensionFilter("request", NAMESPACE));
	}

	public static void addDeliveryReceiptRequest(Message message) {
		message.addExtension(new Receipt("request", null));
	}

	/** <request/> 或 <received id=""/> 扩展 */
	private static class Receipt implements PacketExtension {
		private String element;
		private String id;

		Receipt(String element, String id) {
			this.element = element;
			this.id = id;
		}

		@Override
		public String getElementName() {
			return element;
		}

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String toXML() {
			StringBuilder sb = new StringBuilder("<").append(element).append(" xmlns='").append(NAMESPACE).append("'");
			if (id != null) {
				sb.append(" id='").append(StringUtils.escapeForXML(id)).append("'");
			}
			return sb.append("/>").toString();
		}
	}
}
