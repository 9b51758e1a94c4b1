/*
 * Screen that lists members or buddies in an expandable list and searches them by name or
 * department, or, in buddy-select mode, builds a list of extra chat members. The intent's type
 * extra picks the mode, and that mode decides the title, what the right navigation button does and
 * what a tapped row does. MemberListMgt owns the list data and talks back through the Handler from
 * getHandler, keyed on msg.what. In select mode a horizontal BuddyList strip shows the
 * already-present members first, then the new picks, and mNewSelectedMembers mirrors only that
 * second part. The new picks are returned to the caller when it confirms.
 */
package com.evladex.officetalk.members;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.muc.MessageTalkRoomActivity;
import com.evladex.officetalk.muc.component.BuddyList;
import com.evladex.officetalk.muc.component.IBuddyListAnimationCallback;
import com.evladex.officetalk.muc.component.IBuddyListClickListener;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.util.BuddyType;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;

public class MemberActivity extends BaseActivity {

    /**
     * msg.what codes that MemberListMgt sends to the handler built in getHandler.
     */
    public static final int MSG_MEMBER = 0;
    public static final int MSG_MYBUDDY = 2;
    public static final int MSG_OTHERBUDDY = 3;

    /**
     * Serves both as the request code for the profile screen and as a handler msg.what value.
     */
    private static final int BUDDY_ACCEPT = 1;
    
    /**
     * The type values are read with getLongExtra, so the caller has to store the extra as a long
     * or TYPE_MEMBER is used.
     */
    public static final String INTENT_TYPE = "type";
    public static final String OTHER_SEQ = "otherSeq";
    public static final long TYPE_MEMBER = 0;
    public static final long TYPE_BUDDY = 2;
    public static final long TYPE_OTHER_BUDDY = 3;
    public static final long TYPE_BUDY_SELECT = 4;
    
    /**
     * Extra holding the members already in the room; in select mode they are shown but can't be
     * removed here.
     */
    public static final String CURRENT_SELECTED_USER = "currentSelectedUser";
    public static final String RETURNED_NEW_SELECTED_USER = "returnedNewSelectedUser";
    /*
     * Spinner 이름 검색
     */
    public static final int SEARCH_TYPE_HUMAN = 0;
    /*
     * Spinner 부서 검색
     */
    public static final int SEARCH_TYPE_DEPARTMENT = 1;

    public static final int IMAGE_SIZE = 70;

    private NaviWidget mNaviWidget;
    private MemberListMgt m_clsMemberListMgt;
    private ExpandableListView mListView;
    private TextView mBackGround;
    private EditText mSearchEditText;
    private Spinner mSpinner;
    private ImageView mSpinnerLeft;
    private ImageView mSpinnerRight;
    
    /**
     * Set once in initialize from the intent, and every later branch depends on it.
     */
    private long mActivityType = TYPE_MEMBER;
    /**
     * Only filled for TYPE_OTHER_BUDDY; stays null in every other mode.
     */
    private String mUserSeq;
    private int mSearchType = SEARCH_TYPE_HUMAN;

    /**
     * 버디방용 버디 둘
     */
    private LinearLayout mBuddyListFake;
    private BuddyList mBudyRoomBudyList;
    /**
     * Non-null only in TYPE_BUDY_SELECT; its size is the offset where new picks start in the
     * strip.
     */
    private ArrayList<ChatMemberItem> mCurrentSelectedMembers = null;
    /**
     * New picks in the order they were added; their strip position is
     * mCurrentSelectedMembers.size() plus their index here.
     */
    private ArrayList<ChatMemberItem> mNewSelectedMembers = null;

