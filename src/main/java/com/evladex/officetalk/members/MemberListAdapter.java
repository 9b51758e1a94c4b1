/*
 * Shows members in an expandable list grouped by group name, where mGroups, mChildren and
 * mChildrenIsChecked are kept index-parallel and grown by addItem. getChildView binds each row and
 * loads its photo from a memory map, then from a cache file, and finally from the server through a
 * ServerDataReader whose Handler stores the result in both caches. In activity type 4 a row tap
 * toggles selection through setItemIsChecked and posts MANAGE_TOP_SLIDE_ITEM; otherwise taps post
 * EVENT_CELLCLICKED. Rows and taps both read shared selection state (mSelectedUser,
 * mCurrentSelectedBudy, mLastSelectedItem). No click message is posted until setHandler has been
 * called.
 */
package com.evladex.officetalk.members;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.entity.ImageEntity;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MemberListAdapter extends
        android.widget.BaseExpandableListAdapter {
	/**
	 * Limit on the talk's size: an add is refused once newly selected plus already-present members
	 * reach 19, e.g. 15 selected and 4 present.
	 */
	private static final int MAX_MUC_USER_COUNT = 19;

	/**
	 * Image readers keyed by group position, an underscore and child position as text, e.g. group 1,
	 * child 5 gives "1_5". A reader is ended when its handler gets message 1 or 2.
	 */
	private LinkedHashMap<String, ServerDataReader> mServerDataReaderMap = new LinkedHashMap<String, ServerDataReader>();
	/**
	 * Rounded 70x70 photos keyed by photo URL, filled from the cache file or from server replies.
	 */
	private HashMap<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
	private Context mContext;
	private Handler mHandler = null;
	private ArrayList<String> mGroups;
	/**
	 * Index i of each list matches index i of mGroups; mChildrenIsChecked holds one flag per child
	 * in the same order.
	 */
	private ArrayList<ArrayList<MemberListItemEntity>> mChildren;
	private ArrayList<ArrayList<Boolean>> mChildrenIsChecked;
	
	/**
	 * User seq of the row tapped last in type 4, drawn with a light grey background.
	 */
	private String mLastSelectedItem = "";
	
	/**
	 * Members already in the talk, set by setBudyCurrentChecked; they show checked but greyed and
	 * cannot be toggled.
	 */
	private ArrayList<ChatMemberItem> mCurrentSelectedBudy = new ArrayList<ChatMemberItem>();
	/**
	 * Members chosen in this screen; they are added and removed only by setItemIsChecked and
	 * removeAdapterItemCheckedFromUserSeq.
	 */
	private ArrayList<MemberListItemEntity> mSelectedUser = new ArrayList<MemberListItemEntity>();
	/**
	 * 4 switches on the selection checkbox; 2 lets "res" buddies show the accept button.
	 */
	private long mActivityType;
	
    /**
     * What codes posted to mHandler; 0 and 1 carry the tapped MemberListItemEntity as obj.
     */
    public final static int EVENT_CELLCLICKED = 0; // 멤버상세보기
    public final static int BUDDY_CELLCLICKED = 1;
    public final static int LIST_REFRESH = 2;
    public final static int SEARCH_ITEM = 3;
    
	/**
	 * Values setItemIsChecked returns, sent as arg1 of MANAGE_TOP_SLIDE_ITEM; it returns only 0, 1
	 * or 2.
	 */
	public final static int NONE_ITEM_SELECT_STATE = 0;
	public final static int REMOVE_ITEM_SELECT_STATE = 1;
	public final static int INSERT_ITEM_SELECT_STATE = 2;
	public final static int INSERT_ITEM_NOT_NEW_SELECT_STATE = 3;
	/**
	 * What code for a selection tap; obj is the row converted to a ChatMemberItem.
	 */
	public final static int MANAGE_TOP_SLIDE_ITEM = 4;

	public void setHandler(Handler _handler) {
		mHandler = _handler;
	}

	/**
	 * Keeps references to the caller's lists, so addItem and clearItem change those same lists.
	 */
	public MemberListAdapter(Context context, ArrayList<String> groups,
                             ArrayList<ArrayList<MemberListItemEntity>> children,
                             ArrayList<ArrayList<Boolean>> childrenIsChecked,
                             long iType) {

		mContext = context;
		mGroups = groups;
		mChildren = children;
		mChildrenIsChecked = childrenIsChecked;
		mActivityType = iType;
	}

	public void destroy() {

	}

	/**
	 * Relies on mChildren having one list per existing group: with groups ["A"] and one child
	 * list, adding group "B" gives index 1, and 1 < 2 appends a new list. The view is not
	 * refreshed here.
	 */
	public void addItem(final MemberListItemEntity membercell) {
		if (!mGroups.contains(membercell.getGroup())) {
			mGroups.add(membercell.getGroup());
		}
		int index = mGroups.indexOf(membercell.getGroup());

		if (mChildren.size() < index + 1) {
			mChildren.add(new ArrayList<MemberListItemEntity>());
			mChildrenIsChecked.add(new ArrayList<Boolean>());
		}
		mChildren.get(index).add(membercell);

		mChildrenIsChecked.get(index).add(false);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside its group.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final MemberListItemEntity membercell = (MemberListItemEntity) getChild(
				groupPosition, childPosition);
		ViewHolder holder = null;
		View view = convertView;
		
		// Views are inflated and their holder cached once; recycled views reuse the holder, so the
		// type 4 checkbox is found only here.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.member_listcell, null);

			holder = new ViewHolder();
			holder.tvItem = (TextView) view
					.findViewById(R.id.memberlist_item_text);
			holder.tvDivision = (TextView) view
					.findViewById(R.id.memberlist_item_division);
			holder.tvRank = (TextView) view
					.findViewById(R.id.memberlist_item_rank);
			holder.tvSelfIntro = (TextView) view
					.findViewById(R.id.memberlist_item_selfintro);
			holder.ivItem = (ImageView) view
					.findViewById(R.id.memberlist_item_pic);
			holder.btBuddyAccept = (Button) view
					.findViewById(R.id.memberlist_item_buddy_accept);
			holder.llCellBase = (LinearLayout) view
					.findViewById(R.id.memberlist_item_base);
			
			// activity type 4: talk invite (member selection)
			if(mActivityType == 4L){
				holder.cbSelectTalker = (ImageView) view.findViewById(R.id.memberlist_item_checked);
				holder.cbSelectTalker.setVisibility(View.VISIBLE);
				holder.cbSelectTalker.setClickable(false);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Names over 12 characters are cut, e.g. a 15-character name shows its first 12 followed
		// by "...".
		if (membercell.getName().length() > 12) {
			String name = membercell.getName().substring(0, 12) + "...";
			holder.tvItem.setText(name);
		} else {
			holder.tvItem.setText(membercell.getName());
		}
		
		holder.tvDivision.setText(membercell.getDepartment());
		holder.tvRank.setText(membercell.getJobTitle());
		
		// Row states in order: newly selected is checked and black, already in the talk is checked
		// and grey, the local user is unchecked and grey, everyone else is unchecked and black.
		if(mActivityType == 4L){
			if(getItemIsChecked(membercell.getUserSeq())){//선택 아이템 select
				holder.cbSelectTalker.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.checkbox_on));
				setRawText(holder, membercell, Color.parseColor("#000000"));
			} else {
				
				if(getBudyCurrentChecked(membercell.getUserSeq())){//이전 멤버 disable
					holder.cbSelectTalker.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.checkbox_on));
					setRawText(holder, membercell, Color.parseColor("#999999"));
				} else {
					//자기자신이 포함되었으면 disable로 해줌
					if(membercell.getUserSeq().equals(LocalDataReader.getMemberLocal(mContext).getUserSeq())){
						holder.cbSelectTalker.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.checkbox_off));
						setRawText(holder, membercell, Color.parseColor("#999999"));
					} else {
						
						holder.cbSelectTalker.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.checkbox_off));
						setRawText(holder, membercell, Color.parseColor("#000000"));
					}
				}
			}
			if(membercell.getUserSeq().equals(mLastSelectedItem)){
				holder.llCellBase.setBackgroundColor(Color.parseColor("#FFf0f0f0"));
			} else {
				holder.llCellBase.setBackgroundColor(Color.parseColor("#FFffffff"));
			}
    	
		} else {
			setRawText(holder, membercell, Color.parseColor("#000000"));
		}
		
		// The listener is set again on every bind so that a recycled button reports the member it
		// currently shows.
		if (membercell.getBuddyType() != null
				&& membercell.getBuddyType().equals("res")
				&& mActivityType == 2L) {
			holder.btBuddyAccept.setVisibility(View.VISIBLE);
			holder.btBuddyAccept.setText(mContext
					.getString(R.string.label_accept));
		} else {
			holder.btBuddyAccept.setVisibility(View.GONE);
		}
		
		holder.btBuddyAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (mHandler != null) {
					mHandler.sendMessage(Message.obtain(mHandler,
							BUDDY_CELLCLICKED, membercell));
				}
			}
		});
		
		// Final copy so the image Handler below can reach this row's views.
		final ViewHolder _holder = holder;
		holder.llCellBase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					if(mActivityType == 4L){
						// The message is sent even when the toggle was refused, with arg1
						// NONE_ITEM_SELECT_STATE; notifyDataSetChanged then redraws every checkbox
						// and the highlight.
						mLastSelectedItem = membercell.getUserSeq();
						int selectedState = setItemIsChecked(membercell);
						mHandler.sendMessage(Message.obtain(mHandler, MANAGE_TOP_SLIDE_ITEM, selectedState, 0,
								transMemnerListItemToChatMemberItem(membercell)));
						notifyDataSetChanged();
					} else {
						mHandler.sendMessage(Message.obtain(mHandler,
								EVENT_CELLCLICKED, membercell));
					}
				}
			}
		});
		
		// The tag records which photo the view is meant to show, letting a late server reply check
		// it before drawing.
		holder.ivItem.setTag(membercell.getPhoto());
		Bitmap bm = mImageMap.get(membercell.getPhoto());

		if (bm != null) {
			holder.ivItem.setImageBitmap(bm);
		} else {
			// Second tier: a file under DIR_USER_IMAGE named after the URL's file name; the bitmap
			// is rounded with radius 7 to 70x70 and the unrounded one is recycled.
			Bitmap bm1 = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(membercell.getPhoto()));

			if (bm1 != null) {
				Bitmap bmr = BitmapUtil.getRoundedCornerBitmap(bm1, 7, 70, 70);
				mImageMap.put(membercell.getPhoto(), bmr);
				holder.ivItem.setImageBitmap(bmr);

				try { bm1.recycle(); }
				catch(Exception e){ LogWrite.e("MemberListAdapter","getChildView Bitmap Recycle Exception - " + e.getMessage()); }
				
			} else {
				// Cleared so a recycled view does not show the previous member's picture while the
				// download runs.
				holder.ivItem.setImageDrawable(null);
				// 프로필 그림 그림은 handler를 통해서
				Handler _handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Both 1 and 2 destroy the reader stored for this row's key; only 2 with
						// an ImageEntity carries a picture.
						switch (msg.what) {
						case 1:
							if (mServerDataReaderMap.get(String
									.valueOf(groupPosition)
									+ "_" + String.valueOf(childPosition)) != null) {
								mServerDataReaderMap
										.get(String.valueOf(groupPosition)
												+ "_" + String.valueOf(childPosition))
										.destroy();
							}
							break;
						case 2:
							if (mServerDataReaderMap.get(String
									.valueOf(groupPosition)
									+ "_" + String.valueOf(childPosition)) != null) {
								mServerDataReaderMap
										.get(String.valueOf(groupPosition)
												+ "_" + String.valueOf(childPosition))
										.destroy();
							}
							if (msg.obj != null) {
								ImageEntity ie = new ImageEntity();
								ie = (ImageEntity) msg.obj;
								
								Bitmap bmRound = BitmapUtil
										.getRoundedCornerBitmap(ie.getBitmap(),
												7, 70, 70);
								// Cached under the reply's URL, which can differ from the current
								// row's photo if the view was recycled meanwhile.
								mImageMap.put(ie.getURL(), bmRound);
								// Draws only when the view's tag still matches this member's
								// photo, so a reply for a recycled row is not drawn on the wrong
								// member.
								if (membercell.getPhoto().equals(_holder.ivItem.getTag())) {
									_holder.ivItem.setImageBitmap(bmRound);
								}
								
								// The unrounded bitmap is written to the file cache before it is
								// recycled, so a later bind finds it at the second tier.
								String filename = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(ie.getURL());
								BitmapUtil.saveBitmaptoCacheFile(ie.getBitmap(), filename);
								
								try { ie.getBitmap().recycle(); }
								catch(Exception e){ LogWrite.e("MemberListAdapter","getChildView Bitmap Recycle Exception - " + e.getMessage()); }
							}
							break;
						default:
							break;
						}
					}
				};
				// A reader is created and stored even when the photo is empty or null, but a
				// request is made only for a non-empty photo.
				ServerDataReader clsServerDataReader = new ServerDataReader(
						mContext, _handler);
				if (membercell.getPhoto() != null && !membercell.getPhoto().equals("")) {
					clsServerDataReader
							.getImageEntity(membercell.getPhoto());
				}
				// Replaces any earlier reader stored for the same position.
				mServerDataReaderMap.put(String.valueOf(groupPosition)
						+ "_" + String.valueOf(childPosition), clsServerDataReader);
			}
		}
		return view;
	}
 
	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		String group = (String) getGroup(groupPosition);
		TextView tvGroup;

		if (view == null) {
			LayoutInflater inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflate.inflate(R.layout.memberlistgroup, null);
			tvGroup = (TextView) view
					.findViewById(R.id.memberlist_group_title);
			// For group views the tag holds the title TextView itself rather than a holder.
			view.setTag(tvGroup);
		} else {
			tvGroup = (TextView) view.getTag();
		}

		view.setVisibility(View.VISIBLE);

		// The group key "buddyaccept" is shown as the localized buddy-request label.
		if (group != null && group.equals("buddyaccept")) {
			group = mContext.getString(R.string.label_buddy_request);
		}

		tvGroup.setText(group);

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Linear scan of the talk's current members by member seq.
	 */
	public boolean getBudyCurrentChecked(String userSeq){
		for(int i=0; i< mCurrentSelectedBudy.size(); i++){
			if(mCurrentSelectedBudy.get(i).getMemberSeq().equals(userSeq)){
				return true;
			}
		}
		return false;
	}
	
	public void setBudyCurrentChecked(ArrayList<ChatMemberItem> chatList){
		mCurrentSelectedBudy = chatList;
	}
	
	/**
	 * Linear scan of the newly selected members by user seq.
	 */
	public boolean getItemIsChecked(String userSeq){
		for(int i=0; i< mSelectedUser.size(); i++){
			if(mSelectedUser.get(i).getUserSeq().equals(userSeq)){
				return true;
			}
		}
		return false;
	}
	
	// toggles the user's selection and returns the resulting select state
	public int setItemIsChecked(MemberListItemEntity user) {
		
		// Checks in order: already in the talk gives a toast and NONE; the local user gives a
		// toast and NONE; already selected is removed and gives REMOVE; reaching
		// MAX_MUC_USER_COUNT gives a toast and NONE; otherwise the user is added and the result is
		// INSERT.
		int selectedState = NONE_ITEM_SELECT_STATE;
		String userSeq = user.getUserSeq();
		if (this.getBudyCurrentChecked(userSeq)) {
			Toast.makeText(
					this.mContext,
					this.mContext
							.getString(R.string.alert_aleady_selected), 1000)
					.show();
		} else {
			// 본인은 선택할 수 없음
			if(userSeq.equals(LocalDataReader.getMemberLocal(mContext).getUserSeq())){				
				Toast.makeText(
						this.mContext,
						this.mContext
								.getString(R.string.alert_not_select_me), 1000)
						.show();
			} else {
				if (this.getItemIsChecked(userSeq)) {
					
					// Removes the element that equals this entity, whereas the check above matched
					// on user seq.
					mSelectedUser.remove(user);
					
					selectedState = REMOVE_ITEM_SELECT_STATE; 
				}else if(mSelectedUser.size() + mCurrentSelectedBudy.size() >= MAX_MUC_USER_COUNT){
					Toast.makeText(this.mContext,
							this.mContext.getString(R.string.alert_max_selected_member), 1000).show();
				}
				else {
					
					// 선택된 사람 정보 담기
					mSelectedUser.add(user);
					selectedState = INSERT_ITEM_SELECT_STATE;
				}
			}			
		}	
		
		return selectedState;
	}
	
	public ChatMemberItem transMemnerListItemToChatMemberItem(MemberListItemEntity memberItem){
		ChatMemberItem chatMemberItem = new ChatMemberItem();
		chatMemberItem.setMemberName(memberItem.getName());
		chatMemberItem.setMemberSeq(memberItem.getUserSeq());
		// Department and job title are joined with a space, e.g. "Sales" and "Manager" give "Sales
		// Manager".
		chatMemberItem.setJobTitle(memberItem.getDepartment() + " " + memberItem.getJobTitle());
		chatMemberItem.setMemberImage(memberItem.getPhoto());
		
		return chatMemberItem;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ArrayList<Boolean>> getIsCheckArray(){
		return mChildrenIsChecked;
	}
	
	public ArrayList<ArrayList<MemberListItemEntity>> getMemberListItemEntityArray(){
		return mChildren;
	}
	
	/**
	 * Empties only the group and child structure; selections, the photo map and the readers stay,
	 * and the view is not refreshed.
	 */
	public void clearItem(){
		mGroups.clear();
		mChildren.clear();
		mChildrenIsChecked.clear();
	}
	
	/**
	 * Unchecks the member whose seq matches; the refresh runs once per pass of the loop.
	 */
	public void removeAdapterItemCheckedFromUserSeq(String strUserSeq){
		for(int i=0; i< mSelectedUser.size(); i++){
			if(mSelectedUser.get(i).getUserSeq().equals(strUserSeq)){
				mSelectedUser.remove(i);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Colours and fills the three text fields for the row's state.
	 */
	private void setRawText(ViewHolder holder, MemberListItemEntity membercell, int color){
		holder.tvItem.setTextColor(color);
		holder.tvDivision.setTextColor(color);
		holder.tvRank.setTextColor(color);
		
		if (membercell.getName().length() > 12) {
			String name = membercell.getName().substring(0, 12) + "...";
			holder.tvItem.setText(name);
		} else {
			holder.tvItem.setText(membercell.getName());
	    }
		
		holder.tvDivision.setText(membercell.getDepartment());
		holder.tvRank.setText(membercell.getJobTitle());
		
        // A null or empty self intro hides the field so it takes no space.
        if(membercell.getSelfIntro() == null || membercell.getSelfIntro().equals("")){
        	holder.tvSelfIntro.setVisibility(View.GONE);
        } else {
        	// Line separators become spaces so the intro stays on one line; texts over 25
        	// characters are shortened by StringUtil.elipSize.
        	String selfIntro = membercell.getSelfIntro().replaceAll(System.getProperty("line.separator"), " ");
        	if (selfIntro.length() > 25) {
        		selfIntro = StringUtil.elipSize(selfIntro, 25);
        	}
			holder.tvSelfIntro.setText(selfIntro);
        	holder.tvSelfIntro.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Views of one child row, found once at inflate time; cbSelectTalker is set only in activity
	 * type 4.
	 */
	static class ViewHolder {
		TextView tvItem;
		TextView tvDivision;
		TextView tvRank;
		TextView tvSelfIntro;
		ImageView ivItem;
		Button btBuddyAccept;
		LinearLayout llCellBase;
		ImageView cbSelectTalker;
	}
}
