/*
 * Shows one stored push message in a dialog, chosen by an id that setMessageId writes before the
 * dialog is shown. onCreateView loads that message through GCMDatabaseHandler, fills the title,
 * date and text views, and wires three buttons: close, delete the row, or open MessagesActivity.
 * Each button handler ends by setting DataStorage's message id to -1.
 */
package com.tormetia.culturarocafort.notification;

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
	 * Static, so every instance shares it: the last setMessageId call before onCreateView decides
	 * which message any dialog shows.
	 */
	private static int id;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
		View view = inflater.inflate(R.layout.notification_dialog, container, false);
		/** Obtener de la bd el mensaje, para mostrar los datos */
		context = getActivity().getApplicationContext();
		final GCMDatabaseHandler db = GCMDatabaseHandler.getInstance(getActivity().getApplicationContext());
		// If no message has this id, the layout is returned unfilled and none of the three buttons
		// gets a listener.
		final GCMMessage message = db.getMessage(id);

		if (message != null) {

			getDialog().setTitle(message.getTitle());

			TextView title = (TextView) view.findViewById(R.id.notification_title);
			title.setText(message.getTitle());

			/** Setear la fecha */
			TextView date = (TextView) view.findViewById(R.id.notification_date);
			// The stored date string is passed through DateUtils to get the text shown to the
			// user.
			date.setText(DateUtils.convertToNotificationDate(message.getReceived()));

			/** Setear el mensaje */
			TextView text = (TextView) view.findViewById(R.id.notification_message);
			text.setText(message.getMessage());

			Button okButton = (Button) view.findViewById(R.id.notification_button_ok);
			Button deleteButton = (Button) view.findViewById(R.id.notification_button_delete);
			Button goToNotificationsButton =
			        (Button) view.findViewById(R.id.notification_button_notifications);

			/** Cerrar dialogo */
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NotificationDialog.this.dismiss();
					// Setting the id to -1 after closing is done the same way in all three
					// handlers.
					DataStorage.setGcmMessageId(-1);
				}
			});

			/** Borrar el mensaje */
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletes using the id held by the loaded message, then closes and shows a
					// toast.
					db.deleteMessage(message.getId());
					NotificationDialog.this.dismiss();
					Toast.makeText(context, "Mensaje borrado", Toast.LENGTH_LONG).show();
					DataStorage.setGcmMessageId(-1);
				}
			});

			/** Ir al apartado de notificaciones */
			goToNotificationsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NotificationDialog.this.dismiss();
					Intent intent = new Intent(context, MessagesActivity.class);
					startActivity(intent);
					DataStorage.setGcmMessageId(-1);
				}
			});

		}

		return view;
	}

	/**
	 * Setthea el id del mensaje a mostrar
	 * 
	 * @param idMessage
	 * @return
	 */
	public NotificationDialog setMessageId(int idMessage) {
		// Returns this so the call can be chained, for example straight into show().
		NotificationDialog.id = idMessage;
		return this;
	}

}
