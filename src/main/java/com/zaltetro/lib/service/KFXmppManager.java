/*
 * Owns the single XMPP connection to the support server. connectAsync sets the state to CONNECTING
 * and runs connect on a new thread. connect logs in, registering a random account on first use,
 * adds the message and presence listeners, publishes the connection, notifies listeners and
 * broadcasts CONNECTED. A close resets the connection and room and broadcasts DISCONNECTED. A
 * queue request made before login is parked and replayed after connect. Shared fields are guarded
 * by the instance lock; the listener list has its own lock.
 */
package com.zaltetro.lib.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltetro.lib.db.MucMessageHelper;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.ConnectionWrapper;
import com.zaltetro.lib.xmpp.IXmppConnectionChangeListener;
import com.zaltetro.lib.xmpp.MUCChatPacketListener;
import com.zaltetro.lib.xmpp.QueueStatusListener;
import com.zaltetro.lib.xmpp.XmppBuddies;
import com.zaltetro.lib.xmpp.XmppConnectionChangeListener;
import com.zaltetro.lib.xmpp.XmppMuc;
import com.zaltetro.lib.xmpp.XmppVCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.workgroup.user.Workgroup;

/**
 * 客服连接: 一个到客服服务器的 XMPP 连接(地址取系统属性 kf.xmpp.host / kf.xmpp.port),
 * 本机账号(没有时在服务器上注册), 连接状态广播, 工作组的在线查询和排队, 群聊消息的收发。
 */
public class KFXmppManager {

	// CONNECTION_CHANGED 广播的 new_state
	private static final int DISCONNECTED = 1;
	private static final int CONNECTING = 2;
	private static final int CONNECTED = 3;

	private static final String ACTION_CONNECTION_CHANGED = "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED";
	private static final String ACTION_WORKGROUP_ONLINESTATUS = "com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS";

	private static KFXmppManager instance = null;

	private Context context;
	private KFSettingsManager settings;
	private Handler mainHandler;

	private XMPPConnection connection = null;
	/**
	 * Changed only through updateState; connectAsync reads it to refuse a second connect while one
	 * is running.
	 */
	private int state = DISCONNECTED;

	private List<IXmppConnectionChangeListener> listeners = new ArrayList<IXmppConnectionChangeListener>();

	/** 工作组名 -> Workgroup(每个 Workgroup 都在连接上加监听, 所以只建一次) */
	private Map<String, Workgroup> workgroups = new HashMap<String, Workgroup>();

	/** 连上之前要求排队的工作组 */
	private String pendingWorkgroup = null;

	/** 已进入的客服群聊房间 */
	private String mucRoom = null;

	private KFXmppManager(Context context) {
		this.context = context.getApplicationContext();
		// KFMainService's static toast and wake-lock helpers read this context.
		KFMainService.appContext = this.context;
		settings = KFSettingsManager.getSettingsManager(this.context);
		mainHandler = new Handler(Looper.getMainLooper());

		XmppBuddies.getInstance(this.context).registerListener(this);
		XmppMuc.getInstance(this.context).registerListener(this);
		XmppVCard.getInstance(this.context).registerListener(this);
	}

	public static synchronized KFXmppManager getInstance(Context context) {
		if (instance == null) {
			instance = new KFXmppManager(context);
		}
		return instance;
	}

