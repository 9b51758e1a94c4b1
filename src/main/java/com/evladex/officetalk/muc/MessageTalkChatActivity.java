/*
 * Runs one chat screen, either one-to-one ("S") or group ("M"), chosen by Intent extras read in
 * getParam. initialize builds a MessageTalkChatController around mHandler. The controller's
 * results come back as Handler messages whose what codes are the MSG_ constants, and handleMessage
 * sends each to an update method. Two lists are shared state: mChatListData mirrors the adapter's
 * bubbles index by index, so every insert or removal touches both at the same position.
 * mChatMembers feeds the group BuddyList. mMoveToListBottomEnable decides whether new bubbles
 * scroll the list down or raise the bottom message strip.
 */
package com.evladex.officetalk.muc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.LoginActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.view.CustomListView;
import com.evladex.officetalk.feeds.view.IListViewCallBack;
import com.evladex.officetalk.imageviewer.ImageViewActivity;
import com.evladex.officetalk.muc.component.BuddyList;
import com.evladex.officetalk.muc.component.IBuddyListAnimationCallback;
import com.evladex.officetalk.muc.component.IBuddyListClickListener;
import com.evladex.officetalk.muc.component.SlideMenu;
import com.evladex.officetalk.muc.controller.MessageTalkChatController;
import com.evladex.officetalk.muc.model.ServiceBinderManager;
import com.evladex.officetalk.muc.to.AddBuddyTO;
import com.evladex.officetalk.muc.to.AddRoomTO;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatHistoryTO;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.muc.to.ChatMemberTO;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Each instance serves one conversation, fixed by the seq and type from the launching Intent.
 * mChatSeq changes after creation only for a new group room, when MSG_ADDROOM delivers the room
 * seq.
 */
public class MessageTalkChatActivity extends BaseActivity 
{    
    // Handler Message 정의
    public static final int MSG_SERVICE_CHAT_COMMAND                = 1;        // 1.
    /**
     * Carries a ConnectedStateTO. Its boolean only switches the title bar's failure icon and does
     * not change whether sending is enabled.
     */
    public static final int MSG_SERVICE_CONNECTED_CHANGE_COMMAND    = 2;        // 2.
    /**
     * History loaded from the local SQLite store. It replaces mChatListData wholesale, and a
     * result other than "100" is ignored without a toast.
     */
    public static final int MSG_CHATHISTORY_INIT_SQLITE             = 3;        // 3.
    /**
     * History synchronised from the server. Like the SQLite result it replaces mChatListData, but
     * it also confirms the newest message and reports failure codes in a toast.
     */
    public static final int MSG_CHATHISTORY_INIT_SYNC               = 4;        // 4.
    /**
     * An outgoing message added before the server has answered. It is matched by cmid, so the
     * later completion can find the same bubble.
     */
    public static final int MSG_INSERT_SENDMESSAGE                  = 5;        // 5.
    /**
     * Completion of a send, carrying either the updated item or a FaultTO wrapping it. Sending is
     * re-enabled whichever arrives.
     */
    public static final int MSG_COMPLETE_SENDMESSAGE                = 6;        // 6.
    /**
     * Returns the room seq for a group room created by the first message sent from a fresh group
     * screen.
     */
    public static final int MSG_ADDROOM                             = 7;        // 7.
    /**
     * Full member list of a group room. Result "100" means joined and "212" means the user is not
     * in the room.
     */
    public static final int MSG_ROOM_MEMBER                         = 8;        // 8.
    public static final int MSG_ADDBUDDY_TOROOM                     = 9;        // 9.
    public static final int MSG_LEAVE_ROOM                          = 10;       // 10.
    /**
     * The three upload stages share one handler that copies progress into the bubble with the same
     * cmid.
     */
    public static final int MSG_UPLOADFILE_START                    = 11;       // 11.
    public static final int MSG_UPLOADFILE_DOING                    = 12;       // 12.
    public static final int MSG_UPLOADFILE_END                      = 13;       // 13.
    /**
     * For image downloads msg.arg1 is compared with RESULT_COMPLETE. Only a completed download
     * triggers a list redraw.
     */
    public static final int MSG_USER_IMAGE_DOWNLOAD                 = 14;       // 14.
    public static final int MSG_BUDDY_IMAGE_DOWNLOAD                = 15;       // 15.
    public static final int MSG_THUMNAIL_IMAGE_DOWNLOAD             = 16;       // 16.
    /**
     * Carries a String used as the one-to-one title subtitle. An empty string leaves the subtitle
     * as it was.
     */
    public static final int MSG_MEMBER_SELFINTRO                    = 17;       // 17.
    
    /**
     * The selection screen returns the chosen members under the extra key
     * "returnedNewSelectedUser".
     */
    public static final int REQUEST_CODE_BUDDY_SELECT               = 100;      // 버디 선택 (그룹챗 초대)
    /**
     * The picture flow returns a file path under the extra key "picture_result", which onSendFile
     * reads.
     */
    public static final int REQUEST_CODE_PICTURE_SELECT = 101;   // 이미지 선택
    
    /**
     * Value "M" selects group chat. A missing or empty value becomes "S" in getParam, and several
     * branches treat anything but "M" as one-to-one.
     */
    public static final String INTENT_CHAT_TYPE                     = "chat_type";   
    /**
     * Holds the partner's seq for one-to-one and the room seq for group. For a group room that
     * does not exist yet it is empty or missing.
     */
    public static final String INTENT_CHAT_SEQ                      = "userid";
    public static final String INTENT_USER_NAME                     = "username";
    public static final String INTENT_USER_IMAGE                    = "userimage";
    public static final String INTENT_USER_COMBINENAME              = "usercombinename";
    /**
     * A serializable ArrayList of ChatMemberItem. It is read only for a group chat that arrives
     * without a room seq.
     */
    public static final String INTENT_CHAT_MEMBERS                  = "users";
    public static final String INTENT_CHAT_JOIN_OK                  = "chatjoinok";
    
    /**
     * These are matched against msg.arg1 of the download messages, not against Activity result
     * codes.
     */
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = 1;
  	
    /**
     * Set to the newest instance in onCreate and compared in onDestroy, so only the most recently
     * created chat screen unbinds the controller's service, or any once that one has gone.
     */
    private static MessageTalkChatActivity mCurrentObject               = null; // 메시지를 수신할 최초 액티비티
	
	/**
	 * Created in initialize with mHandler, so all service, network and storage results return
	 * through handleMessage on the UI thread.
	 */
	private MessageTalkChatController 		    mController   			= null;             // 1:1, 1:n채팅 컨트롤러
    /**
     * Built lazily by createChatAdapter and never replaced afterwards. Its bubble positions must
     * match the indexes of mChatListData.
     */
    private MessageTalkChatAdapter              mChatListAdapter        = null;             // 1:1, 1:n채팅 아답터
    
    /**
     * Reports item and height changes through listViewCallBack. Scroll state goes to
     * mOnListViewScRollListener.
     */
    private CustomListView 						mChatListView 			= null;       // 1:1, 1:n채팅 리스트  
    private Button 								mSendButton 				        = null;       // 1:1, 1:n채팅 전송버튼
    private EditText							m_etMsg 					        = null;       // 메시지 입력폼
    /**
     * Looked up only for group chat and stays null for one-to-one. That is why most member methods
     * test it before use.
     */
    private BuddyList                           mChatRoomBudyList                   = null;       // 1:n챗 버디리스트 (상단에 나타나는 버디 리스트)
    private SlideMenu                           mTopSldeMenu                        = null;       // 1:1, 1:n 톱슬라이드 메뉴
    private NaviWidget                          mNaviWidget                         = null;       // 커스텀 타이틀바
    /**
     * Its visibility follows the buddy list animation callbacks. GONE at click time means the
     * buddy list is about to open.
     */
    private LinearLayout                        mChatMemberFakeLayout               = null;
    private LinearLayout                        mMessageToastBody                   = null;       // 하단 메시지 표시줄
    private TextView                            mMessageToast                       = null;       // 하단 메시지 표시줄
    
    /**
     * For a new group room this stays empty until MSG_ADDROOM sets it. initialize passes the
     * current value to the controller constructor, and changeChatSeqToService passes the new one.
     */
    private String 								mChatSeq 					        = "";         // 채팅 상대 seq or roomSeq
    private String                              mUserName                           = "";         // 채팅방타이틀바 or 대화창타이틀 타입별 제목
    private String                              mUserImage                          = "";         // 1:1챗 버디 이미지
    private String                              mUserCombineName                    = "";         // 1:1 타입 상세정보
    private String                              mChatType                           = "";         // S:1:1, M:1:n
    /**
     * Holds the other participants only. updateChatMemberAllData drops the user's own seq, and
     * updateChatMemberCount adds one for the user.
     */
    private ArrayList<ChatMemberItem>           mChatMembers                        = null;       // 현재 채팅방에 있는 멤버 리스트
	
    /**
     * Set false when the server reports the user is not in the room or a roomleave from the user's
     * own seq arrives. It is set true again only by a "100" member list.
     */
    private boolean                             mIsJoinOk                           = true;       // 1:n챗 나간사람은 더이상 채팅을 하지 못하도록 메시지창 처리
    /**
     * Null until a history result arrives or a fresh group screen creates an empty list. The
     * update methods check for null before touching it.
     */
    private ArrayList<ChatHistoryItem> 			mChatListData 			            = null;       // 1:1, 1:n채팅 아답터 데이터
    /**
     * Set true on sending, on a touch scroll that reaches the end, and on tapping the message
     * strip. Set false when a touch scroll leaves the end.
     */
    private boolean                             mMoveToListBottomEnable             = true;       // 채팅 리스트를 아래로 끌어내릴 것인가에 대한 묻게.. true 아래에 메시지가 있다.. false 선택하지 않는한 아래로 안내린다.(히스토리를 보고 있다.)
    private boolean                             mIsFirstActionFromShowBuddyList     = false;      // 1:n채팅리스트 테이블 보여주다가 사라질 때 사용자가 직접 사라지게 했는지 의도한건 아니다.. true 키보드로 팝업시.. false
    /**
     * Created only for group chat. setRoomBuddyUserImage fills it with avatar URLs missing from
     * the cache, and MSG_BUDDY_IMAGE_DOWNLOAD empties it.
     */
    private ArrayList<String>                   mNeedDownloadImageURL               = null;       // 다운받아야할 이미지 (미리 버디이미지를 다운 받는다.. )
    
