/*
 * Shows one member's profile screen as a list: row 0 is the person's profile, and the rows after
 * it are their posts, then a "more" row or a "no posts" row. Loading is a chain through the worker
 * obtained from ProfileWorkThread.getInstance. Command 0 fetches the profile, then the photo comes
 * from the cache file or from command 3, and then command 1 fetches the posts. Each result returns
 * to mHandler under the same what code as its command. Every request sets command, parameters and
 * handler on the worker before starting it; a request made while the worker is alive is only
 * logged, not queued.
 */
package com.evladex.officetalk.members;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.common.PopupDialog;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.FeedsDetailActivity;
import com.evladex.officetalk.feeds.controller.FeedFileDownloader;
import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.imageviewer.ImageViewActivity;
import com.evladex.officetalk.imageviewer.to.ImageItemEntity;
import com.evladex.officetalk.members.to.IndividualEntity;
import com.evladex.officetalk.members.to.UserProfileEntity;
import com.evladex.officetalk.members.worker.ProfileWorkThread;
import com.evladex.officetalk.muc.MessageTalkChatActivity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.BuddyType;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;

/**
 * View는 getTag()를 사용해 ID를 식별하는데 리스트
 * 어댑터의 화면에 보이는 아이템을 위해 책정된 View를 연속으로 재사용하므로 이벤트가 발생했을 때 View 객체만으로 사용자가 클릭한 것이 어떤
 * 아이템인지 식별할 수 없기 때문에 View 객체에 데이터를 저장해두고 꺼내 쓰면 됩니다.
 */

public class ProfileActivity extends BaseActivity {

	/**
	 * Corner radius and square size handed to BitmapUtil.getRoundedCornerBitmap for the profile
	 * photo, both in setImage and in requestUserImage.
	 */
	private static final int CORNER = 7;
	private static final int IMAGESIZE = 110;

	public static final String INTENT_EMAIL = "email";
	public static final String INTENT_USER_SEQ = "userseq";
	public static final String MAX_DATA_COUNT = "50";

	/**
	 * Request code for ProfileEditActivity; onActivityResult reloads the whole screen only for
	 * this code with RESULT_OK.
	 */
	private static final int REQUEST_PROFILE_EDIT = 1;

	private ProgressDialog mProgDialog = null;

	private String mUserSeq;
	/**
	 * Server post list whose insert list stays index-aligned with the post rows: post k sits at
	 * list row k+1, because row 0 holds the profile. setUserPostMore appends to it so the click
	 * handler and the skip count keep matching.
	 */
	private FeedEntity mUserPostData = null;
	private Bitmap mUserImage = null;
	private ArrayList<UserProfileEntity> mItemDataList = null;
	private ListView mListView = null;
	/**
	 * Profile last received; the edit screen, the contact listeners and the buddy button all read
	 * it at click time, so a refresh after a buddy request updates them without rewiring.
	 */
	private IndividualEntity mIndividualData;
	private ProfileAdapter mAdapter;
	/**
	 * Decides in setUserInfo whether a profile result is added as a new row 0 (false) or replaces
	 * the existing row 0 (true); reset to false once the replacement is done.
	 */
	private boolean isBuddyRequest = false;
	private String mUserImageUrl;
	private Intent mResultBuddyAccecpt;

	private Context mContext;

