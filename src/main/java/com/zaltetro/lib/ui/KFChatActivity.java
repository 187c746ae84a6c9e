/*
 * Chat screen for one workgroup. It reads that workgroup's stored messages from MucMessageHelper
 * and the current room from the connection manager, and rereads both on each MESSAGE_RECEIVED or
 * MUC_JOINED broadcast while the activity exists. Until a room is known the waiting text shows,
 * and a send attempt only toasts that text. Messages whose nick equals the saved username use the
 * outgoing layout; all others use the incoming one.
 */
package com.zaltetro.lib.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetro.lib.db.MucMessageHelper;
import com.zaltetro.lib.db.MucMessageHelper.MucMessage;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.widgets.KFResUtil;
import com.zaltetro.lib.utils.KFSettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服聊天界面: 先显示等待文字, 客服接入(进入客服房间)后收发群聊消息。
 * Intent 参数: workgroup, title, waitingText。
 */
public class KFChatActivity extends Activity {

	private KFResUtil res;
	private KFXmppManager xmppManager;
	private String workgroup;
	private String waitingText;
	/** 客服房间, 进入前为 null */
	private String mucJID;

	private TextView waitingView;
	private ListView listView;
	private EditText inputView;

	/**
	 * Each refresh replaces this list instead of editing it; the adapter reads this field, so it
	 * sees the new list after notifyDataSetChanged.
	 */
	private List<MucMessage> messages = new ArrayList<MucMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = KFResUtil.getResofR(this);
		// Layouts and view ids are looked up by name, so these names must exist in the host app's
		// resources.
		setContentView(res.getLayout("zaltetro_activity_kfvip_chat"));

		Intent intent = getIntent();
		workgroup = intent.getStringExtra("workgroup");
		waitingText = intent.getStringExtra("waitingText");

		((TextView) findViewById(res.getId("zaltetro_titlebar_title_textview"))).setText(intent.getStringExtra("title"));
		waitingView = (TextView) findViewById(res.getId("zaltetro_waiting_textview"));
		waitingView.setText(waitingText);
		listView = (ListView) findViewById(res.getId("zaltetro_message_content_listview"));
		inputView = (EditText) findViewById(res.getId("zaltetro_inputbar_edittext"));

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
		filter.addAction("com.zaltetro.lib.action.XMPP.MUC_JOINED");
		// Registered here and removed in onDestroy, so broadcasts update the screen for the whole
		// life of the activity, even when it is not in front.
		registerReceiver(receiver, filter);

		xmppManager = KFXmppManager.getInstance(this);
		// Reads the room now in case it was joined before this screen opened; otherwise MUC_JOINED
		// sets it later.
		mucJID = xmppManager.getMucRoom();
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only MUC_JOINED carries the room; every other action just triggers a refresh.
			if ("com.zaltetro.lib.action.XMPP.MUC_JOINED".equals(intent.getAction())) {
				mucJID = intent.getStringExtra("mucJID");
			}
			refresh();
		}
	};

	/** 重新读取聊天记录; 客服接入后隐藏等待文字 */
	private void refresh() {
		// A fresh copy each time; a workgroup with no messages gives an empty list.
		messages = MucMessageHelper.getInstance(this).getMessages(workgroup);
		adapter.notifyDataSetChanged();
		if (messages.size() > 0) {
			// Scrolls to the newest message: with 5 messages, position 4 is selected.
			listView.setSelection(messages.size() - 1);
		}
		waitingView.setVisibility(mucJID == null ? View.VISIBLE : View.GONE);
	}

	/** 发送按钮 */
	public void onSend(View v) {
		String text = inputView.getText().toString().trim();
		// Input that is empty or only whitespace is ignored.
		if (text.length() == 0) {
			return;
		}
		// With no room yet, or a send that returns false, the waiting text is toasted and the
		// input is kept.
		if (mucJID == null || !xmppManager.sendMucMessage(mucJID, text)) {
			Toast.makeText(this, waitingText, Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared only after a successful send; refresh then shows the copy that sendMucMessage
		// stored.
		inputView.setText("");
		refresh();
	}

	private class MessageAdapter extends BaseAdapter {

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle incoming and outgoing rows separately, which
			// getView relies on when it inflates by type.
			return 2;
		}

		/** 0: 客服发来的, 1: 自己发的 */
		@Override
		public int getItemViewType(int position) {
			// Type 1 when the nick is the saved username, the nick that sendMucMessage gives our
			// own messages.
			String username = KFSettingsManager.getSettingsManager(KFChatActivity.this).getUsername();
			return messages.get(position).nick.equals(username) ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MucMessage message = messages.get(position);
			boolean fromAgent = getItemViewType(position) == 0;
			// Inflates only when there is no recycled view; a recycled view already has the layout
			// for this row's type.
			if (convertView == null) {
				convertView = LayoutInflater.from(KFChatActivity.this).inflate(
						res.getLayout(fromAgent ? "zaltetro_message_fromitem" : "zaltetro_message_toitem"),
						parent, false);
			}
			((TextView) convertView.findViewById(res.getId("zaltetro_message_item_content"))).setText(message.body);
			return convertView;
		}
	}
}
