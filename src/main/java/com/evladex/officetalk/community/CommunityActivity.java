/*
 * Lists the user's groups or departments, chosen by an int intent extra. On create it inflates the
 * list into the body container, then hands its UI handler, type and type string to the shared
 * CommunityListThread worker. A worker that is already alive replays its local data; otherwise it
 * is started and a progress bar runs. The worker answers through mUIHandler with a message code, a
 * success flag in arg1 and the list in obj, and taps in the adapter come back through a second
 * handler that opens the feed or info screen.
 */
package com.evladex.officetalk.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.community.worker.CommunityListThread;
import com.evladex.officetalk.feeds.FeedActivity;

import java.util.ArrayList;

public class CommunityActivity extends BaseActivity {
	/**
	 * Extra key whose value must be TYPE_COMMUNITY or TYPE_DEPARTMENT; a missing extra defaults to
	 * TYPE_COMMUNITY.
	 */
	public static final String INTENT_TYPE = "type";										// Intent Type
	/**
	 * Codes the worker sends to mUIHandler: MSG_COMMUNITY_FEED redraws only on success, while
	 * MSG_COMMUNITY_INFO also stops the progress bar and reports empty or failed results.
	 */
	public static final int MSG_COMMUNITY_FEED = 0;
	public static final int MSG_COMMUNITY_INFO = 1;
	public static final int TYPE_COMMUNITY = 0;												// 그룹
	public static final int TYPE_DEPARTMENT = 1;											// 부서
	private int mActivityType;																// Main Type (Group, Dept)
	private String mActivityTypeString;														// Main Type String (community, department)
	private NaviWidget mNaviWidget;														// Navi
	private ListView mCommunityListView;													// List View
	private CommunityListAdapter mAdapter;													// Adapter
	/**
	 * Replaced by the list object each handler message carries, and handed to the adapter by
	 * reference.
	 */
	private ArrayList<CommunityEntity> mCommunityList = new ArrayList<CommunityEntity>();	// 커뮤니티 리스트 
	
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
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen; the event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Activity Initialize
	 */
	private void initialize(){
		mActivityType = getIntent().getIntExtra(INTENT_TYPE, TYPE_COMMUNITY);
		
		// Any type other than the two known values shows a toast and finishes the activity.
		if(mActivityType != TYPE_COMMUNITY && mActivityType != TYPE_DEPARTMENT ){
			// wrong access
			Toast.makeText(this, getString(R.string.alert_wrong_access_activity), Toast.LENGTH_SHORT).show();
			finish();
		}
		
		if(mActivityType == TYPE_DEPARTMENT){
			// Main Type String 
			mActivityTypeString = "department";
		}else if(mActivityType == TYPE_COMMUNITY){
			// Main Type String
			mActivityTypeString = "community";
		}
		
		// initialize Navigation Widget
		initializeNaviWidget();
		// initialize Body Layout
		initializeBody();
		
		// Worker Thread Instance
		CommunityListThread communityListWorker = CommunityListThread.getInstance(this, mActivityType);
		
		// Worker Thread Set Type
		communityListWorker.setType(mActivityType);
		// Worker Thread Set Handler
		communityListWorker.setHandler(mUIHandler);
		// Worker Thread Set Type String
		communityListWorker.setActivityTypeString(mActivityTypeString);
		
		// The worker was given this activity's handler, type and type string just above, so either
		// branch reports here. A live worker only replays local data; a new one is started under a
		// fixed thread name, and the progress bar stays on until MSG_COMMUNITY_INFO turns it off.
		if(communityListWorker.getInstanceAlive()){
			// instance alive인 경우에는 이미 데이타가 fetch된 상태일 것이므로 바로 UI 업데이트 request
			communityListWorker.getLocalData();
		}else{
			communityListWorker.setName("CommunityListActivity_worker");
			communityListWorker.start();
			
			// Progress Bar Enable
			mNaviWidget.setProgressBar(true);
		}
		
	}
	
