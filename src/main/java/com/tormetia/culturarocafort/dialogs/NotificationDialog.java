/*
 * Shows one stored push message in a dialog, looked up by the id given through setMessageId before
 * the dialog is shown. onCreateView reads the message from the GCMDatabaseHandler singleton, fills
 * in the title, received date and body, and wires three buttons. Every button dismisses the dialog
 * and sets the pending message id in DataStorage to -1. The delete button also removes the message
 * from the database, and the third button opens MessagesActivity.
 */
package com.tormetia.culturarocafort.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.activities.messages.MessagesActivity;
import com.tormetia.culturarocafort.database.GCMDatabaseHandler;
import com.tormetia.culturarocafort.models.GCMMessage;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.DateUtils;

public class NotificationDialog extends DialogFragment {
	
	/**
	 * Static, so one value is shared by every instance: it holds whatever the last setMessageId
	 * call stored, and onCreateView reads it.
	 */
	private static int id;
	private Context context;
	
	public NotificationDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, 
			final Bundle savedInstanceState) 
	{
		final View view = inflater.inflate(R.layout.notification_dialog, container, false);
		// Application context, kept for the toast and the intent that the button listeners build
		// later.
		context = getActivity().getApplicationContext();
		
		final GCMDatabaseHandler handler = GCMDatabaseHandler.getInstance
				(getActivity().getApplicationContext());
		
		// Reads the static id, so setMessageId has to be called before the view is created.
		final GCMMessage message = handler.getMessage(id);
		
		// When no message has that id, the inflated layout is returned with no text filled in and
		// no button listeners attached.
		if (message != null) {
			
			getDialog().setTitle(message.getTitle());
			
			TextView title = (TextView) view.findViewById(R.id.notification_title);
			title.setText(message.getTitle());
			
			TextView date = (TextView) view.findViewById(R.id.notification_date);
			date.setText(DateUtils.convertToNotificationDate(message.getReceived()));
			
			TextView text = (TextView) view.findViewById(R.id.notification_message);
			text.setText(message.getMessage());
			
			final Button ok = (Button) view.findViewById(R.id.notification_button_ok);
			final Button delete = (Button) view.findViewById(R.id.notification_button_delete);
			final Button notifications = (Button) view.findViewById(R.id.notification_button_notifications);
			
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NotificationDialog.this.dismiss();
					// Each of the three listeners sets the stored id to -1 after dismissing.
					DataStorage.setGcmMessageId(-1);
				}
			});
			
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes by the id carried on the loaded message, then the dialog closes and
					// a toast confirms the delete.
					handler.deleteMessage(message.getId());
					NotificationDialog.this.dismiss();
					Toast.makeText(NotificationDialog.this.context,
							"Mensaje borrado", Toast.LENGTH_LONG).show();
					DataStorage.setGcmMessageId(-1);
				}
			});
			
			notifications.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NotificationDialog.this.dismiss();
					Intent i = new Intent(context, MessagesActivity.class);
					startActivity(i);
					DataStorage.setGcmMessageId(-1);
				} 
			});
		}
		return view;
	}
	
	/**
	 * Returns this so the call can be chained right after construction, as in new
	 * NotificationDialog().setMessageId(5) followed by show.
	 */
	public NotificationDialog setMessageId(int id) {
		NotificationDialog.id = id;
		return this;
	}
}
