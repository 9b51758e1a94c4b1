/*
 * Shows a feed list whose kind (interest, public, community or notice) and community come from
 * intent extras, and keeps it in sync with the server through a FeedDataThread worker. Every
 * worker run is given a command number, and its reply comes back to mUIHandler under the same
 * number: 0 initial load, 1 pull refresh, 2 local, 3 more, 10 sync after returning from another
 * screen, plus 100 for delete results. Rows live in the insert list of mFeedData, and
 * FeedListAdapter draws that same list, so each handler case changes the list first and then
 * redraws through updateDisplayFeedList or initializeDisplayFeedList. Each redraw calls
 * getFeedImageList, which caches profile images and attachment thumbnails and counts replies so
 * the list is redrawn once all of them have arrived. initialize must set up the navigation bar and
 * body before it starts the first worker, because the handlers use those views.
 */
package com.evladex.officetalk.feeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.feeds.controller.FeedFileDownloader;
import com.evladex.officetalk.feeds.controller.FeedFunctionController;
import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.feeds.to.FeedType;
import com.evladex.officetalk.feeds.to.MessageDeleteTO;
import com.evladex.officetalk.feeds.worker.FeedDataThread;
import com.evladex.officetalk.imageviewer.ImageViewActivity;
import com.evladex.officetalk.imageviewer.to.ImageItemEntity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * feed 화면 Activity
 *
 */
public class FeedActivity extends BaseActivity {
	/**
	 * Intent extra keys; initialize reads the seq, name and feed type, and onFeedItemSelected
	 * passes the name and type on to the detail screen.
	 */
	public static final String INTENT_COMMUNITY_SEQ = "communityseq";
	public static final String INTENT_COMMUNITY_NAME = "communityname";
	public static final String INTENT_FEEDTYPE = "feedtype";
	public static final String INTENT_PATH = "path";
	public static final String INTENT_PATH_PROFILE = "profile";

	/* 커스텀 인텐트플래그 (새로운 feed, 피드상세, 댓글작성) */
	private static final int FLAG_WRITE = 0;
	/**
	 * All three request codes fall through to one branch in onActivityResult, so a successful
	 * return from writing, detail or reply triggers the same sync.
	 */
	private static final int FLAG_DETAIL = 1;
	private static final int FLAG_REPLY = 2;

	/* List 카운트 */

	public static final int LISTCOUNT = 30;
	public static final int LISTMORECOUNT = 30;

	/**
	 * Finished versus expected attachment thumbnail fetches; getFeedImageList resets both, and
	 * setAttachImageToListAdapter redraws only when they are equal.
	 */
	private int mAttatchImageCount;
	private int mTotalAttatchImageCount;

	/**
	 * Finished versus expected profile image fetches, reset and compared the same way by
	 * setUserImageToListAdapter.
	 */
	private int mUserImageCount;
	private int mTotalUserImageCount;

	private FeedType mFeedType;
	/**
	 * Current rows; its insert list is the object handed to the adapter, so appends and removals
	 * made here show after notifyDataSetChanged.
	 */
	public FeedEntity mFeedData = null;

	private FeedListAdapter mFeedListAdapter;

	private NaviWidget mNaviWidget;

	private LinearLayout mLoadingBar;
	public ListView mFeedListView;
	private String mCommunityName;
	private String mCommunitySeq;
	GestureDetector mGestureDetector = null;
	View.OnTouchListener mGestureListener = null;

	/**
	 * Set by onRefreshBarShow and cleared by onRefreshBarHide; while true, a pull release is
	 * ignored.
	 */
	private boolean isRefreshing = false;
	/**
	 * The pull, more and refresh-bar paths start a new worker only when this is null or
	 * getInstanceAlive returns false; onDestroy calls finishActivity on it.
	 */
	private FeedDataThread mFeedDataWorker = null;

