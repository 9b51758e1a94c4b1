/*
 * Home screen of the app, which links to the feed, community, member, profile, chat and alarm
 * screens. On creation it caches the buddy count once per process, prepares directories, opens the
 * alarm list if the launch intent asks for it, builds the navigation bar and buttons, deletes past
 * alarms, and starts a member sync when needed. On each resume it asks the server for the alarm
 * count and the local chat database for the new-message count. Both answers come back through
 * callbacks that post to Handlers, so the alarm bar and the talk button are updated on the thread
 * that created the activity. A "LOGOUT" result from the configuration screen sends the user back
 * to login.
 */
package com.evladex.officetalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.alarm.AlarmListActivity;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.community.CommunityActivity;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.configuration.ConfigurationActivity;
import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.ServerDataReaderWithInterface;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.members.MemberActivity;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.members.controller.MemberController;
import com.evladex.officetalk.muc.MessageTalkRoomActivity;
import com.evladex.officetalk.muc.model.ChatDBTask;
import com.evladex.officetalk.muc.to.ChatListNewCountTO;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends BaseActivity {

    /**
     * Serves as both the extra key and the value it must hold: isFromAlarm opens the alarm list
     * only when the "location" extra equals "location".
     */
    public static final String INTENT_LOCATION = "location";   
    /**
     * Request code for the configuration screen, matched again in onActivityResult to detect
     * logout.
     */
    private static final int REQUEST_CONFIGURATION = 0;    
    

    /* 카운트로직이 여기서 처음 딱한번만 실행. */
    public static boolean misSettingBuddyCount = false;
    /**
     * Static, so it survives activity recreation. It is filled once per process in onCreate and
     * stays 0 when there is no local member record or no buddy count.
     */
    public static int mBuddyCount = 0;

    /**
     * Message codes for mActivityHandler. MSG_SYNCMEMBER carries a String result code, and
     * MSG_CHATNEWMESSAGECOUNT carries a ChatListNewCountTO.
     */
    public static final int MSG_SYNCMEMBER = 0;
    public static final int MSG_CHATNEWMESSAGECOUNT = 1;

    /**
     * Static community state shared across the app; onDestroy resets both fields to null and
     * false.
     */
    public static ArrayList<CommunityEntity> mTargetCommunityList = null;
    public static boolean communityList = false;

    /**
     * Created in onCreate just before synchronizeMemberList, which reads it; the MSG_SYNCMEMBER
     * branch of the handler also writes to it.
     */
    private DisposablePreference mDisposPref;

    // 멤버 동기화 결과 및 새 대화 메세지 수 처리
    private Handler mActivityHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_SYNCMEMBER:

                // "100" marks a successful sync. Any other code is shown in brackets before the
                // failure text, for example "[500]" followed by the fail message. On failure
                // neither the sync flag nor the sync time is stored.
                if (((String) msg.obj).equals("100")) {
                    try {
                        mDisposPref.setMemberSync(true);
                        // The stored time lets synchronizeMemberList skip another server sync
                        // within five minutes.
                        mDisposPref.setMemberSyncTime(ConvertUtil.getKoreaTimeToUtc());
                        mDisposPref.setLoginState(true);
                    } catch (Exception e) {
                        LogWrite.e("MainActivity", "mActivityHandler/MSG_SYNCMEMBER Exception=" + e.getMessage());
                    }

                    Toast.makeText(MainActivity.this.getBaseContext(), getString(R.string.alert_member_sync_complete), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(MainActivity.this.getBaseContext(), "[" + (String) msg.obj.toString() + "]" + getString(R.string.alert_member_sync_fail), Toast.LENGTH_SHORT).show();
                }

                break;
            case MSG_CHATNEWMESSAGECOUNT:
                // A null result leaves the talk button as it is.
                ChatListNewCountTO cln = (ChatListNewCountTO) msg.obj;

                if (cln != null) {
                    // Any count above zero switches to the "new" image; zero or below restores the
                    // plain image.
                    if (cln.getNewMessageCount() > 0) {
                        mBtnTalk.setBackgroundResource(R.drawable.home_btn05_new_img);
                    } else {
                        mBtnTalk.setBackgroundResource(R.drawable.home_btn05_img);
                    }
                }
                break;
            }
        }
    };
    
 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The static flag makes this block run once per process rather than once per activity
        // instance.
        if(!misSettingBuddyCount){
        	String count = "0";
        	// The local member record is looked up up to three times. A missing record or a null
        	// count keeps "0", and trim turns " 12 " into 12 before parsing.
        	if(LocalDataReader.getMemberLocal(this) == null || LocalDataReader.getMemberLocal(this).getBuddyCount() == null){
        	}else {
        		count = LocalDataReader.getMemberLocal(this).getBuddyCount().trim();
                
        	}
        	mBuddyCount = Integer.parseInt(count);
        	misSettingBuddyCount = true;
        }

        FileUtil.checkDirectory(); // 디렉토리 점검 및 셋팅.
        
        // Starting the alarm list here places it above the home screen, so backing out of it
        // returns home.
        isFromAlarm();

        // Must run before onResume, because showAlarmListBar and the message handlers use the
        // views stored here.
        initialize();
        
        synchronizeAlarmList();
        
        // Must be created before synchronizeMemberList, which reads the sync flag and time from
        // it.
        mDisposPref = new DisposablePreference(this, null);
        synchronizeMemberList();
    }

    private void isFromAlarm() {
        String value = getIntent().getStringExtra(INTENT_LOCATION);
        if(value != null)
        {
            if(value.equals(INTENT_LOCATION)){
                Intent intent = new Intent(this, AlarmListActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        showAlarmListBar();
        // Runs on every resume, so returning from a chat room refreshes the talk button image.
        checkChatNewMessageCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
    
    @Override
    protected void onDestroy() {
    	// Clears the shared static community state so a later home screen starts without a target
    	// list.
    	communityList = false;
    	mTargetCommunityList = null;
        super.onDestroy();
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The back key opens a Yes/No dialog: Yes finishes the activity and No only closes the
        // dialog. The method returns false for every key and never calls the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            
            AlertDialog.Builder alertDeleteDlg = new AlertDialog.Builder(this);
            alertDeleteDlg.setTitle(getString(R.string.label_exit));
            alertDeleteDlg.setMessage(getString(R.string.alert_app_exit));
            alertDeleteDlg.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDeleteDlg.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDeleteDlg.show();
        }
        
        return false;
    }

    /**
     * 멤버테이블 점검 및 동기화
     */
    private void synchronizeMemberList() {

        // Works only while the sync flag is false. If the last stored sync time has at least 10
        // characters and lies 300000 ms (five minutes) or less in the past, the flag is set
        // without contacting the server. For example, 120000 ms ago skips the sync, while 360000
        // ms ago starts MemberController with mActivityHandler to receive the result.
        if (mDisposPref.getMemberSync() == false) {
            // 멤버 데이터 강제 동기화한지 5분이상 지났으면 재조회..
            String time = mDisposPref.getMemberSyncTime();
            if (time != null && time.length() >= 10 && ConvertUtil.getCurrentToTimeDiff(time) <= 300000) {
                mDisposPref.setMemberSync(true);
            } else {
              	MemberController mc = new MemberController(this, mActivityHandler);
                mc.syncMember();
            }
        }
    }
    
    /**
     * 알림메시지 동기화 - 날짜 지난 알람메세지 무조건 삭제 
     */
    private void synchronizeAlarmList() {
    	
    	// Formats the current time as a 14-digit stamp. ConvertUtil turns it into the form
    	// deletePastAlarms uses as the cutoff for removing alarms.
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentDate = new Date();
	 	String strCurrentDate = df.format(currentDate);
	 	String alarmDate = ConvertUtil.getAlarmToString(strCurrentDate);
	 

        	LocalDataWriter ldw = new LocalDataWriter(this);
        	ldw.deletePastAlarms(alarmDate);
    }

    private void initialize() {
        initializeNaviWidget();
        initializeBody();
        // Starts the bar at "0", giving grey count text and the "off" icon until getAlarmCount
        // delivers the server value.
        alarmTextSetting("0");
    }

    private void initializeNaviWidget() {
        NaviWidget naviWidget = (NaviWidget) findViewById(R.id.navigationbar);
        naviWidget.setText("Home");
        // The settings button opens configuration for a result, so a logout there can close this
        // screen.
        naviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_setting_img));
        naviWidget.setRightBtnOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 Intent intent = new Intent(MainActivity.this, ConfigurationActivity.class);
                 startActivityForResult(intent, REQUEST_CONFIGURATION);
            }
        });
    }

    private Button mBtnTalk = null;
    private TextView mAlarmList;
    private ImageView mAlarmIcon;
    private LinearLayout mAlarmBody;



	private void initializeBody() {
        LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
        // The main layout is inflated into layout_body; every findViewById below depends on this
        // having happened first.
        LayoutInflater.from(this).inflate(R.layout.main, llBody);
        
        Button btnMyFeed = (Button) findViewById(R.id.main_myfeed);
        Button btnOurFeed = (Button) findViewById(R.id.main_ourfeed);
        Button btnPart = (Button) findViewById(R.id.main_part);
        Button btnGroup = (Button) findViewById(R.id.main_group);
        mBtnTalk = (Button) findViewById(R.id.main_talk);
        Button btnProfile = (Button) findViewById(R.id.main_profile);
        Button btnMembers = (Button) findViewById(R.id.main_member);
        Button btnBudddy = (Button) findViewById(R.id.main_friend);
        Button btnNotice = (Button) findViewById(R.id.main_notice);
        mAlarmList = (TextView)findViewById(R.id.alarm_list);
        
        mAlarmIcon = (ImageView)findViewById(R.id.alarm_icon);
        mAlarmBody = (LinearLayout)findViewById(R.id.alarm_body);
        
        btnMyFeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                
                Intent intent = new Intent(MainActivity.this, FeedActivity.class);
                // Each feed button passes its own "feedtype": 0 here, 1 for the shared feed and 4
                // for notices.
                intent.putExtra("feedtype", 0);

                startActivity(intent);
            }
        });
        
        btnOurFeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                
                Intent intent = new Intent(MainActivity.this, FeedActivity.class);
                intent.putExtra("feedtype", 1);

                startActivity(intent);
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                // Reads the local member record twice and calls methods on it directly, so this
                // button expects a stored member.
                intent.putExtra("email", LocalDataReader.getMemberLocal(MainActivity.this).getEmail());
                intent.putExtra("userseq", LocalDataReader.getMemberLocal(MainActivity.this).getUserSeq());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                
                startActivity(intent);
            }
        });

        btnMembers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	
                Intent intent = new Intent(MainActivity.this, MemberActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // "type" is put as a long here (0L, and 2L for buddies) but as an int for the
                // community buttons, so each receiving screen has to read it with the matching
                // getter.
                intent.putExtra("type", 0L);

                startActivity(intent);
            }
        });

        mBtnTalk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
    
                Intent intent = new Intent(MainActivity.this, MessageTalkRoomActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        
        btnBudddy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	startBuddyMemberActivity();
            }
        });

        btnNotice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent intent = new Intent(MainActivity.this, FeedActivity.class);
                intent.putExtra("feedtype", 4);

                startActivity(intent);
            }
        });

        btnGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent intent = new Intent(MainActivity.this, CommunityActivity.class);
            	// Community screens are told apart by "type": 0 for groups, 1 for parts.
            	intent.putExtra("type", 0);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(intent);
            }
        });
        
        btnPart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent intent = new Intent(MainActivity.this, CommunityActivity.class);
            	intent.putExtra("type", 1);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(intent);
            }
        });
    }

    private void checkChatNewMessageCount() {

        // Only the completion callback does anything. It forwards reObj unchanged, and the handler
        // casts it to ChatListNewCountTO.
        ISqliteTaskCallback _callback = new ISqliteTaskCallback() {

            @Override
            public Object getResultObject() {
                return null;
            }

            @Override
            public int getResultCommand() {
                return 0;
            }

            @Override
            public void callbackSqliteTaskComplete(int command, Object reObj, int arg2,
                    int arg3) {
                // Routing through mActivityHandler lets the callback change mBtnTalk on the
                // Handler's thread, whatever thread delivers the result.
                mActivityHandler.sendMessage(Message.obtain(mActivityHandler, MSG_CHATNEWMESSAGECOUNT, 0, 0, reObj));
            }

        };
        ChatDBTask cdbt = new ChatDBTask(this, _callback);
        cdbt.getChatListNewCount();
 
    }
    
    private void startBuddyMemberActivity(){
    	Intent intent = new Intent(MainActivity.this, MemberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", 2L);
        startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CONFIGURATION:
                if(data != null)
                {
                    // When configuration returns an intent whose "LOCATION" extra is "LOGOUT", the
                    // login screen opens and home finishes. resultCode is not checked, and any
                    // other value is ignored.
                    if(data.getStringExtra("LOCATION").equals("LOGOUT")){
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
                        finish();    
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

  
    
    
    
    private void showAlarmListBar(){
    	
    	// The listener is set again on every resume. It opens the alarm list with the in_to_up
    	// slide animation.
    	mAlarmBody.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(MainActivity.this, AlarmListActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(intent);
            	overridePendingTransition(R.anim.in_to_up, R.anim.ready);
            }
        });

    	// The count comes back asynchronously through mUIHandler, so until then the bar keeps its
    	// previous text.
    	getAlarmCount();
    	
    }
    /**
     * Expects msg.obj to be the count as a String; it is passed straight to alarmTextSetting.
     */
    private Handler mUIHandler = new Handler(){
        public void handleMessage(Message msg) {
            alarmTextSetting(((String)msg.obj).toString());
        };
    };
    
    private void getAlarmCount(){

        IServerDataCallBack _callBack = new IServerDataCallBack() {

            @Override
            public void callbackServerDataStartProgress(Object obj, int arg1,
                    int arg2) {

            }

            @Override
            public void callbackServerDataStart(Object obj, int arg1, int arg2) {

            }

            @Override
            public void callbackServerDataProgress(Object obj, int arg1, int arg2) {

            }

            @Override
            public void callbackServerDataError(Object obj, int arg1, int arg2) {

            }

            @Override
            public void callbackServerDataComplete(Object obj, int arg1, int arg2) {
                
            	// Forwards the server result to mUIHandler with what code 0; only completion
            	// updates the bar, and errors leave it unchanged.
            	mUIHandler.sendMessage(Message.obtain(mUIHandler, 0, obj));
            }

        };


        ServerDataReaderWithInterface sdr = new ServerDataReaderWithInterface(this, _callBack);
        sdr.getAlarmCount();
   
    }
    /**
     * Builds the text "<title> ( n )". The title is white, and the count is grey (167,167,167)
     * when the string is "0" and orange (255,96,0) otherwise. For example, "3" gives an orange "(
     * 3 )" and the "on" history icon.
     */
    private void alarmTextSetting(String alarmCount){
 	   SpannableStringBuilder sps = new SpannableStringBuilder();
    
 	  SpannableString ss = new SpannableString(getString(R.string.activity_title_alim)+" ");
 	  ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 	 sps.append(ss);
 	 
 	  SpannableString ss1 = new SpannableString("( "+alarmCount + " )");
 	  if(alarmCount.equals("0")){
 		  ss1.setSpan(new ForegroundColorSpan(Color.rgb(167, 167, 167)), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 	  } else {
    ss1.setSpan(new ForegroundColorSpan(Color.rgb(255, 96, 0)), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 	  }
    sps.append(ss1);
    
    // The icon choice parses the count as an integer, unlike the colour test above, which compares
    // the string with "0".
    if(Integer.valueOf(alarmCount).intValue() == 0){
    	mAlarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_history_24_off));
    } else {
    	mAlarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_history_24_on));
    }
    mAlarmList.setText(sps);
}
 
}
