package com.priviria.android.customdialog;

/**
 * One row of a ShareTools dialog: its text and its row layout. Subclasses override onClick for the
 * row's action.
 */
public class DialogItem {
	private int mTextId;
	private int mViewId;

	/**
	 * textId is a string resource and viewId a layout resource; that layout must contain
	 * dialog_item_textview.
	 */
	public DialogItem(int textId, int viewId) {
		mTextId = textId;
		mViewId = viewId;
	}

	public int getTextId() {
		return mTextId;
	}

	public int getViewId() {
		return mViewId;
	}

	/** Called after the dialog has been dismissed; the base row only closes the dialog. */
	public void onClick() {
	}
}
