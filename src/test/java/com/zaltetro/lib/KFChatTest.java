package com.zaltetro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stub.chat.ChatServer;

/**
 * L1: chat with customer service, against the local chat server and an agent client in the
 * workgroup's room. Conscrypt is off: the in-process server's JDK TLS does not work with Conscrypt
 * as the first security provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class KFChatTest {

	private static final String ROOM = "kf1@conference.chat.example";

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
	public void visitorChatsWithAgent() throws Exception {
		// the agent logs in and waits in the room of both workgroups
		agent = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.port(), "chat.example"));
		agent.connect();
		agent.getAccountManager().createAccount("agent1", "secret");
		agent.login("agent1", "secret");
		MultiUserChat agentRoom = new MultiUserChat(agent, ROOM);
		agentRoom.join("客服小王");
		server.agentOnline("1km365_001", ROOM);
		server.agentOnline("jalvilio", ROOM);

		final List<String> onlineStatus = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onlineStatus.add(intent.getStringExtra("onlinestatus"));
			}
		}, new IntentFilter("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS"));

		// the settings screen logs in; once connected it asks whether the workgroup is online
		AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		idleUntil("online status", new Condition() {
			public boolean holds() {
				return !onlineStatus.isEmpty();
			}
		});
		assertEquals("online", onlineStatus.get(0));

		// "在线客服" opens the chat screen and joins the queue
		clickText(settings.getWindow().getDecorView(), "在线客服");
		Intent chatIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(KFChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		String join = server.nextJoinRequest(30000);
		assertNotNull(join);
		assertTrue(join, join.startsWith("jalvilio "));

		final KFChatActivity chat = Robolectric.buildActivity(KFChatActivity.class, chatIntent).setup().get();
		assertEquals("宅生活客服", ((TextView) chat.findViewById(R.id.zaltetro_titlebar_title_textview)).getText().toString());
		final TextView waiting = (TextView) chat.findViewById(R.id.zaltetro_waiting_textview);
		assertEquals("正在联系客服，请稍后...", waiting.getText().toString());

		// the invitation brings the visitor into the agent's room
		idleUntil("agent joined", new Condition() {
			public boolean holds() {
				return waiting.getVisibility() == View.GONE;
			}
		});

		((EditText) chat.findViewById(R.id.zaltetro_inputbar_edittext)).setText("你好，请问几点送达？");
		chat.findViewById(R.id.zaltetro_inputbar_send).performClick();

		Message received = agentRoom.nextMessage(30000);
		while (received != null && !"你好，请问几点送达？".equals(received.getBody())) {
			received = agentRoom.nextMessage(30000);
		}
		assertNotNull("agent got the visitor's message", received);

		agentRoom.sendMessage("您好，今天18点前送达。");
		idleUntil("reply shown", new Condition() {
			public boolean holds() {
				return shownMessages(chat).contains("您好，今天18点前送达。");
			}
		});
		assertEquals(2, shownMessages(chat).size());
		assertEquals("你好，请问几点送达？", shownMessages(chat).get(0));
	}

	private interface Condition {
		boolean holds();
	}

	private static void idleUntil(String what, Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** the bodies in the chat list, as its rows show them */
	private static List<String> shownMessages(KFChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.zaltetro_message_content_listview);
		ListAdapter adapter = list.getAdapter();
		List<String> bodies = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			bodies.add(((TextView) row.findViewById(R.id.zaltetro_message_item_content)).getText().toString());
		}
		return bodies;
	}

	/** clicks the view showing the text, or its nearest clickable parent */
	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no view shows " + text, !found.isEmpty());
		View view = found.get(0);
		while (!view.isClickable() && view.getParent() instanceof ViewGroup) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