	/**
	 * Dispatches worker results by what code, which equals the command that produced them: 0
	 * profile, 1 first posts, 2 more posts, 3 photo, 4 buddy response; 100 only redraws the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setUserInfo(msg);
				break;
			case 1:
				setUserPost(msg);
				break;
			case 2:
				setUserPostMore(msg);
				break;
			case 3:
				setImage(msg);
				break;
			case 4:
				setResponseBuddy(msg);
				break;
			case 100:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * arg1 1 is a failure and closes the screen. arg1 2 carries the profile: on the first load it
	 * becomes row 0 and starts the photo and post chain; after a buddy request it replaces row 0
	 * and the profile that the buddy button reads.
	 */
	public void setUserInfo(Message msg) {

		switch (msg.arg1) {
		case 1:
			if (mProgDialog != null)
				mProgDialog.dismiss();

			Toast.makeText(this,
					getString(R.string.alert_server_connect_error_msg),
					Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 2:
			// First load, or a reload after clearing the list, so the list is empty and this row
			// becomes row 0.
			if (!isBuddyRequest) {

				UserProfileEntity upe = new UserProfileEntity();
				upe.setDataType(0);
				upe.setUserProfile((IndividualEntity) msg.obj);
				mItemDataList.add(upe);
				mIndividualData = upe.getUserProfile();
				// Continues the chain: photo, then listeners, then posts; the progress dialog
				// stays up until the posts arrive.
				requestUserImage();
			}

			else {
				/* 프로파일 요청후 갱신 */
				if (mProgDialog != null)
					mProgDialog.dismiss();
				mIndividualData = (IndividualEntity) msg.obj;
				// Replaces only when row 0 is really a profile row (type 0); otherwise only
				// mIndividualData changes.
				if (mItemDataList.get(0).getDataType() == 0) {
					mItemDataList.get(0).setUserProfile(
							(IndividualEntity) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				isBuddyRequest = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends post rows after the profile row: one type 1 row per post, plus a type 2 "more" row
	 * when the server says more exist, or a single type 3 row when there are none. Example: 3
	 * posts with more set gives 5 rows: profile, 3 posts, more.
	 */
	public void setUserPost(Message msg) {
		if (mProgDialog != null)
			mProgDialog.dismiss();

		if (msg.obj instanceof FeedEntity) {
			mUserPostData = (FeedEntity) msg.obj;
			// "100" is the success code; any other code is shown in brackets before the error
			// text, and no post rows are added.
			if (mUserPostData.getResult().equals("100")) {

				if (mUserPostData.getInsert().size() > 0) {

					for (int i = 0; i < mUserPostData.getInsert().size(); i++) {

						UserProfileEntity upe = new UserProfileEntity();
						upe.setDataType(1);
						upe.setUserPost((FeedItemEntity) mUserPostData.getInsert().get(i));
						mItemDataList.add(upe);
					}

					if (mUserPostData.getMore() == true) {
						UserProfileEntity upe = new UserProfileEntity();
						upe.setDataType(2);
						mItemDataList.add(upe); // "더보기" 버튼이 필요
					}

					mAdapter.setOnClickPostContent(mPostContentClickListener);
				} else {
					UserProfileEntity upe = new UserProfileEntity();
					upe.setDataType(3);
					mItemDataList.add(upe); // 게시된 피드가 없습니다.
				}

				// The adapter is attached to the list only here, so nothing shows until the
				// profile and the first posts have both arrived.
				mListView.setAdapter(mAdapter);

			} else {
				Toast.makeText(
						this,
						"[" + mUserPostData.getResult() + "]"
								+ getString(R.string.alert_server_connect_error_msg),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			LogWrite.e("ProfileActivity", "setUserPost unknown instanceof type "
					+ msg.obj);
		}

	}

	/**
	 * Handles the next page requested by mMoreClickListener. That listener only fires when the
	 * last row is the "more" row, which is removed here before the new posts are added.
	 */
	private void setUserPostMore(Message msg) {
		if (mProgDialog != null)
			mProgDialog.dismiss();

		if (msg.obj instanceof FeedEntity) {
			FeedEntity feeddata = (FeedEntity) msg.obj;
			if (feeddata.getResult().equals("100")) {

				mItemDataList.remove(mItemDataList.size() - 1);

				if (feeddata.getInsert().size() > 0) {

					for (int i = 0; i < feeddata.getInsert().size(); i++) {
						// Keeps mUserPostData in step with the rows so the next skip count and the
						// post index in mPostContentClickListener stay correct.
						mUserPostData.getInsert()
								.add((FeedItemEntity) feeddata.getInsert().get(i));
						UserProfileEntity upe = new UserProfileEntity();
						upe.setDataType(1);
						upe.setUserPost((FeedItemEntity) feeddata.getInsert().get(i));
						mItemDataList.add(upe);
					}

				}

				// A fresh "more" row is added only when the server reports further posts, so the
				// button disappears on the last page.
				if (feeddata.getMore() == true) {
					UserProfileEntity upe = new UserProfileEntity();
					upe.setDataType(2);
					mItemDataList.add(upe); // "더보기" 버튼이 필요
				}

				mAdapter.notifyDataSetChanged();

			} else {
				Toast.makeText(
						this,
						"[" + feeddata.getResult() + "]"
								+ getString(R.string.alert_server_connect_error_msg),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			LogWrite.e("ProfileActivity", "setUserPostMore unknown instanceof type "
					+ msg.obj);
		}
	}

	/**
	 * arg1 2 carries the downloaded bitmap. The rounded copy goes to the adapter, and the original
	 * is saved under the file name taken from the photo URL, which is where requestUserImage looks
	 * next time.
	 */
	private void setImage(Message msg) {

		switch (msg.arg1) {
		case 2:
			/*****************************************************************************
			 * 라운드 코너 이미지 변환
			 *****************************************************************************/
			mAdapter.setUserImage(BitmapUtil.getRoundedCornerBitmap((Bitmap) msg.obj,
					CORNER, IMAGESIZE, IMAGESIZE));
			String filename = FileUtil.DIR_USER_IMAGE
					+ StringUtil.getFileNameExtractFromURL(mUserImageUrl);
			BitmapUtil.saveBitmaptoCacheFile((Bitmap) msg.obj, filename);
			break;
		default:
			break;
		}

		// Runs on success and on failure alike, so a failed photo download still leads to the post
		// request.
		addUserInfoContent();

	}

	/**
	 * obj is the server result code: 100 success, 1 and 6 have their own messages, and any other
	 * code shows nothing.
	 */
	private void setResponseBuddy(Message msg) {
		switch (msg.arg1) {
		case 1:
			Toast.makeText(this, getString(R.string.alert_server_connect_error_msg),
					Toast.LENGTH_SHORT).show();
			break;

		case 2:
			int result = (Integer) msg.obj;

			if (result == 100) {
				// A "res" user had a pending request to us, so accepting it lowers the app-wide
				// pending count.
				if ("res".equals(mIndividualData.getBuddyType()))
					MainActivity.mBuddyCount--;

				Toast.makeText(this, getString(R.string.alert_buddy_request_complete),
						Toast.LENGTH_SHORT).show();

				/* 갱신 */
				reflushBody();

				// Returns the accepted user's seq to the caller with RESULT_OK.
				mResultBuddyAccecpt = new Intent();
				mResultBuddyAccecpt.putExtra("resultBuddyAccept", mUserSeq);
				setResult(RESULT_OK, mResultBuddyAccecpt);
			} else if (result == 1) {
				Toast.makeText(this, getString(R.string.alert_buddy_request_nomember),
						Toast.LENGTH_SHORT).show();
			} else if (result == 6) {
				Toast.makeText(this, getString(R.string.alert_buddy_request_aleadybuddy),
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initialize();
	}

	@Override
	protected void onDestroy() {

		// Tells a running worker that this screen is gone before the dialog is dropped.
		ProfileWorkThread pwt = ProfileWorkThread.getInstance(this);
		if (pwt.getInstanceAlive()) {
			pwt.finishActivity();
		}

		if (mProgDialog != null)
			mProgDialog.dismiss();
		mProgDialog = null;
		super.onDestroy();
	}

	private void initialize() {
		// mUserSeq is compared with equals in initializeNaviWidget, so the intent must carry
		// INTENT_USER_SEQ.
		mUserSeq = getIntent().getStringExtra(INTENT_USER_SEQ);
		mContext = this;

		mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.setMessage(getString(R.string.alert_profile_loading));

		mItemDataList = new ArrayList<UserProfileEntity>();
		// The adapter and its click listeners exist before any request starts, because the handler
		// methods write into them.
		mAdapter = new ProfileAdapter(this, R.layout.profile_item,
				mItemDataList, this, mHandler);
		mAdapter.setOnClickMore(mMoreClickListener);
		mAdapter.setOnClickAttachImageListener(mAttachImageClickListener);
		mAdapter.setAttachDocOnClickListener(mAttachDocClickListener);

		isBuddyRequest = false;

		initializeNaviWidget();
		initializeBody();
	}

	/**
	 * A post's document is downloaded as in the feed list and then opened in a viewer.
	 */
	private View.OnClickListener mAttachDocClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags set on the view give the row index in mItemDataList and the attachment index
			// inside that post.
			int position = Integer.valueOf(v.getTag(R.string.TAG_FEED_DOC_POS).toString());
			int index = Integer.valueOf(v.getTag(R.string.TAG_FEED_DOC_IDX).toString());
			FeedItemEntity fie = mItemDataList.get(position).getUserPost();
			new FeedFileDownloader(ProfileActivity.this, mDocDownloadHandler).downloadDocFile(
					fie.getAttachFiles(index).getID(), fie.getAttachFiles(index).getName(),
					Long.valueOf(fie.getAttachFiles(index).getSize()));
		}
	};

	// 3: the saved file path in obj, 4: failure.
	private Handler mDocDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				FeedFileDownloader.viewDocFile(ProfileActivity.this, msg.obj.toString());
			} else if (msg.what == 4) {
				Toast.makeText(ProfileActivity.this, getString(R.string.alert_filedownload_fail), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Opens the image viewer on the clicked attachment, using the row and attachment indexes
	 * stored in the view's tags.
	 */
	private View.OnClickListener mAttachImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.valueOf(v.getTag(R.string.TAG_FEED_IMG_POS)
					.toString());
			int index = Integer.valueOf(v.getTag(R.string.TAG_FEED_IMG_IDX).toString());
			requestBigImage(position, index);
		}
	};

	private View.OnClickListener mPostContentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Minus 1 skips the profile row: list row 3 maps to post 2 in mUserPostData.
			int pos = Integer.valueOf(
					v.getTag(R.string.TAG_POSITION).toString()) - 1;

			Intent intent = new Intent(ProfileActivity.this,
					FeedsDetailActivity.class);
			intent.putExtra("messageid", ((FeedItemEntity) mUserPostData.getInsert().get(pos))
					.getMessageSeq());
			intent.putExtra("userimage", ((FeedItemEntity) mUserPostData.getInsert().get(pos))
					.getImageURL());
			intent.putExtra("feedtype", 3);
			intent.putExtra("liked", ((FeedItemEntity) mUserPostData.getInsert().get(pos))
					.getLiked());
			startActivity(intent);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After an edit, the list is cleared so setUserInfo adds the new profile as row 0 and the
		// chain reloads the photo and posts.
		if (requestCode == REQUEST_PROFILE_EDIT && resultCode == RESULT_OK) {
			mItemDataList.clear();
			isBuddyRequest = false;
			requestUserInfo();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @param index
	 *            썸네일 이미지
	 */
	private void requestBigImage(int position, int index) {
		// Collects every attachment of type "IMG" from every post row, in row order, into one list
		// for the viewer, and finds the flat position of the clicked one. Example: row 1 has two
		// images and image 0 of row 2 is clicked, so currentPos is 2.
		ArrayList<ImageItemEntity> iiel = new ArrayList<ImageItemEntity>();
		int pos = 0;
		int currentPos = 0;
		for (int i = 0; i < mItemDataList.size(); i++) {
			if (mItemDataList.get(i).getDataType() == 1
					&& mItemDataList.get(i).getUserPost()
							.getAttachImageFileCount() > 0) {
				for (int j = 0; j < mItemDataList.get(i).getUserPost()
						.getAttachFiles().size(); j++) {
					if (mItemDataList.get(i).getUserPost().getAttachFiles(j)
							.getType().equals("IMG")) {

						// The viewer gets the local thumbnail path: the thumbnail directory plus
						// the file name cut from the thumbnail URL.
						String thumnailPath = FileUtil.DIR_THUMNAIL +
								StringUtil.getFileNameExtractFromURL(mItemDataList.get(i).getUserPost()
										.getAttachFiles(j).getThumbnail());
						ImageItemEntity iie = new ImageItemEntity("type_feed_attach",
								thumnailPath, null, mItemDataList.get(i)
										.getUserPost().getAttachFiles(j).getID(),
								mItemDataList.get(i).getUserPost()
										.getAttachFiles(j).getName(),
								mItemDataList.get(i).getUserPost()
										.getMessageSeq(),
								mItemDataList.get(i).getUserPost()
										.getMessage(),
								mItemDataList.get(i).getUserPost()
										.getName());

						iiel.add(iie);

						// Stays 0 if no match is found, so the viewer then opens on the first
						// image.
						if (position == i && index == j)
							currentPos = pos;

						pos++;
					}
				}
			}

		}

		bigImageViewShow(iiel, currentPos);
	}

	private void bigImageViewShow(ArrayList<ImageItemEntity> iiel,
			int currentPos) {
		// The current position is passed as a string alongside the whole image list.
		Intent intent = new Intent(this, ImageViewActivity.class);
		intent.putExtra("viewtype", "type_feed_attach_list");
		intent.putExtra("IMAGE_INFO_LIST_CUR_POS",
				Integer.toString(currentPos));
		intent.putParcelableArrayListExtra(
				"IMAGE_INFO_LIST", iiel);
		startActivityForResult(intent,
				1004);
	}

	private void initializeNaviWidget() {
		NaviWidget naviWidget = (NaviWidget) findViewById(R.id.navigationbar);
		naviWidget.setText(getString(R.string.activity_title_profile));

		// The edit button appears only when the shown profile is the signed-in member's own.
		if (mUserSeq.equals(LocalDataReader.getMemberLocal(this).getUserSeq())) {
			naviWidget.setRightBtnText(getString(R.string.label_edit));
			naviWidget.setRightBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startProfileEditActivity();
				}
			});
			naviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_img));
		}
	}
	
	/**
	 * Sends the current phone, intro and photo to the edit screen; mIndividualData must already be
	 * loaded from setUserInfo.
	 */
	private void startProfileEditActivity() {
		Intent i = new Intent(ProfileActivity.this, ProfileEditActivity.class);
		i.putExtra("phone", mIndividualData.getMobileNo());
		i.putExtra("comment", mIndividualData.getSelfIntro());
		i.putExtra("photo", mIndividualData.getPhoto());
		startActivityForResult(i, REQUEST_PROFILE_EDIT);
	}

	private void initializeBody() {

		LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
		// The profile layout is inflated into the shared body before the list view is looked up.
		LayoutInflater.from(this).inflate(R.layout.profile, llBody);
		mListView = (ListView) findViewById(R.id.userpost_list);

		requestUserInfo();
	}

	/**
	 * 친구 요청 처리 후 프로파일을 다시 요청
	 */
	private void reflushBody() {

		// Set before the request so the result replaces row 0 instead of adding a second profile
		// row.
		isBuddyRequest = true;
		requestUserInfo();
	}

	private void requestUserInfo() {
		if (mProgDialog != null)
			mProgDialog.show();

		ProfileWorkThread pwt = ProfileWorkThread.getInstance(this);
		pwt.setCommand(0);
		pwt.setUserSeq(mUserSeq);
		pwt.setHandler(mHandler);
		if (!pwt.getInstanceAlive())
			pwt.start();
		else
			LogWrite.i("ProfileActivity", "requestUserInfo InstanceAlive");

	}

	private void requestUserImage() {
		// The photo is first looked up in the cache file named from the photo URL.
		mUserImage = BitmapUtil.getImageChachFileToBitmap(
				FileUtil.DIR_USER_IMAGE
						+ StringUtil.getFileNameExtractFromURL(mIndividualData.getPhoto()));
		mUserImageUrl = mIndividualData.getPhoto();

		// A cached photo skips the download and goes straight to the listeners and posts.
		if (mUserImage != null) {
			mAdapter.setUserImage(BitmapUtil.getRoundedCornerBitmap(mUserImage,
					CORNER, IMAGESIZE, IMAGESIZE));
			addUserInfoContent();
		} else {
			// Without a photo URL there is nothing to fetch, so the chain moves on directly.
			if (mIndividualData.getPhoto() != null
					&& mIndividualData.getPhoto() != "") {
				ProfileWorkThread pwt = ProfileWorkThread.getInstance(this);
				pwt.setCommand(3);
				pwt.setImageUrl(mIndividualData.getPhoto());
				pwt.setHandler(mHandler);
				if (!pwt.getInstanceAlive())
					pwt.start();
				else
					LogWrite.i("ProfileActivity", "addUserInfoContent InstanceAlive");
			} else {
				addUserInfoContent();
			}
		}
	}

	/**
	 * Wires the profile row's buttons according to which fields are present, then asks for the
	 * first page of posts (command 1). It is reached from setImage or requestUserImage on the
	 * first load or a reload, not from the refresh after a buddy request.
	 */
	private void addUserInfoContent() {
		if (mIndividualData != null) {

			// Call and SMS listeners are set only when a mobile number is present; email and chat
			// are handled the same way for their own fields.
			if (mIndividualData.getMobileNo() != null
					&& !mIndividualData.getMobileNo().equals("")) {

				// 전화
				mAdapter.setOnClickUserMobileNo(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						PopupDialog.profileIcionClickPopupDialog(mContext,
								mIndividualData, getString(R.string.label_call),
								" " + getString(R.string.alert_call_msg), 0);
					}
				});

				// sms
				mAdapter.setOnClickUserSendSms(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("sms:"
										+ mIndividualData.getMobileNo().toString()));
						startActivity(smsIntent);
					}
				});

			}

			// email
			if (mIndividualData.getEmail() != null
					&& !mIndividualData.getEmail().equals("")) {

				mAdapter.setOnClickEmail(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri emailUri = Uri.parse("mailto:"
								+ mIndividualData.getEmail().toString());
						Intent i = new Intent(Intent.ACTION_SENDTO, emailUri);
						try {
							startActivity(Intent.createChooser(i, "Send mail..."));
						} catch (Exception e) {
							LogWrite.e("ProfileActivity", "sendEmailOrMessage Exception="
									+ e.getMessage());
						}
					}
				});
			}

			// 대화
			if (mIndividualData.getUserSeq() != null
					&& !mIndividualData.getUserSeq().equals("")) {

				mAdapter.setOnClickUserChat(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this,MessageTalkChatActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("userid", mIndividualData.getUserSeq().toString());
						intent.putExtra("username", mIndividualData.getName().toString());
						intent.putExtra("userimage", mIndividualData.getPhoto().toString());
						intent.putExtra("usercombinename",mIndividualData.getDepartment()+ " "+ mIndividualData.getJobTitle());
						startActivity(intent);
					}
				});
			}

			mAdapter.setOnClickUserBuddyCnt(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProfileActivity.this, MemberActivity.class);
					
					// Own profile opens the member list with type 2; another member's opens type 3
					// with that member's seq.
					if(mUserSeq.equals(LocalDataReader.getMemberLocal(ProfileActivity.this).getUserSeq())) {
						intent.putExtra("type", 2L);
					} else {
						intent.putExtra("otherSeq", mUserSeq);
						intent.putExtra("type", 3L);
					}
					
					startActivity(intent);
				}
			});

			// 요청 버튼
			mAdapter.setOnClickBuddyButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// "none" sends command string 0, which is a new request, and "res" sends
					// command string 2 to accept; any other buddy type does nothing.
					if (mIndividualData.getBuddyType() != null
							&& mIndividualData.getBuddyType().equals("none")) {

						onClickBuddy(mIndividualData.getUserSeq(),
								BuddyType.getCommandString(0));

					} else if (mIndividualData.getBuddyType() != null
							&& mIndividualData.getBuddyType().equals("res")) {

						// The global pending count drops once the server confirms the accept.
						onClickBuddy(mIndividualData.getUserSeq(),
								BuddyType.getCommandString(2));
					}
				}
			});

			// Tapping the comment opens the edit screen only on one's own profile.
			if (mUserSeq.equals(LocalDataReader.getMemberLocal(this).getUserSeq())) {
				mAdapter.setUserCommentOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startProfileEditActivity();
					}
				});
			}

			ProfileWorkThread pwt = ProfileWorkThread.getInstance(this);
			pwt.setCommand(1);
			pwt.setUserSeq(mUserSeq);
			pwt.setHandler(mHandler);
			if (!pwt.getInstanceAlive())
				pwt.start();
			else
				LogWrite.i("ProfileActivity", "addUserInfoContent InstanceAlive");
		}
	}

	/**
	 * 클릭리스너 - 내용 더보기
	 */
	private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Acts only when the last row is the "more" row and it is not already marked "MORING",
			// so repeated taps during a load send one request.
			if (mItemDataList.get(mItemDataList.size() - 1).getDataType() == 2 &&
					!mItemDataList.get(mItemDataList.size() - 1).mMoreStatus.equals("MORING")) {

				mItemDataList.get(mItemDataList.size() - 1).mMoreStatus = "MORING";
				mAdapter.notifyDataSetChanged();

				ProfileWorkThread pwt = ProfileWorkThread.getInstance(ProfileActivity.this);
				pwt.setCommand(2);
				pwt.setUserSeq(mUserSeq);
				// The skip count is the number of posts already loaded: after 20 posts the server
				// is asked to skip "20".
				pwt.setSkipResultCount(Integer.toString(mUserPostData
						.getInsert().size()));
				pwt.setHandler(mHandler);
				if (!pwt.getInstanceAlive())
					pwt.start();
				else
					LogWrite.i("ProfileActivity", "mMoreClickListener InstanceAlive");
			}
		}
	};

	/**
	 * Command 4 carries the target user and the command string; the server's answer comes back to
	 * setResponseBuddy.
	 */
	public void onClickBuddy(String userseq, String type) {

		ProfileWorkThread pwt = ProfileWorkThread.getInstance(this);
		pwt.setCommand(4);
		pwt.setUserSeq(userseq);
		pwt.setRequestBuddyType(type);
		pwt.setHandler(mHandler);
		if (!pwt.getInstanceAlive())
			pwt.start();
		else
			LogWrite.i("ProfileActivity", "onClickBuddy InstanceAlive");
	}

}
