/*
 * Shows the members who liked one message, chosen by the message sequence in the intent extra.
 * initialize reads that sequence, builds the navigation bar and inflates the list layout into the
 * body. It then points a shared MessageLikeMemberWorker at mUIHandler, and starts the worker if it
 * is not already running. The worker's result reaches mUIHandler as what code 3 and is copied into
 * a MessageLikeMemberAdapter. Tapping a row's content opens ProfileActivity with that member's
 * email and user sequence.
 */
package com.evladex.officetalk.members;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.members.to.MessageLikeMemberTO;
import com.evladex.officetalk.members.worker.MessageLikeMemberWorker;

import java.util.ArrayList;

public class MessageLikeMember extends BaseActivity {

	public static final String INTENT_MESSAGE_SEQ = "message_seq";
	
	private ListView mListView = null;
	private MessageLikeMemberAdapter mAdapter = null;
	private String mMessageSeq;
	private ArrayList<MemberListItemEntity> mLikeDataList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 초기화
	 */
	private void initialize()
	{
		Intent intent = getIntent();
		mMessageSeq = intent.getStringExtra(INTENT_MESSAGE_SEQ);	
		
		mLikeDataList = new ArrayList<MemberListItemEntity>();

		initializeNaviWidget();
		initializeBody();
		
		// The worker is shared for one message. Its handler is replaced every time, so results go
		// to the newest activity.
		MessageLikeMemberWorker workerThread = MessageLikeMemberWorker.getInstance(this, 1L);
		// A worker still running for another message sends its result nowhere, and this screen
		// gets a new one.
		if(workerThread.getInstanceAlive() && mMessageSeq != null && !mMessageSeq.equals(workerThread.getMessageSeq()))
		{
			// Both calls act on the old worker before a fresh instance is fetched. The mismatch
			// test is skipped when the intent carried no message sequence.
			workerThread.finishActivity();
			workerThread.completeWork();
			workerThread = MessageLikeMemberWorker.getInstance(this, 1L);
		}
		workerThread.setType(1L);
		workerThread.setHandler(mUIHandler);
		// 작업 스레드가 실행 중이 아닐 때만 시작한다.
		if(!workerThread.getInstanceAlive())
		{
			// Only a worker that is about to start gets the sequence, command and name; a worker
			// already running keeps the values it started with.
			workerThread.setMessageSeq(mMessageSeq);
			workerThread.setCommand(3);
			workerThread.setName("messageTalkMemberActivity_worker");
			workerThread.start();
		}
	}
	

	/**
	 * 네비게이션 위젯을 초기화 한다.
	 */
	private void initializeNaviWidget()
	{
		NaviWidget naviWidget = (NaviWidget)findViewById(R.id.navigationbar);
		naviWidget.setRightBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		naviWidget.setText(getString(R.string.activity_title_like_member));
	}
	
	/**
	 * body영역을 초기화한다.
	 */
	private void initializeBody()
	{
		LinearLayout llBody = (LinearLayout)findViewById(R.id.layout_body);
		LayoutInflater LI = LayoutInflater.from(this);
		LI.inflate(R.layout.message_talk_member, llBody);	

		mListView = (ListView) findViewById(R.id.message_talk_list);
		
	}
	
	private View.OnClickListener mAdapterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The clicked view must be a LinearLayout whose first child holds the row position as
			// its tag. The adapter tags only holder.image with the position. The index is looked
			// up in mLikeDataList, which holds the same items in the same order as the adapter's
			// list.
			LinearLayout llLinearLayout = (LinearLayout)v;
			View childView = llLinearLayout.getChildAt(0);
			int pos = Integer.valueOf(childView.getTag().toString());
			moveProfileActivity(mLikeDataList.get(pos).getEmail(), mLikeDataList.get(pos).getUserSeq());
		}
	};


	/**
	 * Message Worker 핸들러
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 3:
				if(msg.arg1 == 1)
				{
					// An arg1 of 1 marks success, and obj is the liked members' list. It replaces
					// mLikeDataList, and updateLikeAdapter then copies it into the adapter.
					mLikeDataList = (ArrayList<MemberListItemEntity>)msg.obj;
					updateLikeAdapter();
				}
				else
				{
					// Any other arg1 means obj is a MessageLikeMemberTO; its result code is shown
					// in brackets before the error text.
					MessageLikeMemberTO mlmto = (MessageLikeMemberTO)msg.obj;
					Toast.makeText(MessageLikeMember.this, "[" + mlmto.getResult() + "]" + getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	private void moveProfileActivity(String email, String userSeq)
	{
		Intent intent = new Intent(MessageLikeMember.this, ProfileActivity.class);
		intent.putExtra("email", email);
		intent.putExtra("userseq", userSeq);
		startActivity(intent);		
	}


	/**
	 * The first result builds the adapter over an empty list, fills it and attaches it to
	 * mListView. Later results clear that list, refill it and notify, so the ListView keeps a
	 * single adapter. A null result leaves the list empty.
	 */
	private void updateLikeAdapter()
	{
		// 최초 등록인 경우
		if(mAdapter == null)
		{
			mAdapter = new MessageLikeMemberAdapter(this,new ArrayList<MemberListItemEntity>());
			mAdapter.setOnClickContentListener(mAdapterClickListener);
			if(mLikeDataList != null)
			{
				for(int i=0; i < mLikeDataList.size() ;i++)
				{
					mAdapter.addLikeItem(mLikeDataList.get(i));
				}
			}
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.deleteLikeAllItem();
			if(mLikeDataList != null)
			{
				for(int i = 0; i < mLikeDataList.size(); i++)
				{
					mAdapter.addLikeItem(mLikeDataList.get(i));
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

}