    /**
     * Swaps the spinner and its side images to the disabled-look drawables while pressed and
     * restores them on release.
     */
    @SuppressWarnings("deprecation")
    private OnTouchListener mSpinnerListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mSpinnerLeft.setImageResource(R.drawable.btn_send_disable_s_left);
                mSpinner.setBackgroundResource(R.drawable.btn_send_disable_s);
                mSpinnerRight.setImageResource(R.drawable.btn_send_disable_s_right);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mSpinnerLeft.setImageResource(R.drawable.btn_send_and_s_left);
                mSpinner.setBackgroundResource(R.drawable.btn_send_and_s);
                mSpinnerRight.setImageResource(R.drawable.btn_send_and_s_right);
            }

            // Returning false leaves the event unconsumed, so the Spinner still handles the touch
            // and opens its drop-down.
            return false;
        }

    };

    private OnClickListener mSearchButtonListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Runs the same search as the text watcher but ignores its result, so the no-result
            // label is not updated here.
            m_clsMemberListMgt.search(mSearchEditText.getText().toString(), mSearchType);
        }
    };

    private OnItemSelectedListener mSearchTargetSpinnerListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (view != null && view instanceof TextView) {
                ((TextView)view).setTextColor(Color.WHITE);
            }
            mSearchEditText.setText("");
            // Matches the picked entry's text against the localized labels; an entry matching
            // neither leaves mSearchType unchanged, but the text is still cleared.
            if (parent.getItemAtPosition(pos).toString().equals(getString(R.string.label_name))) {
                mSearchType = SEARCH_TYPE_HUMAN;
                mSearchEditText.setHint(getString(R.string.label_name_search_hint));
            } else if (parent.getItemAtPosition(pos).toString().equals(getString(R.string.label_dept))) {
                mSearchType = SEARCH_TYPE_DEPARTMENT;
                mSearchEditText.setHint(getString(R.string.label_dept_search_hint));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
        
    };

    private IBuddyListClickListener mBuddyClickListener = new IBuddyListClickListener() {

        @Override
        public void onItemClick(int position) {
            // Strip positions below the count of existing members belong to people already in the
            // room, so tapping them only shows a toast; later positions are new picks and are
            // removed.
            if (position < mCurrentSelectedMembers.size()) {
                Toast.makeText(MemberActivity.this,
                        getString(R.string.alert_aleady_selected), 1000).show();
            } else {
                removeItemToBuddyList(position);
            }
        }

    };

    private TextWatcher mSearchTextWacher = new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the label first so a stale message never stays; a true return from search is
            // treated as no matches.
            mBackGround.setText("");
            if (m_clsMemberListMgt.search(mSearchEditText.getText().toString(),
                    mSearchType)) {
                mBackGround.setText(getString(R.string.label_no_result));
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void afterTextChanged(Editable s){}
    };

    private IBuddyListAnimationCallback mIBuddyListAnimationCallback = new IBuddyListAnimationCallback() {

        @Override
        public void expandAnimation(int when) {
            // Only phase 2 of the expand animation shows the placeholder layout; other phases are
            // ignored.
            switch (when) {
            case 2: {
                // mBuddyListFake is only looked up in select mode, so it is null otherwise.
                if (mBuddyListFake != null) {
                    mBuddyListFake.setVisibility(View.VISIBLE);
                }

                break;
            }

            default:
                break;
            }
        }

        @Override
        public void destroyAnimation(int when) {
            switch (when) {
            // Only phase 1 of the destroy animation hides the placeholder again.
            case 1: {
                if (mBuddyListFake != null) {
                    mBuddyListFake.setVisibility(View.GONE);
                }

                break;
            }

            default:
                break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; returning false for every key hands other keys back to the
        // platform's default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    private void initialize() {
        Intent intentValue = getIntent();
        // Extras must be read before building the UI, because both the navigation title and the
        // strip use the selection lists created here.
        mActivityType = intentValue.getLongExtra(INTENT_TYPE, TYPE_MEMBER);

        if(mActivityType == TYPE_OTHER_BUDDY){
            mUserSeq = intentValue.getStringExtra(OTHER_SEQ);
        } else if(mActivityType == TYPE_BUDY_SELECT) {
            mNewSelectedMembers = new ArrayList<ChatMemberItem>();
            mCurrentSelectedMembers = (ArrayList<ChatMemberItem>) intentValue.getSerializableExtra(CURRENT_SELECTED_USER);
            // A missing extra becomes an empty list, so later size() calls in the strip and title
            // code never see null.
            if (mCurrentSelectedMembers == null) {
                mCurrentSelectedMembers = new ArrayList<ChatMemberItem>();
            }
        }

        // The navigation widget goes first; initializeBody then loads the data and fills the
        // strip.
        initializeNaviWidget();
        initializeBody();
    }

    @Override
    protected void onDestroy() {
    	// The manager is only created in initializeBody, so it may be null if setup failed before
    	// that.
    	if(m_clsMemberListMgt != null){
            m_clsMemberListMgt.destroy();
    	}
        super.onDestroy();
    }

    private void initializeNaviWidget() {
        mNaviWidget = (NaviWidget) findViewById(R.id.navigationbar);
        // In select mode the right button confirms the picks and the title shows the member count
        // instead of a fixed title.
        if(mActivityType == TYPE_BUDY_SELECT) { // 버디방 멤버 추가시
            mNaviWidget.setRightBtnText(getString(R.string.label_confirm));
            mNaviWidget.setRightBtnOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendTalkerList();
                }
            });
            setNaviTitle();
        } else {
            mNaviWidget.setRightBtnText(getString(R.string.label_all_close));
            mNaviWidget.setRightBtnOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button b = (Button) v;
                    // The button's own text holds the toggle state: while it reads the all-close
                    // label a tap passes true and relabels it to all-open, and the next tap
                    // reverses both.
                    if (b.getText().equals(getString(R.string.label_all_close))) {
                        expandListItem(true);
                    } else {
                        expandListItem(false);
                    }
                }
            });
        }
        mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_img));

        // TYPE_BUDY_SELECT matches neither branch, so its title from setNaviTitle is kept.
        if (mActivityType == TYPE_MEMBER) {
            mNaviWidget.setText(getString(R.string.activity_title_member));
        } else if (mActivityType == TYPE_BUDDY | mActivityType == TYPE_OTHER_BUDDY) {
            mNaviWidget.setText(getString(R.string.activity_title_buddy));
        }
    }

    private void sendTalkerList() {
        Intent result = new Intent(this, MessageTalkRoomActivity.class);
        // Only the newly picked members are returned; existing members are not sent back. The
        // screen closes in both cases, and an empty pick is reported as cancelled with a toast.
        if(mNewSelectedMembers.size() > 0){
            result.putExtra(RETURNED_NEW_SELECTED_USER, mNewSelectedMembers);
            setResult(Activity.RESULT_OK, result);
        } else{
            setResult(Activity.RESULT_CANCELED);
            Toast.makeText(this, getString(R.string.alert_no_select_member), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
    
    /**
     * Keeps the button label and the manager's expand state in step; handler message 3 calls this
     * with false to reset the label to all-close.
     */
    private void expandListItem(boolean flag) {
        if (flag) {
            mNaviWidget.setRightBtnText(getString(R.string.label_all_open));
        } else {
            mNaviWidget.setRightBtnText(getString(R.string.label_all_close));
        }
        m_clsMemberListMgt.expandListItem(flag);
    }
    
    private void initializeBody() {
        LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
        LayoutInflater.from(this).inflate(
                R.layout.member, llBody);

        mListView = (ExpandableListView) findViewById(R.id.memberlist_base);
        // Removes the group arrow drawn by ExpandableListView.
        mListView.setGroupIndicator(null);
        mListView.setChildDivider(getResources().getDrawable(
                R.drawable.childdivision));
        mBackGround = (TextView) findViewById(R.id.memberlist_back_ground);
        LinearLayout ll = (LinearLayout)findViewById(R.id.search_layout);
        ll.setVisibility(View.VISIBLE);

        // Must run before the pre-selected members are added below, because that step uses
        // mBudyRoomBudyList.
        if(mActivityType == TYPE_BUDY_SELECT) { // 버디방 멤버 추가시
            initializeBuddyList();
        }

        mSearchEditText = (EditText) findViewById(R.id.member_search_text);
        Button ivSearchBtn = (Button) findViewById(R.id.member_search_btn);
        ivSearchBtn.setOnClickListener(mSearchButtonListener);

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinnerLeft = (ImageView) findViewById(R.id.spinner_left);
        mSpinnerRight = (ImageView) findViewById(R.id.spinner_right);

        mSpinner.setOnTouchListener(mSpinnerListener);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.member_search_target_list,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(mSearchTargetSpinnerListener);

        // The manager needs the list view and handler before initializeMemberData, because loaded
        // data and row events flow back through them.
        m_clsMemberListMgt = new MemberListMgt(this, mActivityType);
        m_clsMemberListMgt.setExListView(mListView);
        m_clsMemberListMgt.setHandler(getHandler());
        m_clsMemberListMgt.initializeMemberData(mUserSeq);
        
        // Existing members are added as type 3, which puts them in the strip in the darker colour
        // without touching mNewSelectedMembers, so they take strip positions 0 to size minus 1.
        if(mActivityType == TYPE_BUDY_SELECT && mCurrentSelectedMembers != null){
            m_clsMemberListMgt.setCurrentSelectedBudys(mCurrentSelectedMembers);
        	ChatMemberItem slideItem;
        	for(int i = 0; i < mCurrentSelectedMembers.size(); i++){
        		slideItem =  mCurrentSelectedMembers.get(i);
        		manageTopSlideItem(MemberActivity.MSG_OTHERBUDDY, slideItem);
        	}
        }

        // Registered last, so a text change can only trigger a search once the manager exists and
        // has its data.
        mSearchEditText.addTextChangedListener(mSearchTextWacher);
    }

    /**
     * 버디 리스트 초기화
     */
    private void initializeBuddyList() {
        mBuddyListFake = (LinearLayout) findViewById(R.id.fake_buddy_list);

        mBudyRoomBudyList = (BuddyList) findViewById(R.id.budy_list);
        mBudyRoomBudyList.setBackWardImage(getResources().getDrawable(R.drawable.ico_arr_scroll_invite_left));
        mBudyRoomBudyList.setForWardImage(getResources().getDrawable(R.drawable.ico_arr_scroll_invite_right));

        mBudyRoomBudyList.setOnClickListener(mBuddyClickListener);
        mBudyRoomBudyList.setAnimationCallback(mIBuddyListAnimationCallback);

        // The strip is only shown at start when there are existing members; otherwise
        // addItemToBuddyList shows it on the first pick.
        if (mCurrentSelectedMembers.size() > 0) {
            mBudyRoomBudyList.show();
        }
    }

    private Handler getHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages 3 and 4 use bare numbers that differ from the MSG_ constants with the
                // same values: 3 collapses the toggle, and 4 updates the strip with arg1 as the
                // type.
                switch (msg.what) {
                case MSG_MEMBER:
                    if(msg.obj != null){
                        // Only these three modes open a profile for a tapped row; in select mode a
                        // row tap does nothing here.
                        if (mActivityType == TYPE_MEMBER) { // 멤버인경우
                            Intent intent = new Intent(MemberActivity.this,
                                    ProfileActivity.class);
                            intent.putExtra("userseq",
                                    ((MemberListItemEntity) msg.obj).getUserSeq());
                            startActivity(intent);
                        } else if (mActivityType == TYPE_BUDDY) { // 버디인경우
                            Intent intent = new Intent(MemberActivity.this,
                                    ProfileActivity.class);
                            intent.putExtra("userseq",
                                    ((MemberListItemEntity) msg.obj).getUserSeq());
                            // For own buddies a result is requested so onActivityResult can reload
                            // the list after the profile screen closes.
                            startActivityForResult(intent, BUDDY_ACCEPT);
                        } else if (mActivityType == TYPE_OTHER_BUDDY) { // 다른
                                                                        // 사람의
                                                                        // 버디리스트
                                                                        // 조회
                            Intent intent = new Intent(MemberActivity.this,
                                    ProfileActivity.class);
                            intent.putExtra("userseq",
                                    ((MemberListItemEntity) msg.obj).getUserSeq());
                            startActivity(intent);
                        }
                    }
                    break;
                case BUDDY_ACCEPT:
                    // Sends the command string that BuddyType returns for 2 to the manager for the
                    // tapped member's seq.
                    m_clsMemberListMgt.onClickBuddy(
                            ((MemberListItemEntity) msg.obj).getUserSeq(),
                            BuddyType.getCommandString(2));
                    break;
                case MSG_MYBUDDY:
                    m_clsMemberListMgt.refresh();
                    break;
                case 3:
                    expandListItem(false);
                    break;
                case 4:
                    // msg.arg1 picks add-new, add-existing or remove in manageTopSlideItem, and
                    // the title count is then refreshed.
                    manageTopSlideItem(msg.arg1, (ChatMemberItem) msg.obj);
                    setNaviTitle();
                    break;
                default:
                    break;
                }
            }
        };

        return handler;
    }

    /** arg1   0 : 승인완료(실제멤버)  1 : 삭제  2 : 버디(자신)   3 : 다른사람버디리스트 조회 */
    private void manageTopSlideItem(int type, ChatMemberItem slideItem) {
        // Type 2 adds a new pick that counts toward the returned list, type 3 only displays an
        // existing member and type 1 removes a new pick by member seq.
        switch (type) {
        case 2:
            addItemToBuddyList(slideItem, true);
            break;
        case 3:
            addItemToBuddyList(slideItem, false);
            break;
        case 1:
            removeItemToBuddyList(slideItem);
            break;
        default:
            break;
        }
    }

    /**
     * 버디 데이터 삭제
     * 
     * @param slideItem
     */
    private void removeItemToBuddyList(ChatMemberItem slideItem) {
        // Stays -1 when no new pick has this seq, for example when the item is an existing member,
        // so nothing is removed.
        int selectedUserPos = -1;

        // The scan does not stop early, so if a seq appeared twice the last match would be
        // removed.
        for (int i = 0; i < mNewSelectedMembers.size(); i++) {
            if (mNewSelectedMembers.get(i).getMemberSeq()
                    .equals(slideItem.getMemberSeq())) {
                selectedUserPos = i;
            }
        }

        if (selectedUserPos >= 0) {
            // Converts the list index to a strip position, for example 2 existing members and a
            // match at index 1 gives position 3.
            mBudyRoomBudyList.removeDataFromPosition(mCurrentSelectedMembers.size() + selectedUserPos);
            mNewSelectedMembers.remove(selectedUserPos);
        }

        // Hides the strip once it is empty so it does not stay as a blank bar.
        if (mBudyRoomBudyList.getItemCount() == 0
                && mBudyRoomBudyList.getVisible() == View.VISIBLE) {
            mBudyRoomBudyList.hide();
        }
    }
    
    private void removeItemToBuddyList(int position) {
        mBudyRoomBudyList.removeDataFromPosition(position);
        
        // Undoes the existing-member offset, for example 3 existing members and a tap at position
        // 4 gives index 1. The seq is read before removal so the manager can uncheck that row.
        String removeStrSeq = mNewSelectedMembers.get(position - mCurrentSelectedMembers.size()).getMemberSeq();
        mNewSelectedMembers.remove(position - mCurrentSelectedMembers.size());
        m_clsMemberListMgt.removeAdapterItemCheckedFromPosition(removeStrSeq);
        setNaviTitle();
        
        if (mBudyRoomBudyList.getItemCount() == 0
                && mBudyRoomBudyList.getVisible() == View.VISIBLE) {
            mBudyRoomBudyList.hide();
        }
    }

    private void addItemToBuddyList(ChatMemberItem slideItem, boolean mode) {
        // Makes the strip visible again after it was hidden for being empty.
        if (mBudyRoomBudyList.getVisible() == View.GONE) {
            mBudyRoomBudyList.show();
        }

        // Only new picks go into mNewSelectedMembers, so strip positions past the existing members
        // stay in step with that list's indexes.
        if(mode){
            mNewSelectedMembers.add(slideItem);
            mBudyRoomBudyList.addDataToTail(createSlideItem(slideItem, Color.parseColor("#aabdcf")));
        } else {
            mBudyRoomBudyList.addDataToTail(createSlideItem(slideItem, Color.parseColor("#424f6c")));
        }
        // Scrolls so the item just added is visible.
        mBudyRoomBudyList.moveToScroll("end");
    }

    private LinearLayout createSlideItem(ChatMemberItem slideItem, int textColor) {
        LinearLayout chatListLinear = new LinearLayout(MemberActivity.this);
        // Each chip is a fresh LinearLayout with the chip layout attached, so every strip entry
        // owns its own views.
        LayoutInflater.from(this).inflate(R.layout.invite_budy_list, chatListLinear, true);

        TextView inviteChatTv = (TextView) chatListLinear.findViewById(R.id.invite_budy_tv);
        inviteChatTv.setTextColor(textColor);
        // The name is shortened through StringUtil.elipSize with a limit of 4 to fit the chip.
        inviteChatTv.setText(StringUtil.elipSize(slideItem.getMemberName(), 4));
        
        return chatListLinear;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case BUDDY_ACCEPT:
            // The list is only reloaded when the profile screen returned OK with a non-empty
            // resultBuddyAccept extra.
            if(resultCode == RESULT_OK){
                String resultBuddyAccept = data.getStringExtra("resultBuddyAccept");
                if(resultBuddyAccept != null && !resultBuddyAccept.equals("")){
                    m_clsMemberListMgt.initializeMemberData(mUserSeq);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * 버디방에서 멤버 선책시 기존 멤버 + 새로 추가된 멤버 숫자 set
     */
    private void setNaviTitle() {
        
        if(mNaviWidget != null){
            // Counts existing plus new picks, for example 2 existing and 3 new shows (5/19). It
            // assumes both lists are non-null, which initialize only ensures in select mode.
            int memberCount = mCurrentSelectedMembers.size() + mNewSelectedMembers.size();
            mNaviWidget.setText(getString(R.string.label_chat_member) + " (" + memberCount + "/19)");
        }
    }
}
