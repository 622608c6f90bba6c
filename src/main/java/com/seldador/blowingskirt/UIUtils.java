/*
 * Holds one static progress dialog that showDialog replaces and cancelDialog dismisses, builds the
 * alert dialogs for too few points, help and a lost connection, and checks whether an active
 * network is connected. The dialog field is static, so cancelDialog from any screen closes
 * whatever progress dialog any screen opened last. showDialog always closes the previous dialog
 * first, so at most one is tracked at a time. chackNetwork calls isConnect and returns without
 * showing anything when the network is up.
 */
package com.seldador.blowingskirt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.waps.AppConnect;

/**
 * The app's dialogs and its network check, shared by both screens.
 */
public class UIUtils {

	// The one progress dialog; cancelDialog closes it.
	private static Dialog dialog;

	/**
	 * Shows the progress dialog with the given message (loading or opening) in place of one that
	 * is still open.
	 */
	public static void showDialog(Context context, int messageId, boolean cancelable) {
		// Dismissing first matters because the next line overwrites the field, and an old dialog
		// still showing could then never be closed through cancelDialog.
		cancelDialog();
		dialog = new Dialog(context, R.style.selectorDialog);
		dialog.setContentView(R.layout.progressbar);
		((TextView) dialog.findViewById(R.id.id_show_message)).setText(messageId);
		// A cancelable dialog can be closed with back, which leaves the field set; a later
		// cancelDialog then just dismisses it again.
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * Does nothing when no dialog is tracked, and clearing the field makes a second call a no-op.
	 */
	public static void cancelDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Tells that an item costs more points than the user has, with the current points, and
	 * offers the offer wall.
	 */
	public static void showOffers(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title)
				.setMessage(activity.getString(R.string.current_num, MyApplication.num)
						+ "\n" + activity.getString(R.string.dialog_showoffer_message))
				.setNeutralButton(R.string.dialog_neutral_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Goes through the shared AppConnect instance; the negative button
								// has a null listener and only closes the dialog.
								AppConnect.getInstance(activity).showOffers(activity);
							}
						})
				.setNegativeButton(R.string.dialog_negative_button, null)
				.show();
	}

	public static void showHelp(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.help)
				.setMessage(R.string.help_info)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network means no network at all, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * With no network, shows the connection error, whose buttons open the network settings or
	 * close the activity.
	 */
	public static void chackNetwork(final Activity activity) {
		if (isConnect(activity)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.conn_error_title)
				.setMessage(R.string.conn_error_message)
				.setPositiveButton(R.string.setting_network,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The settings screen opens on top of this activity, which keeps
								// running; nothing here checks the network again on return.
								activity.startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}
						})
				.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
	}
}
