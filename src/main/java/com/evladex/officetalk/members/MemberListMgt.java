package com.evladex.officetalk.members;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataWrite;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.members.controller.MemberController;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.members.to.MemberTO;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.util.ChoSungSearch;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Loads members or buddies into an ExpandableListView according to the activity type and filters
 * them by name or department. setExListView must be called before loading. A load must have run
 * before search, expandListItem or the selection methods, since they use the adapter without a
 * null check.
 */
public class MemberListMgt {
	
	private static final int CALLTYPE_NORMAL = 0;
	private static final int CALLTYPE_REFRESH = 1;
	private Context mContext;
	private Handler mHandler;
	private ArrayList<MemberListItemEntity> mMemberListItem = null;
	private ExpandableListView mExListView;
	private MemberListAdapter mAdapter;
	/**
	 * This list's own type, as its constructor takes it; 0 with the one-argument constructor.
	 */
	private long mActivityType;
	private String mUserSeq;
	private boolean expandable = true;
	ProgressDialog mProgDialog = null;
	
	/*
	 * Constructor
	 */
	public MemberListMgt(Context _context) {
		mContext = _context;
		mProgDialog = new ProgressDialog(mContext);	    
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	/*
	 * Constructor with activity type
	 */
	public MemberListMgt(Context _context,long iType) {
		mActivityType = iType;
		mContext = _context;
		mProgDialog = new ProgressDialog(mContext);	    
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	
	/*
	 * Destroy dialog and adapter
	 */
	public void destroy() {
		if (mProgDialog != null) {
			mProgDialog.cancel();
		}
		mProgDialog = null;
		if (mAdapter != null) {
			mAdapter.destroy();
		}
	}

	/*
	 * Setup Handler 
	 */
	public void setHandler(Handler _handler) {
		mHandler = _handler;
		if (mAdapter != null) {
			mAdapter.setHandler(_handler);
		}
	}
	
	/*
	 * Setup Expandable List view
	 */
	public void setExListView(ExpandableListView list) {
		mExListView = list;
	}

	/*
	 * Get data from server
	 */
	public void initializeMemberData(String userSeq) {
		mUserSeq = userSeq;
		getMemberData(null,CALLTYPE_NORMAL,userSeq);
	}
	
	/*
	 * Search member 
	 * _type 0: by name, 1: by department, others: by name
	 * If _text is empty, show all members.
	 * Otherwise show only the matching members.
	 * Returns true if nothing matched.
	 */
	public boolean search(String _text, int _type) {
		// Needs an adapter from an earlier load. The adapter is emptied first, so if no member
		// list has arrived yet this returns false and leaves the view empty.
		mAdapter.clearItem();
		int nCount = 0;
		String searchWord = _text.trim();
		boolean bResult = false;
		if (mMemberListItem != null) {
			int nLength = mMemberListItem.size();
			// Emptiness is judged on the trimmed word, but matching below uses _text as given. So
			// "  " shows everyone.
			if (searchWord.equals("")) {
				for (int i = 0; i < nLength; i++) {
					mAdapter.addItem(mMemberListItem.get(i));
					nCount++;
				}
			}
			else {
				for (int i = 0; i < nLength; i++) {
					if (_type == 0) {
						if(mMemberListItem.get(i).getName() != null && ChoSungSearch.isMatchSearchWord(mMemberListItem.get(i).getName(), _text)){
							mAdapter.addItem(mMemberListItem.get(i));
							nCount++;
						}
					} else if (_type == 1) {
						if(mMemberListItem.get(i).getDepartment() != null && 
								ChoSungSearch.isMatchSearchWord(mMemberListItem.get(i).getDepartment(), _text)){
							mAdapter.addItem(mMemberListItem.get(i));
							nCount++;
						}
					} else {
						if(mMemberListItem.get(i).getName() != null && 
								ChoSungSearch.isMatchSearchWord(mMemberListItem.get(i).getName(), _text)){
							mAdapter.addItem(mMemberListItem.get(i));
							nCount++;
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
			// Expand all groups
			expandListItem(false);
			// nCount counts the members shown, so only an empty list returns true.
			if (nCount > 0) {
				bResult = false;
			}
			else {
				bResult = true;
			}
		}
		return bResult;
	}	
	
	/*
	 * Refresh member list
	 * To get data from server
	 */
	public void refresh() {
		getMemberData(null,CALLTYPE_REFRESH,mUserSeq);
	}

	/*
	 * Get member list from server
	 */	
	private void getMemberData(String strSearch, int calltype,String userSeq) {
		// Without a list view nothing is requested and no dialog appears.
		if (mExListView != null) {
			if (mAdapter != null) {
				mAdapter = null;
			}

			// Each load builds a fresh adapter, so earlier results and checked items are dropped.
			mAdapter = new MemberListAdapter(mContext,new ArrayList<>(),new ArrayList<>(),new ArrayList<>(),mActivityType);
            mAdapter.setHandler(mHandler);
            mExListView.setAdapter(mAdapter);

					if (mProgDialog != null) {
						mProgDialog.setMessage(mContext.getString(R.string.alert_server_data_loading_msg));			
						mProgDialog.show();
					}	
					// Get data from server
					Handler _handler = new Handler() {						
						@Override
						public void handleMessage(Message msg) {
							if (mProgDialog != null) {
								mProgDialog.dismiss();
							}
							// Only codes 0, 2 and 3 are handled; any other code just dismisses the
							// dialog.
							switch (msg.what) {
							case 0:
							case 2:
							case 3:
								// Parse from server's return value
								// Make list item to memeber list item
								if (msg.obj instanceof MemberTO) {
									MemberTO mto = (MemberTO) msg.obj;
									// "100" means success. Any other result is shown in brackets
									// before the error text, e.g. "[40]" followed by the message.
									if (mto.getResult().equals("100")) {
                                        mMemberListItem = mto.getInsertMemberAL();
                                        if (mMemberListItem != null) {
                                            if (mMemberListItem.size() > 0) {
                                                // In case of activity type 3,
                                                // member has to be ordered by korean	
                                                if (mActivityType == 3L) {
                                                    setToAdapterSortedMemberListItem();
                                                }
                                                for (MemberListItemEntity memberItemEntity : mMemberListItem) {
                                                    mAdapter.addItem(memberItemEntity);
                                                }
                                            }
											else if (mActivityType == 2L && mMemberListItem.size() == 0) {
												Toast.makeText(mContext, mContext.getString(R.string.alert_buddy_add_ment), Toast.LENGTH_SHORT).show();
											}
                                            /**
                                             * Set Expand Group
                                             */
                                            if (mAdapter.getGroupCount() > 0) {
                                                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                                                    mExListView.expandGroup(i);
                                                }
                                            }
                                            /**
                                             * 화면 리프레시
                                             */
                                            if (calltype == CALLTYPE_REFRESH) {
                                            	mAdapter.notifyDataSetChanged();
                                            }
                                        }
									}	
									else {
										Toast.makeText(mContext, "["+ mto.getResult() + "]" + mContext.getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
									}
								}
								else if (msg.obj instanceof FaultTO) {
									FaultTO fto = (FaultTO)msg.obj;
									Toast.makeText(mContext, "["+ fto.getCode() + "]" + mContext.getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();							
								}
								break;
							}
						}
					};
					MemberController mc = new MemberController(mContext, _handler);
					// The type selects the request: 0 or 4 all members, 2 own buddies, 3 buddies
					// of userSeq. refresh passes the userSeq of the last initial load.
					if (mActivityType == 0L || mActivityType == 4L) {
						mc.getMember();
					}
					else if (mActivityType == 2L) {
						mc.getMyBuddy();
					}
					else if (mActivityType == 3L) {
						mc.getOtherBuddy(userSeq);
					}
		}
		
	}

	/*
	 * Add buddy to personal buddy.
	 * _userseq : buddy's sequence value 
	 */
	public void onClickBuddy(String _userseq, final String _type) {
		if (mProgDialog != null) {
			mProgDialog.show();
		}

		Handler _handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mProgDialog != null) {
					mProgDialog.dismiss();
				}
				switch (msg.what) {
				case 2:
					// Server's return code 
					// 100: Buddy add is success
					// 40: Wrong format
					// 1: No member which want to add
					// 6: Already buddy member
					int result = ((Integer)(msg.obj)).intValue();
					if (result == 100) {
						// The shared counter goes down on every successful add.
						MainActivity.mBuddyCount--;
						Toast.makeText(mContext, mContext.getString(R.string.alert_buddy_request_complete), Toast.LENGTH_SHORT).show();
						// 버디 추가후 모든 멤버 리스트를 활용하는 경우 MessageCode 2로 모든 멤버를 불러온다 (강제 Refresh)
						mHandler.sendMessageAtFrontOfQueue(Message.obtain(mHandler, 2));
					}
					else {
						if (result == 1) {
							Toast.makeText(mContext, mContext.getString(R.string.alert_buddy_request_nomember), Toast.LENGTH_SHORT).show();
						}
						else if (result == 6) {
							Toast.makeText(mContext, mContext.getString(R.string.alert_buddy_request_aleadybuddy), Toast.LENGTH_SHORT).show();
						}
						else if (result == 40) {
							Toast.makeText(mContext, mContext.getString(R.string.alert_buddy_request_wrongformat), Toast.LENGTH_SHORT).show();
						}
					}	
					break;
				case 1:
					Toast.makeText(mContext, mContext.getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		ServerDataWrite sdw = new ServerDataWrite(mContext,_handle);
		// The key of the locally stored member identifies the requester.
		CurrentMemberEntity member = LocalDataReader.getMemberLocal(mContext);
		sdw.writeBuddy(member.getKey(), _userseq,_type);
	}

	/*
	 * Collapse (true) or expand (false) current member list. 
	 */
	public void expandListItem(boolean _type) {
		if (_type) {
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mExListView.collapseGroup(i);
			}
			expandable = false;
		}
		else {
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mExListView.expandGroup(i);
			}
			expandable = true;
		}
	}
	
	/*
	 * Get Expandable Flag
	 */
	public boolean getExpandable() {
		return expandable;
	}

	/*
	 * Sort member list using korean
	 */
	private void setToAdapterSortedMemberListItem() {
		ArrayList<MemberListItemEntity> mMemberListItemOfKoreaName = new ArrayList<MemberListItemEntity>();
		ArrayList<MemberListItemEntity> mMemberListItemOfOtherName = new ArrayList<MemberListItemEntity>();

		int mMemberListItemSize = mMemberListItem.size();
		for(int i = 0 ; i < mMemberListItemSize ; i++)
		{
			// Parse korea and else 
			if(StringUtil.containsHangul(mMemberListItem.get(i).getName()))
			{
				mMemberListItemOfKoreaName.add(mMemberListItem.get(i));
			}
			else
			{
				mMemberListItemOfOtherName.add(mMemberListItem.get(i));
			}
		}

		// Ascending order
		Collections.sort(mMemberListItemOfKoreaName,new Comparator<MemberListItemEntity>() {
			@Override
			public int compare(MemberListItemEntity object1,MemberListItemEntity object2) {
				return object1.getName().compareTo(object2.getName()); // parse from small to large
			}
		});

		Collections.sort(mMemberListItemOfOtherName,new Comparator<MemberListItemEntity>() {
			@Override
			public int compare(MemberListItemEntity object1,MemberListItemEntity object2) {
				return object1.getName().compareTo(object2.getName()); // parse from small to large
			}
		});
		// The same list object is cleared and refilled, so every holder of this list sees the new
		// order.
		mMemberListItem.clear();
		for(int i = 0; i < mMemberListItemOfKoreaName.size(); i++)
		{
			mMemberListItem.add(mMemberListItemOfKoreaName.get(i));
		}
		for(int i = 0; i < mMemberListItemOfOtherName.size(); i++)
		{
			mMemberListItem.add(mMemberListItemOfOtherName.get(i));
		}
	}

	/*
	 * Pre-check currently selected buddies. 
	 */
	public void setCurrentSelectedBudys(ArrayList<ChatMemberItem> mCurrentSelectedBudys) {
		mAdapter.setBudyCurrentChecked(mCurrentSelectedBudys);
	}
	
	/*
	 * Uncheck the buddy with the given user sequence.
	 */
	public void removeAdapterItemCheckedFromPosition(String strUserSeq) {
		mAdapter.removeAdapterItemCheckedFromUserSeq(strUserSeq);
	}
}