    // 1. 톱슬라이드 메뉴
    private OnClickListener mTopSlideMenuListener = new OnClickListener(){
        @Override
        public void onClick(View v) 
        {
            if(mTopSldeMenu != null)
            {
                // Toggles the menu and the title bar button icon together, so the icon keeps
                // showing whether the menu will open or close.
                toggleTopSlideAndButtonImage();
            }
        }
    };
    
    private OnClickListener mBuddyListMenuListener = new OnClickListener()
    {   
        @Override
        public void onClick(View v) 
        {
            if(mChatRoomBudyList != null)
            {
                // 톱슬라이드 미니 메뉴가 있으면 우선적으로 열린 메뉴를 닫아준다. 
                if(mChatRoomBudyList.getVisible() == View.GONE)
                {
                    if(mTopSldeMenu != null)
                        hideTopSlideMenuAndButtonImage();
                }

                // Opens or closes the member list with a 300 ms animation. If it was GONE, an open
                // top slide menu has already been closed, so only one panel shows.
                mChatRoomBudyList.toggleVisible(300);
                
                // When the fake layout is GONE the list is now opening. The flag tells
                // listViewCallBack that the coming shrink of the chat list comes from this tap,
                // not from the keyboard.
                if(mChatMemberFakeLayout.getVisibility() == View.GONE)
                {
                    mIsFirstActionFromShowBuddyList = true;
                }
            }
        }
    };
    
    private OnClickListener mUserImageClickListner = new OnClickListener() {    
        @Override
        public void onClick(View v) 
        {
            // Expects the clicked view's tag to hold a user seq String. Any other tag type makes
            // the cast throw.
            String userSeq = (String)v.getTag();      
            mController.callProfileActivity(MessageTalkChatActivity.this, userSeq);
        }
    };

