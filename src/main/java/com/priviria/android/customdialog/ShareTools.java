/*
 * Builds and shows a themed list dialog from DialogItem rows. Each row takes its layout and text
 * from its item. A row's click handler closes the dialog before calling that item's onClick.
 */
package com.priviria.android.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviria.android.R;

import java.util.ArrayList;

public class ShareTools {

	/**
	 * Shows a dialog with one row per item; a tap on a row closes the dialog and runs that item's
	 * onClick.
	 */
	public static Dialog createCustomDialog(Activity context, ArrayList<DialogItem> items, int theme) {
		final Dialog dialog = new Dialog(context, theme);
		dialog.setContentView(R.layout.custom_dialog);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.dialog_items_layout);
		LayoutInflater inflater = LayoutInflater.from(context);

		for (final DialogItem item : items) {
			// Inflating against the container with attachToRoot false applies the container's
			// layout params, and addView below attaches the row.
			View row = inflater.inflate(item.getViewId(), layout, false);
			TextView textView = (TextView) row.findViewById(R.id.dialog_item_textview);
			textView.setText(item.getTextId());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					item.onClick();
				}
			});
			layout.addView(row);
		}

		// Tapping outside cancels the dialog without running any item's onClick.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