	private TextView mNoDataView = null;
	private OnClickListener mNoDataClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Command 1 is the pull refresh, so an empty list can be reloaded by a tap as well as
			// by a pull.
			onRefreshBarShow(getString(R.string.alert_refresh_msg), 1);
		}
	};

	/**
	 * 최상단 리스트에서 아래로 130 이상 끌어내렸다가 놓으면 리프래쉬 됨.
	 */
	private OnTouchListener mFeedListTouchListener = new OnTouchListener() {
		// Y where the pull started counting, Y at release, and whether the start was taken while
		// the first row was visible.
		int firstPosition_Y = 0;
		int lastPosition_Y = 0;
		boolean bDownCheck = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					// 맨위부터 찍혀서 눌렀을때만 카운팅 하게.
					if (!bDownCheck && mFeedListView.getFirstVisiblePosition() == 0)
					{
						// The start is taken on the first move while row 0 is visible, not on
						// ACTION_DOWN, so a drag that begins lower in the list counts only from
						// the point where the top is reached.
						firstPosition_Y = (int) event.getY();
						bDownCheck = true;
					}

					break;

				case MotionEvent.ACTION_UP:
					lastPosition_Y = (int) event.getY();
					// Example: start at y=40 and release at y=200 gives 160 > 130, so a refresh
					// runs; release at y=150 gives 110 and nothing happens.
					if ((lastPosition_Y - firstPosition_Y) > 130
							&& !isRefreshing && bDownCheck) // 리프래쉬가 돌아가는 중이 아닐때만
					{
						// The animation path checks the worker again, but this check keeps the bar
						// from replaying while a worker is still running.
						if (mFeedDataWorker == null || !mFeedDataWorker.getInstanceAlive()) {
							onRefreshBarShow(getString(R.string.alert_refresh_msg), 1);
						}

						if (mFeedListAdapter != null)
							mFeedListAdapter.notifyDataSetChanged(); // Listview 리프래쉬.
					}

					// Reset on every release so the next gesture takes a fresh start point.
					bDownCheck = false;

					break;
			}

			// Returning false leaves the touch to the ListView, so scrolling and item clicks still
			// work.
			return false;
		}
	};

	/**
	 * Receives worker and delete results on the main thread. A result code of "100" means success;
	 * any other code is shown in a toast, prefixed in brackets.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message message)
		{
			switch (message.what) {
				case 0: // INIT_FEED
					// The initial reply replaces mFeedData as a whole; when it has no rows, the
					// refresh bar runs command 1 to fetch from the server.
					mNaviWidget.setProgressBar(false);
					if (message.obj instanceof FeedEntity)
					{
						// 메시지 데이터를 받아옴.
						mFeedData = (FeedEntity) message.obj;
						if (mFeedData.getResult().equals("100")) // 성공.
						{
							int localFeedCount = mFeedData.getInsert().size();
							if (localFeedCount > 0)
								initializeDisplayFeedList(true);
							else
								onRefreshBarShow(getString(R.string.alert_first_load_msg), 1);
						}
						// 실패.
						else
							Toast.makeText(FeedActivity.this,
									"["+mFeedData.getResult()+"]"+getString(R.string.alert_server_connect_error_msg),
								    Toast.LENGTH_SHORT).show();
					}
					else
					{
						LogWrite.e("FeedActivity", "INIT_FEED unknown instanceof type "+message.obj);
					}
					break;

				case 1: // REFRESH_FEED
				{
					// A successful but empty refresh keeps the old rows. The no-data view and the
					// closing of the refresh bar run whatever the outcome, ending the bar that
					// onRefreshBarShow opened.
					if (message.obj instanceof FeedEntity)
					{
						FeedEntity feeddata = (FeedEntity)message.obj;
						if (feeddata.getResult().equals("100")) // 성공.
						{
							if (feeddata.getInsert().size() > 0) {
								mFeedData.setInsert(feeddata.getInsert());
								updateDisplayFeedList(feeddata.getMore());
							}
						}
						// 실패.
						else
							Toast.makeText(FeedActivity.this,
									"["+feeddata.getResult()+"]"+getString(R.string.alert_server_connect_error_msg),
								    Toast.LENGTH_SHORT).show();
					}
					else
					{
						LogWrite.e("FeedActivity", "REFRESH_FEED unknown instanceof type "+message.obj);
					}

					setNoDataView();
					onRefreshBarHide();
					break;
				}

				case 2: // LOCAL_FEED
				{
					// Local rows replace the list and rebuild the adapter through
					// initializeDisplayFeedList rather than updating the existing one.
					if (message.obj instanceof FeedEntity)
					{
						FeedEntity feeddata = (FeedEntity)message.obj;
						if (feeddata.getResult().equals("100")) // 성공.
						{
							if (feeddata.getInsert().size() > 0) {
								mFeedData.setInsert(feeddata.getInsert());
								initializeDisplayFeedList(true);
							}
						}
						// 실패.
						else
							Toast.makeText(FeedActivity.this,
									"["+feeddata.getResult()+"]"+getString(R.string.alert_server_connect_error_msg),
								    Toast.LENGTH_SHORT).show();
					}
					else
					{
						LogWrite.e("FeedActivity", "LOCAL_FEED unknown instanceof type "+message.obj);
					}
					break;
				}

				case 3: // MORE_FEED
				{
					if (message.obj instanceof FeedEntity)
					{
						// More rows are appended one by one to the existing list instead of
						// replacing it.
						FeedEntity feeddata = (FeedEntity)message.obj;
						if (feeddata.getResult().equals("100")) // 성공.
						{
							if (feeddata.getInsert().size() > 0) {
								for (int i = 0; i < feeddata.getInsert().size(); i++) {
									mFeedData.addInsertItem(feeddata.getInsert().get(i));
								}
								updateDisplayFeedList(feeddata.getMore());
							}
						}
						// 실패.
						else {
							Toast.makeText(FeedActivity.this,
									"["+feeddata.getResult()+"]"+getString(R.string.alert_server_connect_error_msg),
								    Toast.LENGTH_SHORT).show();
							// On failure the list is still redrawn with more set to true, so the
							// adapter leaves the pending state that the more button set through
							// setMoreIng.
							updateDisplayFeedList(true);
						}
					}
					else
					{
						LogWrite.e("FeedActivity", "MORE_FEED unknown instanceof type "+message.obj);
					}
					break;
				}

				case 10: // UPDATE_FEED
				{
					// Sync reply for command 10: rows are replaced the same way as in a refresh,
					// and the navigation progress bar is turned off.
					mNaviWidget.setProgressBar(false);
					if (message.obj instanceof FeedEntity)
					{
						FeedEntity feeddata = (FeedEntity)message.obj;
						if (feeddata.getResult().equals("100")) // 성공.
						{
							if (feeddata.getInsert().size() > 0) {
								mFeedData.setInsert(feeddata.getInsert());
								updateDisplayFeedList(feeddata.getMore());
							}
						}
						// 실패.
						else
							Toast.makeText(FeedActivity.this,
									"["+feeddata.getResult()+"]"+getString(R.string.alert_server_connect_error_msg),
								    Toast.LENGTH_SHORT).show();
					}
					else
					{
						LogWrite.e("FeedActivity", "UPDATE_FEED unknown instanceof type "+message.obj);
					}

					setNoDataView();
					break;
				}

				case 100: // 메시지 삭제 결과
				{
					
					// The spinner from deleteMessage is dismissed before the result is checked, so
					// it closes on failure as well.
					if (mDeleteProgressDialog != null)
						mDeleteProgressDialog.dismiss();

					if (message.obj instanceof MessageDeleteTO)
					{
						MessageDeleteTO mdto = (MessageDeleteTO) message.obj;
						if (mdto.getResultCode().equals("100")) {
							
							// arg1 carries the row position that deleteMessage passed to
							// messageDeleteCommand; the row is removed from the shared list and
							// then redrawn.
							mFeedData.getInsert().remove(message.arg1);
							updateDisplayFeedList(true);
						} else {
							Toast.makeText(FeedActivity.this, 
									"[" + mdto.getResultCode() + "]" + getString(R.string.alert_message_delete_fail), Toast.LENGTH_SHORT).show();
						}

					}
					break;
				}

				default:
					break;
			}
		};
	};

	/**
	 * Created when a delete is confirmed and dismissed in case 100 of mUIHandler.
	 */
	private ProgressDialog mDeleteProgressDialog = null;

	/**
	 * Kept in a field so the cancel button of the download dialog can call stopDownload on the
	 * running download.
	 */
	private FeedFileDownloader mFeedFileDownloader = null;
	// 첨부 다운로드 다이얼로그
	private ProgressDialog mAttachProgressDialog = null;
	// 첨부 클릭 리스너.
	private OnClickListener mAttachDocOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter tags each attachment view with its row position and attachment index;
			// both are read back as strings and parsed.
			int itemPos = Integer.valueOf(v.getTag(R.string.TAG_FEED_DOC_POS).toString());
			int attachIndex = Integer.valueOf(v.getTag(R.string.TAG_FEED_DOC_IDX).toString());
			// A new dialog is built for each click, using the size listed for the attachment as
			// its maximum.
			initAttachDownloadProgress(Long.valueOf(mFeedData.getInsert().get(itemPos).getAttachFiles(attachIndex).getSize()));
			mAttachProgressDialog.show();

			mFeedFileDownloader = new FeedFileDownloader(FeedActivity.this,
														mDownloadHandler);
			// Progress, completion and failure come back through mDownloadHandler.
			mFeedFileDownloader
					.downloadDocFile(
									mFeedData.getInsert().get(itemPos).getAttachFiles(attachIndex).getID(),
									mFeedData.getInsert().get(itemPos).getAttachFiles(attachIndex).getName(),
									Long.valueOf(mFeedData.getInsert().get(itemPos).getAttachFiles(attachIndex).getSize()));
		}
	};

	// 다운로드 처리를 위한 핸들러.
	private Handler mDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 gives the total reported on connect, which replaces the listed size as the
			// maximum; 1 gives bytes so far; 3 ends with the obj handed to viewDocFile as a
			// string; 4 ends with a toast.
			switch (msg.what) {
				case 0: // 서버 연결, 전체 크기
					mAttachProgressDialog.setMax(Integer.valueOf(msg.obj.toString()));
					break;
				case 1: // 진행 상황
					mAttachProgressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
					break;
				case 3: // 완료
					mAttachProgressDialog.dismiss();
					FeedFileDownloader.viewDocFile(FeedActivity.this, msg.obj.toString());
					break;
				case 4: // 실패
					mAttachProgressDialog.dismiss();
					Toast.makeText(FeedActivity.this,
						       getString(R.string.alert_filedownload_fail), Toast.LENGTH_LONG).show();
					break;
					
			}
		}
	};

	/**
	 * Puts the adapter into its pending state and redraws, then runs command 3; the reply appends
	 * rows in case 3 of mUIHandler.
	 */
	private OnClickListener mMoreButtonListener = new OnClickListener() // 더 보미기 버튼.
			{
				@Override
				public void onClick(View v) {
					mFeedListAdapter.setMoreIng();
					mFeedListAdapter.notifyDataSetChanged();
					if (mFeedDataWorker == null || !mFeedDataWorker.getInstanceAlive()) {
						mFeedDataWorker = FeedDataThread.getInstance(FeedActivity.this, mFeedType, mCommunitySeq);
						mFeedDataWorker.setFeedType(mFeedType);
						mFeedDataWorker.setHandler(mUIHandler);
						mFeedDataWorker.setCommunitySeq(mCommunitySeq);
						mFeedDataWorker.setCommand(3);
						mFeedDataWorker.setName("feedActivity_worker");
						mFeedDataWorker.start();
					}
				}
			};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initialize();// UI 초기화.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to goBackMain, which finishes this activity itself in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBackMain();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initialize()
	{
		// A missing extra gives 0, the interest feed. Only 0, 1, 2 and 4 are mapped; any other
		// value leaves mFeedType null.
		int ifeedType = getIntent().getIntExtra(INTENT_FEEDTYPE, 0);
		mCommunitySeq = getIntent().getStringExtra(INTENT_COMMUNITY_SEQ);
		mCommunityName = getIntent().getStringExtra(INTENT_COMMUNITY_NAME);

		if (ifeedType == 0)
			mFeedType = FeedType.INTERESTFEED;
		else if (ifeedType == 1)
			mFeedType = FeedType.PUBLICFEED;
		else if (ifeedType == 2)
			mFeedType = FeedType.COMMUNITYFEED;
		else if (ifeedType == 4)
			mFeedType = FeedType.NOTICE;

		// An empty entity gives the other handler cases a list to work on until the INIT_FEED
		// reply replaces it.
		mFeedData = new FeedEntity();
		initializeNaviWidget(); // navi 초기화
		initializeBody(); // body 초기화.

		// The first load uses getMultiInstance with command 0, without the liveness check used
		// elsewhere; the navigation progress bar stays on until case 0 turns it off.
		mFeedDataWorker = FeedDataThread.getMultiInstance(this, mFeedType, mCommunitySeq);
		mNaviWidget.setProgressBar(true);
		mFeedDataWorker.setFeedType(mFeedType);
		mFeedDataWorker.setHandler(mUIHandler);
		mFeedDataWorker.setCommunitySeq(mCommunitySeq);
		mFeedDataWorker.setCommand(0);
		mFeedDataWorker.setName("feedActivity_worker");
		mFeedDataWorker.start();
	}

	/**
	 * 뒤로 버튼을 눌렀을 때 MainActivity 로 이동하게 해줌.
	 */
	private void goBackMain() {
		// The top activity's class name is compared with ".MainActivity"; when they differ,
		// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
		// existing instance of it.
		String className = ViewUtil.getApplicationTopActivity(getApplicationContext());

		// 현재 액티비티가 MainActivty가 아니면 MainActivty로 이동.
		if (!className.equals(".MainActivity")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	
		finish();
	}

	@Override
	protected void onDestroy() {
		// The worker is told to finish before super.onDestroy so it stops handing work back to
		// this activity.
		if (mFeedDataWorker != null) mFeedDataWorker.finishActivity();
		super.onDestroy();
	}

	private void initializeNaviWidget()
	{
		mNaviWidget = (NaviWidget) findViewById(R.id.navigationbar);

		// The write screen gets the community name and seq for index 2; every other type gets its
		// own label as the title and "0" as the community seq.
		mNaviWidget.setRightBtnOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				Intent intent = new Intent(FeedActivity.this, MsgWriteActivity.class);
				intent.putExtra("type", 0L);
				if (mFeedType.getIndex() == 2) { // 커뮤니티 메시지 쓰기일때.
					intent.putExtra("title", mCommunityName);
					intent.putExtra("communityseq", mCommunitySeq);
				} else {
					intent.putExtra("title", mFeedType.getKoreaNaming(FeedActivity.this));
					intent.putExtra("communityseq", "0"); // 커뮤니티가 아닐때는 0으로..
				}
				startActivityForResult(intent, FLAG_WRITE); // 액티비티.
			}

		});

		// For index 4 the write button image is not set, though the click listener above is still
		// registered.
		if (mFeedType.getIndex() != 4) {
			mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_write_img));
			mNaviWidget.setText(mFeedType.getKoreaNaming(this));
		}
		
		// For index 2 a non-null community name replaces the label set above; otherwise the title
		// is the type's label.
		if (mFeedType.getIndex() == 2) {
			if (mCommunityName != null) {
				mNaviWidget.setText(mCommunityName);
			}
		} else {
			mNaviWidget.setText(mFeedType.getKoreaNaming(this));
		}
	}

	private void initializeBody() // xml 레이아웃 봐꾸기.
	{
		LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
		LayoutInflater factory = LayoutInflater.from(this);
		// The feed layout is inflated into the base layout's body container, so the lookups below
		// find its views.
		factory.inflate(R.layout.feeds, llBody);
		
		mLoadingBar = (LinearLayout) findViewById(R.id.loadingbar);
		// ListView
		mFeedListView = (ListView) findViewById(R.id.listScroll);
		mFeedListView.setEmptyView(mNoDataView);
		mFeedListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mFeedListView.setFastScrollEnabled(true);
		// listview의 위치 변화를 감지하기위한 리스너.
		mFeedListView.setOnTouchListener(mFeedListTouchListener);
		
		// Its visibility is switched by setNoDataView after each refresh or sync reply, and it
		// starts hidden.
		mNoDataView = (TextView)findViewById(R.id.empty);
		mNoDataView.setOnClickListener(mNoDataClickListener);
		mNoDataView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the empty-list view only when there are no rows.
	 */
	private void setNoDataView() {
		if (mFeedData.getInsert().size() == 0) {
			mNoDataView.setVisibility(View.VISIBLE);
		} else {
			mNoDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * FeedListAdapter 를 생성시키고 바인딩 시킴.
	 * @param more
	 */
	private void initializeDisplayFeedList(boolean more)
	{
		// Row events from the adapter: 101 opens a row, 105 redraws, 104 deletes; arg1 is the row
		// position.
		Handler _handle = new Handler() {
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 101: // 피드 선택
						onFeedItemSelected(msg.arg1);
						break;
					case 105: // 리스트 갱신
						updateDisplayFeedList(true);
						break;
					case 104: // 메시지 삭제
						deleteMessage(msg.arg1);
						break;
					default:
						break;
				}
			}
		};

		// Image fetches start before the new adapter exists. Their replies come later through
		// handlers on this thread, and the redraw checks skip the call while the adapter field is
		// null.
		getFeedImageList(); // 모든 이미지 가저오는 테쓰크 동작.
		// The adapter receives the same list object as mFeedData, which is why the handler cases
		// can change rows and just redraw.
		mFeedListAdapter = new FeedListAdapter(this, R.layout.feeds_list_item, mFeedData.getInsert(), _handle, this);
		mFeedListAdapter.setFeedType(mFeedType);

		// 더 보기를 위한 fcount 설정.
		mFeedListAdapter.setMore(more);
		mFeedListAdapter.setOnClickUploadImageListener(mUploadImageClickListener); // 이미지 클릭 리스너
		mFeedListAdapter.setOnClickMoreButtonListener(mMoreButtonListener); // 더 보기 버튼 클릭 리스너.
		mFeedListAdapter.setAttachDocOnClickListener(mAttachDocOnClickListener); // 문서첨부버튼 클릭 리스너
		// 피드 리스트 설정.
		mFeedListView.setAdapter(mFeedListAdapter);
	}

	/**
	 * 메시지 삭제 메소드.
	 * @param pos
	 */
	private void deleteMessage(final int pos) {
		// Only the user's own messages can be deleted; for anyone else's row nothing happens.
		// Compared by user seq against the locally stored member.
		if (mFeedData.getInsert().get(pos).getUserSeq().equals(
				LocalDataReader.getMemberLocal(this).getUserSeq())) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getString(R.string.alert_message_delete));
			alert.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDeleteProgressDialog = new ProgressDialog(
							FeedActivity.this);
					mDeleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mDeleteProgressDialog.setMessage(getString(R.string.alert_message_delete_ing));
					mDeleteProgressDialog.show();
					
					// The result comes back on mUIHandler as what 100, where the position is read
					// from arg1.
					FeedFunctionController ffc = new FeedFunctionController(mUIHandler, FeedActivity.this);
					ffc.messageDeleteCommand(pos, mFeedData.getInsert().get(pos).getCommunitySeq(), mFeedData.getInsert().get(pos).getMessageSeq());
				}
			});
			alert.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
			
		} 

	}
	
	/**
	 * 다운로드 progress 초기화.
	 * @param max
	 */
	private void initAttachDownloadProgress(long max) {
		// The cancel button calls stopDownload on mFeedFileDownloader, which the click listener
		// assigns right after this call.
		mAttachProgressDialog = new ProgressDialog(this);
		mAttachProgressDialog.setTitle(getString(R.string.alert_downloading));
		mAttachProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The long goes through a string to an int, so a size above Integer.MAX_VALUE throws
		// NumberFormatException here.
		mAttachProgressDialog.setMax(Integer.valueOf(Long.toString(max)));
		mAttachProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.label_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mFeedFileDownloader.stopDownload();
					}
				});
	}
	
	/**
	 * 업로드된 이미지를 클릭했을때 처리 핸들러. 이미지 뷰를 호출함.
	 */
	private OnClickListener mUploadImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row position and image index come from view tags set by the adapter.
			int position = Integer.valueOf(
					v.getTag(R.string.TAG_FEED_IMG_POS).toString()).intValue();
			int index = Integer.valueOf(
					v.getTag(R.string.TAG_FEED_IMG_IDX).toString()).intValue();
			requestBigImage(position, index);
		}

	};

	/**
	 * 큰이미지보기 호출.
	 * @param position
	 * @param index
	 */
	private void requestBigImage(int position, int index) {
		// Builds one flat list of every image attachment across all rows and finds the tapped one
		// in it. Example: row 0 has two images and row 1 none, and row 2 has its image at
		// attachment index 1; tapping row 2, index 1 gives currentPos 2. If nothing matches, the
		// viewer opens at 0.
		ArrayList<ImageItemEntity> iiel = new ArrayList<ImageItemEntity>();
		int pos = 0;
		int currentPos = 0;
		for (int i = 0; i < mFeedData.getInsert().size(); i++) {
			// Rows without images are skipped, and non-IMG attachments do not advance pos, so pos
			// counts only images.
			if (mFeedData.getInsert().get(i).getAttachImageFileCount() <= 0)
				continue; // 이미지가 없으면 패쓰.
			for (int j = 0; j < mFeedData.getInsert().get(i).getAttachFiles().size(); j++) {
				if (!mFeedData.getInsert().get(i).getAttachFiles(j).getType().equals("IMG"))
					continue; // 이미지 파일이 아니면 패쓰.

				// The same thumbnail cache path that getFeedImageList writes to.
				String thumnailPath = FileUtil.DIR_THUMNAIL
						+ StringUtil.getFileNameExtractFromURL(mFeedData.getInsert().get(i).getAttachFiles(j).getThumbnail());
				ImageItemEntity iie = new ImageItemEntity("type_feed_attach", thumnailPath, null,
						mFeedData.getInsert().get(i).getAttachFiles(j).getID(),
						mFeedData.getInsert().get(i).getAttachFiles(j).getName(),
						mFeedData.getInsert().get(i).getMessageSeq(),
						mFeedData.getInsert().get(i).getMessage(),
						mFeedData.getInsert().get(i).getName());

				iiel.add(iie);

				if (position == i && index == j) {
					currentPos = pos;
				}
				pos++;
			}

		}
		bigImageViewShow(iiel, currentPos);
	}

	private void bigImageViewShow(ArrayList<ImageItemEntity> iiel,	int currentPos)
	{
		// The current position is passed as a string. Request code 1004 is not in
		// onActivityResult's switch, so its return only reaches super.
		Intent intent = new Intent(this, ImageViewActivity.class);
		intent.putExtra("viewtype", "type_feed_attach_list");
		intent.putExtra("IMAGE_INFO_LIST_CUR_POS", Integer.toString(currentPos));
		intent.putParcelableArrayListExtra("IMAGE_INFO_LIST", iiel);
		startActivityForResult(intent, 1004);
	}

	/**
	 * Activity 가 로딩될때 ListView 에 보여지는 이미지들 업로드 시켜주는 역활.
	 * 캐시 파일이 있으면 네트워크에서 받아오지 않음.
	 */
	private void getFeedImageList() {
		// 카운트 초기화.
		mUserImageCount = 0;
		// Resets all four counters, so a new pass discards the progress of earlier passes.
		mTotalUserImageCount = 0;

		mAttatchImageCount = 0;
		mTotalAttatchImageCount = 0;
		// 네트웍을 다중으로 호출하지 않기위한 사용된이미지를 작성하기 위한 MAP.
		// 한번 다운로드된 이미지는 다시 다운로드 받지 않는다.
		HashMap<String, String> imageMap = new HashMap<String, String>();
		// Replies index into the row list that was current when the requests were made.
		final ArrayList<FeedItemEntity> imageList = mFeedData.getInsert();

		// 핸들러 생성
		Handler _handle_image_recv = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
					// 에러 메세지 일때.
					case 1: {
						// A failed fetch still counts as finished, so one error cannot hold back
						// the final redraw.
						mUserImageCount++;
						setUserImageToListAdapter(); // 이미지 동기화 체크.

						LogWrite.e("FeedActivity", "getFeedImageList ERROR="+message.obj);
						break;
					}

						// 이미지를 받아 왔을때.
					case 2: {
						mUserImageCount++;

						// A reply with no bitmap is counted but triggers no redraw check.
						if (message.obj != null) {
							try {
								String filename = FileUtil.DIR_USER_IMAGE
										+ StringUtil.getFileNameExtractFromURL(imageList.get(message.arg1).getImageURL());
								BitmapUtil.saveBitmaptoCacheFile( (Bitmap) message.obj, filename);
								setUserImageToListAdapter();
							} catch (IndexOutOfBoundsException e) {
								// An index beyond the list captured above is logged and skips the
								// redraw check.
								LogWrite.e("FeedActivity", "getFeedImageList message.arg1="+message.arg1+", "+
										"IndexOutOfBoundsException "+e.getMessage());
							}
						}
						break;
					}
				}
			}
		};

		ServerDataReader clsServerDataReader = new ServerDataReader(this, _handle_image_recv);
		// Every row is expected once, and rows that need no download are counted as finished right
		// away.
		mTotalUserImageCount = mFeedData.getInsert().size();

		for (int i = 0; i < mFeedData.getInsert().size(); i++) {
			// 이미지가 없으면 패쓰.
			if (mFeedData.getInsert().get(i).getImageURL() == null
					|| mFeedData.getInsert().get(i).getImageURL().equals("")) {
				// Example: three rows, one with no URL and two sharing one uncached URL. The first
				// and third rows count at once, a single request is made, and its reply brings the
				// count to 3, which triggers the redraw.
				mUserImageCount++;
				continue;
			}

			String filename = FileUtil.DIR_USER_IMAGE
					+ StringUtil.getFileNameExtractFromURL(mFeedData.getInsert().get(i).getImageURL());

			if (FileUtil.isExistCacheFile(filename)) {
				mUserImageCount++; // 이미지 카운트 계산해줌.
			} else if (imageMap.get(mFeedData.getInsert().get(i).getImageURL()) != null && imageMap.get(mFeedData.getInsert().get(i).getImageURL()).equals("Y")) {
				mUserImageCount++; // 이미지 카운트 계산해줌.
			} else {
				// The row index is sent as a string and comes back as arg1.
				clsServerDataReader.getImage(mFeedData.getInsert().get(i).getImageURL(), Integer.toString(i));
				imageMap.put(mFeedData.getInsert().get(i).getImageURL(), "Y");
			}
		}

		// 핸들러 생성
		Handler _handle_image_recv2 = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
					// 에러 메세지 일때.
					case 1: {
						// Errors count as finished here too; message.obj is turned into a string
						// for the log.
						mAttatchImageCount++;
						setAttachImageToListAdapter(); // 이미지 동기화 체크.

						LogWrite.e("FeedActivity", "getFeedImageList _handle_image_recv2="+message.obj.toString());
						break;
					}

						// 이미지를 받아 왔을때.
					case 2: {
						mAttatchImageCount++;
						if (message.obj != null) {
							try {
								// arg1 indexes the list the request was made from.
								if (message.arg1 < imageList.size())
								{
									String filename = FileUtil.DIR_THUMNAIL +
											StringUtil.getFileNameExtractFromURL(imageList.get(message.arg1).getAttachFiles(message.arg2).getThumbnail());
									BitmapUtil.saveBitmaptoCacheFile((Bitmap) message.obj, filename);
								}
								setAttachImageToListAdapter();
							} catch (NullPointerException npe) {
								LogWrite.e("FeedActivity", "getFeedImageList NullPointerException "+npe.getMessage());
							}
						}
						break;
					}
				}
			}
		};

		ServerDataReader clsServerDataReader2 = new ServerDataReader(this, _handle_image_recv2);
		
		// 다운 받아야 할 Attach Image 갯수 구하기
		for (int i = 0; i < mFeedData.getInsert().size(); i++) {
			// Adds the image count of each row to the total. The completion check only matches if
			// that count equals the number of IMG attachments in the loop below.
			for (int j = 0; j < mFeedData.getInsert().get(i).getAttachImageFileCount(); j++) {
				mTotalAttatchImageCount++;
			}
		}

		for (int i = 0; i < mFeedData.getInsert().size(); i++) {
			for (int j = 0; j < mFeedData.getInsert().get(i).getAttachFiles().size(); j++) 
			{
				// Unlike profile images, repeated thumbnails are not deduplicated; each uncached
				// one is requested with its row and attachment index.
				if (mFeedData.getInsert().get(i).getAttachFiles(j).getType().equals("IMG")) {
					
					String filename = FileUtil.DIR_THUMNAIL +
							StringUtil.getFileNameExtractFromURL(mFeedData.getInsert().get(i).getAttachFiles(j).getThumbnail());

					if (FileUtil.isExistCacheFile(filename)) {
						mAttatchImageCount++;
					} else {
						clsServerDataReader2.getImage(mFeedData.getInsert().get(i).getAttachFiles(j).getThumbnail(),
								Integer.toString(i),
								Integer.toString(j));
					}
				}
			}
		}
	}

	/**
	 * 모든 사용자 이미지가 준비되면 리스트 갱신.
	 */
	private void setUserImageToListAdapter()
	{
		// When every image was already cached, the counts match during getFeedImageList itself and
		// no reply arrives to call this. The list is then drawn by initializeDisplayFeedList or
		// updateDisplayFeedList instead.
		if (mTotalUserImageCount == mUserImageCount && mFeedListAdapter != null)
			mFeedListAdapter.notifyDataSetChanged();
	}

	/**
	 * 모든 첨부 이미지가 준비되면 리스트 갱신.
	 */
	private void setAttachImageToListAdapter()
	{
		if (mTotalAttatchImageCount == mAttatchImageCount && mFeedListAdapter != null)
			mFeedListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the adapter on the first use; after that it restarts the image fetch, rebinds the
	 * current rows, sets the more flag and redraws.
	 */
	private void updateDisplayFeedList(boolean more)
	{
		// 이미지도 로딩 시킨다.
		if (mFeedListAdapter == null) initializeDisplayFeedList(more); // 리스트 초기화.
		else
		{
			// 이미지 셋팅.
			getFeedImageList(); // 모든 이미지 가저매 오기.
			mFeedListAdapter.setFeedListData(mFeedData.getInsert());
			// 더 보기를 위한 fcount 설정.
			mFeedListAdapter.setMore(more);
			mFeedListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Feed 선택시 상세 페이지로 이동.
	 * @param pos
	 * @return
	 */
	public boolean onFeedItemSelected(int pos)
	{
		// Positions outside the list are ignored and return false.
		if (pos < 0 || pos >= mFeedData.getInsert().size()) return false;
		Intent intent = new Intent(this, FeedsDetailActivity.class);
		intent.putExtra("messageid", mFeedData.getInsert().get(pos).getMessageSeq());
		intent.putExtra("userimage", mFeedData.getInsert().get(pos).getImageURL());
		intent.putExtra(INTENT_COMMUNITY_NAME, mCommunityName);
		intent.putExtra(INTENT_FEEDTYPE, mFeedType.getIndex());
		// 좋아요 여부를 전송하도록 한다. 
		intent.putExtra("liked", mFeedData.getInsert().get(pos).getLiked());
		// A RESULT_OK return from the detail screen starts a sync in onActivityResult.
		startActivityForResult(intent, FLAG_DETAIL);
		return true;
	}

	public void onRefreshBarShow(String title, int command)
	{
		// The navigation progress bar is turned off because the slide-in bar shows progress
		// instead.
		mNaviWidget.setProgressBar(false);
		TextView tv = (TextView) findViewById(R.id.pull_to_refresh_text);
		tv.setText(title);
		mLoadingBar.setVisibility(LinearLayout.VISIBLE);

		Animation in = AnimationUtils.loadAnimation(this, R.anim.refreshbar);

		in.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation)
			{
				// The worker starts only when the slide-in animation ends, using the command the
				// caller gave: 1 for pulls, taps and an empty first load, 10 after returning from
				// another screen.
				if (mFeedDataWorker == null || !mFeedDataWorker.getInstanceAlive()) // 실행중이 아님.
				{
					mFeedDataWorker = FeedDataThread.getInstance(FeedActivity.this, mFeedType, mCommunitySeq);
					mFeedDataWorker.setFeedType(mFeedType);
					mFeedDataWorker.setHandler(mUIHandler);
					mFeedDataWorker.setCommunitySeq(mCommunitySeq);
					mFeedDataWorker.setCommand(command);
					mFeedDataWorker.setName("feedActivity_worker");
					mFeedDataWorker.start();
				}
			}
		});

		mLoadingBar.startAnimation(in);
		// Set as the animation starts, not when it ends, so a pull released during the animation
		// is ignored.
		isRefreshing = true;

		Animation rotateAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.pull_to_refresh);
		// The spinner turns until onRefreshBarHide clears its animation.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		ImageView staticSpinner = (ImageView) findViewById(R.id.pull_to_refresh_static_spinner);
		staticSpinner.startAnimation(rotateAnimation);
	}

	public void onRefreshBarHide()
	{
		// The REFRESH_FEED reply calls this after updating the list.
		ImageView staticSpinner = (ImageView) findViewById(R.id.pull_to_refresh_static_spinner);
		staticSpinner.setAnimation(null);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.refreshbar_close);
		out.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation)
			{
				mLoadingBar.setVisibility(LinearLayout.GONE);
			}
		});
		mLoadingBar.startAnimation(out);

		// Cleared at once, before the slide-out finishes, so a new pull can start during it.
		isRefreshing = false;
	}

	@Override
	/* 메시지 작성 후 넘어오는 부분. */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The three request codes fall through to one sync. Any other code, such as the image
		// viewer's 1004, goes only to super.
		switch (requestCode)
		{
			case FLAG_WRITE:

			case FLAG_DETAIL:

			case FLAG_REPLY: // 메시지 작성후 넘의왔을때
			{
				if (resultCode == Activity.RESULT_OK) // 성공하고 왔을때.
				onRefreshBarShow(getString(R.string.alert_sync_load_msg), 10); // feed 동기화 중 보여줌.
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
