/*
 * Shows the chat-room list, opens, creates and deletes rooms, and routes the results back onto the
 * UI thread. MessageTalkRoomController is built with mUIHandler, and each load, delete or image
 * result arrives there as a Message keyed by the MSG_* codes. A load whose result is "100"
 * replaces mChatListData, and updateChatList then copies it into MessageTalkRoomAdapter. Row
 * clicks look up rooms by index in mChatListData, so its order must match what the adapter shows.
 * Member selection returns through onActivityResult and is handed to the controller to open a
 * group chat.
 */
package com.evladex.officetalk.muc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.LoginActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.muc.controller.MessageTalkRoomController;
import com.evladex.officetalk.muc.to.ChatListCItem;
import com.evladex.officetalk.muc.to.ChatListCTO;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.ViewUtil;

import java.util.ArrayList;

/**
 * 대화방 리스트 화면
 */
public class MessageTalkRoomActivity extends BaseActivity {
	
	private NaviWidget mNaviWidget;
	
	/**
	 * Read by the click, long-click and delete-dialog handlers. It is replaced only when a load
	 * message carries a ChatListCTO whose result is "100".
	 */
	private ChatListCTO mChatListData = null;
	private ListView mListView = null;
	private MessageTalkRoomAdapter mAdapter = null;
	private MessageTalkRoomController mController = null;
	
	private boolean mIsFirstAction = true;

    /**
     * Values of Message.what handled in mUIHandler.
     */
    public static final int MSG_INIT_SQLITE = 0;
    public static final int MSG_INIT_SYNC = 1;
    public static final int MSG_DELETE_ROOM = 2;
    public static final int MSG_USER_IMAGE_DOWNLOAD = 3;
    
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = 1;
    
