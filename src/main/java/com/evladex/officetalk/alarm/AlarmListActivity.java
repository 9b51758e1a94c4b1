/*
 * Shows the user's alarm history as a list, loading and paging it through a background
 * AlarmDataThread whose results come back to the UI thread as messages on mUIHandler. Work is
 * picked by a command number: 0 for the first load, 1 for a refresh, 3 for the next page;
 * mUIHandler's case 10 also replaces the list. A pull-down gesture, a tap on the empty view, or an
 * empty first load starts a refresh through onRefreshBarShow, and isRefreshing blocks a second
 * pull while the bar is open. Sender images for the rows are downloaded into a cache file, and the
 * adapter is redrawn once every row's image has been accounted for.
 */
package com.evladex.officetalk.alarm;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.alarm.controller.AlarmHelper;
import com.evladex.officetalk.alarm.to.AlarmHistoryDataSet;
import com.evladex.officetalk.alarm.to.AlarmHistoryEntity;
import com.evladex.officetalk.alarm.worker.AlarmDataThread;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmListActivity extends BaseActivity {
	private ProgressDialog mProgDialog = null;
	public ListView mAlarmListView;
	private NaviWidget mNaviWidget;
	private AlarmHistoryDataSet mAlarmData;
	private AlarmListAdapter mAlarmListAdapter;
	/**
	 * Page size: a first load of at least this many rows makes the adapter show its more button,
	 * so 20 rows gets the button and 7 rows does not. STR_LISTCOUNT holds the same value as a
	 * string.
	 */
	public static int LISTCOUNT = 20;
	public static String STR_LISTCOUNT = "20";
	private LinearLayout mLoadingBar; 
	public static final int TOAST_ALARM = 100;//토스트를 이용해서 알람을 보여줄때 사용하는 핸들러 메시지 
	/**
	 * Moves helper messages onto the UI thread: a TOAST_ALARM carries its text in msg.talk and is
	 * re-sent to mUIHandler, which shows it as a toast.
	 */
	private PlaymateHandler mHandler = new PlaymateHandler() {
		@Override
		public void handleMessage(PlaymateMessage msg)
		{
			switch (msg.what) {
			case TOAST_ALARM:
				mUIHandler.sendMessage(Message.obtain(mUIHandler, TOAST_ALARM, msg.talk));
				break;
			default:
				break;
			}

		}
	};
	private AlarmHelper alarmHelper;
	

	 /**
	  * True from the moment the refresh bar opens until onRefreshBarHide; the pull gesture is
	  * ignored while it is set.
	  */
	 private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initialize();
		alarmHelper=new AlarmHelper(this);
		alarmHelper.setHandler(mHandler);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
		// Opening this screen and leaving it marks the local alarms as confirmed before the
		// activity closes.
		alarmHelper.setLocalAlarmConfirm("Y");
		super.finish();
		overridePendingTransition(R.anim.ready, R.anim.out_to_down);
	}
	
	private void initialize()
	{
		mAlarmData = new AlarmHistoryDataSet();
		
		// navigation 영역 생성
		initializeNaviWidget();
		
		// body 영역 생성
		initializeBody();
		
		// 최초 조회시에만
		mNaviWidget.setProgressBar(true);
		// Command 0 is the first load; its result arrives as what 0 on mUIHandler with the rows as
		// an ArrayList in obj.
		AlarmDataThread alarmDataWorker = new AlarmDataThread(this);
		alarmDataWorker.setHandler(mUIHandler);
		alarmDataWorker.setCommand(0);
		alarmDataWorker.setName("alarmActivity_worker");
		alarmDataWorker.start();
		
			
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
    @Override
    protected void onDestroy()
    {

		// Lets a worker that is still running know the activity is going away, since it would
		// otherwise post to this activity's handler.
		AlarmDataThread alarmDataWorker = AlarmDataThread.getInstance(this);
		if(alarmDataWorker != null)
		{
			alarmDataWorker.finishActivity();
		}
		
		if (mProgDialog != null) mProgDialog.dismiss();
		mProgDialog = null;
		
    	super.onDestroy();
    }
	
	private void initializeNaviWidget()
	{	
		mNaviWidget = (NaviWidget)findViewById(R.id.navigationbar);

		mNaviWidget.setRightBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_img));
		mNaviWidget.setRightBtnText(getString(R.string.label_confirm));
		mNaviWidget.setText(getString(R.string.activity_title_alim));
	}
	

	 /**
	  * Detects a pull-down at the top of the list. The start Y is taken from the first move event
	  * seen while row 0 is visible, and the gesture counts only if the finger ends more than 130
	  * pixels lower. For example, arming at y=40 and releasing at y=200 gives 160 and starts a
	  * refresh, while releasing at y=150 gives 110 and does nothing.
	  */
	 private View.OnTouchListener mAlarmListViewTouchListener = 
			 new View.OnTouchListener() 
		{
		   int firstPosition_Y = 0, lastPosition_Y = 0;
		   boolean bDownCheck = false;
		   
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE:
					
					if(!bDownCheck && mAlarmListView.getFirstVisiblePosition() == 0)
					{
						firstPosition_Y = (int) event.getY();
						bDownCheck = true;
					}
					
					break;
				case MotionEvent.ACTION_UP:
					lastPosition_Y = (int) event.getY();
					
					if(lastPosition_Y -firstPosition_Y > 130)
					{
						if(!isRefreshing && bDownCheck)
						{
							AlarmDataThread alarmDataWorker = AlarmDataThread.getInstance(AlarmListActivity.this);
							// A new refresh starts only when no worker is running; a pull during a
							// running job just redraws the list.
							if(alarmDataWorker == null || !alarmDataWorker.getInstanceAlive())						{
								onRefreshBarShow(getString(R.string.alert_refresh_msg), 1);

							}
							mAlarmListAdapter.notifyDataSetChanged();
						}
					}
					bDownCheck = false;
					break;
			    }
				// Returning false leaves the event to the ListView, so normal scrolling and row
				// taps keep working.
				return false;
			}
		};
	

	
	/**
	 * Receives worker results: what is the command that ran, arg1 is 1 on success, and obj holds
	 * the data or, on failure, the error shown in the toast.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if(msg.arg1 == 1)
				{	
					mAlarmData.setInsert((ArrayList)msg.obj);

					int localAlarmCount = mAlarmData.getInsert().size(); 
					if(localAlarmCount > 0)
					{
						// At least a full page of rows means the server may hold more, so the
						// adapter is built with its more button shown.
						if(localAlarmCount >= LISTCOUNT)
							initializeDisplayAlarmList(true);
						else
							initializeDisplayAlarmList(false);
						
						setNoDataView(false);
					}
					else
					{
						setNoDataView(true);
						
						mNaviWidget.setProgressBar(false);
						
						// An empty first load hides the navigation spinner and immediately runs a
						// refresh (command 1) from the server.
						onRefreshBarShow(getString(R.string.alert_first_load_msg), 1);
					}
				}
				else
				{
					setNoDataView(true);
					Toast.makeText(AlarmListActivity.this, "[INIT_ALARM]"+getString(R.string.alert_server_connect_error_msg) + "\n" + msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 10:
				mNaviWidget.setProgressBar(false);
				if(msg.arg1 == 1)
				{
					AlarmHistoryDataSet alarmData = (AlarmHistoryDataSet)msg.obj; 
				
					if(alarmData != null && alarmData.getInsert().size() > 0)
					{
						setNoDataView(false);
						
						// Replaces the whole list, unlike case 3, which appends.
						mAlarmData.setInsert(alarmData.getInsert());
						updateDisplayAlarmList(alarmData.getMore());
					}
					else
					{
						setNoDataView(true);
					}
				}
				else
				{
					setNoDataView(true);
					Toast.makeText(AlarmListActivity.this, "[UPDATE_ALARM]"+getString(R.string.alert_server_connect_error_msg) + "\n" + msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 1:
				if(msg.arg1 == 1)
				{	
					AlarmHistoryDataSet alarmData = (AlarmHistoryDataSet)msg.obj;
					
					if(alarmData != null && alarmData.getInsert().size() > 0)
					{
						setNoDataView(false);
						mAlarmData.setInsert(alarmData.getInsert());
						updateDisplayAlarmList(alarmData.getMore());
					}
					else
					{
						setNoDataView(true);
					}
				}
				else
				{
					setNoDataView(true);
					Toast.makeText(AlarmListActivity.this, "[REFRESH_ALARM]"+getString(R.string.alert_server_connect_error_msg) + "\n" + msg.obj, Toast.LENGTH_SHORT).show();
					
				}
				// Closes the refresh bar whether the refresh succeeded or failed, which also
				// clears isRefreshing.
				onRefreshBarHide();
				break;
				
			case 3:
				if(msg.arg1 == 1)
				{	
					AlarmHistoryDataSet alarmData = (AlarmHistoryDataSet)msg.obj;
					
					if(alarmData != null && alarmData.getInsert().size() > 0)
					{
						
						// Next-page rows are appended to the current list so earlier rows keep
						// their positions.
						for(int i=0; i < alarmData.getInsert().size(); i++)
						{
							mAlarmData.addInsertItem((AlarmHistoryEntity)alarmData.getInsert().get(i));
						}
					
						updateDisplayAlarmList(alarmData.getMore());
					}
					else
					{
						if(alarmData != null)
						{
							// Even an empty page updates the more flag, so the button disappears
							// when the server reports nothing further.
							updateDisplayAlarmList(alarmData.getMore());
						}
					}
				}
				else
				{
					Toast.makeText(AlarmListActivity.this, "[MORE_ALARM]"+getString(R.string.alert_server_connect_error_msg) + "\n" + msg.obj, Toast.LENGTH_SHORT).show();
					// After a failed page load the more button is kept so the user can tap it
					// again.
					updateDisplayAlarmList(true);
				}
				break;
			case TOAST_ALARM:
				Toast.makeText(AlarmListActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
		}}
	};
	
	private TextView mNoDataView = null;

	
	/**
	 * Tapping the empty-list text retries with a refresh (command 1).
	 */
	private View.OnClickListener mNoDataClickListener = new View.OnClickListener()
	{
			@Override
			public void onClick(View v) {
				 onRefreshBarShow(getString(R.string.alert_refresh_msg), 1);
			}
	};
	
	private void setNoDataView(boolean isShow)
	{
		if(isShow)
		{
			mNoDataView.setVisibility(View.VISIBLE);
		}
		else
		{
			mNoDataView.setVisibility(View.GONE);
		}
	}
	
	private void initializeBody()
	{
		LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
		((LayoutInflater) LayoutInflater.from(this)).inflate(R.layout.feeds, llBody);

		mLoadingBar = (LinearLayout)findViewById(R.id.loadingbar);
		mAlarmListView = (ListView) findViewById(R.id.listScroll);
		// The same TextView is the ListView's empty view and mNoDataView, so the list and
		// setNoDataView both change its visibility.
		mAlarmListView.setEmptyView((TextView)findViewById(R.id.empty));
		mAlarmListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.alarm_list_divider));
		mAlarmListView.setDivider(divider);
		mAlarmListView.setDividerHeight(1);
		mAlarmListView.setFastScrollEnabled(true);
		mAlarmListView.setOnTouchListener(mAlarmListViewTouchListener);
		//알림 내역이 없을 때 표시하는 뷰
		mNoDataView = (TextView)findViewById(R.id.empty);
		mNoDataView.setOnClickListener(mNoDataClickListener);
		
		setNoDataView(false);
	}
	
	private void initializeDisplayAlarmList(boolean more)
	{
		// activity, context, row item view, data 생성자로 어댑터 생성
		Handler _handle = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
			switch (msg.what) {
				case 101:
					//리스트의 알림 확인 처리
					setListAlarmConfirm();
					
					//로컬 알림 처리 완료
					alarmHelper.setLocalAlarmConfirm("Y");
					

					alarmHelper.onAlarmItemSelected((AlarmHistoryEntity)mAlarmData.getInsert().get(msg.arg1));
			}}

		};
		
		// Image requests start before the adapter exists; replies arrive later on the UI thread,
		// and setImageToListAdapter skips the redraw while no adapter is set.
		getAlarmImageList();
		mAlarmListAdapter = new AlarmListAdapter(this, 
				R.layout.alarms_list_item, 
				mAlarmData.getInsert(),
				_handle);
		mAlarmListAdapter.setMore(more);
		mAlarmListAdapter.setOnClickMoreButtonListener(mMoreButtonListener);
		mAlarmListView.setAdapter(mAlarmListAdapter);
	}
	

	
	/**
	 * mTotalImageCount is the number of rows in the last scan; mImageCount counts rows whose image
	 * needs no further wait. When they match, the list is redrawn.
	 */
	private int mImageCount;
	private int mTotalImageCount;
	
	private void getAlarmImageList()
	{
		mImageCount = 0;
		mTotalImageCount = 0;
		// Maps each image URL already requested in this pass to "Y", so rows that share a sender
		// trigger one download.
		HashMap<String, String> imageMap = new HashMap<String, String>();
		// Replies index into the row list that was current when the requests were made.
		final List imageList = mAlarmData.getInsert();
			
			
		Handler _handle_image_recv = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
			switch (msg.what) {
    			    case 1:
    					mImageCount++;
    					// Failure reply: the row still counts as done so the total can be reached,
    					// and the error is logged.
    					setImageToListAdapter();
			       		if (msg.obj != null) {
			       			LogWrite.e("AlarmListActivity", "getAlarmImageList ERROR="+msg.obj.toString());
			           	} else {
			           		LogWrite.e("AlarmListActivity", "getAlarmImageList ERROR="+msg.obj);
			           	}
			           	break;
			       	
			       case 2:
 						mImageCount++;

			       		if (msg.obj != null) {
			           	   	// arg1 is used as the row index into the list the request was made from.
			           	   	String filename = FileUtil.DIR_USER_IMAGE +  StringUtil.getFileNameExtractFromURL(((AlarmHistoryEntity)imageList.get(msg.arg1)).getFromUserFullPath());
		           		   	
		           			// The bitmap is saved under the same cache file name that the scan
		           			// loop checks, so the next scan finds it and sends no request.
		           			BitmapUtil.saveBitmaptoCacheFile((Bitmap)msg.obj, filename);

		           		   	setImageToListAdapter();
			           	}
			       	   break;    
			       }
			}
		};


		ServerDataReader clsServerDataReader = new ServerDataReader(this, _handle_image_recv);
		
		mTotalImageCount = mAlarmData.getInsert().size();
		
		// Every row adds to mImageCount now, except rows with an uncached image that is requested
		// for the first time. Example: 5 rows, one with no path, two cached, two sharing one
		// uncached URL, give 4 during the loop and one request; its reply makes 5 and triggers the
		// redraw.
		for(int i=0; i<mAlarmData.getInsert().size(); i++)
		{
			AlarmHistoryEntity entity = (AlarmHistoryEntity)mAlarmData.getInsert().get(i);
			if(entity.getFromUserFullPath() != null && !entity.getFromUserFullPath().equals(""))
			{
				String filename = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(entity.getFromUserFullPath());
			
				if (FileUtil.isExistCacheFile(filename)) {
					
				   	mImageCount++; 
				} else {
					if(imageMap.get(entity.getFromUserFullPath()) != null 
							&& imageMap.get(entity.getFromUserFullPath()).equals("Y"))
					{
						mImageCount++;
						continue;
					}
					// The row index is passed as the request tag and comes back as msg.arg1, which
					// the reply handler uses to find the row's URL.
					clsServerDataReader.getImage(entity.getFromUserFullPath(), Integer.toString(i));
					imageMap.put(entity.getFromUserFullPath(), "Y");
				}
			}
			else
			{
				mImageCount++;
			}
		}
	}
	
	private void setImageToListAdapter()
	{
		// Redraws once, only after every row has been counted.
		if(mTotalImageCount == mImageCount && mAlarmListAdapter != null) {
			mAlarmListAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateDisplayAlarmList(boolean more)
	{
		// The first data to arrive from a refresh or update creates the adapter; later results
		// reuse it and restart the image scan for the new rows.
		if( mAlarmListAdapter == null) {

			initializeDisplayAlarmList(more);
			
		}
		else {

			getAlarmImageList();
			mAlarmListAdapter.setAlarmListData(mAlarmData.getInsert());
			mAlarmListAdapter.setMore(more);
			mAlarmListAdapter.notifyDataSetChanged();
		
		}
	}
	

	
	private View.OnClickListener mMoreButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Puts the adapter's more row into its loading state before command 3 is requested.
			mAlarmListAdapter.setMoreIng();
			mAlarmListAdapter.notifyDataSetChanged();
			AlarmDataThread alarmDataWorker = AlarmDataThread.getInstance(AlarmListActivity.this);

			// If a job is already running it is not restarted; only the handler is rebound, so its
			// result is delivered here.
			if(!alarmDataWorker.getInstanceAlive()){

				alarmDataWorker.setHandler(mUIHandler);
				alarmDataWorker.setCommand(3);
				alarmDataWorker.setName("alarmActivity_worker");
				alarmDataWorker.start();
			}else{

				alarmDataWorker.setHandler(mUIHandler);
			}
		}
	};

	/**
	 * Opens the refresh bar with the given text and, when its slide-in animation ends, starts the
	 * worker with command. The worker is also only started when no job is running; otherwise the
	 * running job is pointed at mUIHandler.
	 */
	public void onRefreshBarShow(String title, final int command)
	{
		mNaviWidget.setProgressBar(false);
		TextView tv = (TextView) findViewById(R.id.pull_to_refresh_text);
		tv.setText(title);
		
		mLoadingBar.setVisibility(View.VISIBLE);
		Animation in = AnimationUtils.loadAnimation(this, R.anim.refreshbar);
		in.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			public void onAnimationEnd(Animation animation){
			AlarmDataThread alarmDataWorker = AlarmDataThread.getInstance(AlarmListActivity.this);

			if(!alarmDataWorker.getInstanceAlive()){

				alarmDataWorker.setHandler(mUIHandler);
				alarmDataWorker.setCommand(command);
				alarmDataWorker.setName("alarmActivity_worker");
				alarmDataWorker.start();
			}else{

				alarmDataWorker.setHandler(mUIHandler);
			}
			}
		});
		mLoadingBar.startAnimation(in);
		
		 // Set before the animation finishes, so a second pull during the slide-in is already
		 // ignored.
		 isRefreshing = true;
	
		Animation rotateAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.pull_to_refresh);
		// The spinner keeps turning until onRefreshBarHide removes its animation.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		ImageView staticSpinner = (ImageView) findViewById(R.id.pull_to_refresh_static_spinner);
		staticSpinner.startAnimation(rotateAnimation);
	}
	

	
	public void onRefreshBarHide()
	{
		ImageView staticSpinner = (ImageView) findViewById(R.id.pull_to_refresh_static_spinner);
		 staticSpinner.setAnimation(null); 
		Animation out = AnimationUtils.loadAnimation(this, R.anim.refreshbar_close);
		out.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			public void onAnimationEnd(Animation animation){
				// The bar is hidden only after the close animation, so it slides out instead of
				// vanishing.
				mLoadingBar.setVisibility(View.GONE);
			}
		});
		mLoadingBar.startAnimation(out);

		isRefreshing = false;
	}
	
	/**
	 * Marks every listed alarm as confirmed ("Y") except rows marked "D", then redraws if an
	 * adapter exists.
	 */
	private void setListAlarmConfirm()
	{
		int size = mAlarmData.getInsert().size();
		
		for (int i=0; i<size; i++)
		{
			// 알림 삭제가 아닌경우만 알림 확인처리
			if(!((AlarmHistoryEntity)mAlarmData.getInsert().get(i)).getAlarmConfirm().equals("D")) {
				((AlarmHistoryEntity)mAlarmData.getInsert().get(i)).setAlarmConfirm("Y");
			}
		}
		
		if(mAlarmListAdapter  != null) {
			mAlarmListAdapter.notifyDataSetChanged();
		}
	}
}
