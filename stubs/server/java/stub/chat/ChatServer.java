// Local stand-in for the customer-service chat server: Apache Vysper (XMPP) on 127.0.0.1, domain
// chat.example, with STARTTLS (self-signed stub/chat/chat.jks, made by
// "keytool -genkeypair -alias chat -keyalg RSA -keysize 2048 -validity 36500 -dname CN=chat.example
//  -storetype JKS -keystore chat.jks -storepass chatpass -keypass chatpass"), SASL PLAIN, in-band
// registration, vcard-temp, MUC at conference.chat.example and a small workgroup component
// (WorkgroupComponent) for the Fastpath queue. The agent is a client that a test or run logs in;
// the server itself invents no replies.
package stub.chat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempModule;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempPersistenceManager;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;

public class ChatServer {

	public static final String DOMAIN = "chat.example";

	private final XMPPServer server;
	private final LoopbackEndpoint endpoint;
	private final WorkgroupComponent workgroups;

	private ChatServer(XMPPServer server, LoopbackEndpoint endpoint, WorkgroupComponent workgroups) {
		this.server = server;
		this.endpoint = endpoint;
		this.workgroups = workgroups;
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port (see port()). */
	public static ChatServer start(int port) throws Exception {
		MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		registry.add(new MemoryVcards());

		XMPPServer server = new XMPPServer(DOMAIN);
		server.setStorageProviderRegistry(registry);
		LoopbackEndpoint endpoint = new LoopbackEndpoint(port);
		server.addEndpoint(endpoint);
		server.setTLSCertificateInfo(ChatServer.class.getResourceAsStream("chat.jks"), "chatpass");
		server.start();
		// Vysper hands each stanza to a thread pool, so one client's stanzas can overtake each other
		// (after a stream restart a reply then goes out with a second XML prolog); handle them in
		// order, on the connection's own I/O thread
		Field processor = DefaultServerRuntimeContext.class.getDeclaredField("stanzaProcessor");
		processor.setAccessible(true);
		processor.set(server.getServerRuntimeContext(), new ProtocolWorker());

		server.addModule(new MUCModule("conference"));
		server.addModule(new VcardTempModule());
		server.addModule(new InBandRegistrationModule());

		WorkgroupComponent workgroups = new WorkgroupComponent(server.getServerRuntimeContext());
		server.getServerRuntimeContext().registerComponent(workgroups);
		return new ChatServer(server, endpoint, workgroups);
	}

	public int port() {
		return endpoint.boundPort;
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Says that an agent of the workgroup is online and sits in the room roomJid (for example
	 * "wg1@conference.chat.example"). Visitors waiting in the queue, and those who join later, are
	 * invited into that room.
	 */
	public void agentOnline(String workgroup, String roomJid) {
		workgroups.agentOnline(workgroup, roomJid);
	}

	/** No agent is online for the workgroup any more: its presence answers unavailable. */
	public void agentOffline(String workgroup) {
		workgroups.agentOffline(workgroup);
	}

	/** The next join-queue request, as "workgroup visitorJid", or null after the timeout. */
	public String nextJoinRequest(long timeoutMillis) throws InterruptedException {
		return workgroups.nextJoinRequest(timeoutMillis);
	}

	/** The client endpoint, bound to the loopback address only. */
	static class LoopbackEndpoint implements Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;
		private final int port;
		volatile int boundPort;

		LoopbackEndpoint(int port) {
			this.port = port;
		}

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.setFilterChainBuilder(chain);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress("127.0.0.1", port));
			boundPort = acceptor.getLocalAddress().getPort();
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}

	/** vcard-temp storage in memory (Vysper's in-memory registry has none). */
	static class MemoryVcards implements VcardTempPersistenceManager {
		private final Map<String, String> cards = new HashMap<String, String>();

		public boolean isAvailable() {
			return true;
		}

		public synchronized String getVcard(Entity entity) {
			return cards.get(entity.getBareJID().getFullQualifiedName());
		}

		public synchronized boolean setVcard(Entity entity, String xml) {
			cards.put(entity.getBareJID().getFullQualifiedName(), xml);
			return true;
		}
	}
}