    private OnLongClickListener mBubbleSpeechLongClickListener = new OnLongClickListener()
    {
        
        @Override
        public boolean onLongClick(View tv) 
        {
            LayoutInflater inflater = getLayoutInflater();
            // The inflated copy layout is the dialog's content, and tapping it performs the copy.
            View view = inflater.inflate(R.layout.copy_to_clipboard, null);
            // Show the Copy Dialog.
            AlertDialog copyToClipBoard = new AlertDialog.Builder(MessageTalkChatActivity.this).setTitle(getString(R.string.label_copy)).setView(view).show();

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copy message to as clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(MessageTalkChatActivity.this.CLIPBOARD_SERVICE);
                    // The long-pressed view is cast to TextView, so this listener must only be
                    // attached to text bubbles.
                    clipboard.setText(((TextView) tv).getText());
                    // The dialog is dismissed after copying; otherwise it stays open until
                    // cancelled.
                    copyToClipBoard.dismiss();
                }

            });
            return true;
        }
    };

    // 2 .1:n채팅방 멤버리스트
    private IBuddyListClickListener mBuddyClickListener = new IBuddyListClickListener()
    {   
        @Override
        public void onItemClick(int pos) 
        {
            // pos indexes mChatMembers directly. notifyBuddyRoomList adds one view per member in
            // list order, so the positions line up.
            mController.callProfileActivity(MessageTalkChatActivity.this, mChatMembers.get(pos).getMemberSeq());
        }
    };
    
    // 3. 채팅메시지 전송
    private OnClickListener mSendMessageClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
        	
        	// Only empty input is ignored. Text of spaces alone has a length above zero and is
        	// sent.
        	if(m_etMsg.getText().toString().length() > 0)
            {
                // The text is read before the field is cleared. Setting the bottom flag makes the
                // echoed bubble scroll the list to the end.
                String msg = m_etMsg.getText().toString();
                m_etMsg.setText("");
                mMoveToListBottomEnable = true;
                // The last argument is the file path, empty for text. onSendFile passes a real
                // path with type "sendfile".
                mController.sendMessage(MucConstValue.MESSAGE_TYPE_CHAT_MSG, msg, mChatMembers, "");
                
                // 1:n챗 채팅룸 생성전일 경우 방이 생성될 때까지 전송기능을 비활성화 시켜놓는다.
                if(mChatType.equals("M") && (mChatSeq == null || mChatSeq.equals("")))
                {
                    // 채팅전송 비활성화
                    setSendActionEnable(false);               
                }
            }
        }
    };
    
    // 4. 멤버초대 Activity
    private OnClickListener mAddBuddyButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            // Passes the current members so the selection screen gets them. Its result returns
            // through onActivityResult under REQUEST_CODE_BUDDY_SELECT.
            mController.callMemberListActivity(MessageTalkChatActivity.this, mChatMembers);           
        }
    };
   
    // 5. 사진촬영 
    private OnClickListener mCameraButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            // Starts the camera flow. Its result is expected back in onActivityResult under
            // REQUEST_CODE_PICTURE_SELECT.
            mController.callFileFromCamera(MessageTalkChatActivity.this);
        }
    };
    
    // 6. 사진선택
    private OnClickListener mGalleryButtonListener = new OnClickListener()
    {   
        @Override
        public void onClick(View v) 
        {
            // Starts the gallery flow, expected to end in the same REQUEST_CODE_PICTURE_SELECT
            // branch as the camera.
            mController.callFileFromGallery(MessageTalkChatActivity.this);
        }
    };
    
    // 7. 프로필보기
    private OnClickListener mProfileListener = new OnClickListener()
    {   
        @Override
        public void onClick(View v) 
        {
            // In one-to-one chat mChatSeq is the partner's seq, so this opens the partner's
            // profile. This menu item is set only for type "S".
            mController.callProfileActivity(MessageTalkChatActivity.this, mChatSeq);
        }
    };
    
    // 8. 1:n챗에서 그냥 나가기
    private OnClickListener mExitListener = new OnClickListener()
    {   
        @Override
        public void onClick(View v) 
        {
            // Leaving needs confirmation. The outcome comes back as MSG_LEAVE_ROOM.
            showLeaveRoomAlertDialog();
        }
    };
    
    // 리스트뷰 콜백
    private IListViewCallBack listViewCallBack = new IListViewCallBack()
    {
        @Override
        public void callbackListViewHeightChange(boolean isItemChange, boolean isHeightChange, boolean isHeightPercentChange, boolean isIncrease)
        {
            // Jumps to the last row when items changed while the user was at the bottom, or on any
            // height change such as the keyboard opening. The count check avoids setSelection(-1)
            // on an empty list.
            if(((isItemChange && mMoveToListBottomEnable) || isHeightChange) && mChatListView != null && mChatListAdapter != null && mChatListAdapter.getCount() > 0)
            {
                mChatListView.setSelection(mChatListAdapter.getCount() - 1);
                mMoveToListBottomEnable = true;
            }
            else
            {
                // 들어온 데이터가 있는데 리스트가 제일아래가 아닐때 ==> 메시지 알려주기.
                if(isItemChange && !mMoveToListBottomEnable)
                {
                    // Otherwise a new item arrived while the user reads older history. The newest
                    // entry's text goes to the bottom strip, for example a reply "ok" arriving
                    // while scrolled up shows "ok" there.
                    showMessageToast(mChatListData.get(mChatListData.size() - 1).getMessage());
                }
            }
            // 사용자가 빈 영역을 터치해서 키보드를 올렸을 때 또는 버디리스트를 사용자가 통제했을 때
            if(isHeightPercentChange && (isIncrease == false))
            {
                // A shrink in height percent normally means the keyboard opened, so the member
                // list is hidden. The flag is skipped when the shrink came from the user opening
                // the list, and the list is never touched after leaving.
                if(mChatRoomBudyList != null && (mIsFirstActionFromShowBuddyList == false) && mIsJoinOk)
                {
                    mChatRoomBudyList.hide();
                }
                else
                {
                    // The flag is consumed once, so the next keyboard-caused shrink hides the list
                    // again.
                    mIsFirstActionFromShowBuddyList = false;
                }
                // The top slide menu is closed on every shrink, whatever caused it.
                hideTopSlideMenuAndButtonImage();
            }
            else if(isHeightPercentChange && (isIncrease == true))
            {
                // When the list grows again, for example when the keyboard closes, the member list
                // comes back, but only while still joined.
                if(mChatRoomBudyList != null && mIsJoinOk)
                {
                    mChatRoomBudyList.show();
                }
            }
        }
    };
    
    // 애니메이션 콜백
    private IBuddyListAnimationCallback mIBuddyListAnimationCallback = new IBuddyListAnimationCallback()
    {   
        @Override
        public void expandAnimation(int where) 
        {
            // where == 1 is left empty on expand, and where == 2 is left unhandled on destroy.
            // Each code is handled in only one of the two callbacks.
            if(where == 1)
            {
                
            }
            else if(where == 2)
            {
                // Showing the fake layout when the expansion starts lets mBuddyListMenuListener
                // read the list as open.
                if(mChatMemberFakeLayout != null)
                    mChatMemberFakeLayout.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void destroyAnimation(int where) 
        {
            if(where == 1)
            {
                // Hiding it when the collapse finishes lets the next tap on the list button count
                // as an opening.
                if(mChatMemberFakeLayout != null)
                    mChatMemberFakeLayout.setVisibility(View.GONE);
            }
        }
    };
    
    // 채팅리스트 변화 Listener
    private OnScrollListener mOnListViewScRollListener = new OnScrollListener()
    {
        // True only while the finger drags the list. Flings and setSelection jumps therefore never
        // change the bottom flag.
        private boolean isChange = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) 
        {
            if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
            {
                isChange = true;
            }
            else
            {
                isChange = false;
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if(isChange)
            {
                // y is the first visible index when the last row is on screen. With 30 rows and 8
                // visible, y is 22, so firstVisibleItem 22 counts as the bottom.
                int y = totalItemCount - visibleItemCount;
                if (firstVisibleItem >= y && totalItemCount != 0)
                {
                    // Reaching the end by hand re-enables auto-scroll, and the strip goes away
                    // because nothing unseen is left below.
                    mMoveToListBottomEnable = true;
                    hideMessageToast();
                }
                else
                {
                    mMoveToListBottomEnable = false;
                }
            }
        }
    };
    
    // 하단 메시지표시줄 클릭
    private OnClickListener onMessageToastClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hideMessageToast();
            // Jumps to the newest row and resumes auto-scrolling for later messages.
            mChatListView.setSelection(mChatListAdapter.getCount() - 1);
            mMoveToListBottomEnable = true;
        }
    };
    
    /**
     * Created as a field while the activity is built on the main thread, so it uses the main
     * looper. Every controller callback updates views here.
     */
    private Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Runs before the switch for every message. A FaultTO with code "0006" opens the login
            // screen and finishes, but the matching case below still runs.
            checkReLoginFail(msg.obj);

            switch (msg.what) 
            {
            //----------------------------------------------------------
            // com.evladex.officetalk.SERVICE_CHAT_COMMAND
            //----------------------------------------------------------                
                case MSG_SERVICE_CHAT_COMMAND:
                    // Each case checks msg.obj with instanceof, so a payload of the wrong type or
                    // null is skipped without error.
                    if(msg.obj instanceof ChatHistoryItem) 
                    {
                        // Order matters: the bubble is added first, then member changes, then the
                        // avatar, and the confirm is sent last.
                        updateChatHistoryAddDataByUmid((ChatHistoryItem)msg.obj);          // 1. 새로운 메시지가 왔을때 아답터에 대입
                        updateChatMemberPresence((ChatHistoryItem)msg.obj);                // 2. 멤버존재 여부 확인 (추가 , 삭제, confirm 메시지)
                        updateChatMemberUserImage((ChatHistoryItem)msg.obj);               // 3. 이미지가 바꼈을 경우 아답터 내부에서 변경한다.
                        chatConfirm((ChatHistoryItem)msg.obj);                             // 4. 메시지를 받았으니 confirm을 call 한다.
                        // 나간 상태에서 메시지를 받으면 서버에서 멤버 데이터와 이미지를 새로 받아온다.
                        if(mIsJoinOk == false)
                        {
                            // 전체 멤버정보
                            mController.getRoomMember();          
                            // A message reaching a user who had left turns the member button back
                            // on. mIsJoinOk itself returns to true only when getRoomMember answers
                            // with "100".
                            setBuddyListEnable(true);
                            mTopSldeMenu.setBackgroundText(getString(R.string.label_leave_ment));
                        }
                    }  
                    break;  
            //----------------------------------------------------------
            // MSG_SERVICE_CONNECTED_CHANGE_COMMAND
            //----------------------------------------------------------                
                case MSG_SERVICE_CONNECTED_CHANGE_COMMAND:
                    if(msg.obj instanceof ServiceBinderManager.ConnectedStateTO) 
                    {
                        ServiceBinderManager.ConnectedStateTO connect = (ServiceBinderManager.ConnectedStateTO) msg.obj;
                        // connect.getConnected() drives only the title bar's failure icon.
                        showDirectServiceConnectedState(connect.getConnected()); // 네트워크 상태 알림
                    }
                    break; 
            //----------------------------------------------------------
            // mController.initChatHistory SQLITE
            //----------------------------------------------------------                
                case MSG_CHATHISTORY_INIT_SQLITE:
                    if(msg.obj instanceof ChatHistoryTO)
                    {
                        ChatHistoryTO cht = (ChatHistoryTO) msg.obj;
                        // "100" is the success code. Other codes leave the previous data unchanged
                        // here with no message.
                        if(cht != null && cht.getResult().equals("100"))
                        {
                            // Replaces the whole list. updateChatHistoryAllData then rebuilds
                            // every bubble from it so the adapter matches.
                            mChatListData = cht.getChatHistoryItemSort();
                            updateChatHistoryAllData();                                    // 새로운 메시지가 왔을때 아답터에 대입          
                        }
                    }
                    break;
            //----------------------------------------------------------
            // mController.initChatHistory SYNC
            //----------------------------------------------------------    
                case MSG_CHATHISTORY_INIT_SYNC:
                    if(msg.obj instanceof ChatHistoryTO)
                    {
                        ChatHistoryTO cht = (ChatHistoryTO) msg.obj;
                        if(cht != null && cht.getResult().equals("100"))
                        {
                            mChatListData = cht.getChatHistoryItemSort();
                            updateChatHistoryAllData();                                   // 컨트롤러에서 받은 데이터 아답터에 대입
                            // After a server reload while not joined, a leave bubble is added
                            // again so the room keeps showing it was left.
                            if(mIsJoinOk == false)
                            {
                                setLeaveRoomMessageToBubble();                            // 나감 메시지를 버블로 만든다.
                            }
                            // Confirms only the newest message id in the list, not every message.
                            chatConfirm();                                                // 메시지를 동기화한다. >> 모두 읽었으니 confirm을 call 한다. (유니크메시지 하나만 전송)
                        }
                        else
                        {
                            // The failure code is shown in the toast so it can be read from the
                            // screen.
                            showToast(getString(R.string.alert_chathistory_load_fail, cht.getResult()));
                        }
                    }
                    break;
            //----------------------------------------------------------
            // MSG_INSERT_SENDMESSAGE
            //----------------------------------------------------------    
                case MSG_INSERT_SENDMESSAGE:
                    if(msg.obj instanceof ChatHistoryItem)
                    {
                        ChatHistoryItem chi = (ChatHistoryItem) msg.obj;
                        // Skipped when a bubble with the same cmid already exists, so repeated
                        // insert messages do not duplicate it.
                        updateChatHistoryAddDataByCmid(chi);             
                    }
                    break;
            //----------------------------------------------------------
            // MSG_COMPLETE_SENDMESSAGE
            //----------------------------------------------------------    
                case MSG_COMPLETE_SENDMESSAGE:
                    if(msg.obj instanceof ChatHistoryItem)
                    {
                        ChatHistoryItem chi = (ChatHistoryItem) msg.obj;
                        updateChatHistoryStatusCompleteByCmid(chi);
                    }
                    else if(msg.obj instanceof FaultTO)
                    {
                        FaultTO fto = (FaultTO)msg.obj;
                        // Code "10" gets a specific toast. Any other fault code shows nothing, but
                        // the wrapped item is still applied below.
                        if(fto.getCode().equals("10"))
                        {
                            showToast(getString(R.string.alert_chat_wrong_user, fto.getCode()));
                        }
                        if(fto.getObject() instanceof ChatHistoryItem)
                        {
                            ChatHistoryItem chi = (ChatHistoryItem) fto.getObject();
                            // A failed send still updates the bubble by cmid, copying the item's
                            // send state and progress into it.
                            updateChatHistoryStatusCompleteByCmid(chi);
                        }
                    }
                    // Runs for success, fault and unknown payloads alike, so the input is never
                    // left disabled after a send attempt.
                    setSendActionEnable(true);                                         // 채팅전송기능을 활성화 
                    mNaviWidget.setProgressBar(false);                                 // 타이틀바 프로그레스 비활성화
                    break;
            //----------------------------------------------------------
            // MSG_ADDROOM  
            //----------------------------------------------------------    
                case MSG_ADDROOM:
                    if(msg.obj instanceof AddRoomTO) 
                    {
                        AddRoomTO art = (AddRoomTO)msg.obj;
                        // Saved before changeChatSeqToService so later sends and member calls use
                        // the new room seq. Sending was disabled at the first send and is
                        // re-enabled here.
                        mChatSeq = art.getRoomSeq();               
                        mController.changeChatSeqToService(mChatSeq);
                        setSendActionEnable(true);    // 채팅전송 활성화
                    }    
                    break;
            //----------------------------------------------------------
            // MSG_ROOM_MEMBER
            //----------------------------------------------------------                            
                case MSG_ROOM_MEMBER:
                    if(msg.obj instanceof ChatMemberTO)
                    {
                        ChatMemberTO cmt = (ChatMemberTO)msg.obj;
                        if(cmt.getResult().equals("100"))
                        {
                            // Joined state is restored before the member list is rebuilt, so later
                            // callbacks show the buddy list again.
                            mIsJoinOk = true;
                            updateChatMemberAllData(cmt);
                            setSendActionEnable(true);                                   // 채팅전송 활성화
                        }
                        else if(cmt.getResult().equals("212"))
                        {
                            // "212" needs no toast. The screen switches to the left state with
                            // sending and the member list disabled.
                            setLeaveRoomSettingWithoutMessage();                         // 해당 1:n 채팅방에 없음 ==> 나간 상태로 설정
                        }
                        else
                        {
                            showToast(getString(R.string.alert_chatmember_load_fail, cmt.getResult()));        
                        }
                    }
                    // Stops the progress bar that initSendActionView started for existing group
                    // rooms, whatever the result.
                    mNaviWidget.setProgressBar(false);                                   // 타이틀바 프로그레스 비활성화
                    break;
            //----------------------------------------------------------
            // MSG_ADDBUDDY_TOROOM  
            //----------------------------------------------------------                            
                case MSG_ADDBUDDY_TOROOM:   
                    if(msg.obj instanceof AddBuddyTO)
                    {
                        AddBuddyTO abto = (AddBuddyTO)msg.obj;
                        if(abto.getResult().equals("100"))
                        {
                            // Members already present, matched by seq, are skipped. The top slide
                            // menu is toggled afterwards.
                            updateChatMemberAddData(abto.getChatMembers());            // 추가된 멤버를 버디리스트에 반영
                        }
                        else
                        {
                            showToast(getString(R.string.alert_chatmember_add_fail, abto.getResult()));
                        }
                    }
                    break;
            //----------------------------------------------------------
            // MSG_LEAVE_ROOM  
            //----------------------------------------------------------                            
                case MSG_LEAVE_ROOM:
                    if(msg.obj instanceof FaultTO)
                    {
                        FaultTO fto = (FaultTO)msg.obj;
                        // A FaultTO keeps the screen open and shows the error code.
                        showToast(getString(R.string.alert_chat_leave_fail, fto.getCode()));
                    }
                    else
                    {
                        // Any other payload, null included, counts as a successful leave and
                        // closes the screen.
                        finish();
                    }
                    break;
            //----------------------------------------------------------
            // MSG_UPLOADFILE_START  
            //----------------------------------------------------------                                                                                      
                case MSG_UPLOADFILE_START:
                    if(msg.obj instanceof ChatHistoryItem)
                    {
                        // All three upload stages use the same update. The stage only changes the
                        // max and progress values the item carries.
                        updateChatHistoryProgress((ChatHistoryItem) msg.obj);
                    }
                    break;
            //----------------------------------------------------------
            // MSG_UPLOADFILE_DOING 
            //----------------------------------------------------------                                                                                      
                case MSG_UPLOADFILE_DOING :
                    if(msg.obj instanceof ChatHistoryItem)
                    {
                        updateChatHistoryProgress((ChatHistoryItem) msg.obj);  
                    }
                    break;
            //----------------------------------------------------------
            // MSG_UPLOADFILE_END 
            //----------------------------------------------------------                                                                                      
                case MSG_UPLOADFILE_END:
                    if(msg.obj instanceof ChatHistoryItem)
                    {
                        updateChatHistoryProgress((ChatHistoryItem) msg.obj);
                    }
                    break;
            //----------------------------------------------------------
            // MSG_USER_IMAGE_DOWNLOAD
            // MSG_THUMNAIL_IMAGE_DOWNLOAD
            //----------------------------------------------------------                                                                                                  
                case MSG_USER_IMAGE_DOWNLOAD:
                case MSG_THUMNAIL_IMAGE_DOWNLOAD:
                    // A failed download leaves the list as it is. A completed one redraws it so
                    // cached images appear.
                    if(msg.arg1 == RESULT_COMPLETE && mChatListAdapter != null)
                        mChatListAdapter.notifyDataSetChanged();                       // 다운로드된 이미지를 채팅 리스트에 반영
                    break; 
            //----------------------------------------------------------
            // MSG_BUDDY_IMAGE_DOWNLOAD
            //----------------------------------------------------------                                                                                                  
                case MSG_BUDDY_IMAGE_DOWNLOAD:
                    // The queue is emptied first because notifyBuddyRoomList refills it with every
                    // avatar still missing from the cache. If any remain, another download is
                    // requested.
                    mNeedDownloadImageURL.clear();
                    notifyBuddyRoomList();                                             // 1:n 버디리스트 이미지 적용
                    break;   
            //----------------------------------------------------------
            // MSG_MEMBER_SELFINTRO
            //----------------------------------------------------------                                                                                                  
                case MSG_MEMBER_SELFINTRO:
                    if(msg.obj instanceof String)
                    {
                        // An empty intro leaves the subtitle unchanged.
                        if(!msg.obj.toString().equals(""))
                        {
                            mNaviWidget.setSubTitleText(msg.obj.toString());           // 1:1챗 서브 타이틀 설정
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Stored before initialize so this newest screen is the one that unbinds the service in
        // onDestroy.
        mCurrentObject = this;
        initialize();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Uses the same gravity rules as initializeTopSlideMenu: centred in portrait,
        // right-aligned in landscape.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mTopSldeMenu.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mTopSldeMenu.setGravity(Gravity.RIGHT);
        }
    }

    @Override
    public void onDestroy() 
    {
        // Passes the current list to the controller before it is unbound and destroyed.
        mController.syncUploadingChatHistory(mChatListData);
        // Only the instance last stored in mCurrentObject unbinds the service. A newer chat screen
        // overwrites the static field in onCreate, so an older one being destroyed leaves the
        // binding the newer one still uses; once the newer one has gone, the older one unbinds.
        if (this == mCurrentObject || mCurrentObject == null)
        {
            mController.unbindService();
            mCurrentObject = null;
        }
        // Called on every instance, whether or not this one unbound the service.
        mController.destroy();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() 
	{
	    // Paired with checkBindService in onResume. The controller is told the binding is off
	    // while the screen is paused.
	    mController.setServiceBindFalse();
		super.onPause();
	}
    
    @Override
    protected void onResume() 
    {
       // Runs before super.onResume, so the controller can bind again after a pause.
       mController.checkBindService();
       super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // BACK first closes an open top slide menu and only closes the screen when no menu is
            // open.
            if(mTopSldeMenu != null && (mTopSldeMenu.getVisible() == View.VISIBLE))
            {
                // 톱슬라이드 미니 메뉴가 있으면 우선적으로 열린 메뉴를 닫아준다. 
                hideTopSlideMenuAndButtonImage();
            }
            else
            {
                // The controller check runs before finish so it can act while this activity still
                // exists.
                mController.closeActivityCheckedMainActivity();
                finish();
            }
            return false;
        }
        else
            return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case REQUEST_CODE_BUDDY_SELECT:
                // On a selection the members go through addChatMember, which may open a new screen
                // for a one-to-one chat.
                if(resultCode == RESULT_OK)
                {
                    // Unchecked cast of the serializable extra. The picker must return an
                    // ArrayList of ChatMemberItem under this key.
                    ArrayList<ChatMemberItem> newMembers = (ArrayList<ChatMemberItem>) data.getSerializableExtra("returnedNewSelectedUser");
                    addChatMember(newMembers);
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    // On cancel the top slide menu is toggled, flipping its open state and the
                    // button icon.
                    toggleTopSlideAndButtonImage();
                }
                break;
            case REQUEST_CODE_PICTURE_SELECT:  
                if (resultCode == RESULT_OK)  
                {
                    // Only RESULT_OK sends. A cancelled picture is dropped.
                    onSendFile(data);
                }  
                break;            
        }
    }
    
    private void addChatMember(ArrayList<ChatMemberItem> members)
    {
        // 1:n채팅인데...
        if(mChatType.equals("M"))
        {
            // 그런데... 첫 그룹 메시지 창인 경우
            if(mChatSeq == null || mChatSeq.equals(""))
            {
                // A group room not yet created exists only on this device, so members are added
                // locally and go to the server with the first message.
                updateChatMemberAddData(members);                  // 버디리스트 추가
                // The invite bubble lists only the newly added members.
                setInviteMemberMessageToBubble(members);           // 추가된 사람들에 대한 버블 메시지 추가.
            }
            else
            {
                // 1:n 채팅 멤버 추가
                mController.addBuddyToRoom(members);   
            }
        }
        else
        {
            // 새로운 Activity 연다.
            mController.callChatActivity(members, mChatMembers);
            // Adding people to a one-to-one chat opens a new chat with the partner and the new
            // members, then closes this one.
            finish();
        }   
    }
    

    //-------------------------------------------------------
    // 1. 초기화 
    //-------------------------------------------------------        
    private void initialize()
    {
        // Intent values must be read first because the controller is built with mChatSeq and
        // mChatType.
        getParam();                             
        // The controller receives mHandler, so all its results arrive in handleMessage.
        mController = new MessageTalkChatController(this, mHandler, mChatSeq, mChatType); 
        // The service is bound before any view exists, and history is requested last, after the
        // views that show it are ready.
        mController.bindService();                       // 1.서비스 바인드
        // Must run before the menu, title bar and member setup because it finds the list, slide
        // menu, fake layout and input views they use.
        initializeBody();                                // 2.채팅 본문 초기화
        initializeTopSlideMenu();                        // 3.상단 슬라이드 메뉴 초기화
        initializeNaviWidget();                          // 4.상단 타이틀 바 초기화
        initializeBuddyRoomList();                       // 5.버디 리스트 초기화
        // Runs after initializeBody because a new group chat creates the adapter and adds a bubble
        // to mChatListView.
        initializeChatMemberData(getIntent());           // 6.채팅 멤버 초기화
        // Runs after initializeNaviWidget because it may start the title bar progress bar.
        initSendActionView();                            // 7.채팅 전송 기능 초기화
        mController.initChatHistory();                   // 8.채팅 메시지 초기화
        
        if(mChatType.equals("S"))
        {
            // The self intro is fetched only for one-to-one chat and returns as
            // MSG_MEMBER_SELFINTRO to fill the subtitle.
            mController.getMemberSelfIntro();
        }
    }
    
    // 1:1 메시지 일 경우 ==> 1:1채팅은 전송불가능 한 부분이 없다.
    // 1:n 메시지 일 경우 ==> roomSeq가 있다면 멤버를 받아올 때까지 전송기능 비활성화...
    private void initSendActionView()
    {
        // An existing group room starts locked until MSG_ROOM_MEMBER confirms membership. The
        // progress bar shows until that answer arrives.
        if(mChatType.equals("M") && (mChatSeq != null && !mChatSeq.equals("")))
        {
            // 채팅전송 비활성화
            setSendActionEnable(false); 
            mNaviWidget.setProgressBar(true);    
        }
        else
        {
            // Otherwise sending is enabled after a one-second delay. Enabling also requests the
            // soft keyboard for the input field.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setSendActionEnable(true);         // 1:1 또는 1:n이더라도 초대메시지로 넘어온 경우 전송기능을 활성화 한다.
                }
            }, 1000);   
        }
    }
    
    private void getParam()
    {
        Intent intentValue = getIntent();
        // Each missing extra becomes null. Later code checks mChatSeq and mUserName for null
        // before use.
        mChatSeq = intentValue.getStringExtra(INTENT_CHAT_SEQ);
        mUserName = intentValue.getStringExtra(INTENT_USER_NAME);   
        mChatType = intentValue.getStringExtra(INTENT_CHAT_TYPE);
        mUserImage = intentValue.getStringExtra(INTENT_USER_IMAGE);
        mUserCombineName = intentValue.getStringExtra(INTENT_USER_COMBINENAME);

    	if(mChatType == null || mChatType.equals("")) 
    	{
    		mChatType = "S";			    // S:1:1, M:1:n or 1인챗(S) 
    	}
    }
    
    // 타이틀 상단바
    private void initializeNaviWidget()
    {
        mNaviWidget = (NaviWidget) findViewById(R.id.navigationbar);
        // The right button starts with the expand icon because the top slide menu starts hidden.
        mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.top_slide_expand_btn_img));
        mNaviWidget.setRightBtnOnClickListener(mTopSlideMenuListener);
        
        // 1:n 전용
        if(mChatType.equals("M"))
        {
            // The second button, which opens the member list, exists only in group chat.
            mNaviWidget.setRightBtn2Src(getResources().getDrawable(R.drawable.chat_list_btn_img));
            mNaviWidget.setRightBtn2OnClickListener(mBuddyListMenuListener);
        }
        
        // 기본 타이틀
        if(mChatType.equals("S") || mChatSeq == null || mChatSeq.equals(""))
        {
            // A null name is replaced by a single space so the title and the member item built
            // from it are never null.
            if(mUserName == null)
                mUserName = " ";
            mNaviWidget.setText(mUserName);
        }
        // 1:n챗 타이틀
        else
        {
            if(mChatType.equals("M"))
                mNaviWidget.setText(getString(R.string.activity_title_groupchat));
        }
    }
    
    // 메시지 리스트, 톱슬라이드메뉴, 전송버튼
    private void initializeBody()
    {
        LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
        // Inflates the chat layout into the body container. The findViewById calls below depend on
        // this having happened.
        LayoutInflater.from(this).inflate(R.layout.directmessage, llBody);
        
        mChatListView = (CustomListView)findViewById(R.id.directmsg_list);       // 메시지 리스트뷰
        mTopSldeMenu = (SlideMenu) findViewById(R.id.directmsg_chat_room_slide_menu); 
        m_etMsg = (EditText) findViewById(R.id.directmsg_edittext);              // 메시지 입력창
        if(mChatType.equals("M"))
        {
            // Only group chat uses the member list view and hooks its animation callback.
            mChatRoomBudyList = (BuddyList) findViewById(R.id.directmsg_budy_list);  // 1:n챗 멤버리스트
            mChatRoomBudyList.setAnimationCallback(mIBuddyListAnimationCallback);
        }
        mSendButton = (Button) findViewById(R.id.directmsg_sendbtn); 
        mSendButton.setOnClickListener(mSendMessageClickListener);
        
        mMessageToastBody = (LinearLayout) findViewById(R.id.message_toast_body);// 메시지 토스트 바디
        mMessageToast = (TextView) findViewById(R.id.message_toast);             // 메시지 토스트
        
        // Tapping the bottom strip jumps to the newest message.
        mMessageToastBody.setOnClickListener(onMessageToastClickListener);
        
        mChatMemberFakeLayout = (LinearLayout) findViewById(R.id.chat_member_fake_layout);
        
        // The height callback and the scroll listener together drive auto-scrolling and the strip.
        mChatListView.setCallBack(listViewCallBack);                             // 리스트 콜백
        mChatListView.setOnScrollListener(mOnListViewScRollListener);          // 리스트뷰 변화 감지 Listener
    }
    
    // 톱슬라이드 메뉴
    private void initializeTopSlideMenu()
    {
        // Starts hidden so the expand icon set in initializeNaviWidget matches.
        mTopSldeMenu.setVisible(View.GONE);
        mTopSldeMenu.setMenu1(getString(R.string.label_camera), getResources().getDrawable(R.drawable.btn_chat_camera_normal)
                                                              , getResources().getDrawable(R.drawable.btn_chat_camera_touch)
                                                              , getResources().getDrawable(R.drawable.btn_chat_camera_disable)
                                , mCameraButtonListener);
        
        mTopSldeMenu.setMenu2(getString(R.string.label_gallery), getResources().getDrawable(R.drawable.btn_chat_img_normal)
                                                               , getResources().getDrawable(R.drawable.btn_chat_img_touch)
                                                               , getResources().getDrawable(R.drawable.btn_chat_img_disable)
                                , mGalleryButtonListener);
        
        mTopSldeMenu.setMenu3(getString(R.string.label_addbuddy), getResources().getDrawable(R.drawable.btn_chat_invite_normal)
                                                                , getResources().getDrawable(R.drawable.btn_chat_invite_touch)
                                                                , getResources().getDrawable(R.drawable.btn_chat_invite_disable)
                                , mAddBuddyButtonListener);
        
        // 1:1 or 1:n
        String backgroundText = "";
        if(mChatType.equals("S"))
        {
            // One-to-one chat puts the profile button in the fourth slot.
            mTopSldeMenu.setMenu4(getString(R.string.label_buddyinfo), getResources().getDrawable(R.drawable.btn_chat_profile_normal)
                                                                     , getResources().getDrawable(R.drawable.btn_chat_profile_touch)
                                                                     , getResources().getDrawable(R.drawable.btn_chat_profile_disable)
                                    , mProfileListener); 
                        
            backgroundText = getString(R.string.label_addbuddy_ment);
          
            mTopSldeMenu.setBackgroundText(backgroundText);
        }
        else if(mChatType.equals("M"))            // 1:n
        {
            // Group chat puts the leave button in the fourth slot. mHandler later reuses the same
            // leave text when the user receives a message after leaving.
            mTopSldeMenu.setMenu4(getString(R.string.label_leave), getResources().getDrawable(R.drawable.btn_chat_out_normal)
                                                                 , getResources().getDrawable(R.drawable.btn_chat_out_touch)
                                                                 , getResources().getDrawable(R.drawable.btn_chat_out_disable)
                                , mExitListener); 
            
            backgroundText = getString(R.string.label_leave_ment);
          
            mTopSldeMenu.setBackgroundText(backgroundText);
        }
        
        // Sets the initial gravity. onConfigurationChanged applies the same rule when orientation
        // changes later.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mTopSldeMenu.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mTopSldeMenu.setGravity(Gravity.RIGHT);
        }
    }
    
    //-------------------- 버디리스트 관련 ---------------------------------------------------------    
    private void initializeChatMemberData(Intent intent)
    {
        // One-to-one chat builds its only member from the Intent extras, so the partner needs no
        // server lookup.
        if(!mChatType.equals("M"))                   // 1:1
        {
            if(mChatMembers == null)
                mChatMembers = new ArrayList<ChatMemberItem>();
            
            ChatMemberItem item = new ChatMemberItem();
            item.setMemberName(mUserName);
            item.setMemberSeq(mChatSeq);
            item.setMemberImage(mUserImage);
            item.setJobTitle(mUserCombineName);
            
            mChatMembers.add(item);
        }
        // 1:n
        else
        {
        	// The download queue is created only here, for group chat.
        	mNeedDownloadImageURL = new ArrayList<String>();
            // 생성 및 대화창 채팅방 이동 ==> 멤버를 서버에게 얻어온다.
            if((mChatSeq != null && !mChatSeq.equals("")))
            {
                // An existing room starts with no members. MSG_ROOM_MEMBER fills the list later.
                if(mChatMembers == null)
                    mChatMembers = new ArrayList<ChatMemberItem>();
            } 
            // 보유 대화창 채팅방 생성 ==> 인텐트가 넘어 온다.
            else
            {
                // A new group room takes its members from the Intent and starts with an empty
                // history, so the invite bubble and member list can show at once.
                mChatMembers = (ArrayList<ChatMemberItem>) intent.getSerializableExtra(INTENT_CHAT_MEMBERS);
                mChatListData = new ArrayList<ChatHistoryItem>();
                createChatAdapter();                               // 채팅 아답터 초기화
                setInviteMemberMessageToBubble(mChatMembers);      // 멤버 초대 알림 메시지
                notifyBuddyRoomList();                             // 1:n챗 멤버리스트 보여주기
            }
        }
    }
    
    private void initializeBuddyRoomList()
    {      
        if(mChatType.equals("M"))                   // 1:n
        {
            mChatRoomBudyList.setVisibility(View.VISIBLE);
            // The member list gets its scroll arrow images here.
            mChatRoomBudyList.setBackWardImage(getResources().getDrawable(R.drawable.ico_arr_scroll_left));
            mChatRoomBudyList.setForWardImage(getResources().getDrawable(R.drawable.ico_arr_scroll_right));
            mChatRoomBudyList.setOnClickListener(mBuddyClickListener);
        }
        else                                                                   // 1:1
        {
            if(mChatRoomBudyList != null)
            {
                mChatRoomBudyList.setVisibility(View.GONE);
                mChatRoomBudyList.setBackWardImage(getResources().getDrawable(R.drawable.ico_arr_scroll_left));
                mChatRoomBudyList.setForWardImage(getResources().getDrawable(R.drawable.ico_arr_scroll_right));
            }
            // One-to-one chat never shows the fake layout, keeping the space above the list empty.
            mChatMemberFakeLayout.setVisibility(View.GONE);
        }
    }
    
    
    //-------------------------------------------------------
    // 2. 채팅 Bubble 관련
    //-------------------------------------------------------    
    
    // 2-1. 이미지뷰 클릭시, 이미지뷰어 호출
    public void callImageViewer(String thumnailPath, String attId, String attName)
    {
        Intent intent = new Intent(this, ImageViewActivity.class);
        // The viewer gets the chat-attachment view type, the thumbnail path, and the attachment id
        // and name.
        intent.putExtra("viewtype", "type_chat_attach"); 
        intent.putExtra("thumnailpath", thumnailPath);
        intent.putExtra("att_id", attId);
        intent.putExtra("att_name", attName);
        // Started as a new task, as the flag on the Intent requests.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    // 2-2. 콘펌 버블리스트 중 리스트중 가장 최신 MessageId를 찾아서 안읽은 메시지는 읽은 메시지로 설정한다.
    private void chatConfirm()
    {
        String messageId = null;
        // Scans from the newest item back. Items with a null id or an id of two characters or
        // fewer are skipped, such as local join and leave bubbles.
        for(int i = mChatListData.size() - 1 ; i >= 0 ; i--)
        {
            if(mChatListData.get(i).getMessageId() != null && mChatListData.get(i).getMessageId().length() > 2)
            {
                messageId =  mChatListData.get(i).getMessageId();
                break;
            }
        }
        // If no item qualifies, nothing is confirmed.
        if(messageId != null)
            mController.chatConfirm(messageId);
    }
    
    // 2-3. 새로운 데이터가 들어왔을때 confirm 처리를 해준다.
    private void chatConfirm(ChatHistoryItem chi)
    {
        // Only plain, "chat" and "sendfile" messages are confirmed. Join, leave and confirm
        // messages are not answered.
        if(chi.getMessageType() == null || chi.getMessageType().equals("") || chi.getMessageType().equals("chat") 
                || (chi.getMessageType() != null && chi.getMessageType().equals("sendfile")))
        {
            if(chi.getMessageId() != null)
                mController.chatConfirm(chi.getMessageId());
        }
    }
    
    // 2-4. 재로그인 실패시
    private void checkReLoginFail(Object obj)
    {
        if (obj instanceof FaultTO) 
        {
            FaultTO fto = (FaultTO) obj;
            // Only fault code "0006" sends the user to login. Other faults are handled by the
            // message cases.
            if (fto.getCode().equals("0006")) 
            {
                Intent i = new Intent(this, LoginActivity.class);
                // CLEAR_TOP is set so that an existing login activity in the task is brought
                // forward, not duplicated.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    }
    
    // 2-5. 토스트 메시지 출력
    private void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    // 2-6. 이미지 다운로드
    public void imageDownLoad(String imageUrl, int requestType)
    {
        // Null or blank URLs never reach the controller.
        if(imageUrl != null && !imageUrl.trim().equals(""))
        {
            mController.downloadImage(imageUrl, requestType);
        }
    }
    
    // 2-7. 발송 재시도 -> 삭제
    public void retrySendMessage(final ChatHistoryItem chi, final int pos)
    {
        String msg = "";
        // The prompt shows the local file path for file messages and the message text for others.
        if((chi.getMessageType() != null && chi.getMessageType().equals("sendfile")))
        {
            msg = getString(R.string.alert_chat_retry_file) + chi.getClientAttPath();
        }
        else
        {
            msg = getString(R.string.alert_chat_retry_msg) + chi.getMessage();
        }
        AlertDialog.Builder alertDeleteDlg = new AlertDialog.Builder(this);
        alertDeleteDlg.setTitle(getString(R.string.label_resend));
        alertDeleteDlg.setMessage(msg);
        alertDeleteDlg.setPositiveButton(getString(R.string.label_resend), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                mMoveToListBottomEnable = true;
                // The old bubble is removed first and the same item is sent again, so the insert
                // message from the resend adds a fresh bubble.
                removeChatHistoryItem(chi, pos); 
                mController.sendMessage(chi, mChatMembers);
            }
        });
        alertDeleteDlg.setNegativeButton(getString(R.string.label_delete), new DialogInterface.OnClickListener()
        {                   
            public void onClick(DialogInterface dialog, int which) 
            {
                // Deleting removes the bubble and asks the controller to delete the stored history
                // entry.
                removeChatHistoryItem(chi, pos);  
                mController.deleteChatHistory(chi);
            }
        });
        alertDeleteDlg.show();
    } 
    
    // 2-8. 발송 취소
    public void cancelSendMessage(final ChatHistoryItem chi, final int pos)
    {
        AlertDialog.Builder alertCancelDlg = new AlertDialog.Builder(this);
        alertCancelDlg.setTitle(getString(R.string.label_send_cancel));
        alertCancelDlg.setMessage(getString(R.string.alert_send_cancel_msg));
        alertCancelDlg.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The bubble and stored entry are removed only when cancelSendMessage reports
                // success. Otherwise the item stays.
                if(mController.cancelSendMessage(chi))          // 전송 취소에 성공한 경우에만 삭제
                {
                    removeChatHistoryItem(chi, pos); 
                    mController.deleteChatHistory(chi);
                }
            }
        });
        alertCancelDlg.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener()
        {                   
            public void onClick(DialogInterface dialog, int which) 
            {
                
            }
        });
        alertCancelDlg.show();
    }

    
    //-------------------------------------------------------
    // 3. Bubble 업데이트 관련
    //-------------------------------------------------------        
    
    // 3-1. cmid가 같은 아이템을 아답터와 데이터에서 제거
    private void removeChatHistoryItem(ChatHistoryItem chi, int vpos)
    { 
        // The item is found by cmid. When several share a cmid the last match is removed, and with
        // no match nothing changes.
        int pos = -1;
        for(int i = 0 ; i < mChatListData.size() ; i++)
        {
            ChatHistoryItem item = mChatListData.get(i);
            if(item.getCmid() != null && item.getCmid().equals(chi.getCmid()))
            {
                pos = i;
            }
        }
        
        if(pos > -1)
        {
            // The adapter and data lists are trimmed at the same index so they stay aligned.
            mChatListAdapter.removeItem(pos);              // 아답터에 있는 아이템 내용 지운다. 
            mChatListData.remove(pos);                     // 데이터 자체를 지운다.
            mChatListAdapter.notifyDataSetChanged();       // 아답터 업데이트 
        }
    }
    
    // 3-2. 아답터 생성
    private void createChatAdapter()
    {
        // Only the first call builds the adapter. Later calls reuse it, so callers can invoke this
        // freely.
        if (mChatListAdapter == null) 
        {
            // The adapter starts empty and is given the user's own seq and the chat type, which it
            // uses for the bubbles it shows.
            mChatListAdapter = new MessageTalkChatAdapter(this, new ArrayList<ChatHistoryItem>(), LocalDataReader.getMemberLocal(MessageTalkChatActivity.this).getUserSeq(), this, mChatType);
            mChatListAdapter.setOnUserImageClickListener(mUserImageClickListner);
            mChatListAdapter.setOnBubbleSpeechLongClickListener(mBubbleSpeechLongClickListener);
            mChatListView.setAdapter(mChatListAdapter);
        } 
    }
    
    // 3-3. SYNC 대화 초기화 (mChatListData가 리프레시 되었을 경우 -> SQLite 이든 서버 동기화이든.. )
    private void updateChatHistoryAllData()
    {     
        if(mChatListData != null)
        {
            createChatAdapter();
            // The adapter is emptied and every item re-added in list order, so each bubble index
            // equals its index in mChatListData.
            mChatListAdapter.deleteAllItem();         // 기존 메시지들은 완전 초기화
            if(mChatListData != null && mChatListData.size() > 0 )
            {
                for(int i = 0 ;  i < mChatListData.size() ; i++)
                {
                    mChatListAdapter.addBubble(mChatListData.get(i));
                }
                mChatListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    // 3-4. '방을 나갔습니다.' 채팅방 꾸미기 정의
    private void setLeaveRoomMessageToBubble()
    {
        ChatHistoryItem exitChatHistoryItem = new ChatHistoryItem();
        exitChatHistoryItem.setMessage(getString(R.string.label_leave_room_ment));
        
        // The leave bubble takes the time of the first history item, and the current time when
        // there is none.
        if(mChatListData != null && mChatListData.size() > 0 && mChatListData.get(0).getCreatedTime() != null)
        {
            exitChatHistoryItem.setCreatedTime(mChatListData.get(0).getCreatedTime());
        }
        else
        {
            try 
            {
                // If conversion throws, the error is logged and the bubble keeps no created time.
                exitChatHistoryItem.setCreatedTime(ConvertUtil.getKoreaTimeToUtc());
            } 
            catch (ParseException e) 
            {
                LogWrite.e("MessagTalkChatActivity", "setLeaveRoomMessageToBubble ParseException " +  e.getMessage()); 
            }
        }
        exitChatHistoryItem.setMessageType("roomleave");
        // The bubble is added only when an adapter exists, keeping data and adapter in step.
        if(mChatListAdapter != null)
        {
            mChatListData.add(exitChatHistoryItem);
            mChatListAdapter.addBubble(exitChatHistoryItem);
            mChatListAdapter.notifyDataSetChanged();
        }
    }
    
    // 3-5. 1:n 메시지 없이 방 나간후 설정 (테이블 안에있는 버디리스트 열수없도록 설정)
    private void setLeaveRoomSettingWithoutMessage()
    {
        // Disables sending and the member list before the flag changes. Reversing the order would
        // not matter because neither call reads mIsJoinOk.
        setSendActionEnable(false);   // 채팅기능 비활성화
        setBuddyListEnable(false);    // 채팅방 버디 리스트 비활성화
        // Later height callbacks and chat messages read this flag to keep the member list hidden
        // and to restore it when a message comes in.
        mIsJoinOk = false;
        mNaviWidget.setText(getString(R.string.activity_title_groupchat));
        mTopSldeMenu.setBackgroundText(getString(R.string.label_leave_ment));
    }
    
    // 3-6. 1:n챗 멤버 추가됨을 보여주는 메시지 버블
    private void setInviteMemberMessageToBubble(ArrayList<ChatMemberItem> memberItems)
    {
        ChatHistoryItem initChatHistoryItem = new ChatHistoryItem();
        StringBuilder sb = new StringBuilder();
        // Names are joined with commas and the invite text follows. For example, members A, B and
        // C give "A, B, C " plus the invited text. Members with a null name are skipped.
        if(memberItems != null && memberItems.size() > 0)
        {
            int size = memberItems.size();
            for(int index = 0 ; index < size ; index++)
            {
                if(index == 0 && memberItems.get(index).getMemberName() != null)
                {
                    sb.append(memberItems.get(index).getMemberName());
                }
                else if(memberItems.get(index).getMemberName() != null)
                {
                    sb.append(", " + memberItems.get(index).getMemberName());
                }
            }
            sb.append(" " + getString(R.string.label_invited_ment));
        }
        // An empty or null list still produces a bubble, with empty text.
        initChatHistoryItem.setMessage(sb.toString());
        
        try {
            initChatHistoryItem.setCreatedTime(ConvertUtil.getKoreaTimeToUtc());
        } catch (ParseException e) {
            LogWrite.e("MessagTalkChatActivity", "setInviteMemberMessageToBubble ParseException " +  e.getMessage()); 
        }
        
        // The "roomjoin" type tells this bubble apart from chat messages when confirming.
        initChatHistoryItem.setMessageType("roomjoin");
        
        if(mChatListAdapter != null)
        {
            mChatListData.add(initChatHistoryItem);
            mChatListAdapter.addBubble(initChatHistoryItem);
            mChatListAdapter.notifyDataSetChanged();
        }
    }
    
    // 3-7. 파일 Progress 데이터 업데이트
    private void updateChatHistoryProgress(ChatHistoryItem chi)
    {
        if(mChatListData != null)
        {
            boolean isChange = false;
            int pos = 0;
            // Stops at the first cmid match. The stored item gets the new max and progress, and
            // the incoming item is passed to the adapter at that position.
            for(int i = 0 ; i < mChatListData.size() ; i++)
            {
                ChatHistoryItem item = mChatListData.get(i);
                if(item.getCmid() != null && item.getCmid().equals(chi.getCmid()))
                {
                    item.setUploadMax(chi.getUploadMax());
                    item.setUploadProgress(chi.getUploadProgress()); 
                    isChange = true;
                    pos = i;
                    break;
                }
            }
            if(isChange)
            {
                mChatListAdapter.updateCellItemData(chi, pos);
                mChatListAdapter.notifyDataSetChanged();
            }
        }
    }

    // 3-8. 새로운 메시지 추가 및 어댑터 업데이트 (같은 cmid가 이미 있으면 추가하지 않는다)
    private void updateChatHistoryAddDataByCmid(ChatHistoryItem chi)
    {
        if(mChatListData != null)
        {
            boolean isExist = false;
            for(int i = 0 ; i < mChatListData.size() ; i++)
            {
                ChatHistoryItem item = mChatListData.get(i);
                // Duplicates are found by cmid. An incoming item with a null cmid never matches
                // and is always appended.
                if(item.getCmid() != null && item.getCmid().equals(chi.getCmid()))
                {
                    isExist = true;
                }
            }
            
            if(isExist == false)
            {
                mChatListData.add(chi);
                mChatListAdapter.addBubble(chi);
                mChatListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    // 3-9. 새로운 메시지 추가 및 어댑터 업데이트 (같은 messageId가 이미 있으면 추가하지 않는다)
    private void updateChatHistoryAddDataByUmid(ChatHistoryItem item)
    {
        // Confirm messages only mark items as read and never become bubbles themselves.
        if(mChatListData != null && !"confirm".equals(item.getMessageType()))
        {
            // 기존것이면서 메시지가 상이한 경우가 있다.. 일단 이름이 다른경우 업데이트 가능하게..
            if(mChatType.equals("S") && item.getSendUserSeq().equals(mChatSeq))
            {
                if(!item.getSendUserName().equals(mUserName))
                {
                    mUserName = item.getSendUserName();
                    mNaviWidget.setText(mUserName);
                }
            }
            
            boolean existData = false; 
            for(ChatHistoryItem _item : mChatListData ) 
            {
                // Duplicates are found by message id. A repeated push of the same message is
                // dropped.
                if(_item.getMessageId() != null && _item.getMessageId().equals(item.getMessageId())) 
                {
                    existData = true;
                }
            }  
            
            if(existData == false) 
            {
                mChatListData.add(item);  
                // 새메시지 뜰 때마다 모두 읽음으로 표시한다.
                mChatListAdapter.addBubble(item);  
                // Each new message marks every item read and refreshes its cell. With 40 items,
                // all 40 are set to "1".
                for(int i = 0 ; i < mChatListData.size() ; i++)
                {
                    mChatListData.get(i).setReaded("1");
                    mChatListAdapter.updateCellItemData(mChatListData.get(i), i);
                }
                mChatListAdapter.notifyDataSetChanged();
            }     
        }
    }

    // 3-10 .전송완료 후 해당 cmid의 UIComponent를 업데이트해준다.
    private void updateChatHistoryStatusCompleteByCmid(ChatHistoryItem item) 
    {
        if(mChatListData != null)
        {
            boolean isChange = false;
            int pos = -1;
            // The last item with the matching cmid gets the server's message id, send state and
            // progress.
            for(int i = 0 ; i < mChatListData.size() ; i++)
            {
                if(mChatListData.get(i).getCmid() != null && mChatListData.get(i).getCmid().equals(item.getCmid()))
                {
                    isChange = true;
                    pos = i;
                }
            }

            if(isChange == true)
            {
                mChatListData.get(pos).setUploadProgress(item.getUploadProgress());
                mChatListData.get(pos).setMessageId(item.getMessageId());
                mChatListData.get(pos).setSendState(item.getSendState());   
                mChatListAdapter.updateCellItemData(mChatListData.get(pos), pos);
                mChatListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    // 3-11. 읽음 확인 처리 (해당 messageId까지 읽음으로 표시)
    private void updateChatHistoryReadConfirm(ChatHistoryItem item)
    {
        if(mChatListData != null)
        {
            boolean isChange = false;
            int pos = -1;
            
            // Finds the confirmed message id. When it repeats, the last match wins.
            for(int i = 0 ; i < mChatListData.size() ; i++)
            {
                if(mChatListData.get(i).getMessageId() != null && mChatListData.get(i).getMessageId().equals(item.getMessageId()))
                {
                    isChange = true;
                    pos = i;
                }
            }
            
            if(isChange)
            {                
                // Everything up to and including the confirmed message is marked read. For
                // example, a match at index 2 of five items marks indexes 0, 1 and 2.
                for(int i = 0 ; i <= pos ; i++)
                {
                    mChatListData.get(i).setReaded("1");
                    mChatListAdapter.updateCellItemData(mChatListData.get(i), i);
                    
                }
                mChatListAdapter.notifyDataSetChanged();
            }
        }
    }
        
    
    
    //-------------------------------------------------------
    // 4. 1:1 채팅 / 1:n챗 설정 관련
    //-------------------------------------------------------
    
    // 4-1. 채팅 전송 권한(기존채팅방, 강퇴당했을때 설정)
    private void setSendActionEnable(boolean enabled)
    {
        // The button, input field and all four slide menu buttons are switched together.
        mSendButton.setEnabled(enabled);
        m_etMsg.setEnabled(enabled);
        if(enabled)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
            // The soft keyboard is requested every time sending is enabled, including after each
            // completed send.
            imm.showSoftInput(m_etMsg, 0);
        }
        mTopSldeMenu.setMenu1Enable(enabled);
        mTopSldeMenu.setMenu2Enable(enabled);
        mTopSldeMenu.setMenu3Enable(enabled);
        mTopSldeMenu.setMenu4Enable(enabled);
    }
    
    // 4-2. 1:n챗 버디리스트 수정권한
    private void setBuddyListEnable(boolean state)
    {
        if(state)
        {
            mNaviWidget.setRightBtn2Src(getResources().getDrawable(R.drawable.chat_list_btn_img));
            mNaviWidget.setRightBtn2Enable(true);
        }
        else
        {
            // When disabling, an open member list is first closed with its animation.
            if(mChatRoomBudyList.getVisible() == View.VISIBLE)
            {
                mChatRoomBudyList.toggleVisible(300);
            }
            // The disabled icon replaces the normal one so the button looks inactive.
            mNaviWidget.setRightBtn2Src(getResources().getDrawable(R.drawable.btn_chatter_list_disable));
            mNaviWidget.setRightBtn2Enable(false);
        }
    }
    
    
    //-------------------------------------------------------
    // 5. 멤버 업데이트 관련
    //-------------------------------------------------------    
    
    // 5-1. 채팅 멤버 프리젠스 업데이트 (입장, 퇴장, confirm)
    private void updateChatMemberPresence(ChatHistoryItem chi)
    {
        // 새로운 사람이 들어옴
        if(chi.getMessageType() != null && chi.getMessageType().equals("roomjoin"))
        {
            // A join message builds a member from the sender's seq, name and image unless that seq
            // is already listed.
            updateChatMemberAddData(chi);
        }
        // 사람이 나감 (관리자가 강퇴한 것과 자의가 같이 나갔다.)
        else if(chi.getMessageType() != null && chi.getMessageType().equals("roomleave"))
        {
            // 내가 나간 경우
            if(chi.getSendUserSeq().equals(LocalDataReader.getMemberLocal(MessageTalkChatActivity.this).getUserSeq()))
            {
                setLeaveRoomSettingWithoutMessage();
            }
            else
            {
                removeChatMember(chi);
            }
        }
        // confirm 메시지 처리
        else if(chi.getMessageType() != null && chi.getMessageType().equals("confirm"))
        {
        	// A confirm marks messages up to the confirmed id as read.
        	updateChatHistoryReadConfirm(chi);
        }
    }
    
    // 5-2. 멤버 이미지 업데이트
    private void updateChatMemberUserImage(ChatHistoryItem chi)
    {
        // Only untyped messages carry a fresh sender image. The first member with the sender's seq
        // gets it.
        if(chi.getMessageType() == null || chi.getMessageType().equals(""))
        {
            int index = -1;
            for(int i = 0 ; i < mChatMembers.size() ; i++)
            {
                if(mChatMembers.get(i).getMemberSeq() != null && mChatMembers.get(i).getMemberSeq().equals(chi.getSendUserSeq()))
                {
                    index = i;
                    break;
                }
            }
            if(index != -1)
            {
                mChatMembers.get(index).setMemberImage(chi.getUserImage());
                // In one-to-one chat this refresh does nothing because the member list view is
                // null.
                notifyBuddyRoomList();       // 1:n챗 버디 이미지 업데이트
            }
        }
    }
    
    // 5-3. 채팅 멤버 삭제
    private void removeChatMember(ChatHistoryItem chi)
    {
        // Only the first member with the sender's seq is removed. An unknown sender changes
        // nothing.
        int index = -1;
        for(int i = 0 ; i < mChatMembers.size() ; i++)
        {
            if(mChatMembers.get(i).getMemberSeq() != null && mChatMembers.get(i).getMemberSeq().equals(chi.getSendUserSeq()))
            {
                index = i;
                break;
            }
        }
        if(index != -1)
        {
            mChatMembers.remove(index);
            notifyBuddyRoomList();
        }
    }
    
    // 5-4. 1:n챗 멤버 추가 (추가된 멤버 목록)
    private void updateChatMemberAddData(ArrayList<ChatMemberItem> cmil)
    {
        // Each new member is skipped if its seq is already listed. The list is then redrawn once
        // for the whole batch.
        for(ChatMemberItem item : cmil)
        {
            boolean isExist = false;
            for(ChatMemberItem cmi : mChatMembers)
            {
                if(cmi.getMemberSeq().equals(item.getMemberSeq()))
                {
                    isExist = true;
                    break;
                }
            }
            
            if(isExist == false)
            {
                mChatMembers.add(item);
            }
        }
        notifyBuddyRoomList();
        // The top slide menu is toggled after adding, flipping its open state.
        toggleTopSlideAndButtonImage();
    }
    
    // 5-5. 1:n챗 멤버 추가 (입장 메시지 수신)
    private void updateChatMemberAddData(ChatHistoryItem chi)
    {
        boolean isExist = false;
        for(ChatMemberItem item : mChatMembers)
        {
            if(item.getMemberSeq() != null && item.getMemberSeq().equals(chi.getSendUserSeq()))
            {
                isExist = true;
                break;
            }
        }
        
        if(isExist == false)
        {
            ChatMemberItem cmi = new ChatMemberItem();
            cmi.setMemberSeq(chi.getSendUserSeq());
            cmi.setMemberName(chi.getSendUserName());
            cmi.setMemberImage(chi.getUserImage());
            // The member stores the current room seq along with the sender's data.
            cmi.setRoomSeq(mChatSeq);
    
            mChatMembers.add(cmi);
            notifyBuddyRoomList();
        }
    }
    
    // 5-6. 타이틀에 멤버 수 표시 (본인 포함)
    private void updateChatMemberCount()
    {
        // Adds one for the user, who is not in mChatMembers. Three others give a title count of 4.
        int memberCount = mChatMembers.size() + 1;
        mNaviWidget.setText(getString(R.string.activity_title_groupchat_people, Integer.toString(memberCount)));
    }
    
    // 5-7. 1:n챗 멤버 업데이트 (전체 멤버 수신, 본인 제외)
    private void updateChatMemberAllData(ChatMemberTO cmt)
    {
        // The list is cleared first, so the server's list replaces it entirely. The user's own
        // entry is dropped by seq.
        mChatMembers.clear();
        for(ChatMemberItem item : cmt.getMemberItemList())
        {
            if(item.getMemberSeq() != null && item.getMemberSeq().equals(LocalDataReader.getMemberLocal(MessageTalkChatActivity.this).getUserSeq()))
            {
                continue;
            }
            else
            {
                mChatMembers.add(item);
            }
        }
        
        notifyBuddyRoomList();
    }
    
    // 5-8. 1:n챗 멤버 리스트 업데이트
    private void notifyBuddyRoomList()
    {
        if(mChatRoomBudyList != null)
        {
            // All member views are rebuilt in list order, which keeps BuddyList positions equal to
            // mChatMembers indexes for mBuddyClickListener.
            mChatRoomBudyList.clearAllData();
            for(ChatMemberItem chatMember : mChatMembers)
            {
                mChatRoomBudyList.addDataToTail(createBuddyList(chatMember));
            }
            
            // Building the views filled the queue with avatars missing from the cache. One batch
            // download is requested for them.
            if(mNeedDownloadImageURL.size() > 0)
            {
                mController.buddyListImageDownload(mNeedDownloadImageURL);        // 이미지를 가져온다.
            }
            
            // Rebuilding the member list also rewrites the title with the current count.
            updateChatMemberCount();       
        }
    }
    
    // 5-9. 1:n챗 멤버 데이터를 삽입
    private LinearLayout createBuddyList(ChatMemberItem item)
    {
        LinearLayout buddyListLinear = new LinearLayout(this);
        // The member layout is inflated into a new container that becomes one BuddyList item.
        LayoutInflater.from(this).inflate(R.layout.room_budy_list, buddyListLinear, true);
        
        TextView roomBuddyTv = (TextView) buddyListLinear.findViewById(R.id.room_budy_list_tv);
        ImageView roomBuddyImage = (ImageView) buddyListLinear.findViewById(R.id.room_budy_list_image);
        
        setRoomBuddyUserImage(roomBuddyImage, item.getMemberImage());
        // The name is shortened by StringUtil.elipSize with a limit of 4 so it fits under the
        // avatar.
        roomBuddyTv.setText(StringUtil.elipSize(item.getMemberName(), 4));
        return buddyListLinear;
    }
    
    // 5-10. 이미지 대입 (캐시에 없으면 다운로드 목록에 추가)
    private void setRoomBuddyUserImage(ImageView iv, String imageURL)
    {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.avata_s);
        // A rounded default avatar is set first, so a member without a cached image still shows a
        // picture.
        Bitmap defaultImageAvatas = BitmapUtil.getRoundedCornerBitmap(b, 7, 50, 50);

        iv.setImageBitmap(defaultImageAvatas);
        
        // The cache file name is taken from the image URL inside FileUtil.DIR_USER_IMAGE.
        Bitmap bm = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(imageURL));
        
        if(bm != null)
        {
            Bitmap bmRound = BitmapUtil.getRoundedCornerBitmap(bm, 7, 50, 50);
            iv.setImageBitmap(bmRound);
            try
            {
            	// The decoded cache bitmap is recycled after getRoundedCornerBitmap has returned
            	// the bitmap shown. A failure is only logged.
            	bm.recycle();
            }
            catch (Exception e)
            {
            	LogWrite.e("MessageTalkListAdapter", "setRoomBuddyUserImage Bitmap Recycle Exception - " + e.getMessage());
            }
        }
        else
        {
            // A cache miss queues the URL for the batch download in notifyBuddyRoomList, and the
            // same URL can be queued more than once.
            mNeedDownloadImageURL.add(imageURL);
        }
    }
    
    //-------------------------------------------------------
    // 6. 1:n챗에서만 사용하는 기능들 (채팅방 나가기)
    //-------------------------------------------------------    
    private void showLeaveRoomAlertDialog()
    {
        AlertDialog.Builder alertDeleteDlg = new AlertDialog.Builder(this);
        
        alertDeleteDlg.setTitle(getString(R.string.label_groupchat));
        alertDeleteDlg.setMessage(getString(R.string.alert_chat_leave_confirm_ment));
        alertDeleteDlg.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Only "yes" leaves, through the controller. The result returns as MSG_LEAVE_ROOM.
                mController.leaveRoom(); 
            }
        });
        alertDeleteDlg.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener()
        {                   
            public void onClick(DialogInterface dialog, int which) 
            {
                
            }
        });
        alertDeleteDlg.show();
    }
    
    //-------------------------------------------------------
    // 7. 네트워크 상태 레이아웃 변경 관련
    //-------------------------------------------------------    
    private void showDirectServiceConnectedState(boolean connected)
    {
        if(connected)
        {
            // Only the title bar's failure icon changes with the connection state.
            mNaviWidget.setFailStateIcon(false);
        }
        else
        {
            mNaviWidget.setFailStateIcon(true);      
        }
    }
    
    //-------------------------------------------------------
    // 8. 이미지 업로드(카메라, 갤러리)
    //-------------------------------------------------------    
    private void onSendFile(Intent data) 
    {
        String filePath = data.getStringExtra("picture_result");
        // A missing or empty path, or a file that no longer exists, is dropped without a message.
        if(filePath != null && !filePath.equals(""))
        {
            if (FileUtil.isExistFile(filePath)) 
            {       
                // Files go out as type "sendfile" with empty text, and the upload stages then come
                // back as MSG_UPLOADFILE messages.
                mController.sendMessage("sendfile", "", mChatMembers, filePath);
            } 
        }
    }

    //-------------------------------------------------------
    // 9. 상단 톱슬라이드 메뉴 
    //-------------------------------------------------------  
    private void toggleTopSlideAndButtonImage()
    {
        if(mTopSldeMenu != null)
        {
        	// The icon is chosen from the state before toggling. A visible menu is about to close,
        	// so it gets the expand icon.
        	if(mTopSldeMenu.getVisible() == View.VISIBLE)
        	{
        	    mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.top_slide_expand_btn_img));
        	}
        	else if(mTopSldeMenu.getVisible() == View.GONE)
        	{
        	    mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.top_slide_collapse_btn_img));
        	}

            // Toggles the menu with a 300 ms animation.
            mTopSldeMenu.toggleVisible(300);
        }
    }
    
    private void hideTopSlideMenuAndButtonImage()
    {
        // Used wherever the menu must close, not toggle, such as on keyboard open, BACK or opening
        // the member list.
        mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.top_slide_expand_btn_img));
        mTopSldeMenu.hide();
    }
    
    //-------------------------------------------------------
    // 10. 하단 미읽음 메시지 표시줄
    //-------------------------------------------------------
    private void showMessageToast(String message)
    {
        // Only the text changes when the strip is already showing, so each new unseen message
        // replaces the one before.
        if(mMessageToastBody.getVisibility() != View.VISIBLE)
        {
            mMessageToastBody.setVisibility(View.VISIBLE);
        }
        mMessageToast.setText(message);
    }
    
    private void hideMessageToast()
    {
        // Hidden when the user reaches the bottom by scrolling or taps the strip.
        mMessageToastBody.setVisibility(View.GONE);
    }
}
