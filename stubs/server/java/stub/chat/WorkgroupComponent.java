// Local stand-in for the Fastpath workgroup service (http://jabber.org/protocol/workgroup) that
// Vysper lacks, at workgroup.chat.example: a workgroup answers presence as available while an
// agent is online, acknowledges join-queue/depart-queue, and invites each queued visitor into the
// room where the workgroup's agent sits. It writes no chat text of its own.
package stub.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.PresenceStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

public class WorkgroupComponent implements Component, StanzaProcessor {

	static final String NS_WORKGROUP = "http://jabber.org/protocol/workgroup";
	static final String NS_MUC_USER = "http://jabber.org/protocol/muc#user";

	private final ServerRuntimeContext context;
	/** workgroup name -> room of its online agent */
	private final Map<String, String> agentRooms = new HashMap<String, String>();
	/** workgroup name -> visitors waiting in its queue */
	private final Map<String, List<Entity>> queues = new HashMap<String, List<Entity>>();
	private final LinkedBlockingQueue<String> joinRequests = new LinkedBlockingQueue<String>();

	public WorkgroupComponent(ServerRuntimeContext context) {
		this.context = context;
	}

	public String getSubdomain() {
		return "workgroup";
	}

	public StanzaProcessor getStanzaProcessor() {
		return this;
	}

	void agentOnline(String workgroup, String roomJid) {
		List<Entity> waiting;
		synchronized (this) {
			agentRooms.put(workgroup, roomJid);
			waiting = queues.remove(workgroup);
		}
		if (waiting != null) {
			for (Entity visitor : waiting) {
				invite(workgroup, roomJid, visitor);
			}
		}
	}

	synchronized void agentOffline(String workgroup) {
		agentRooms.remove(workgroup);
	}

	String nextJoinRequest(long timeoutMillis) throws InterruptedException {
		return joinRequests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void processStanza(ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext,
			Stanza stanza, SessionStateHolder sessionStateHolder) {
		Entity from = stanza.getFrom();
		Entity to = stanza.getTo();
		if (from == null || to == null || !to.isNodeSet()) {
			return;
		}
		String workgroup = to.getNode();
		String type = stanza.getAttributeValue("type");

		if ("presence".equals(stanza.getName())) {
			// an available presence asks whether the workgroup takes chats now
			if (type == null) {
				boolean online;
				synchronized (this) {
					online = agentRooms.containsKey(workgroup);
				}
				relay(from, StanzaBuilder.createPresenceStanza(to.getBareJID(), from, null,
						online ? null : PresenceStanzaType.UNAVAILABLE, null, null).build());
			}
		} else if ("iq".equals(stanza.getName())) {
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			XMLElement query = stanza.getFirstInnerElement();
			String roomJid = null;
			if (query != null && NS_WORKGROUP.equals(query.getNamespaceURI())) {
				if ("join-queue".equals(query.getName())) {
					synchronized (this) {
						roomJid = agentRooms.get(workgroup);
						if (roomJid == null) {
							List<Entity> waiting = queues.get(workgroup);
							if (waiting == null) {
								waiting = new ArrayList<Entity>();
								queues.put(workgroup, waiting);
							}
							waiting.add(from);
						}
					}
					joinRequests.add(workgroup + " " + from.getFullQualifiedName());
				} else if ("depart-queue".equals(query.getName())) {
					synchronized (this) {
						List<Entity> waiting = queues.get(workgroup);
						if (waiting != null) {
							waiting.remove(from);
						}
					}
				}
			}
			// Every get or set iq gets an empty result here, even one with no workgroup query or
			// an unknown one, whereas XMPP requires a service that does not support the payload to
			// answer with a service-unavailable error.
			relay(from, StanzaBuilder.createIQStanza(to, from, IQStanzaType.RESULT,
					stanza.getAttributeValue("id")).build());
			if (roomJid != null) {
				invite(workgroup, roomJid, from);
			}
		}
	}

	public void processTLSEstablished(SessionContext sessionContext, SessionStateHolder sessionStateHolder) {
	}

	/** A MUC invitation sent from the agent's room, marked with the workgroup it comes through. */
	private void invite(String workgroup, String roomJid, Entity visitor) {
		String workgroupJid = workgroup + "@" + getSubdomain() + "." + ChatServer.DOMAIN;
		StanzaBuilder message = new StanzaBuilder("message", "jabber:client");
		message.addAttribute("from", roomJid);
		message.addAttribute("to", visitor.getFullQualifiedName());
		message.startInnerElement("x", NS_MUC_USER);
		message.startInnerElement("invite", NS_MUC_USER).addAttribute("from", workgroupJid);
		message.endInnerElement();
		message.endInnerElement();
		message.startInnerElement("workgroup", NS_WORKGROUP).addAttribute("jid", workgroupJid);
		message.endInnerElement();
		relay(visitor, message.build());
	}

	private void relay(Entity receiver, Stanza stanza) {
		try {
			context.getStanzaRelay().relay(receiver, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