	/**
	 * Listeners are called from the connect thread and from the connection's close callbacks, not
	 * from the main thread.
	 */
	public void registerConnectionChangeListener(IXmppConnectionChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/** 在后台连接并登录; 已登录时再广播一次当前状态 */
	public synchronized void connectAsync() {
		// A connect is already running, so this call does nothing; only one connect thread runs at
		// a time.
		if (state == CONNECTING) {
			return;
		}
		// Already logged in: the state is broadcast again so a newly registered receiver learns
		// it.
		if (state == CONNECTED) {
			broadcastState(CONNECTED);
			return;
		}
		// The state changes before the thread starts, so a call arriving meanwhile sees CONNECTING
		// and returns.
		updateState(CONNECTING);
		new Thread() {
			public void run() {
				connect();
			}
		}.start();
	}

	/**
	 * Runs on the thread that connectAsync starts. On failure listeners get onError and the state
	 * returns to DISCONNECTED, so a later connectAsync can try again.
	 */
	private void connect() {
		XMPPConnection con = null;
		try {
			con = login();
		} catch (Exception e) {
			KFLog.d("客服连接失败: " + e);
			for (IXmppConnectionChangeListener listener : copyListeners()) {
				listener.onError(e);
			}
			updateState(DISCONNECTED);
			return;
		}

		// Both kinds of close go through closed(). Reconnection is turned off in login, so the
		// reconnect callbacks stay empty.
		con.addConnectionListener(new ConnectionListener() {
			public void connectionClosed() {
				closed();
			}

			public void connectionClosedOnError(Exception e) {
				KFLog.d("客服连接断开: " + e);
				closed();
			}

			public void reconnectingIn(int seconds) {
			}

			public void reconnectionSuccessful() {
			}

			public void reconnectionFailed(Exception e) {
			}
		});

		// 群聊消息(只收有正文的)
		con.addPacketListener(new MUCChatPacketListener(context), new AndFilter(new MessageTypeFilter(
				Message.Type.groupchat), new PacketFilter() {
			// A groupchat packet without a body is dropped before it reaches the listener.
			public boolean accept(Packet packet) {
				return ((Message) packet).getBody() != null;
			}
		}));

		// 自己在客服房间里的出席: 进入/离开房间
		con.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				Presence presence = (Presence) packet;
				String from = presence.getFrom();
				// Only presence from an address XmppMuc accepts as a room, whose resource (the
				// nick) is our username, counts. Available presence sets that room; any other
				// presence clears it.
				if (from != null && XmppMuc.isMUCRoom(from)
						&& StringUtils.parseResource(from).equals(settings.getUsername())) {
					setMucRoom(presence.isAvailable() ? StringUtils.parseBareAddress(from) : null);
				}
			}
		}, new PacketTypeFilter(Presence.class));

		// The cached workgroups and the room are reset because each cached Workgroup was built on
		// the previous connection and a fresh login has joined no room.
		synchronized (this) {
			connection = con;
			workgroups.clear();
			mucRoom = null;
		}
		ConnectionWrapper.setConnectionInstance(con);

		// Subclasses of XmppConnectionChangeListener get newConnection just before their
		// onAuthenticated, listener by listener.
		for (IXmppConnectionChangeListener listener : copyListeners()) {
			if (listener instanceof XmppConnectionChangeListener) {
				((XmppConnectionChangeListener) listener).newConnection(con);
			}
			listener.onAuthenticated();
		}
		// CONNECTED is broadcast only after every listener has the new connection.
		updateState(CONNECTED);

		String workgroup;
		// Taken and cleared under the lock so a parked request is replayed once; joinQueue then
		// finds a logged-in connection.
		synchronized (this) {
			workgroup = pendingWorkgroup;
			pendingWorkgroup = null;
		}
		if (workgroup != null) {
			joinQueue(workgroup);
		}
	}

	/** 连接并用本机账号登录; 没有账号时先注册 */
	private XMPPConnection login() throws XMPPException {
		String host = System.getProperty("kf.xmpp.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("kf.xmpp.port", "5222"));
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, KFTools.APP_DOMAIN);
		config.setReconnectionAllowed(false);

		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		// onConnected fires after the socket connects and before login.
		for (IXmppConnectionChangeListener listener : copyListeners()) {
			listener.onConnected();
		}

		try {
			if (settings.getUsername() == null) {
				// The 36-character UUID loses its four dashes and leaves 32 hex digits. The
				// username is android_ plus the first 12 digits; the password is the remaining 20.
				String id = UUID.randomUUID().toString().replace("-", "");
				String username = "android_" + id.substring(0, 12);
				String password = id.substring(12);
				con.getAccountManager().createAccount(username, password);
				// Saved only after createAccount succeeds, so a failed registration stores nothing
				// and the next login registers again.
				settings.setAccount(username, password);
			}
			con.login(settings.getUsername(), settings.getPassword(), KFTools.APP_RESOURCE);
		} catch (XMPPException e) {
			// Disconnects after a failed register or login so no half-open connection is left,
			// then passes the error on to connect.
			con.disconnect();
			throw e;
		}
		return con;
	}

	/**
	 * Clears the connection and room under the lock, then the shared reference, then tells
	 * listeners and broadcasts DISCONNECTED, which lets connectAsync connect again.
	 */
	private void closed() {
		synchronized (this) {
			connection = null;
			mucRoom = null;
		}
		ConnectionWrapper.setConnectionInstance(null);
		for (IXmppConnectionChangeListener listener : copyListeners()) {
			listener.onDisconnected();
		}
		updateState(DISCONNECTED);
	}

	/** 查询工作组是否有客服在线, 广播 WORKGROUP_ONLINESTATUS(onlinestatus: online / offline); 会阻塞 */
	public void checkWorkgroupOnline(String workgroupName) {
		// Null when not logged in, which reports offline instead of failing.
		Workgroup workgroup = getWorkgroup(workgroupName);
		String status = "offline";
		if (workgroup != null && workgroup.isAvailable()) {
			status = "online";
		}
		KFLog.d("工作组 " + workgroupName + ": " + status);

		final Intent intent = new Intent(ACTION_WORKGROUP_ONLINESTATUS);
		intent.putExtra("onlinestatus", status);
		mainHandler.post(new Runnable() {
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}

	/** 加入工作组的排队; 客服接入后服务器发来群聊邀请, XmppMuc 自动进入房间。会阻塞 */
	public void joinQueue(String workgroupName) {
		Workgroup workgroup;
		// Lookup and parking share one lock with connect's handover, so a request made during a
		// connect is either parked and replayed, or sees the logged-in connection.
		synchronized (this) {
			workgroup = getWorkgroup(workgroupName);
			if (workgroup == null) {
				// 还没连上: 连上后再排队
				pendingWorkgroup = workgroupName;
				// Only the latest parked workgroup is kept. If a connect is already running this
				// call does nothing, and that running connect still replays the parked name.
				connectAsync();
				return;
			}
		}
		try {
			// Skips joining again while already in this workgroup's queue.
			if (!workgroup.isInQueue()) {
				// Joins with no extra metadata, using the saved username as the user id.
				workgroup.joinQueue(new HashMap<String, String>(), settings.getUsername());
			}
		} catch (XMPPException e) {
			// A failed join is only logged; no broadcast tells the caller.
			KFLog.d("排队失败: " + e);
		}
	}

	private synchronized Workgroup getWorkgroup(String workgroupName) {
		// Null until logged in; callers take null to mean not connected.
		if (connection == null || !connection.isAuthenticated()) {
			return null;
		}
		Workgroup workgroup = workgroups.get(workgroupName);
		// Built once per name on the current connection, with the name, @ and APP_WORKGROUP_DOMAIN
		// as its address, given a queue listener and cached.
		if (workgroup == null) {
			workgroup = new Workgroup(workgroupName + "@" + KFTools.APP_WORKGROUP_DOMAIN, connection);
			workgroup.addQueueListener(new QueueStatusListener());
			workgroups.put(workgroupName, workgroup);
		}
		return workgroup;
	}

	/** 已进入的客服房间, 还没进入时为 null */
	public synchronized String getMucRoom() {
		return mucRoom;
	}

	private synchronized void setMucRoom(String room) {
		mucRoom = room;
	}

	/** 在客服房间里发一条群聊消息, 并记入当前工作组的聊天记录 */
	public boolean sendMucMessage(String roomJID, String body) {
		XMPPConnection con;
		synchronized (this) {
			// The connection is read under the lock but used outside it, so the network send does
			// not hold the lock.
			con = connection;
		}
		if (con == null || !con.isAuthenticated()) {
			return false;
		}
		Message message = new Message(roomJID, Message.Type.groupchat);
		message.setBody(body);
		con.sendPacket(message);

		// Recorded with datastore 0 under the stored current workgroup, with our username as nick,
		// so the chat screen shows it as our own.
		MucMessageHelper.getInstance(context).addMessage(settings.currentWorkgroupName(),
				settings.getUsername(), body, 0);
		return true;
	}

	/**
	 * Returns a snapshot so listeners run outside the list lock and others can register meanwhile.
	 */
	private List<IXmppConnectionChangeListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<IXmppConnectionChangeListener>(listeners);
		}
	}

	/**
	 * Synchronized so the stored state and connectAsync's checks stay consistent.
	 */
	private synchronized void updateState(int newState) {
		state = newState;
		broadcastState(newState);
	}

	/** 在主线程广播, 让刚在 onStart 里注册的接收者也能收到 */
	private void broadcastState(int newState) {
		final Intent intent = new Intent(ACTION_CONNECTION_CHANGED);
		intent.putExtra("new_state", newState);
		mainHandler.post(new Runnable() {
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}
}