    /**
     * The only request code that onActivityResult acts on.
     */
    public static final int REQUEST_CODE_BUDDY_SELECT = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
        initialize();
	}
	
	@Override
	public void onDestroy() {
		// Releases the controller before the activity is torn down.
		mController.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		mController.resumeChatList();
		super.onResume();
	}
	
	/**
	 * The data holder and controller are created before the views, and the views before
	 * initChatList. This means a result posted to mUIHandler finds mListView and mNaviWidget in
	 * place. The progress bar turned on here is turned off only by MSG_INIT_SYNC.
	 */
	private void initialize() {
		mChatListData = new ChatListCTO();
		mController = new MessageTalkRoomController(

				this, mUIHandler);
		initializeNaviWidget();
		initializeBody();
		mNaviWidget.setProgressBar(true);
		mController.initChatList();
		
		// Starts the service only when it is not already running, so repeated opens of this screen
		// do not start it again.
		if(!ViewUtil.hasDirectMsgServiceRunning(this)) {
        	startService(new Intent(this, DirectMsgService.class));
        	LogWrite.i("DirectMsgService", "startService DirectMsgService(RoomActivity)");
        }
	}
	
	private void initializeNaviWidget() {
		mNaviWidget = (NaviWidget)findViewById( R.id.navigationbar );
		mNaviWidget.setRightBtnOnClickListener( mNaviRightBtnListener );
		mNaviWidget.setRightBtnSrc( getResources().getDrawable( R.drawable.navi_right_btn_img ) );
		mNaviWidget.setRightBtnText( getString( R.string.label_chat_member ) );
		mNaviWidget.setText( getString( R.string.activity_title_talk ) );
	}
	
	private void initializeBody() {
		LinearLayout llBody = (LinearLayout)findViewById( R.id.layout_body );
		// The list layout is inflated into the body container first; the findViewById calls below
		// depend on that.
		LayoutInflater.from( this ).inflate( R.layout.message_talk_member, llBody );
		
    	mListView = (ListView)findViewById( R.id.message_talk_list );
        mListView.setEmptyView( (TextView)findViewById( R.id.empty ) );
	}
	
    private View.OnClickListener mNaviRightBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mController.callTalkerSelecterActivity();
		}
		
	};
	
    private View.OnClickListener mAdapterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The row index comes from the tag on the first child of the clicked LinearLayout. The
			// adapter sets this tag on the row picture view as the row position.
			int pos = Integer.valueOf(((LinearLayout)v).getChildAt( 0 ).getTag().toString());
			if(mChatListData != null && mChatListData.getChatItemList() != null 
					&& mChatListData.getChatItemList().get( pos ) != null) {
				mController.callMessageTalkChatActivity( mChatListData.getChatItemList().get( pos ) );
			}
		}
	};
	
	private View.OnLongClickListener mAdapterLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			int pos = Integer.valueOf(((LinearLayout)v).getChildAt( 0 ).getTag().toString());
			showDeleteRoomAlertDialog(pos);
			
			return true;
		}
	};
	
	public void imageDownLoad(String imageUrl) {
		if(imageUrl != null && !imageUrl.equals( "" )) {
			mController.downloadImage( imageUrl );
		}
	}
	
	/**
	 * position indexes mChatListData. The outcome of the delete comes back as MSG_DELETE_ROOM, not
	 * from this dialog.
	 */
	private void showDeleteRoomAlertDialog(final int position) {
		AlertDialog.Builder alertDeleteDlg = new AlertDialog.Builder(this);
		alertDeleteDlg.setTitle(getString(R.string.label_chatroom_delete));
		alertDeleteDlg.setMessage(getString(R.string.alert_chat_room_delete));
		alertDeleteDlg.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mController.deleteChatRoom( mChatListData.getChatItemList().get( position ) );
			}
		});
		alertDeleteDlg.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alertDeleteDlg.show();
	}
	
    /**
     * Rebuilds the adapter's own list from mChatListData in the same order, so a row position is
     * also an index into mChatListData.
     */
    private void updateChatList() {
    	
    	// The adapter is created on the first call, with an empty list of its own and both row
    	// listeners. Later calls only clear that list.
    	if(mAdapter == null) {
    		mAdapter = new MessageTalkRoomAdapter(this, new ArrayList<ChatListCItem>(), this);
    		mAdapter.setOnClickContentListener( mAdapterClickListener );
    		mAdapter.setOnLongClickContentListener( mAdapterLongClickListener );
    		mListView.setAdapter(mAdapter);
    	} else {
    		mAdapter.deleteAllItem();
    	}
    	
    	if(mChatListData != null && mChatListData.getCount() > 0) {
	    	ArrayList<ChatListCItem> clil = mChatListData.getChatItemList();
	    	
	        for (ChatListCItem chatListItem : clil) {
	        	mAdapter.addItem( chatListItem );
			}
    	}
        
        // Needed after the list is changed; otherwise the ListView keeps its old count and rows.
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Called for every handled message before the switch. A FaultTO with code "0006" opens
     * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, and the message is still processed below.
     */
    private void checkReLoginFail(Object obj) {
    	if(obj instanceof FaultTO) {
	    	FaultTO fto = (FaultTO)obj;
	    	
	    	if(fto.getCode().equals( "0006" )) {
	    		Intent i = new Intent(this, LoginActivity.class);
	    		i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	    		startActivity( i );
	    	}
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode) {
    	case REQUEST_CODE_BUDDY_SELECT:
    		// RESULT_OK is Activity's constant, not this class's RESULT_COMPLETE. The extra
    		// "returnedNewSelectedUser" holds the ArrayList of ChatMemberItem that is passed on.
    		if(resultCode == RESULT_OK) {
    			@SuppressWarnings("unchecked")
    			ArrayList<ChatMemberItem> selectedNewChatMember = (ArrayList<ChatMemberItem>)data.getSerializableExtra( "returnedNewSelectedUser" );
    			mController.callMessageTalkChatActivityForMUC( selectedNewChatMember );
    		}
    		break;
    	}
    }
    
    @SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message message) {
        	checkReLoginFail(message.obj);
            switch (message.what) {
            case MSG_INIT_SQLITE:
            	if(message.obj instanceof ChatListCTO) {
            		ChatListCTO clct = (ChatListCTO)message.obj;
		            // Any result other than "100" shows the load-fail toast with that code, and
		            // the displayed list is left unchanged.
		            if(clct == null || !clct.getResult().equals( "100" )) {
		            	if(clct == null) {
		            		showToast(getString(R.string.alert_chatlist_load_fail, "fail"));
		            	} else {
		            		showToast(getString(R.string.alert_chatlist_load_fail, clct.getResult()));
		            	}
		            } else {
		            	mChatListData = clct;
		            	updateChatList();
                    }
            	}
                break;
            case MSG_INIT_SYNC:
                mNaviWidget.setProgressBar( false );
            	if(message.obj instanceof ChatListCTO) {
            		ChatListCTO clct = (ChatListCTO)message.obj;
		            if(clct == null || !clct.getResult().equals( "100" )) {
		            	if(clct == null) {
		            		showToast(getString(R.string.alert_chatlist_load_fail, "MSG_INIT_SYNC"));
		            	} else {
		            		showToast(getString(R.string.alert_chatlist_load_fail, clct.getResult()));
		            	}
		            } else {
		            	// An empty list from this path does not replace mChatListData, so rooms
		            	// already shown stay on screen.
		            	if(clct.getCount() > 0) {
		            		mChatListData = clct;
		            		updateChatList();
		            	} else {
		            		if(mIsFirstAction) {
		            			mIsFirstAction = false;
		            		}
		            	}
                    }
            	}
                break;
            case MSG_DELETE_ROOM:
            	if(message.obj instanceof String) {
            		String result = (String)message.obj;
            		// "100" triggers initChatList, so the list refreshes through a new load
            		// message. "0010" gets its own toast; any other code is shown inside the
            		// delete-fail message.
            		if(result.equals("100")) {
            			mController.initChatList();
            		} else {
            			if(result.equals("0010")) {
            				showToast( getString( R.string.alert_server_aleady_proccssing ) );
            			} else {
            				showToast(getString(R.string.alert_chat_room_delete_fail, result));
            			}
            		}
            	}
            	break;
            case MSG_USER_IMAGE_DOWNLOAD:
    			// Null until the first successful load, so this skips the redraw when no rows
    			// exist. Otherwise it redraws the rows so the adapter can try to load the user
    			// picture again.
    			if(mAdapter != null) {
    				mAdapter.notifyDataSetChanged();
    			}
            	break;
            default:
            	break;
            }
        }
    };
    
    /**
     * duration is a Toast length constant; the one-argument overload uses LENGTH_SHORT.
     */
    private void showToast(String msg, int duration) {
    	Toast.makeText(this, msg, duration).show();
    }
    
    private void showToast(String msg) {
    	showToast(msg, Toast.LENGTH_SHORT);
    }
}
