package com.zaltetro.lib;

import static com.jalvilio.mobile.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.view.AppSettingActivity;
import com.zaltetro.lib.ui.KFChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stub.chat.ChatServer;

/**
 * L1: chat with customer service, against the local chat server and an agent client in the
 * workgroup's room. Conscrypt is off: the in-process server's JDK TLS does not work with Conscrypt
 * as the first security provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class KFChatTest {

	private static final String ROOM = "kf1@conference.chat.example";

	@Rule
	public final TestRule env = TestEnv.rule();

	private ChatServer server;
	private XMPPConnection agent;

	@Before
	public void setUp() throws Exception {
		server = ChatServer.start(0);
		System.setProperty("kf.xmpp.host", "127.0.0.1");
		System.setProperty("kf.xmpp.port", String.valueOf(server.port()));
	}

	@After
	public void tearDown() {
		if (agent != null) {
			agent.disconnect();
		}
		server.stop();
	}

	@Test
	public void l1_chatWithCustomerService() throws Exception {
		// the agent logs in and waits in the room of both workgroups
		agent = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.port(), "chat.example"));
		agent.connect();
		agent.getAccountManager().createAccount("agent1", "secret");
		agent.login("agent1", "secret");
		MultiUserChat agentRoom = new MultiUserChat(agent, ROOM);
		agentRoom.join("客服小王");
		server.agentOnline("1km365_001", ROOM);
		server.agentOnline("jalvilio", ROOM);

		List<String> onlineStatus = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onlineStatus.add(intent.getStringExtra("onlinestatus"));
			}
		}, new IntentFilter("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS"));

		// the settings screen logs in; once connected it asks whether the workgroup is online
		AppSettingActivity settings = start(AppSettingActivity.class);
		waitFor(() -> !onlineStatus.isEmpty());
		assertEquals("online", onlineStatus.get(0));

		// "在线客服" opens the chat screen and joins the queue
		clickUp(find(settings.getWindow().getDecorView(), "在线客服"));
		Intent chatIntent = nextIntent(settings);
		assertEquals(KFChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		String join = server.nextJoinRequest(30000);
		assertNotNull(join);
		assertTrue(join, join.startsWith("jalvilio "));

		KFChatActivity chat = start(chatIntent);
		assertEquals("宅生活客服", text(chat, R.id.zaltetro_titlebar_title_textview));
		assertEquals("正在联系客服，请稍后...", text(chat, R.id.zaltetro_waiting_textview));

		// the invitation brings the visitor into the agent's room
		waitFor(() -> v(chat, R.id.zaltetro_waiting_textview).getVisibility() == View.GONE);

		type(chat, R.id.zaltetro_inputbar_edittext, "你好，请问几点送达？");
		click(chat, R.id.zaltetro_inputbar_send);

		Message received = agentRoom.nextMessage(30000);
		while (received != null && !"你好，请问几点送达？".equals(received.getBody())) {
			received = agentRoom.nextMessage(30000);
		}
		assertNotNull("agent got the visitor's message", received);

		agentRoom.sendMessage("您好，今天18点前送达。");
		waitFor(() -> shownMessages(chat).contains("您好，今天18点前送达。"));
		assertEquals(2, shownMessages(chat).size());
		assertEquals("你好，请问几点送达？", shownMessages(chat).get(0));
	}

	/** the bodies in the chat list, as its rows show them */
	private static List<String> shownMessages(KFChatActivity chat) {
		ListView list = (ListView) v(chat, R.id.zaltetro_message_content_listview);
		List<String> bodies = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			bodies.add(text(row(list, i), R.id.zaltetro_message_item_content));
		return bodies;
	}
}
