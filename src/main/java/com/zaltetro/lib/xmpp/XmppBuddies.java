/*
 * Tracks the XMPP roster for the signed-in account. It answers relationship queries, sends
 * subscription presences, adds, removes and renames contacts, and broadcasts contact presence as
 * Android intents. All state lives in static fields, so one XMPPConnection and Roster are shared
 * by every static and instance method. registerListener must run, and its callback must receive a
 * connection, before anything else is useful: until then connection and roster are null and most
 * methods return false, an empty list or offline. Callers pass bare user ids, and each method
 * turns them into a JID by appending KFTools.APP_AT_DOMAIN before reading the roster entry's
 * subscription type.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFRosterEntity;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.ReportedData.Row;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * Registered as a Smack RosterListener inside registerListener. Only presenceChanged does any
 * work; the three entries callbacks are empty.
 */
public class XmppBuddies implements RosterListener{

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static XmppBuddies instance = null;

	/**
	 * Used for every sendBroadcast. It is set in the constructor, so it keeps the context of
	 * whichever caller created the instance.
	 */
	static Context appContext;

	/**
	 * Cached roster of the latest connection. addFriend and the is* checks read this field, while
	 * the list methods, removeFriend and renameFriend call connection.getRoster() again.
	 */
	static Roster roster;
	
	/**
	 * Assigned only by the newConnection callback in registerListener, so it is null before that
	 * runs.
	 */
	static XMPPConnection connection;
	
	/**
	 * Handed to the PresencePacketListener created for each new connection.
	 */
	static KFSettingsManager settingsManager;
	
	private XmppBuddies(Context context)
	{
		appContext = context;
		settingsManager = KFSettingsManager.getSettingsManager(context);
	}

