/*
 * Builds simple alert dialogs from a layout with a title and a message, using an
 * AlertDialog.Builder that each constructor configures and that show() turns into the visible
 * window. One constructor steps through a list of stored messages: it shows the last one, and its
 * positive button deletes that message from the database and the list, then opens a new
 * SimpleDialog for the next one or, when none remain, calls the end listener. The other
 * constructors show one message with an OK button, an optional Cancel button and an optional
 * cancel listener. The button setters change the builder, so they only take effect if called
 * before show().
 */
package com.draderio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.dao.DBAdapter;
import com.draderio.core.entity.MessageEntity;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SimpleDialog extends Dialog {
	/**
	 * Holds all configuration; show() displays the dialog built from it instead of this Dialog's
	 * own window.
	 */
	private AlertDialog.Builder dialogBuilder;
	private DBAdapter dbAdapter;

	/**
	 * messageEntities must be non-empty and title non-null. The list is the caller's own and
	 * shrinks by one entry with each positive click.
	 */
	public SimpleDialog(final Context context, final CharSequence title, final List<MessageEntity> messageEntities,
			final View.OnClickListener endPositiveClickListener) {
		super(context);

		// Below Honeycomb the builder has no theme argument; from Honeycomb on it uses the holo
		// light theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialogBuilder = new AlertDialog.Builder(context);
		} else {
			dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}

		View mRoot = ((Activity) context).getLayoutInflater().inflate(R.layout.dlg_simple_view, null);
		dbAdapter = new DBAdapter(context);

		final TextView dlgTitle = (TextView) mRoot.findViewById(R.id.title_textview);
		final TextView dlgMessage = (TextView) mRoot.findViewById(R.id.message_textview);
		if (StringUtils.isEmpty(title.toString())) {
			dlgTitle.setVisibility(View.GONE);
		} else {
			dlgTitle.setText(title);
		}

		// Messages are taken from the end of the list, so the last entry is shown first.
		final MessageEntity messageEntity = messageEntities.get(messageEntities.size() - 1);

		// An empty text hides the message view, but the text is still set.
		if (StringUtils.isEmpty(messageEntity.getText())) {
			dlgMessage.setVisibility(View.GONE);
		}
		dlgMessage.setText(messageEntity.getText());

		dialogBuilder.setView(mRoot);
		// The label is "next" while more than one message remains and "ok" for the final one.
		dialogBuilder.setPositiveButton(messageEntities.size() > 1 ? R.string.next : R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The message is deleted from the database before it leaves the list, so each one
				// is removed once it has been acknowledged.
				dbAdapter.deleteMessage(messageEntity.getId());
				messageEntities.remove(messageEntities.size() - 1);

				// When the list is empty, the end listener is called with a null view.
				if (messageEntities.size() == 0) {
					endPositiveClickListener.onClick(null);
				} else {
					dlgMessage.setText(messageEntities.get(messageEntities.size() - 1).getText());
					// Each new dialog gets the same list and listener, so this chain repeats until
					// the list is empty.
					SimpleDialog simpleDialog = new SimpleDialog(context, title, messageEntities, endPositiveClickListener);
					simpleDialog.show();
				}
			}
		});
	}

	/**
	 * Same as the full constructor, with no cancel listener.
	 */
	public SimpleDialog(Context context, CharSequence title, CharSequence message, boolean okButton, boolean negativeEnabled,
			final View.OnClickListener onClickListener) {
		this(context, title, message, okButton, negativeEnabled, onClickListener, null);
	}

	public SimpleDialog(Context context, CharSequence title, CharSequence message, boolean okButton, boolean negativeEnabled,
			final View.OnClickListener onClickListener, OnCancelListener onCancelListener) {
		super(context);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialogBuilder = new AlertDialog.Builder(context);
		} else {
			dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}

		View mRoot = ((Activity) context).getLayoutInflater().inflate(R.layout.dlg_simple_view, null);

		TextView dlgTitle = (TextView) mRoot.findViewById(R.id.title_textview);
		TextView dlgMessage = (TextView) mRoot.findViewById(R.id.message_textview);
		// Here title may be null, but message must be non-null because toString is called on it.
		if (title == null || StringUtils.isEmpty(title.toString())) {
			dlgTitle.setVisibility(View.GONE);
		} else {
			dlgTitle.setText(title);
		}
		if (StringUtils.isEmpty(message.toString())) {
			dlgMessage.setVisibility(View.GONE);
		}

		dlgMessage.setText(message);

		dialogBuilder.setView(mRoot);

		DialogInterface.OnClickListener positiveOnClickListener;

		// Both variants call cancel on this instance first; when a listener is given, it runs
		// after that with a null view.
		if (onClickListener != null) {
			positiveOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					SimpleDialog.this.cancel();
					onClickListener.onClick(null);
				}
			};
		} else {
			positiveOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					SimpleDialog.this.cancel();
				}
			};
		}

		dialogBuilder.setPositiveButton(R.string.ok, positiveOnClickListener);

		if (negativeEnabled) {
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					SimpleDialog.this.cancel();
				}
			});
		}

		// The listener is set on this instance, where the button handlers call cancel.
		if (onCancelListener != null) {
			this.setOnCancelListener(onCancelListener);
		}
	}

	/**
	 * Replaces any negative button on the builder; the listener gets a null view.
	 */
	public void setNegativeButton(int name, final View.OnClickListener onClickListener) {
		dialogBuilder.setNegativeButton(name, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				onClickListener.onClick(null);
			}
		});
	}

	public void setPositiveButton(String name, final View.OnClickListener onClickListener) {
		dialogBuilder.setPositiveButton(name, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				onClickListener.onClick(null);
			}
		});
	}

	/**
	 * Uses the standard OK label.
	 */
	public void setPositiveButton(final View.OnClickListener onClickListener) {
		setPositiveButton(R.string.ok, onClickListener);
	}

	public void setPositiveButton(int res, final View.OnClickListener onClickListener) {
		dialogBuilder.setPositiveButton(res, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				onClickListener.onClick(null);
			}
		});
	}

	@Override
	public void show() {
		// Each call builds and shows a new AlertDialog from the builder at the fixed width from
		// alert_dialog_width. Making it non-cancelable means the back key cannot close it, so only
		// its buttons can.
		AlertDialog dialog = dialogBuilder.show();
		dialog.getWindow().setLayout(dialog.getContext().getResources().getDimensionPixelSize(R.dimen.alert_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
	}
}
