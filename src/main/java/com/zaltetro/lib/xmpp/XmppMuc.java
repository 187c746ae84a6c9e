/*
 * Wraps Smack multi-user chat calls to list, join, leave, create and query rooms and to invite
 * users, all on one static connection. That connection is only set when a new connection reaches
 * the listener added in registerListener, so until then almost every method returns early, empty
 * or null. getInstance must run before the static join methods, because its constructor sets the
 * static settings these read for the nickname. Rooms joined here are kept in joinedChats under the
 * room name plus KFTools.APP_AT_MUC_DOMAIN, and leaveRoom and getAllMember look rooms up by that
 * same key.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class XmppMuc {

	static XMPPConnection connection = null;
	private static KFSettingsManager settings = null;
	private static DiscussionHistory history = null;

	private static XmppMuc instance = null;

	/**
	 * 进入的群组列表
	 */
	private static Map joinedChats = new HashMap();
	private XmppMuc(Context context) {

		settings = KFSettingsManager
				.getSettingsManager(context);
		
		history = new DiscussionHistory();
		history.setMaxChars(0);
	}
	
	/**
	 * Returns an empty list after a toast when there is no authenticated connection. If room
	 * discovery throws, it returns whatever was collected before the failure, which may be empty.
	 */
	public static List getALLChatRooms()
	{
		List entryList = null; 
		if ((connection == null) || (!connection.isAuthenticated()))
		{
			KFMainService.displayToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",null,false);			
			return new ArrayList();
		}
		
		try {
			entryList = new ArrayList();
			// 获得群组
			Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(
					connection, KFTools.APP_MUC_DOMAIN);
			
			for (HostedRoom entry : rooms) 
			{
				KFLog.d("\ufffd\ufffd\ufffd\u05a3\ufffd" + entry.getName() + " - ID:" + entry.getJid());
				entryList.add(new KFChatGroupsEntity(entry.getJid(),entry.getName()));
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		
		return entryList;
	}
	
	/**
	 * Lazily creates the single instance. The first call also fills the static settings, which
	 * joinRoom, createReservedRoom and inviteUser need.
	 */
	public static XmppMuc getInstance(Context context) {
		if (instance == null) {
			instance = new XmppMuc(context);
		}

		return instance;
	}
	/**
	 * Asks the server which rooms the given user's full JID (user plus a fixed domain and
	 * resource) has joined. It returns null when not connected, whereas getMyJoinedRoomsEntity
	 * returns an empty list in that case.
	 */
	public static List getJoinedRooms(String user)
	{
		if (connection!=null && connection.isAuthenticated())
		{
			Iterator iter = MultiUserChat.getJoinedRooms(connection, user + "@chat.example/android_kefu_sdk");
			
			List names = new ArrayList();
			
			while(iter.hasNext())
			{
				String name  = (String) iter.next();
				KFLog.d(user + ":" + name);
				names.add(name);
			}
			
			return names;
		}
		
		return null;
	}
	
	public static List getMyJoinedRoomsEntity()
	{
		if (connection!=null && connection.isAuthenticated())
		{
			Iterator iter = MultiUserChat.getJoinedRooms(connection, settings.getUsername() + "@chat.example/android_kefu_sdk");
			
			List roomList = new ArrayList();
			
			while(iter.hasNext())
			{
				String name  = (String) iter.next();
				KFLog.d(name);

				roomList.add(new KFChatGroupsEntity(name));
			}
			
			return roomList;
		}
		
		return new ArrayList();
	}
	
	public static RoomInfo getRoomInfo(String roomJID)
	{		
		RoomInfo info = null;
		try {
			info = MultiUserChat.getRoomInfo(connection,
					roomJID);
		} catch (XMPPException e) {
			// room info is unavailable; null is returned
		}
		
		return info;
	}

	/**
	 * Compares only the server part of the JID, so "lobby@" + APP_MUC_DOMAIN + "/nick" counts as a
	 * room. A JID on any other domain returns false.
	 */
	public static boolean isMUCRoom(String to)
	{
		String serverName = StringUtils.parseServer(to);
		if (serverName.equals(KFTools.APP_MUC_DOMAIN))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * 进入群聊
	 * 
	 * @param roomName
	 */
	public static void joinRoom(String roomName) {
		if (connection == null || (!connection.isAuthenticated()))
		{
			KFMainService.displayToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",null,false);
			return;
		}	

		// user name as nickname
		String nickName = settings.getUsername();
		// roomName must be the node part only, because the MUC domain is appended here to form the
		// map key.
		String roomId = roomName + KFTools.APP_AT_MUC_DOMAIN;
		// {@link MultiUserChat} require bare JID.

		MultiUserChat muc = new MultiUserChat(connection, roomId);
		try {
			muc.join(nickName);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}		
		
		// Reached only when join succeeds, so failed joins are never recorded.
		joinedChats.put(roomId, muc);
	}

	public static void joinRoom(String roomName, String password) 
	{
		if (connection==null || (!connection.isAuthenticated())) 
		{
			KFMainService.displayToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",null,false);			
			return;
		}
		
		// user name as nickname
		String nickName = settings.getUsername();
		// Uses the same key form as joinRoom(String), so leaveRoom(String) can find rooms joined
		// through either overload.
		String roomId = roomName + KFTools.APP_AT_MUC_DOMAIN;
		// {@link MultiUserChat} require bare JID.

		MultiUserChat muc = new MultiUserChat(connection, roomId);
		try {
			muc.join(nickName,password);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}		
		
		joinedChats.put(roomId, muc);
	}

	// in case of History needed
	public static void joinRoom(String roomName, String password,
			int maxStanzas) 
	{

		// Unlike the other overloads, this one returns without a toast when disconnected.
		if (connection==null || (!connection.isAuthenticated())) {
			return;
		}

		String nickName = settings.getUsername();
		String roomId = roomName + KFTools.APP_AT_MUC_DOMAIN; // {@link MultiUserChat}
																// require bare
																// JID.

		MultiUserChat muc = new MultiUserChat(connection, roomId);

		// This local history shadows the static field, and it caps the messages the room replays
		// on entry at maxStanzas.
		DiscussionHistory history = new DiscussionHistory();
		history.setMaxStanzas(maxStanzas); // only maxStanzas history
											// stanzas.

		try {
			// Blocks for at most Smack's packet reply timeout while waiting for the room's answer.
			muc.join(nickName, password, history,
					SmackConfiguration.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		joinedChats.put(roomId, muc);
	}

	public static void leaveRoom() 
	{
		// Leaves every recorded room that is still joined. The isJoined check matters because
		// entries stay in the map after leaving.
		for (Object key : joinedChats.keySet()) {
			MultiUserChat muc = (MultiUserChat) joinedChats.get((String) key);
			if (muc.isJoined())
				muc.leave();
		}
	}

	public static void leaveRoom(String roomName) {

		if (connection==null || (!connection.isAuthenticated())) {
			return;
		}


		String roomId = roomName + KFTools.APP_AT_MUC_DOMAIN;
		
		// Only rooms joined through this class can be found here, and a room that is not found is
		// just logged.
		MultiUserChat muc = (MultiUserChat) joinedChats.get(roomId);

		if (muc != null)
		{
			KFLog.d("will leave:" + roomName);
			muc.leave();
		}
		else
		{
			KFLog.d("not found:" + roomName);
		}
	}

	/**
	 * Creating the room and then submitting an empty "submit" form accepts the server's default
	 * configuration, which gives an instant room in XEP-0045 terms. The room is not added to
	 * joinedChats.
	 */
	public void createInstantRoom(String roomName, String nickname) 
	{
		if ((connection==null) || (!connection.isAuthenticated())) 
		{
			KFMainService.displayToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",null,false);			
			return;
		}
		
		String roomId = roomName + KFTools.APP_AT_MUC_DOMAIN;
		// {@link MultiUserChat} require bare JID.

		MultiUserChat muc = new MultiUserChat(connection, roomId);//房间名称@服务地址
		try 
		{
			muc.create(nickname);//人的昵称
			muc.sendConfigurationForm(new Form("submit"));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Creates the room using the stored username as nickname, fetches the server's configuration
	 * form, fills in answers and submits them, and then joins the room. It returns false when
	 * disconnected or on any failure except the one matched in the catch. A failure inside the
	 * later joinRoom does not change the result.
	 */
	public  boolean createReservedRoom(String roomName) {

		
		
		boolean ret = true;

		if ((connection==null) || (!connection.isAuthenticated())) 
		{
			return false;
		}

		String roomId = roomName + KFTools.APP_AT_MUC_DOMAIN;
		// {@link MultiUserChat} require bare JID.

		MultiUserChat muc = new MultiUserChat(connection, roomId);
		try
		{
			muc.create(settings.getUsername());

			// configuring the room
			Form form = muc.getConfigurationForm();
			Form submitForm = form.createAnswerForm();

			// In Smack, setAnswer throws when the server's form has no field of that name. That
			// failure lands in the catch and makes the method return false.
			submitForm.setAnswer("muc#roomconfig_roomname", roomName); // 房间名称
			submitForm.setAnswer("muc#roomconfig_roomdesc",
					"room description"); // 房间描述
			submitForm.setAnswer("muc#roomconfig_enablelogging", true);

			submitForm.setAnswer("muc#roomconfig_changesubject", true);

			submitForm.setAnswer("muc#roomconfig_allowinvites", true);

			submitForm.setAnswer("muc#roomconfig_allowvisitorstatus", true);
			submitForm.setAnswer("muc#roomconfig_allowvisitornickchange", true);

			submitForm.setAnswer("muc#roomconfig_allowvoicerequests", true);
			// XEP-0045 gives this interval in seconds, so 1800 means one voice request per 30
			// minutes.
			submitForm.setAnswer("muc#roomconfig_voicerequestmininterval", 1800);

			submitForm.setAnswer("allow_private_messages", true);
			submitForm.setAnswer("allow_query_users", true);
			submitForm.setAnswer("muc#roomconfig_publicroom", true);

			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			submitForm.setAnswer("public_list", true);
			submitForm.setAnswer("muc#roomconfig_moderatedroom", true);
			submitForm.setAnswer("muc#roomconfig_membersonly", false);

			submitForm
					.setAnswer("muc#roomconfig_passwordprotectedroom", false);
			submitForm.setAnswer("muc#roomconfig_roomsecret", "ROOM_SECRET");
			
			// send the completed form to the server to
			// configure the room
			muc.sendConfigurationForm(submitForm);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			String errMsg = e.getMessage();
			// Only this exact message is treated as non-fatal, and in that case the method goes on
			// to join the room. Any other exception message returns false.
			if ("Creation failed - Missing acknowledge of room creation.".equals(errMsg))
			{
				joinRoom(roomName);
			}
			else
			{
				return false;
			}
		}
		joinRoom(roomName);
		return ret;
	}

	public ArrayList getAllMember(String roomName) {
		ArrayList allMember = new ArrayList();
		String roomId = roomName + KFTools.APP_AT_MUC_DOMAIN;
		// {@link MultiUserChat} require bare JID.
		MultiUserChat muc = (MultiUserChat) joinedChats.get(roomId);
		// When the room is not recorded, a fresh MultiUserChat is used. Smack builds the occupant
		// list from presences received after joining, so for a room that was never joined the list
		// comes back empty.
		if (muc == null) {
			muc = new MultiUserChat(connection, roomId);
		}
		Iterator its = muc.getOccupants();
		while (its.hasNext()) {
			String roomID = (String) its.next();
			// occupant JID is room@service/nickname; keep the nickname
			int index = roomID.indexOf("/");
			// For "room@service/alice" the slash is at some index i and substring(i + 1) yields
			// "alice". With no slash, indexOf gives -1 and the whole string is kept.
			roomID = roomID.substring(index + 1);
			allMember.add(roomID);
		}
		return allMember;
	}

	public void init(String jid) {
		if ((connection==null) || (!connection.isAuthenticated())) 
		{
			return;
		}
		List entryList = new ArrayList();
		ServiceDiscoveryManager discoManager = ServiceDiscoveryManager
				.getInstanceFor(connection);
		try 
		{
			// 获得所有的联系人条目,检查是否支持MUC
			DiscoverItems items = discoManager.discoverItems(jid);
			Iterator ite = items.getItems();
			while (ite.hasNext()) 
			{
				DiscoverItems.Item entry = (DiscoverItems.Item) ite.next();
				System.out.println(entry.getEntityID());
				System.out.println(entry.getName());
				entryList.add(entry);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public void initHostRoom() 
	{
		if ((connection==null) || (!connection.isAuthenticated())) 
		{
			return;
		}
		try 
		{
			// 获得群组
			Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(
					connection, KFTools.APP_MUC_DOMAIN);
			// Only logs each hosted room, and nothing is kept.
			for (HostedRoom entry : rooms) 
			{
				KFLog.d("\ufffd\ufffd\ufffd\u05a3\ufffd" + entry.getName() + " - ID:" + entry.getJid());
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public  void inviteUser(final String roomName, String to, String reason) 
	{
		if ((connection==null) || (!connection.isAuthenticated())) 
		{
			return;
		}

		// to is a bare user name, and APP_AT_DOMAIN is appended to build the invitee JID.
		String inviteeJID = to + KFTools.APP_AT_DOMAIN;
		String roomJID = roomName + KFTools.APP_AT_MUC_DOMAIN;
		MultiUserChat muc = new MultiUserChat(connection, roomJID);
		
		muc.addInvitationRejectionListener(new InvitationRejectionListener() 
		{
			public void invitationDeclined(String invitee, String reason) 
			{
			}
		});

		// Sends the invitation through a MultiUserChat that this method never joins.
		muc.invite(inviteeJID, reason);
	}

	public  void inviteUser(final String roomName, String password, String to, String reason) 
	{	
		if ((connection==null) || (!connection.isAuthenticated())) 
		{
			return;
		}
		
		String inviteeJID = to + KFTools.APP_AT_DOMAIN;
		String roomJID = roomName + KFTools.APP_AT_MUC_DOMAIN;

		MultiUserChat muc = new MultiUserChat(connection, roomJID);
		try {
			// A failed join is only printed, and the invitation below is still sent.
			muc.join(settings.getUsername(), password);
		} catch (Exception e) {
			e.printStackTrace();
		}

		muc.addInvitationRejectionListener(new InvitationRejectionListener() {

			public void invitationDeclined(String invitee, String reason) {
			}
		});
		muc.invite(inviteeJID, reason);
	}

	public boolean isMUCSupported(String jid) {
		// Runs a service discovery check on jid plus a fixed domain and resource, not on jid
		// alone.
		boolean isSupported = MultiUserChat.isServiceEnabled(connection, jid + "@chat.example/android_kefu_sdk");

		return isSupported;
	}

	public void registerListener(KFXmppManager xmppManager) 
	{
		// Runs for every new connection: it stores the connection in the static field that every
		// other method reads, and it attaches an invitation listener to that connection.
		xmppManager.registerConnectionChangeListener(new XmppConnectionChangeListener() 
		{
			@Override
			public void newConnection(XMPPConnection connection) 
			{
				XmppMuc.connection = connection;
				MultiUserChat.addInvitationListener(connection, new InvitationListener() {

					@Override
					public void invitationReceived(Connection conn, String room,
							String inviter, String reason, String password,
							Message message) {
						KFLog.d("room:" + room + ",inviter:" + inviter + ",reason:" + reason + ",password:" + password + "message:" + message.getFrom() + ":" + message.getBody());

						// 自动进群
						joinRoom(StringUtils.parseName(room));
					}
				});
			}
		});
	}

	public void startPrivateChatWith(String roomName, String to, String message) {
		if ((connection==null) || (!connection.isAuthenticated())) 
		{
			KFMainService.displayToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",null,false);			
			return;
		}
		
		// Unlike the other methods, roomName is used here as the full room JID with nothing
		// appended, and to must be an occupant's room JID, room@service/nick.
		MultiUserChat muc = new MultiUserChat(connection, roomName);
		// Replies to this private chat are received but ignored by the empty listener.
		Chat privateChat = muc.createPrivateChat(to, new MessageListener() {
			@Override
			public void processMessage(Chat arg0, Message arg1) {
			}
		});
		try {
			privateChat.sendMessage(message);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

}