	/**
	 * After the first call, the context argument is ignored.
	 */
	public static XmppBuddies getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new XmppBuddies(context);
		}
		return instance;
	}
	
	/**
	 * 向用户发送 同意/拒绝/请求 subscribe 好友(双向)的Presence
	 * @param to
	 * @param presence
	 */
	private static void sendPresence(String to, Presence presence)
    {
        // Requires connection to be set. It is not checked here, so a null connection throws
        // NullPointerException back to denySubscription, requestSubscription or grantSubscription.
        presence.setTo(to);
        XmppBuddies.connection.sendPacket(presence);
    }
	
	/**
	 * 拒绝好友请求
	 * @param userid
	 */
	public static void denySubscription(String userid)
	{
		String openfireID = userid + KFTools.APP_AT_DOMAIN;
		
		// An unsubscribed presence refuses the contact's request to receive our presence.
		sendPresence(openfireID, new Presence(Type.unsubscribed));
	}
	
	/**
	 * 请求好友(双向)
	 * @param userid
	 */
	public static void requestSubscription(String userid) 
	{
		String openfireID = userid + KFTools.APP_AT_DOMAIN;
		
		// A subscribe presence asks the contact to let us receive their presence.
		sendPresence(openfireID, new Presence(Type.subscribe));
	}
	
	
	/**
	 * 同意好友请求
	 * @param userid
	 */
	public static void grantSubscription(String userid)
	{
		String openfireID = userid + KFTools.APP_AT_DOMAIN;
		
		// A subscribed presence approves the contact's request to receive our presence.
		sendPresence(openfireID, new Presence(Type.subscribed));
   
	}
	
	/**
	 * 取得FriendList
	 * 
	 * @return ArrayList--XmppFriend
	 */
	public ArrayList retrieveFriendList()
	{
		// This list is returned in every case. It is empty when there is no authenticated
		// connection, and partial if an entry throws mid-loop; in that case no broadcast is sent.
		ArrayList mArrayList = new ArrayList();

		// 检查connection是否连接成功
		if (null != connection && connection.isAuthenticated())
		{
			try
			{
				// Reads the roster straight from the connection rather than the cached roster
				// field.
				Collection<RosterEntry> rosterList = connection.getRoster().getEntries();
				for (RosterEntry mRosterEntry : rosterList)
				{
					String mUserId = mRosterEntry.getUser();

					// 显示用户状态
					String mStatusMessage = retrieveStatusMessage(mUserId);

					// 填充friend的参数
					XmppFriend mFriend = new XmppFriend(mUserId, mRosterEntry.getName(),
							mStatusMessage, retrieveState(mUserId));

					mArrayList.add(mFriend);
				}
				// Broadcasting starts only after every entry has been turned into an XmppFriend.
				sendFriendList(mArrayList);
			}
			catch (Exception e)
			{
				KFLog.d("Failed to retrieve Xmpp Friend list" + e);
			}
		}
		else
		{
			KFLog.d("connection is null in retrieveFriendList");
		}

		return mArrayList;
	}

	/**
	 * 发送Friend List，只发Action
	 * 
	 * Intent中包括当前好友状态和好友列表Roster里的信息
	 * 
	 * @param friendList
	 */
	public void sendFriendList(ArrayList friendList)
	{
		// An empty list sends nothing. Each friend produces one broadcast with the same action
		// that presenceChanged uses, so receivers can handle both the same way.
		for (Iterator iterator = friendList.iterator(); iterator.hasNext();)
		{
			XmppFriend xmppFriend = (XmppFriend) iterator.next();

			Intent intent = new Intent(
					"com.zaltetro.lib.action.XMPP.PRESENCE_CHANGED");
			intent.putExtra("userid", xmppFriend.userId);
			// If the roster entry has no name, the JID is used instead.
			intent.putExtra("name",
					xmppFriend.name == null ? xmppFriend.userId
							: xmppFriend.name);
			intent.putExtra("status", xmppFriend.statusMessage);
			intent.putExtra("state", xmppFriend.state);
			appContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 检查userid是否是合法账号
	 * 
	 * @param userid
	 * @return
	 */
	public static boolean isUserExist(String userid) {
		// Any row in the search result counts as an existing user. An exception during the search
		// forces the result back to false, and without a connection no search is made.
		boolean flag = false;

		if (isConnected()) {
			// 用户检索器
			UserSearchManager mUserSearchManager = new UserSearchManager(connection);
			try {
				// 产生空模板
				Form mSearchForm = mUserSearchManager
						.getSearchForm(KFTools.APP_VCARD_DOMAIN);
				// 构造输入
				Form mAnswer = mSearchForm.createAnswerForm();
				// 设置搜索域
				mAnswer.setAnswer("user", userid);

				// 取得搜索结果
				ReportedData mResult = mUserSearchManager.getSearchResults(
						mAnswer, KFTools.APP_VCARD_DOMAIN);

				// 是否有结果
				Iterator<Row> it = mResult.getRows();
				while (it.hasNext()) {
					flag = true;
					Row mRow = it.next();
					if (mRow.getValues("nick") != null) {
						KFLog.d(mRow.getValues("nick").next().toString());
					} else {
						KFLog.d("nick is null");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}

		return flag;
	}

	public void addFriend(String userid, String nickname)
	{
		// Returns silently when offline, so the caller is not told that nothing happened.
		if (!isConnected())
		{
			return;
		}
		
		StringBuilder sb = new StringBuilder();

		sb.append(userid);
		sb.append(KFTools.APP_AT_DOMAIN);
		
		String openfireID = sb.toString();
		
		if (null == roster)
		{
			return;
		}
		
		// For an unknown contact, createEntry adds it to the roster with no groups, and Smack
		// sends the subscribe request.
		if (!roster.contains(openfireID))
		{
			try
			{
				// Send a subscription request to the user
				// Smack handles the rest...
				roster.createEntry(openfireID, nickname, null);
			}
			catch (Exception e)
			{
				System.err.println("Error in adding friend " + e.getMessage());
			}
		}
		
		else
		{
			// None：双方没有关注关系
			// subscribe：A请求让B关注A的状态
			// Unsubscribe A想取消B对A的关注
			RosterEntry mRosterEntry = roster.getEntry(openfireID);
			// For a known contact, the current subscription type decides which presences are still
			// missing. With type to we already see their presence, so only subscribed is sent to
			// let them see ours. With none, both subscribed and subscribe are sent. With both,
			// nothing is sent.
			ItemType itemType = mRosterEntry.getType();

			switch (itemType)
			{
				case none:
					grantSubscription(userid);
					requestSubscription(userid);

					break;

				case to:
					grantSubscription(userid);

					break;

				case from:
					// 有人关注了我，表示B向A发起要关注的请求
					requestSubscription(userid);

					break;

				case both:
					break;

				default:
					break;
			}
		}
	}

	public boolean removeFriend(String userid)
	{
		// Returns true only when the entry existed and removeEntry returned without throwing.
		// Offline or unknown users give false.
		boolean flag = false;
		
		if (!isConnected())
		{
			return flag;
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(userid);
		sb.append(KFTools.APP_AT_DOMAIN);
		
		String openfireID  = sb.toString();
		
		// Check if the connection is still open
		if (null != connection && connection.isConnected())
		{
			// This local variable shadows the static roster field and is read fresh from the
			// connection.
			Roster roster = connection.getRoster();
			if (roster.contains(openfireID))
			{
				try
				{
					RosterEntry entry = roster.getEntry(openfireID);
					roster.removeEntry(entry);
					
					flag = true;
				}
				catch (Exception e)
				{
					System.err.println("Error in removing friend " + e.getMessage());
				}
			}
		}
		
		return flag;
	}
	
    /**
     * Only NullPointerException is caught, so a null connection or a null presence yields 5
     * (offline). Any other exception reaches the caller.
     */
    public static int retrieveState(String userId)
    {
        // offline
        int retValue = 5;

        try
        {
            Presence presence = connection.getRoster().getPresence(userId);
            retValue = retrieveState(presence.getMode(), presence.isAvailable());
        }
        catch (NullPointerException e)
        {
        	KFLog.d("retrieveState(): Invalid connection or user - NPE" + e);
        }

        return retValue;
    }
    
    public static String retrieveStatusMessage(String userId) {
        // A null status from the presence is turned into an empty string below, so callers never
        // get null.
        String status = "";

        try {
            Presence presence = connection.getRoster().getPresence(userId);
            status = presence.getStatus();
        } catch (NullPointerException e) {
        	KFLog.d("Invalid connection or user in retrieveStatus() - NPE" + e);
        }

        return status == null ? "" : status;
    }

    /**
     * Display state, based on mode and availability of the user.
     *
     * @param mode Mode of user as reported by smack.
     * @param availability Availability of user. Returns offline if this is false.
     * @return State of user for use in contacts list.
     */
    public static int retrieveState(Mode mode, boolean availability) {
        // Mode is checked before availability. For example, mode away with availability true gives
        // 1, and a null mode with availability false gives 5.
        int retValue;

        // 3: busy, 1: away, 0: available, 5: offline
        if (mode == Mode.dnd)
            retValue = 3;
        else if (mode == Mode.away || mode == Mode.xa)
            retValue = 1;
        else if (availability)
            retValue = 0;
        else
            retValue = 5;

        return retValue;
    }

    /**
     * Force a check for availability of user.
     *
     * @return True if user is available and connected.
     */
    public static boolean isConnected() {
        // All three conditions must hold: a connection that exists, is open, and is authenticated.
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * Checks the roster.
     *
     * @return True if no roster has been obtained yet.
     */
    public boolean isNotificationAddressAvailable() {
        // Reads only the cached field, which becomes non-null once the newConnection callback has
        // run.
        return roster == null;
    }


    
    /**
     * The callback stores the new connection and its roster in the static fields, attaches a
     * presence packet listener and this roster listener, and then pulls the initial friend list,
     * which broadcasts each contact's state.
     */
    public void registerListener(KFXmppManager manager)
	{
		manager.registerConnectionChangeListener(new XmppConnectionChangeListener()
		{

			@Override
			public void newConnection(XMPPConnection con)
			{
				connection = con;
				// The roster is taken right after connection is assigned, so the cached field
				// always matches the current connection.
				roster = connection.getRoster();
				
				// PacketTypeFilter passes only Presence packets to this listener.
				connection.addPacketListener(new PresencePacketListener(connection, appContext, settingsManager),
						new PacketTypeFilter(Presence.class));
				
				try
				{
					// 往好友列表里添加SmackListener
					connection.getRoster().addRosterListener(XmppBuddies.this);
					
					// 取出好友列表
					retrieveFriendList();
					
				}
				catch (Exception e)
				{
					// A failure here is only logged; the connection and roster fields stay set.
					KFLog.d("Failed to setup XMPP friend list roster." + e);
				}
			}
		});
	}
    
    /**
     * 取得全部粉丝列表
     * 
     * @return
     */
    public static ArrayList getFans() {
        // Fans are entries of type from or both, meaning contacts that receive our presence.
        // Without an authenticated connection the list is empty; if an exception occurs mid-loop,
        // the entries collected so far are returned.
        ArrayList list = new ArrayList();

        // 检查connection是否连接成功
        if (null != connection && connection.isAuthenticated()) {
            try {
                Collection<RosterEntry> rosterList = connection.getRoster()
                        .getEntries();

                for (RosterEntry mRosterEntry : rosterList) {
                    // i am followed
                    if (mRosterEntry.getType().equals(RosterPacket.ItemType.from) 
                    		|| mRosterEntry.getType().equals(RosterPacket.ItemType.both)) {
                        KFRosterEntity fan = new KFRosterEntity();

                        String mUserId = mRosterEntry.getUser();

                        // 填充friend的参数
                        fan.setJid(mUserId);
                        
                        list.add(fan);
                        
                        KFLog.d("fans:" + mUserId + " relation:" + mRosterEntry.getType().toString());
                    }
                }
            } catch (Exception e) {
                KFLog.d("Failed to retrieve Xmpp Friend list" + e);
            }
        } else {
        	KFLog.d("connection is null in retrieveFriendList");
        }

        return list;
    }
    
    /**
     * 取得全部关注列表（自己关注的人，包括互相关注的）
     * 
     * @return
     */
    public static ArrayList getFollowed() {
        // Includes types to, both and none, so an entry with no subscription in either direction
        // still counts as followed here.
        ArrayList list = new ArrayList();

        // 检查connection是否连接成功
        if (null != connection && connection.isAuthenticated()) {
            try {
                Collection<RosterEntry> rosterList = connection.getRoster().getEntries();

                for (RosterEntry mRosterEntry : rosterList) {
                    if (mRosterEntry.getType().equals(RosterPacket.ItemType.to) 
                    		|| mRosterEntry.getType().equals(RosterPacket.ItemType.both)
                    		|| mRosterEntry.getType().equals(RosterPacket.ItemType.none)) {
                        KFRosterEntity followed = new KFRosterEntity();

                        String mUserId = mRosterEntry.getUser();

                        // 填充friend的参数
                        followed.setJid(mUserId);
                        
                        list.add(followed);
                        
                        KFLog.d("followed:" + mUserId + " relation:" + mRosterEntry.getType().toString());
                    }
                }
            } catch (Exception e) {
                KFLog.d("Failed to retrieve Xmpp Friend list" + e);
            }
        } else {
        	KFLog.d("connection is null in retrieveFriendList");
        }

        return list;
    }
    
    /**
     * 取得全部好友列表
     * 
     * @return
     */
    public static ArrayList getFriends() {
        // Only mutual (both) entries are included.
        ArrayList list = new ArrayList();

        // 检查connection是否连接成功
        if (null != connection && connection.isAuthenticated()) {
            try {
                Collection<RosterEntry> rosterList = connection.getRoster().getEntries();

                for (RosterEntry mRosterEntry : rosterList) {
                    if (mRosterEntry.getType().equals(RosterPacket.ItemType.both)) {
                        KFRosterEntity followed = new KFRosterEntity();

                        String mUserId = mRosterEntry.getUser();

                        // 填充friend的参数
                        followed.setJid(mUserId);
                        
                        list.add(followed);
                        
                        KFLog.d("friend:" + mUserId + " relation:" + mRosterEntry.getType().toString());
                    }
                }
            } catch (Exception e) {
                KFLog.d("Failed to retrieve Xmpp Friend list" + e);
            }
        } else {
        	KFLog.d("connection is null in retrieveFriendList");
        }

        return list;
    }
    
    
    /**
     * 检查是否是我关注的人
     * 
     * @param followedId
     * @return
     */
    public static boolean isFollowed(String followedId) {
        // Matches only type to, so a mutual (both) contact returns false here; isFriend covers
        // that case.
        boolean flag = false;

        if (isConnected()) {
            String followedJid = followedId + KFTools.APP_AT_DOMAIN;

            if (null != roster) {
                if (roster.contains(followedJid)) {
                    RosterEntry mRosterEntry = roster.getEntry(followedJid);
                    ItemType mItemType = mRosterEntry.getType();

                    KFLog.d(followedId + " relation:" + mItemType.toString());

                    if (mItemType.equals(ItemType.to)) {
                        flag = true;
                    }
                }
            }
        }

        return flag;
    }
    
    /**
     * 检查是否是我的粉丝
     * 
     * @param fansId
     * @return
     */
    public static boolean isFan(String fansId) {
        // Matches only type from, so a mutual (both) contact returns false here.
        boolean flag = false;

        // i am followed
        if (isConnected()) {
            String fansJid = fansId + KFTools.APP_AT_DOMAIN;

            if (null != roster) {
                if (roster.contains(fansJid)) {
                    RosterEntry mRosterEntry = roster.getEntry(fansJid);
                    ItemType mItemType = mRosterEntry.getType();

                    KFLog.d(fansJid + ":" + mItemType.toString());

                    if (mItemType.equals(ItemType.from)) {
                        flag = true;
                    }
                }
            }
        }

        return flag;
    }
    
    /**
     * 检查是否是我们（互相关注）的人
     * 
     * @param friendId
     * @return
     */
    public static boolean isFriend(String friendId) {
        // True only for type both. It is false when offline, when the roster is not cached yet, or
        // when the contact is unknown.
        boolean flag = false;

        if (isConnected()) {
            String friendJid = friendId + KFTools.APP_AT_DOMAIN;

            if (null != roster) {
                if (roster.contains(friendJid)) {
                    RosterEntry mRosterEntry = roster.getEntry(friendJid);
                    ItemType mItemType = mRosterEntry.getType();

                    KFLog.d(friendId + " relation:" + mItemType.toString());

                    if (mItemType.equals(ItemType.both)) {
                        flag = true;
                    }
                }
            }
        }

        return flag;
    }
    
    /**
     * 是否是我关注的人，或者是朋友，粉丝之间还没有打招呼，所以，粉丝给我们发送消息时，我们需要给粉丝也打个招呼
     * @param followedId
     * @return
     */
    public boolean isFollowdOrFriend(String followedId) {
    	// Accepts the same three types as getFollowed: to, both and none. A contact of type from
    	// alone returns false.
    	boolean flag = false;
    	
        if (isConnected()) {
            String followedJid = followedId + KFTools.APP_AT_DOMAIN;

            if (null != roster) {
                if (roster.contains(followedJid)) {
                    RosterEntry mRosterEntry = roster.getEntry(followedJid);
                    ItemType mItemType = mRosterEntry.getType();

                    KFLog.d(followedId + " relation:" + mItemType.toString());

                    if (mItemType.equals(ItemType.to) 
                    		|| mItemType.equals(ItemType.both)
                    		|| mItemType.equals(ItemType.none)) {
                        flag = true;
                    }
                }
            }
        }

        return flag;
	}
    
    /**
     * 修改用户Nick Name
     * 
     * @param userid
     * @param nickname
     */
    public static boolean renameFriend(String userid, String nickname) {
        // Checks only that the connection is open, not that it is authenticated. Returns true once
        // setName has run on an existing entry, and false when disconnected or when the contact is
        // not on the roster.
        if (null != connection && connection.isConnected()) {
            Roster roster = connection.getRoster();

            String openfireID = userid + KFTools.APP_AT_DOMAIN;

            if (roster.contains(openfireID)) {
                RosterEntry entry = roster.getEntry(openfireID);
                entry.setName(nickname);
                return true;
            }
        }

        return false;
    }

	/**
	 * Roster add, delete and update events are ignored; only presence changes are broadcast.
	 */
	@Override
	public void entriesAdded(Collection addresses) {
	}

	@Override
	public void entriesDeleted(Collection addresses) {
	}

	@Override
	public void entriesUpdated(Collection addresses) {
	}

	@Override
	public void presenceChanged(Presence presence) {
		
		//广播用户的状态
        String userid = StringUtils.parseBareAddress(presence.getFrom());
        
        Intent intent = new Intent("com.zaltetro.lib.action.XMPP.PRESENCE_CHANGED");
        intent.putExtra("userid", userid);
        intent.putExtra("fullid", presence.getFrom());
        // The state uses the same mapping as retrieveState, so these broadcasts and those from
        // sendFriendList carry the same codes.
        intent.putExtra("state", retrieveState(presence.getMode(), presence.isAvailable()));
        intent.putExtra("status", presence.getStatus());

        appContext.sendBroadcast(intent);
	}
}
