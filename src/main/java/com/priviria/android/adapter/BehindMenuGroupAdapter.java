/*
 * Supplies the sections and rows of a side menu from fixed name and icon arrays. When
 * mIsShowMyMenu is false there is one section of public items without the final Logout entry. When
 * it is true, a "Member" section of member items comes first and the full public list comes
 * second. Badge counts are set through setters that call notifyDataSetChanged, and getRowView
 * reads them while building each row, inflating every section and row view anew and ignoring
 * convertView.
 */
package com.priviria.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.ui.fragment.BehindMenuFragment;

public class BehindMenuGroupAdapter extends GroupBaseAdapter
{
	/**
	 * Names and icons are paired by index, so the two public arrays must keep the same length and
	 * order.
	 */
	String[] mPublicMenuNameArray={
		"Matched Jobs",
		"News",
		"派發點",
		"Advertise",
		"Terms & Conditions",
		"Privacy & Terms",
		"Logout",
	};
	int[] mPublicMenuIconArray={
		R.drawable.ico_matched_58x58,
		R.drawable.ico_news_58x58,
		R.drawable.ic_tab_coupon_off,
		R.drawable.ico_advertise_58x58,
		R.drawable.ico_terms_58x58,
		R.drawable.ico_privacy_58x58,
		R.drawable.ico_logout_58x58,
	};
	/**
	 * The same index pairing applies to the member name array and the member icon array.
	 */
	String[] mMemberMenuNameArray={
		"My Resume",
		"My Clipboard",
		"Application History",
		"Account Setting",
		"Resume Request",
	};
	
	int[] mMemberMenuIconArray={
		R.drawable.ico_resume_58x58,
		R.drawable.ico_clipboard_58x58,
		R.drawable.ico_history_58x58,
		R.drawable.ico_setting_58x58,
		R.drawable.ico_request_58x58,
	};
	
	String[] mMyMenuNameArray;
	int[] mMyMenuIconArray;
	
	
	Activity mActivity;
	Boolean mIsShowMyMenu;
	private String unread = "0";
	private int mMatchedJobCount = 0;
	private int mResumeRequestCount = 0;
	
	
	
	public BehindMenuGroupAdapter(Activity activity)
	{
		mActivity = activity;
		mIsShowMyMenu = false;
		mMyMenuNameArray = mMemberMenuNameArray;
		mMyMenuIconArray = mMemberMenuIconArray;
	}

	/**
	 * The list is rebuilt only when the value actually changes.
	 */
	public void changeMenu(Boolean isShowMyMenu)
	{
		if(mIsShowMyMenu!=isShowMyMenu){
			mIsShowMyMenu = isShowMyMenu;
			notifyDataSetChanged();
		}
	}
	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
		notifyDataSetChanged();
	}

	public void setMatchedJobCount(int count) {
		this.mMatchedJobCount = count;
		notifyDataSetChanged();
	}
	
	/**
	 * The count is stored only while the member menu shows; otherwise it is dropped and the
	 * earlier value stays.
	 */
	public void setResumeRequestCount(int count) {
		if(mIsShowMyMenu){
			this.mResumeRequestCount = count;
			notifyDataSetChanged();
		}
	}
	
	public static class SectionHolder
	{
		public TextView mSection;
	}

	@Override
	public int getSectionCount()
	{
		return  mIsShowMyMenu? 2:1;
	}

	/**
	 * Example: with the member menu hidden this returns 7 - 1 = 6, so Logout, the last public
	 * entry, is not listed.
	 */
	@Override
	public int getRowCount(int section)
	{
		if(mIsShowMyMenu){
			if(section == 0){
				return mMyMenuNameArray.length;
			}else{
				return mPublicMenuNameArray.length;
			}
		}else{
			return mPublicMenuNameArray.length-1;
		}
	}

	@Override
	public View getSectionView(int section, int index,
			View convertView, ViewGroup parent)
	{
		// group item view
		LayoutInflater mInflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_behindmenu_section, null);
		
		TextView groupTextView = (TextView) convertView.findViewById(R.id.behind_section_textview);
		// Only the member section gets a heading; the public section's heading is left blank.
		if(mIsShowMyMenu){
			if(section == 0){
				groupTextView.setText("Member");
			}else{
				groupTextView.setText("");
			}
		}else{
			groupTextView.setText("");
		}
		
		return convertView;
	}

	@Override
	public View getRowView(int row, int section, int position, View convertView,
			ViewGroup parent)
	{		
		LayoutInflater mInflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_bebindmenu_item, null);
		
		ImageView logoImg = (ImageView) convertView.findViewById(R.id.listitem_menu_logo_imageview);
		TextView nameTxt = (TextView) convertView.findViewById(R.id.listitem_menu_title_textview);
		FrameLayout badgeLayout = (FrameLayout) convertView.findViewById(R.id.listitem_menu_title_badgelayout);
		TextView badgeTxt = (TextView) convertView.findViewById(R.id.listitem_menu_title_dig_textview);
		
		// In section 0 with the member menu shown, rows index the member arrays; in every other
		// case they index the public arrays.
		if(mIsShowMyMenu){
			if(section == 0){
				nameTxt.setText(mMyMenuNameArray[row]);
				logoImg.setImageDrawable(mActivity.getResources().getDrawable(mMyMenuIconArray[row]));
				// Resume Request
				if(row == BehindMenuFragment.INDEX_ROW_REQUEST && mResumeRequestCount > 0){
					badgeLayout.setVisibility(View.VISIBLE);
					badgeTxt.setText(""+mResumeRequestCount);
				}else{
					badgeLayout.setVisibility(View.INVISIBLE);
				}
			}else{
				nameTxt.setText(mPublicMenuNameArray[row]);
				logoImg.setImageDrawable(mActivity.getResources().getDrawable(mPublicMenuIconArray[row]));
			}
		}else{
			nameTxt.setText(mPublicMenuNameArray[row]);
			logoImg.setImageDrawable(mActivity.getResources().getDrawable(mPublicMenuIconArray[row]));
		}
		
		// The matched-jobs row is in section 1 when the member menu shows and in section 0 when it
		// does not, so both cases are checked against the same row index. With a count of zero
		// nothing is set, and the badge keeps the visibility from the freshly inflated layout.
		if (  (mIsShowMyMenu && section == 1 && row == BehindMenuFragment.INDEX_ROW_MATCHEDJOBS) || (!mIsShowMyMenu && section == 0 && row == BehindMenuFragment.INDEX_ROW_MATCHEDJOBS) ) {
			// Match Job
			if (mMatchedJobCount > 0) {
				badgeTxt.setText(""+mMatchedJobCount);
				badgeLayout.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

}