	/**
	 *  initialize Navigation Widget and Set Text
	 */
	private void initializeNaviWidget(){
		mNaviWidget = (NaviWidget) findViewById(R.id.navigationbar);
		// The title follows the type; a type matching neither keeps the layout's own text.
		if(mActivityType == TYPE_COMMUNITY){
			mNaviWidget.setText(getString(R.string.activity_title_group));
		}else if(mActivityType == TYPE_DEPARTMENT){
			mNaviWidget.setText(getString(R.string.activity_title_dept));
		}
	}
	
	
	/**
	 *  initialize Body Layout
	 */
	private void initializeBody(){
		LinearLayout llBody = (LinearLayout)this.findViewById(R.id.layout_body);
		// R.id.communitylist exists only after this inflate into layout_body, so the lookup must
		// follow it.
		LayoutInflater.from(this).inflate(R.layout.community_list, llBody);
		mCommunityListView = (ListView)this.findViewById(R.id.communitylist);
	}
	
	/**
	 *  UI 업데이트를 위한 핸들러
	 */
	private Handler mUIHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// msg.what : Message Code
			// msg.arg1 : Success Code
			// msg.obj : Data
			
			switch(msg.what){
				case MSG_COMMUNITY_FEED:
					// arg1 of 1 means success; a failed local read is ignored without a message.
					if(msg.arg1 == 1) {
						mCommunityList = (ArrayList<CommunityEntity>) msg.obj;
						displayCommunityList();
					}
					break;
				case MSG_COMMUNITY_INFO:
					// Progress Bar Disable
					mNaviWidget.setProgressBar(false);
					
					if(msg.arg1 == 1) {
						mCommunityList = (ArrayList<CommunityEntity>) msg.obj;
						
						// Three outcomes: a non-empty list is drawn; an empty list gets a no-group
						// or no-department toast and an empty list is drawn; a null list shows the
						// server error toast and leaves the old rows on screen.
						if(mCommunityList != null && mCommunityList.size() > 0){
							displayCommunityList();
						}else if(mCommunityList != null && mCommunityList.size() == 0){
							
							if(mActivityType == TYPE_COMMUNITY){
								Toast.makeText(CommunityActivity.this, getString(R.string.alert_notexistjoingroup), Toast.LENGTH_SHORT).show();					
							}else{
								Toast.makeText(CommunityActivity.this, getString(R.string.alert_notexistjoindept), Toast.LENGTH_SHORT).show();
							}
							
							displayCommunityList();
						}else{
							Toast.makeText(CommunityActivity.this, getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(CommunityActivity.this, getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	
	/**
	 *  Create Handler Adapter For List Listener
	 */
	private Handler createListListenerHandler(){
		// Handler given to the adapter: what 0 is a row tap and opens FeedActivity with feed type
		// 2 plus the community seq and name; what 1 is the info button and opens CommunityInfo.
		// Both read the CommunityEntity from obj.
		final Handler handlerAdapter = new Handler(){
			public void handleMessage(Message msg){	
				switch (msg.what) {
					case 0:	// 리스트 아이템 클릭
						if(msg.obj != null){
							String strSeq = ((CommunityEntity)msg.obj).getCommunitySeq();
							String strName = ((CommunityEntity)msg.obj).getName();
							
							// Go Community Feed Activity
							Intent it = new Intent(CommunityActivity.this, FeedActivity.class);
							it.putExtra("feedtype", 2);
							it.putExtra("communityseq", strSeq);
							it.putExtra("communityname", strName);
							startActivity(it);
						}
						break;
					case 1:	// 커뮤니티 정보 클릭
						String strSeq = ((CommunityEntity)msg.obj).getCommunitySeq();
						String strName = ((CommunityEntity)msg.obj).getName();
						
						// Community info
						Intent i = new Intent(CommunityActivity.this, CommunityInfo.class);
						i.putExtra(CommunityInfo.INTENT_COMMUNITY_NAME, strName);
						i.putExtra(CommunityInfo.INTENT_COMMUNITY_SEQ, strSeq);
						startActivity(i);
						
						break;
				}		
			}
		};
		
		return handlerAdapter;
	}
	

	/**
	 *  Top List Adapter Assign
	 */
	private void displayCommunityList(){
		// The first call builds the adapter with the click handler and later calls swap its data;
		// the adapter is set and notified each time so rows are rebuilt either way. Nothing is
		// drawn if the list view was not found.
		if(mCommunityListView != null) {
			if(mAdapter == null){
				mAdapter = new CommunityListAdapter(this, createListListenerHandler(), mCommunityList);	
			}else{
				mAdapter.resetCommunityListData(mCommunityList);	
			}
			
			mCommunityListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}
}
