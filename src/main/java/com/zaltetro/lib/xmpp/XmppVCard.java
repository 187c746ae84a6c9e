/*
 * Keeps the logged-in user's XMPP vCard and a cached tag entity in static fields shared by all
 * callers. registerListener has to run first: each new connection stores the connection, loads the
 * vCard from the server and builds the KFUserTagsEntity from its fields. Each setTag method
 * updates the cached entity if one exists and writes the matching vCard field through setField.
 * setField saves only while the connection is authenticated and otherwise shows a toast.
 * getNickname fills in a missing nickname from the vCard or the stored username.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFUserTagsEntity;
import com.zaltetro.lib.ui.widgets.KFResUtil;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

public class XmppVCard {
	/**
	 * Static but assigned in the private constructor, so it is set only by the first getInstance
	 * call; static methods such as setTagAppkey and getNickname read it.
	 */
	private static Context context = null;
	
	private static XMPPConnection xmppConnection = null;

	private static KFUserTagsEntity userTags = null;
	
	private static VCard vCard = null;
	
	private static XmppVCard instance = null;
	private XmppVCard(Context context) {
		this.context = context;
	}

	/**
	 * 获取本地的VCard信息
	 * @param field
	 */
	public static String getField(String field)
	{
		// Gives "" when there is no authenticated connection; when there is one, vCard is expected
		// to have been set by a newConnection callback.
		if(xmppConnection!=null && xmppConnection.isAuthenticated())
		{
			return vCard.getField(field);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * 获取XmppVCard的单态
	 * @param context
	 */
	public static XmppVCard getInstance(Context context)
	{		

		// Only the first call creates the instance, so the context passed then is kept and later
		// contexts are ignored.
		if(instance==null)
		{
			instance = new XmppVCard(context);
		}

		return instance;

	}

	/**
	 * 获取昵称
	 */
	public static String getNickname()
	{
		// The nickname is resolved once and then cached in userTags; before userTags exists
		// (getUserTags) the vCard field is returned as is. Fallback order is the vCard NICKNAME, then the stored username,
		// which is also saved back to the server.
		if(userTags==null)
		{
			return getField("NICKNAME");
		}
		if(userTags.getNickname()==null)
		{
			String nickname = getField("NICKNAME");
			// Null, the text "null" or whitespace only, e.g. "  ", all count as missing and fall
			// back to the stored username.
			if(nickname==null || nickname.equals("null") || nickname.trim().length()==0)
			{
				String displayname = KFSettingsManager.getSettingsManager(context).getUsername();
				setTagNickname(displayname);
				
				userTags.setNickname(displayname);
			}
			else
			{
				userTags.setNickname(nickname);
			}
		}
		
		return userTags.getNickname();
	}

	
	/**
	 * 设置VCard字段
	 * @param field
	 * @param value
	 */
	public static void setField(String field, String value)
	{
		Boolean flag = false;
		
		// The field is changed in the local vCard before saving, so if save throws, the local copy
		// already holds the new value.
		if(xmppConnection!=null && xmppConnection.isAuthenticated())
		{
			vCard.setField(field, value);
			
			try {
				vCard.save(xmppConnection);
				
				flag=true;
			} catch (Exception e) {
				e.printStackTrace();
				
				flag=false;
			}
		}
		else
		{
			KFMainService.displayToast("", null, false);
			flag=false;
		}
	}

	/**
	 * 设置AppKey标签
	 */
	public static void setTagAppkey()
	{
		// The app key always comes from KFUtils for the stored context, not from the caller.
		String appkey = KFUtils.getAppKey(context);
		
		if(userTags!=null)
		{
			userTags.setAppkey(appkey);
		}
		
		setField("APPKEY", appkey);
	}

	/**
	 * 设置城市标签
	 * @param city
	 */
	public static void setTagCity(String city)
	{

		if(userTags!=null)
		{
			userTags.setCity(city);
		}
		
		setField("CITY", city);
	}

	/**
	 * 设置国家标签
	 * @param country
	 */
	public static void setTagCountry(String country)
	{

		if(userTags!=null)
		{
			userTags.setCountry(country);
		}
		
		setField("COUNTRY", country);
	}

	/**
	 * 设置语言标签
	 * @param language
	 */
	public static void setTagLanguage(String language)
	{

		if(userTags!=null)
		{
			userTags.setLanguage(language);
		}
		
		setField("LANGUAGE", language);
	}
	
	/**
	 * 设置跳转标签
	 * @param linkfullID
	 */
	public static void setTagLinkFullID(String linkfullID)
	{

		if(userTags!=null)
		{
			userTags.setLinkfullID(linkfullID);
		}
		
		setField("LINKFULLID", linkfullID);
	}
	
	/**
	 * 设置昵称
	 * @param nickname
	 */
	public static void setTagNickname(String nickname)
	{
		if(userTags!=null)
		{
			userTags.setNickname(nickname);
		}
		
		setField("NICKNAME", nickname);

		// A nickname change therefore makes two separate server saves, NICKNAME and APPKEY, and
		// also stores the nickname in local settings.
		setTagAppkey();
		
		KFSettingsManager.getSettingsManager(context).setNickname(nickname);
	}

	/**
	 * 设置其它标签
	 * @param other
	 */
	public static void setTagOther(String other)
	{

		if(userTags!=null)
		{
			userTags.setOther(other);
		}
		
		setField("OTHER", other);
	}
	
	public static void setTagProvince(String province)
	{
		if(userTags!=null)
		{
			userTags.setProvince(province);
		}
		
		setField("PROVINCE", province);
	}

	/**
	 * 设置性别
	 * @param sex
	 */
	public static void setTagSex(String sex)
	{
		if(userTags!=null)
		{
			userTags.setSex(sex);
		}
		
		setField("SEX", sex);
	}
	
	/**
	 * 获取用户Tags信息
	 */
	public KFUserTagsEntity getUserTags()
	{
		// Built only once: later calls, including the one after each new connection, return the
		// cached entity without rereading the vCard.
		if(userTags==null)
		{
			if(xmppConnection!=null && xmppConnection.isAuthenticated())
			{
				//1. 获取昵称
				String nickname = vCard.getField("NICKNAME");
				
				//2. 获取性别
				String sex = vCard.getField("SEX");
				
				//3. 获取语言
				String language = vCard.getField("LANGUAGE");
				
				//4. 获取城市标签
				String city = vCard.getField("CITY");
				
				//5. 获取省份标签
				String province = vCard.getField("PROVINCE");
				
				//6. 获取国家标签
				String country = vCard.getField("COUNTRY");
				
				//7. 获取系统信息
				String other = vCard.getField("OTHER");
				
				//8. 获取AppKey信息
				String appkey = vCard.getField("APPKEY");
				
				//9. 获取跳转标签
				String linkfullID = vCard.getField("LINKFULLID");
				
				userTags = new KFUserTagsEntity();
				userTags.setNickname(nickname);
				userTags.setSex(sex);
				userTags.setLanguage(language);
				userTags.setCity(city);
				userTags.setProvince(province);
				userTags.setCountry(country);
				userTags.setOther(other);
				userTags.setAppkey(appkey);
				userTags.setLinkfullID(linkfullID);
			}
			else
			{
				// Offline before any tags exist, a toast is shown and null is returned.
				KFMainService.displayToast(context.getString(KFResUtil.getResofR(context).getString("zaltetro_offline")), null, false);
			}
		}
		
		return userTags;
	}
	/**
	 * 注册默认的监听器
	 * @param xmppManager
	 */
	public void registerListener(KFXmppManager xmppManager)
	{		
		xmppManager.registerConnectionChangeListener(new XmppConnectionChangeListener(){

			@Override
			public void newConnection(XMPPConnection connection)
			{				
				// vCard is replaced only after a successful load. If load throws, the tags are not rebuilt.
				xmppConnection = connection;
				VCard loaded = new VCard();
				
				//1. 首先获取VCard信息
				try {
					loaded.load(xmppConnection);
					vCard = loaded;
					
					getUserTags();
					
				}
				catch (Exception e) {
					e.printStackTrace();
					// On a first connection whose load fails, the unloaded VCard is still stored,
					// so getField and setField have an object to work on.
					if(vCard==null)
					{
						vCard = loaded;
					}
				}
			}								
		});		
	}	
}
