package com.tormetia.culturarocafort.activities.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.messages.GCMMessagesAdapter;
import com.tormetia.culturarocafort.database.GCMDatabaseHandler;
import com.tormetia.culturarocafort.models.GCMMessage;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

// Activity that shows The last messages that have arrived
// To the phone via push notifications
public class MessagesActivity extends ActionBarActivity {

	private ListView list;
	private GCMMessagesAdapter adapter;
	
	/**
	 * This also runs right after onCreate, so on first start the list is loaded twice. The adapter
	 * built here replaces the one from onCreate. Coming back from the viewer reloads the read
	 * state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		ArrayList<GCMMessage> items = getMessagesFromDatabase();
		
		setItemsInListview(items);
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_list_activity);

		// Sets the action bar
		setActionBar();

		// list must be assigned before setItemsInListview, which sets its listeners and adapter.
		list = (ListView) findViewById(R.id.messages_list);
        // View when the messages list is empty
        list.setEmptyView(findViewById(R.id.messages_list_empty));

        
        ArrayList<GCMMessage> items = getMessagesFromDatabase();
        setItemsInListview(items);

	}

	// Menu buttons
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu with the mark as readed and clear buttons
		getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
		      
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        	case android.R.id.home:
        		// Finishes this Activity when the action Bar back is pressed
                 finish();
                 break;
        	case R.id.action_messages_readed:
        		markAllMessagesAsReaded();
        		break;
        	case R.id.action_messages_clear:
        		clearAllMessages();
        		break;
        
        }

        return true;
    }

	/**
	 * Deletes every stored message, then rebuilds the adapter from the now empty result so the
	 * empty view appears.
	 */
	private void clearAllMessages() {
		
		GCMDatabaseHandler db = GCMDatabaseHandler.getInstance(getApplicationContext());
		db.clearMessages();
		
		// Refresh the listview elements:
		ArrayList<GCMMessage> items = getMessagesFromDatabase();
        setItemsInListview(items);
        
        //Force a List redraw
        ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
		
        Toast.makeText(getApplicationContext(),getResources().getString(R.string.messages_cleared), Toast.LENGTH_LONG).show();

	}

	// Marks all messages as readed
	private void markAllMessagesAsReaded() {
		GCMDatabaseHandler db = GCMDatabaseHandler.getInstance(getApplicationContext());
		// The notify below acts on the old adapter. The reload after it replaces that adapter with
		// items carrying the new read state.
		db.markAllMessagesAsReaded();
		
		//Force a List redraw
        ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();

        // Force a reload of the items in listview
        ArrayList<GCMMessage> items = getMessagesFromDatabase();
        setItemsInListview(items);
        
        Toast.makeText(getApplicationContext(),getResources().getString(R.string.messages_marked_as_readed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	// Gets the stored push messages from the local DB
	private ArrayList<GCMMessage> getMessagesFromDatabase() {
		
		GCMDatabaseHandler db = GCMDatabaseHandler.getInstance(getApplicationContext());
		ArrayList<GCMMessage> items = db.getMessages();
		

		
		return items;

	}
	

	private void setActionBar() {
	
		// Set Custom Actionbar
		ActionBar actionBar = getSupportActionBar();

		// Set back
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//Set title
		actionBar.setTitle(getResources().getString(R.string.bar_messages));

	}
	
	// Sets the GCMMessage list into the listView
	private void setItemsInListview(ArrayList<GCMMessage> items) {
		// Each call replaces the listeners and builds a new adapter from items, so callers never
		// keep the previous adapter.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				GCMMessage item = (GCMMessage) list.getItemAtPosition(position);

				// Open the activity that shows the message
				if (item != null) {

					// Stores the message id to be shown by the viewer
					int _id = item.getId();
					
					// The viewer reads this id and resets it to -1 after loading the message.
					DataStorage.setGcmMessageToView(_id);

	
					Intent intent = new Intent(getApplicationContext(),
							MessageViewerActivity.class);	
					startActivity(intent);
				}
			}
		});
		
		// Returning false leaves long clicks unconsumed.
		list.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});


		adapter = new GCMMessagesAdapter(getApplicationContext(),
				R.layout.message_item, items);

		list.setAdapter(adapter);
	}

}
