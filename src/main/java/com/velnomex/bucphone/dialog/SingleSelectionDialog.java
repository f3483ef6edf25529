/*
 * Builds the dialog at once in the Builder's constructor; each setter edits the inflated views
 * immediately and returns the Builder for chaining, and create hands back that same instance. Item
 * clicks report the dialog and the position to the given listener, while the buttons get the
 * caller's View listeners, so nothing here dismisses the dialog.
 */
package com.velnomex.bucphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnomex.bucphone.R;

/**
 * A list of choices with one checked, and two buttons; the caller closes it.
 */
public class SingleSelectionDialog extends Dialog {

	/**
	 * Private, so instances come only from Builder.
	 */
	private SingleSelectionDialog(Context context) {
		super(context, R.style.edit_dialog);
		// Called before setContentView, as Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_single_selection);
	}

	public static class Builder {
		private final SingleSelectionDialog dialog;

		public Builder(Context context) {
			dialog = new SingleSelectionDialog(context);
		}

		public Builder setTitle(String title) {
			((TextView) dialog.findViewById(R.id.dialogTitle)).setText(title);
			return this;
		}

		/**
		 * A checkedItem below 0 leaves nothing checked; the list's single-choice mode moves the
		 * check on each tap, and the listener only learns the position.
		 */
		public Builder setSingleChoiceItems(String[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
			ListView list = (ListView) dialog.findViewById(R.id.dialogList);
			list.setAdapter(new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, items));
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (checkedItem >= 0) {
				list.setItemChecked(checkedItem, true);
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					listener.onClick(dialog, position);
				}
			});
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			return setButton(R.id.btnConfirm, text, listener);
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			return setButton(R.id.btnCancel, text, listener);
		}

		private Builder setButton(int id, String text, View.OnClickListener listener) {
			Button button = (Button) dialog.findViewById(id);
			button.setText(text);
			button.setOnClickListener(listener);
			return this;
		}

		/**
		 * Returns the one dialog the Builder made, so calling create twice gives the same object
		 * and later setter calls still change it.
		 */
		public SingleSelectionDialog create() {
			return dialog;
		}
	}
}
