package com.tormetia.culturarocafort.activities.messages;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.database.GCMDatabaseHandler;
import com.tormetia.culturarocafort.models.GCMMessage;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.DateUtils;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Shows one stored push message. Which one comes from DataStorage, not from the intent extras, and
 * from the saved state when the viewer is recreated.
 */
public class MessageViewerActivity extends ActionBarActivity {
	
	private GCMMessage message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_viewer_activity);
		
		if (savedInstanceState != null) {
			DataStorage.setGcmMessageToView(savedInstanceState.getInt("message", -1));
		}
		// message must be loaded before setInterface and setActionbar, which both read it. If it
		// is null, the views stay empty and the bar keeps its default title.
		message = getMessageToView();
		setInterface();
		
		setActionbar();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The stored id is reset once read, so a recreated viewer takes it from here.
		if (message != null) {
			outState.putInt("message", message.getId());
		}
	}

	private void setInterface() {

		TextView title          = (TextView)findViewById(R.id.message_title);
		TextView date 			= (TextView)findViewById(R.id.message_date);
		TextView contents       = (TextView)findViewById(R.id.message_contents);
		
		if (message!=null) {
			title.setText(StringEscapeUtils.unescapeHtml4(message.getTitle()));
			contents.setText(StringEscapeUtils.unescapeHtml4(message.getMessage()));
			date.setText(DateUtils.convertToPostDate(message.getReceived()));
		}
	}

	private void setActionbar() {

		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (message != null) {
			getSupportActionBar().setTitle(StringEscapeUtils.unescapeHtml4(message.getTitle()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No content actions in this activity
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		}

		return true;
	}
	
	/*
	 * Gets the message to show, using the id stored in DataStorage
	 * */
	private GCMMessage getMessageToView() {

		// The id is set by MessagesActivity just before it starts this activity, or by onCreate
		// from the saved state.
		int messageId = DataStorage.getGcmMessageToView();

		// Gets the message from the local DB
		GCMDatabaseHandler db = GCMDatabaseHandler
				.getInstance(getApplicationContext());
		// The message is fetched before it is marked as read, so item holds its state from before
		// this view.
		GCMMessage item = db.getMessage(messageId);
		
		// Mark this message as readed:
		db.markMessageAsReaded(messageId);

		// Reset the stored id
		DataStorage.setGcmMessageToView(-1);

		return item;
	}
}
