/*
 * Manages a server-side privacy list named blacklist that blocks messages from chosen users.
 * Operations use the static connection set on authentication once registerListener has been
 * called. Until then, or whenever the connection is not authenticated, each operation returns
 * early with false, an empty list or no change. Users are passed as bare names and joined with the
 * app's domain suffix before matching. Adding appends a message-only deny rule and activates the
 * list, while removing drops matching rules and deletes the list once it is empty.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.PrivacyItem;

public class XmppBlacklist {
	private static XmppBlacklist instance;
	private static Context context;
	/**
	 * Shared by all static and instance methods. It stays null until the first authentication
	 * after registerListener.
	 */
	static XMPPConnection connection;
	
	private XmppBlacklist(Context context){
		XmppBlacklist.context = context;
	}

	public static XmppBlacklist getInstance(Context context) {
		if (instance == null) {
			instance = new XmppBlacklist(context);
		}
		return instance;
	}

	public void registerListener(KFXmppManager xmppManager){
		xmppManager.registerConnectionChangeListener(new IXmppConnectionChangeListener(){
            @Override
			public void onConnected(){

			}
            
            @Override
            public void onAuthenticated(){
            	connection = ConnectionWrapper.getConnectionInstance();
            }
           	
			@Override
			public void onDisconnected(){
				
			}
            
            @Override
            public void onError(Exception e){
            }
		});
	}
	
	/**
	 * Fetches all privacy lists from the server and compares each one's string form with listname.
	 * A fetch failure counts as not existing.
	 */
	public static boolean isPrivacyListExisting(String listname) {
		boolean exist = false;
		PrivacyListManager privacyManager;
		PrivacyList[] lists = null;
		if (connection == null || !connection.isAuthenticated()) {
			return exist;
		}
		privacyManager = PrivacyListManager.getInstanceFor(connection);
        
		if(privacyManager == null){
		     KFLog.d("privacy manager is null");
		}else {
			try{
				lists = privacyManager.getPrivacyLists();
			}catch(Exception e){
				e.printStackTrace();
				return exist;
			}
			for (int i = 0; i < lists.length; i++) {
				KFLog.d("listname:"+lists[i].toString());
				if (lists[i].toString().equals(listname)) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	// 直接添加操作,暂时不用考虑名单本身是否存在该用户，统一用这个函数进行黑名单添加
	public void addUserToBlackList(String userid) {
		// Every method here matches on this joined form of the name followed by
		// KFTools.APP_AT_DOMAIN.
		userid = userid + KFTools.APP_AT_DOMAIN;

		PrivacyListManager privacyManager;
		
		List arr = null;
		if (connection == null || !connection.isAuthenticated()) {
			return;
		}
		privacyManager = PrivacyListManager.getInstanceFor(connection);
		
		// Existing items are fetched so the update below resends them together with the new rule,
		// because updatePrivacyList replaces the whole list.
		if(isPrivacyListExisting("blacklist")){
			PrivacyList list = null;
			try{
				list = privacyManager.getPrivacyList("blacklist");
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			arr = list.getItems();
		}else{
			arr = new ArrayList();
		}
		
		// A deny rule on a JID that filters messages only. Its order is one above the highest
		// existing order, so it never repeats an existing one.
		int order = 0;
		// With items of orders 0, 3 and 5, the new rule gets order 6. With no items, it gets order
		// 0.
		for (Object o : arr) {
			order = Math.max(order, ((PrivacyItem) o).getOrder() + 1);
		}
		PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid.toString(), false, order);
		item.setValue(userid);
		item.setFilterMessage(true);
		arr.add(item);
		try {
			if(privacyManager == null){
			     KFLog.d("privacy manager is null");
			}else {
				privacyManager.updatePrivacyList("blacklist", arr); // 更新黑名单
				// Activating the list makes the server apply it to this session.
				privacyManager.setActiveListName("blacklist");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//移除某项黑名单功能
	public void removeUserFromBlackList(String userid){
		userid = userid+KFTools.APP_AT_DOMAIN;
		
		PrivacyListManager privacyManager;
		List arr = null;
		if (connection == null || !connection.isAuthenticated()) {
			return;
		}
		privacyManager = PrivacyListManager.getInstanceFor(connection);
		// When no list exists there is nothing to remove, so the method returns early.
		if(isPrivacyListExisting("blacklist")){
			PrivacyList list = null;
			if(privacyManager == null){
			     KFLog.d("privacy manager is null");
			     return;
			}
			try{
				list = privacyManager.getPrivacyList("blacklist");
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			arr = list.getItems();
		}else{
			return;//名单本身不存在，退出
		}
	
		
		// Only jid-type items whose value equals the joined user id are removed. Duplicates for
		// the same user all go in one pass.
		Iterator iter = arr.iterator();
		while (iter.hasNext()) {
			PrivacyItem item = (PrivacyItem) iter.next();
			if (item.getType() == PrivacyItem.Type.jid) {// 类型为jid
				if (item.getValue().equals(userid)) {
					iter.remove();
					//利用迭代器来删除指定的id
				}
			}
		}
		
		// An empty list is deleted rather than sent empty. Removal does not change which list is
		// active.
		if(arr.size() == 0){
			try{
				privacyManager.deletePrivacyList("blacklist");
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			try{
				privacyManager.updatePrivacyList("blacklist", arr); // 更新黑名单列表
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the raw PrivacyItem objects of blacklist. It returns an empty list if the list is
	 * absent, the fetch fails or no connection is authenticated, and null when no privacy manager
	 * is available.
	 */
	public static List getPrivacyItems(){
		List arr = new ArrayList();
		PrivacyListManager privacyManager;
		if (connection == null || !connection.isAuthenticated()) {
			return arr;
		}
		privacyManager = PrivacyListManager.getInstanceFor(connection);
		
		if(isPrivacyListExisting("blacklist")){
			PrivacyList list = null;
			if(privacyManager == null){
			     KFLog.d("privacy manager is null");
			     arr = null;
			}else {
				try{
					list = privacyManager.getPrivacyList("blacklist");
				}catch(Exception e){
					e.printStackTrace();
					return arr;
				}
				arr = list.getItems();
			}
		}else{
			arr = new ArrayList();
		}
		return arr;
	}

	//在不删除黑名单列表的情况下，判断一个用户是否存在于列表中
	public boolean isUserExistInPrivacyList(String userid){
		userid = userid + KFTools.APP_AT_DOMAIN;
		
		boolean exist = false;
		PrivacyListManager privacyManager;
		List arr = null;
		if (connection == null || !connection.isAuthenticated()) {
			return exist;
		}
		privacyManager = PrivacyListManager.getInstanceFor(connection);
		
		if(isPrivacyListExisting("blacklist")){
			PrivacyList list = null;			
			
			try{
				list = privacyManager.getPrivacyList("blacklist");
			}catch(Exception e){
				e.printStackTrace();
				return exist;
			}
			arr = list.getItems();
			for(int i=0;i<arr.size();i++){
				PrivacyItem item = (PrivacyItem)arr.get(i);
				if (item.getValue().equals(userid)) {
					exist = true;
					break;
				}
			}
		}
		
		return exist;
	}

}
