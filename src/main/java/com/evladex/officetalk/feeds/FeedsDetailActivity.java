/*
 * Shows one feed message with its attachments, polls, link preview and replies, and lets the user
 * like it, reply to it, vote in its poll and delete their own replies. onCreate reads the intent
 * extras, builds the navigation bar and body, and asks FeedFunctionController for the message
 * detail. Every server result comes back to mUIHandler by message code. A successful detail draws
 * the original message and then requests the replies, which are appended below it one component
 * per reply. Liking, writing a reply and deleting a reply all end in reflushContent, which clears
 * the body and reloads the detail and replies from the server. The shared state is mFeedItemData,
 * mFeedReplyData, mDetailComponent and a lazily created mFeedFunctionController that many methods
 * reuse.
 */
package com.evladex.officetalk.feeds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.alarm.controller.AlarmHelper;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.common.PopupDialog;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.datamanager.ServerDataWrite;
import com.evladex.officetalk.feeds.controller.FeedFileDownloader;
import com.evladex.officetalk.feeds.controller.FeedFunctionController;
import com.evladex.officetalk.feeds.model.IImageDownloadCallBack;
import com.evladex.officetalk.feeds.to.FeedDetailTO;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.feeds.to.FeedReplyTO;
import com.evladex.officetalk.feeds.to.FeedType;
import com.evladex.officetalk.feeds.to.MessageDeleteTO;
import com.evladex.officetalk.feeds.to.PollViewTo;
import com.evladex.officetalk.imageviewer.ImageViewActivity;
import com.evladex.officetalk.imageviewer.to.ImageItemEntity;
import com.evladex.officetalk.members.MessageLikeMember;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.ImageMap;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * mFeedItemData stays null until the first successful detail response, so the reply button and
 * like handlers return early until then; views built from the reply list keep string indices into
 * mFeedReplyData.
 */
public class FeedsDetailActivity extends BaseActivity implements View.OnKeyListener {
    /**
     * Request code for the reply-writing screen; onActivityResult reloads the page only for this
     * code.
     */
    private static final int FLAG_REPLY = 0;
    /**
     * Passed as both width and height to getRoundedCornerBitmap for the original author's avatar
     * and for link image placeholders.
     */
    private static final int IMAGE_SIZE = 60;
    /**
     * Width and height of rounded reply avatars, smaller than IMAGE_SIZE.
     */
    private static final int REPLY_IMAGE_SIZE = 53;
    /**
     * Codes mUIHandler switches on; the handler is handed to FeedFunctionController and
     * PollsAlert, so both can post these codes.
     */
    public static final int MSG_FEED_DETAIL = 0;
    public static final int MSG_FEED_REPLY = 1;
    public static final int MSG_LINK_IMAGE_DOWN = 2;
    public static final int MSG_POLL_VIEW = 3;
    public static final int MSG_POLL_JOIN = 4;
    public static final int MSG_POLL_JOIN_COMPLETE = 5;
    /**
     * Replaced as a whole by each reply response; reply views carry their index into this list as
     * a tag, so the click, long-click and image listeners index it directly.
     */
    private ArrayList<FeedItemEntity> mFeedReplyData = null;
    /**
     * Set after a reply is written; closeActivity then returns RESULT_OK to a caller that opened
     * this screen from the feed.
     */
    private boolean mReplyExsit = false;
    /**
     * Seeded from the intent only for the feed location and used to pick the first like-button
     * label; the detail response later overwrites it.
     */
    private String mLiked;
    private LinearLayout mContentBaseBody;
    private FeedsDetailComponent mDetailComponent;
    private ProgressDialog mProgDialog = null;
    private FeedItemEntity mFeedItemData;
    private String mImageUrl;
    private String mCommunityName;
    private String mCommunitySeq;
    /**
     * Identifies the message for the detail, reply, like-list and alarm-confirm calls; the reply
     * button parses it with Long.valueOf, which throws NumberFormatException on a non-numeric
     * value.
     */
    private String mMessageSeq;
    private NaviWidget mNaviWidget;
    /**
     * Created on first use by whichever method needs it and then shared, so the image-download
     * callback set on it replaces any earlier one.
     */
    private FeedFunctionController mFeedFunctionController = null;

    /**
     * A user seq of "-1" is the same value that makes displayOriginalContent draw the message with
     * the default avatar and no name; for that value a tap on the avatar opens no profile.
     */
    private OnClickListener mOriginalMsgUserProfileListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mFeedItemData.getUserSeq().equals("-1")) {
                Intent intent = new Intent(FeedsDetailActivity.this, ProfileActivity.class);
                intent.putExtra("email", mFeedItemData.getEmail());
                intent.putExtra("userseq", mFeedItemData.getUserSeq());
                startActivity(intent);
            }
        }
    };

    /**
     * Intent extra keys read in initialize.
     */
    public static final String INTENT_MESSAGEID = "messageid";
    public static final String INTENT_USERIMAGE = "userimage";
    public static final String INTENT_COMMUNITY_NAME = "communityname";
    public static final String INTENT_LIKED = "liked";

    /**
     * Created on the main thread during construction, so all server results are handled on the UI
     * thread and can touch views directly.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FEED_DETAIL:
                    // The spinner was shown by addOriginalMsg before the request; it is dismissed
                    // whatever the result code.
                    if (mProgDialog != null) {
                        mProgDialog.dismiss();
                    }
                    FeedDetailTO fdto = (FeedDetailTO)msg.obj;
                    // "100" is the success code in every branch of this handler.
                    if (fdto.getResult().equals("100")) {
                        // mFeedItemData must be assigned before showLiked and
                        // displayOriginalContent, which both read it.
                        mFeedItemData = fdto.getItem();
                        showLiked();
                        displayOriginalContent();

                        mDetailComponent.setOnClickUserImageListener(mOriginalMsgUserProfileListener);

                        mImageUrl = mFeedItemData.getImageURL();
                        mCommunityName = mFeedItemData.getCommunityName();
                        mLiked = mFeedItemData.getLiked();
                        mCommunitySeq = mFeedItemData.getCommunitySeq();
                        // The original message component is added to the body only on success;
                        // failures add a different component through deleteAlarmView.
                        mContentBaseBody.addView(mDetailComponent);

                        // Replies are requested only after the original is drawn, so their
                        // components are appended below it.
                        addOriginalUploadContent();
                        initializeReplyContent();
                    } else if (fdto.getResult().equals("30") || fdto.getResult().equals("37")) {
                        deleteAlarmView(getString(R.string.alert_nomessage));
                    } else if(fdto.getResult().equals("65")) {
                        //커뮤니티가 삭제되었습니다.
                        deleteAlarmView(getString(R.string.alert_nocommunity));
                    } else if(fdto.getResult().equals("69")) {
                        deleteAlarmView(getString(R.string.alert_lockcommunity));
                    } else {
                        Toast.makeText(FeedsDetailActivity.this, "[" + fdto.getResult() + "]" + getString(R.string.alert_server_connect_error_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_FEED_REPLY:
                    if (mProgDialog != null) {
                        mProgDialog.dismiss();
                    }
                    FeedReplyTO frto = (FeedReplyTO)msg.obj;
                    if (frto.getResult().equals("100")) {
                        mFeedReplyData = frto.getItems();
                        // An empty list leaves only the original message in the body.
                        if (mFeedReplyData.size() > 0) {
                            addReplyMsg();
                        }
                    } else {
                        Toast.makeText(FeedsDetailActivity.this, "[" + frto.getResult() + "]" + getString(R.string.alert_server_connect_error_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_LINK_IMAGE_DOWN:
                    // Re-runs the thumbnail lookup, which now finds the image if the download
                    // finished.
                    displayLinkImage();
                    break;

                case MSG_POLL_VIEW:
                    // The shared dialog had its text changed by mPollViewListener, so it is reset
                    // to the loading text here for later detail loads.
                    mProgDialog.dismiss();
                    mProgDialog.setMessage(getString(R.string.alert_data_load_msg));
                    PollViewTo pvto = (PollViewTo)msg.obj;
                    if (pvto.getResult().equals("100")) {
                        alertPollView(pvto);
                    } else {
                        Toast.makeText(FeedsDetailActivity.this, "[" + pvto.getResult() + "]" + getString(R.string.alert_server_connect_error_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_POLL_JOIN:
                    if (mFeedFunctionController == null) {
                        mFeedFunctionController = new FeedFunctionController(mUIHandler, FeedsDetailActivity.this);
                    }
                    // The string form of msg.obj is sent with the message's poll sequence as the
                    // vote.
                    mFeedFunctionController.joinPoll(mFeedItemData.getPollSeq(), msg.obj.toString());
                    break;

                case MSG_POLL_JOIN_COMPLETE:
                    PollViewTo pvto2 = (PollViewTo)msg.obj;
                    if (pvto2.getResult().equals("100")) {
                        // On success the completion alert is shown and the local poll data is
                        // updated in place instead of reloading the page.
                        alertPollJoinComplete(pvto2);
                        updateDetailPollsContent(pvto2);
                    } else {
                        Toast.makeText(FeedsDetailActivity.this, "[" + pvto2.getResult() + "]" + getString(R.string.alert_server_connect_error_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Code 100 carries the reply-delete result; the instanceof check makes the branch
                // ignore any other object posted with the same code.
                case 100:
                    if (mDeleteProgressDialog != null) {
                        mDeleteProgressDialog.dismiss();
                    }
                    if (msg.obj instanceof MessageDeleteTO) {
                        MessageDeleteTO mdto = (MessageDeleteTO) msg.obj;
                        if (mdto.getResultCode().equals("100")) {
                            // A successful delete reloads the whole page, so the reply list and
                            // its index tags are rebuilt.
                            reflushContent();
                        } else {
                            Toast.makeText(FeedsDetailActivity.this, "[" + mdto.getResultCode() + "]" + getString(R.string.alert_message_delete_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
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
    protected void onDestroy() {
        // Cancelling and then nulling the dialog makes later handler branches that null-check
        // mProgDialog skip it.
        if (mProgDialog != null) {
            mProgDialog.cancel();
        }

        mProgDialog = null;
        mFeedFunctionController.destroy();        
        super.onDestroy();
    }

    /**
     * Only forwards to the superclass; nothing is rebuilt here on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Where the screen was opened from, LOCATION_SERVICE or LOCATION_FEED; it decides whether the
     * preview extras are read and whether a result is returned on close.
     */
    private String mLocation;
    public static final String INTENT_LOCATION = "location";
    public static final String LOCATION_SERVICE = "service";
    public static final String LOCATION_FEED = "feed";
    private FeedType mFeedType;

    private void initialize() {
        Intent intentValue = getIntent();

        mLocation = intentValue.getStringExtra(INTENT_LOCATION);
        // A missing or empty location is treated as the feed.
        if (mLocation == null || mLocation.equals("")) {
            mLocation = LOCATION_FEED;
        }

        mMessageSeq = intentValue.getStringExtra(INTENT_MESSAGEID);
        // For the service location the user image, community name and liked extras stay null until
        // the detail response fills them, so the like button starts with the plain like label.
        if (LOCATION_FEED.equals(mLocation)) {
            mImageUrl = intentValue.getStringExtra(INTENT_USERIMAGE);
            mCommunityName = intentValue.getStringExtra(INTENT_COMMUNITY_NAME);
            mLiked = intentValue.getStringExtra(INTENT_LIKED);
        }

        // feedtype 0 to 4 map to the four feeds and notices, and an absent extra reads as 0.
        int iFeedType = intentValue.getIntExtra("feedtype", 0);
        // Any value outside 0 to 4 leaves mFeedType null.
        if (iFeedType == 0) {
            mFeedType = FeedType.INTERESTFEED;
        } else if (iFeedType == 1) {
            mFeedType = FeedType.PUBLICFEED;
        } else if (iFeedType == 2) {
            mFeedType = FeedType.COMMUNITYFEED;
        } else if (iFeedType == 3) {
            mFeedType = FeedType.USERFEED;
        } else if (iFeedType == 4) {
            mFeedType = FeedType.NOTICE;
        }

		// One spinner dialog is reused for the detail load, the like request and the poll view
		// request.
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.setMessage(getString(R.string.alert_data_load_msg));

		// mNaviWidget is assigned before initializeBody sends the detail request, because
		// showLiked and deleteAlarmView use it when the response arrives.
		initializeNaviWidget();
		initializeBody();
	}

    /**
     * The right button toggles the like; its first label is the like text when mLiked is null or
     * "N" and the cancel text for any other value.
     */
    private void initializeNaviWidget() {
        mNaviWidget = (NaviWidget) findViewById(R.id.navigationbar);
        mNaviWidget.setRightBtnOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickLike();
            }
        });
        mNaviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_img));
        if (mLiked == null || mLiked.equals("N")) {
            mNaviWidget.setRightBtnText(getString(R.string.label_like));
        } else {
            mNaviWidget.setRightBtnText(getString(R.string.label_like_cancel));
        }
        mNaviWidget.setText(getString(R.string.activity_title_reply));
    }

    private void closeActivity() {
        // A result is set only when a reply was written and the screen came from the feed list,
        // which tells FeedActivity to refresh.
        if (mReplyExsit && LOCATION_FEED.equals(mLocation)) {
            Intent result = new Intent(FeedsDetailActivity.this, FeedActivity.class);
            setResult(RESULT_OK, result);
        }
        // When the top activity reported by ViewUtil is not ".MainActivity", the main screen is
        // brought up with CLEAR_TOP before this screen finishes, so going back does not leave the
        // user without it.
        if (!ViewUtil.getApplicationTopActivity(getApplicationContext()).equals(".MainActivity")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void initializeBody() {
		LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
        // The feedsdetail layout is inflated into the base activity's body container, and
        // contentlayout inside it holds the original and reply components.
        LayoutInflater.from(this).inflate(R.layout.feedsdetail, llBody);

        mContentBaseBody = (LinearLayout) findViewById(R.id.contentlayout);
        
        LinearLayout replyButton = (LinearLayout) findViewById(R.id.btn_reply);
        replyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps before the detail has loaded are ignored because the extras below come from
				// mFeedItemData.
				if (mFeedItemData == null) {
					return;
				}
				Intent intent = new Intent(FeedsDetailActivity.this, MsgWriteActivity.class);
		        intent.putExtra("type", 1L);
		        // For feed type index 2 the community name and seq are sent; other types send the
		        // localized feed type name as the title.
		        if (mFeedType.getIndex() == 2) {
		        	intent.putExtra("title", mCommunityName);
		        	intent.putExtra("communityseq", mCommunitySeq);
		        } else {
		        	intent.putExtra("title", mFeedType.getKoreaNaming(FeedsDetailActivity.this));
		        }
                intent.putExtra("recv_name", mFeedItemData.getName());
                intent.putExtra("email", mFeedItemData.getUserID());
                intent.putExtra("message_id", Long.valueOf(mMessageSeq));
		        // The result comes back to onActivityResult under FLAG_REPLY.
		        startActivityForResult(intent, FLAG_REPLY);
			}
		});
		
        addOriginalMsg();
	}

	// 폴 보기 알림창
    private void alertPollView(PollViewTo pvto) {
        // Each call makes a new PollsAlert bound to mUIHandler, so a vote chosen in it comes back
        // as MSG_POLL_JOIN.
        PollsAlert pa = new PollsAlert(mUIHandler);
        pa.showPollsView(this, pvto);
    }

    // 폴참여 완료 알림창
    private void alertPollJoinComplete(PollViewTo pvto) {
        PollsAlert pa = new PollsAlert(mUIHandler);
        pa.showPollsJoinComplete(this, pvto);
    }

    /**
     * Updates the in-memory message and redraws only the poll area, avoiding a server round trip
     * after voting.
     */
    private void updateDetailPollsContent(PollViewTo pvto) {
        // 참여완료로 수정
        mFeedItemData.setPollJoin("1");
        // 참여총수 수정
        mFeedItemData.setPollTotalCount(pvto.getPollResultTotalCount());
        mDetailComponent.displayPolls(mFeedItemData, mPollJoinListener, mPollViewListener);
    }

    private void addOriginalMsg() {
        // A fresh component is made on every load with mode 0, but it is added to the body only
        // when the detail response succeeds.
        mDetailComponent = new FeedsDetailComponent(this, this, 0);
        // Feed데이터 서버 요청
        if (mProgDialog != null) {
            mProgDialog.show();
        }

        if (mFeedFunctionController == null) {
            mFeedFunctionController = new FeedFunctionController(mUIHandler, this);
        }
        mFeedFunctionController.getFeedDetail(mMessageSeq);
    }

    private void displayOriginalContent() {
        String time = "";
        // Any exception in the time conversion is logged and the write time is shown as an empty
        // string.
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

            Date currentDate = new Date();

            String strWriteDate = mFeedItemData.getTime();
            // The current time is formatted in the same yyyyMMddHHmmss pattern and passed with the
            // write time to the relative-time conversion.
            String strCurrentDate = df.format(currentDate);

            // "normal" gives an absolute time; null or any other value gives the relative form.
            if (mFeedItemData.getTimeDisplayType() != null
                    && mFeedItemData.getTimeDisplayType().equals("normal")) {
                time = ConvertUtil.convertNormalTime(this,strWriteDate);
            } else {
                time = ConvertUtil.convertSocialTime(this,strWriteDate, strCurrentDate);
            }
        } catch (Exception e) {
            LogWrite.e("FeedDetailActivity", "addOriginalMsg Exception=" + e.getMessage());
        }

        mDetailComponent.setWriteTime(time);

        SpannableString ss;

        // Links are marked up first and the result is parsed as HTML; if parsing throws, the raw
        // message text is used instead.
        String strChangeNewLine = StringUtil.setLinkedText(mFeedItemData.getMessage());

        // The "-1" user seq draws the message alone in one color with the default avatar; any
        // other user gets their name plus two spaces in one color, the message in another, and an
        // avatar from getUserImage.
        if (mFeedItemData.getUserSeq().equals("-1")) {
            SpannableStringBuilder sps = new SpannableStringBuilder();

            try {

                ss = new SpannableString(Html.fromHtml(strChangeNewLine));
            } catch (Exception e) {
                LogWrite.e("FeedListAdapter", "Exception " + e.getMessage() + ", " + strChangeNewLine);
                ss = new SpannableString(mFeedItemData.getMessage());
            }

            ss.setSpan(new ForegroundColorSpan(-5789785), 0, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sps.append(ss);

            mDetailComponent.setFeedContent(sps);

            mDetailComponent.setUserImage(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avata_s),
                    7,
                    IMAGE_SIZE,
                    IMAGE_SIZE));

        } else {
            SpannableStringBuilder sps = new SpannableStringBuilder();

            ss = new SpannableString(mFeedItemData.getName() + "  ");
            ss.setSpan(new ForegroundColorSpan(-14774017),
                    0,
                    ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sps.append(ss);

            // A null message leaves just the name in the content.
            if (mFeedItemData.getMessage() != null) {
                SpannableString messageSpan;
                try {
                    messageSpan = new SpannableString(Html.fromHtml(strChangeNewLine));
                } catch (Exception e) {
                    LogWrite.e("FeedListAdapter", "Exception " + e.getMessage() + ", " + strChangeNewLine);
                    messageSpan = new SpannableString(mFeedItemData.getMessage());
                }
                messageSpan.setSpan(new ForegroundColorSpan(-12303292),
                        0,
                        messageSpan.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sps.append(messageSpan);
            }

            mDetailComponent.setFeedContent(sps);
            // mImageUrl is refreshed here because getUserImage reads it rather than taking a
            // parameter.
            mImageUrl = mFeedItemData.getImageURL();
            getUserImage();
        }

        if (mFeedItemData.getDeviceType() != null) {
            mDetailComponent.setDevice(mFeedItemData.getDeviceType());
        }

        String where = mFeedItemData.getCommunityName();
        mDetailComponent.setWhere(where);

        // A null, empty or "0" like count clears the like line; otherwise the text depends on
        // whether a liker name is present.
        if (mFeedItemData.getLikeCnt() != null
                && !mFeedItemData.getLikeCnt().equals("")
                && !mFeedItemData.getLikeCnt().equals("0")) {
            String strLike;

            // 좋아요 표시
            if (mFeedItemData.getLikeFromName() != null && !mFeedItemData.getLikeFromName().equals("null")
                    && !mFeedItemData.getLikeFromName().equals("")) {
                String name = StringUtil.elipSize(mFeedItemData.getLikeFromName(), 10);
                if(mFeedItemData.getLikeCnt().equals("1")) {
                    strLike = getString(R.string.label_like_msg2, name);
                } else {
                    // parseInt throws NumberFormatException if the count is not numeric.
                    int likeCount = Integer.parseInt(mFeedItemData.getLikeCnt()) - 1;
                    strLike = getString(R.string.label_like_msg3, name, likeCount);
                }
            } else{
                strLike = getString(R.string.label_like_msg1, mFeedItemData.getLikeCnt());
            }
            mDetailComponent.setLike(strLike);
            // Tapping the like line opens the list of members who liked this message.
            mDetailComponent.setOnClickLikeListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 좋아요목록 보기
                    Intent intent = new Intent(FeedsDetailActivity.this, MessageLikeMember.class);
                    intent.putExtra("message_seq", mMessageSeq);
                    startActivity(intent);
                }
            });
        } else {
            mDetailComponent.setLike("");
        }

        // Polls and links are redrawn on every load from the current mFeedItemData.
        mDetailComponent.displayPolls(mFeedItemData, mPollJoinListener, mPollViewListener);
        mDetailComponent.displayLinks(mFeedItemData.getLinkTitle(), mFeedItemData.getLinkUrl(), mLinksClickListener);

        displayLinkImage();
    }

    /**
     * One PollsAlert is created on first use and reused for later vote dialogs.
     */
    private OnClickListener mPollJoinListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPollsAlert == null) {
                mPollsAlert = new PollsAlert(mUIHandler);
            }
            mPollsAlert.showPollsJoin(FeedsDetailActivity.this, mFeedItemData.getPollTitle(), mFeedItemData.getPollItems());
        }
    };

    private PollsAlert mPollsAlert = null;

    // 폴보기 클릭
    private OnClickListener mPollViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The poll sequence comes from the tapped view's TAG_POLL_SEQ tag; the changed dialog
            // text is reset in the MSG_POLL_VIEW branch.
            mProgDialog.setMessage(getString(R.string.alert_poll_view_loading));
            mProgDialog.show();
            if (mFeedFunctionController == null) {
                mFeedFunctionController = new FeedFunctionController(mUIHandler, FeedsDetailActivity.this);
            }
            mFeedFunctionController.getPollView(v.getTag(R.string.TAG_POLL_SEQ).toString());
        }
    };

    private OnClickListener mLinksClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link opens in whatever app handles ACTION_VIEW for the URL.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mFeedItemData.getLinkUrl()));
            startActivity(i);
        }
    };

    /**
     * Created on the first displayLinkImage call with the thumbnail directory.
     */
    private ImageMap mThumbnailImageMap = null;

    /**
     * Status 0 starts a download to the base path plus the URL's file name with ".dat", marks the
     * URL as requested and shows a placeholder; status 2 takes the bitmap from the map; status 3
     * reads the cached file and falls back to the placeholder if it is unreadable. Other statuses
     * draw nothing, and an empty or null URL shows no image.
     */
    private void displayLinkImage() {
        if (mThumbnailImageMap == null) {
            mThumbnailImageMap = new ImageMap(FileUtil.DIR_THUMNAIL, this);
        }

        String imageUrl = mFeedItemData.getLinkImage();
        if (imageUrl != null && !imageUrl.equals("")) {
            int imageMapStatus = mThumbnailImageMap.getImageStatus(imageUrl, 1);

            if (imageMapStatus == 0) {
                if (mFeedFunctionController == null) {
                    mFeedFunctionController = new FeedFunctionController(mUIHandler, this);
                }

                // This callback replaces any earlier one on the shared controller.
                mFeedFunctionController.setOnImageDownloadCallback(new IImageDownloadCallBack() {
                    @Override
                    public void onDownloadComplete(int result, String filePath, String fileName) {
                        mThumbnailImageMap.removeMartRequestImage(filePath);
                    }
                });
                mFeedFunctionController.downloadImageFile(imageUrl,
                        mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(imageUrl) + ".dat",
                        2);
                // Marking the URL as requested is what turns status 0 into another status on later
                // lookups, so the same thumbnail is not downloaded again while it is pending.
                mThumbnailImageMap.markRequestImage(imageUrl);

                mDetailComponent.displayLinkImage(
                        BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avata_s),
                                7, IMAGE_SIZE, IMAGE_SIZE));

            } else if (imageMapStatus == 2) {
                mDetailComponent.displayLinkImage(mThumbnailImageMap.getImage(imageUrl));
            } else if (imageMapStatus == 3){
                Bitmap bm = BitmapUtil.getImageChachFileToBitmap(mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(imageUrl));
                if (bm != null) {
                    mDetailComponent.displayLinkImage(bm);
                } else {
                    mDetailComponent.displayLinkImage(
                            BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avata_s),
                                    7, IMAGE_SIZE, IMAGE_SIZE));
                }
            }
        } else {
            mDetailComponent.displayLinkImage(null);
        }
    }

    private void deleteAlarmView(String msg) {
        // The deletion alarm is confirmed first, then the mode-3 component and popup are shown.
        sendDeletedAlarmConfirm();
        mDetailComponent = new FeedsDetailComponent(this, this, 3);
        mContentBaseBody.addView(mDetailComponent);
        PopupDialog.deletedFeedPopupDialog(this, msg);
        
        LinearLayout replyButton = (LinearLayout) findViewById(R.id.btn_reply);
        // Clearing both listeners stops the reply and like buttons from acting on a message that
        // no longer exists.
        replyButton.setOnClickListener(null);
        mNaviWidget.setRightBtnOnClickListener(null);
    }

    private void sendDeletedAlarmConfirm() {
        AlarmHelper alarmHelper = new AlarmHelper(this);
        // Type "D" is confirmed both on the server and locally for this message seq.
        alarmHelper.sendConfirmAll("D", mMessageSeq);
        alarmHelper.setLocalAlarmConfirm("D", mMessageSeq);
    }

    private void getUserImage() {
        // The cache file name is the user image directory plus the file name taken from the URL; a
        // hit is rounded and shown without any request.
        Bitmap originalImage = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE+ StringUtil.getFileNameExtractFromURL(mImageUrl));
        if (originalImage != null) {
            mDetailComponent.setUserImage(BitmapUtil.getRoundedCornerBitmap(originalImage, 7, IMAGE_SIZE, IMAGE_SIZE));
        } else {
            Handler handler = new Handler() {
                public void handleMessage(Message message) {
                    // what 1 shows the connection error; what 2 shows the downloaded bitmap and
                    // saves it under the same cache name, so the next load hits the cache.
                    switch (message.what) {
                        case 1:
                            Toast.makeText(FeedsDetailActivity.this,
                                    getString(R.string.alert_server_connect_error_msg),
                                    Toast.LENGTH_SHORT).show();
                            break;

                        case 2:
                            mDetailComponent.setUserImage(BitmapUtil.getRoundedCornerBitmap((Bitmap) message.obj, 7, IMAGE_SIZE, IMAGE_SIZE));

                            String filename = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(mImageUrl);
                            BitmapUtil.saveBitmaptoCacheFile((Bitmap) message.obj, filename);
                            break;

                        default:
                            break;
                    }
                }
            };

            // With a null URL no request is made and the avatar is left as it is.
            if (mImageUrl != null) {
                ServerDataReader clsServerDataReader = new ServerDataReader(this, handler);
                clsServerDataReader.getImage(mImageUrl);
            }
        }
    }

    private void addOriginalUploadContent() {
        // 이미지 추가
        if (mFeedItemData.getAttachImageFileCount() > 0) {
            mDetailComponent.setUploadContentVisibility(View.VISIBLE);

            int attachImage = 0;
            for (int i = 0; i < mFeedItemData.getAttachFiles().size(); i++) {
                if (mFeedItemData.getAttachFiles(i).getType().equals("IMG")) {
                    final int fileIndex = i;
                    final int galleryIndex = attachImage;

                    final String imageUrl = mFeedItemData.getAttachFiles(i).getThumbnail();
                    final String localFileName = FileUtil.DIR_THUMNAIL + StringUtil.getFileNameExtractFromURL(mFeedItemData.getAttachFiles(i).getThumbnail());
                    Bitmap bm = BitmapUtil.getImageChachFileToBitmap(localFileName);
                    if (bm != null) {
                        mDetailComponent.setUploadImage(bm, galleryIndex, fileIndex, mGalleryItemClickListener, mFeedItemData.getAttachImageFileCount());
                    } else {
                        // A placeholder fills the gallery slot at once, and the downloaded bitmap
                        // later replaces the same slot through the handler.
                        Bitmap placeholderBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.avata_s)).getBitmap();

                        mDetailComponent.setUploadImage(placeholderBitmap, galleryIndex, fileIndex, mGalleryItemClickListener, mFeedItemData.getAttachImageFileCount());

                        Handler handler = new Handler() {
                            public void handleMessage(Message message) {
                                switch (message.what) {
                                    case 1:
                                        Toast.makeText(FeedsDetailActivity.this, getString(R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
                                        break;

                                    case 2:
                                        mDetailComponent.setUploadImage((Bitmap)message.obj, galleryIndex, fileIndex, mGalleryItemClickListener, mFeedItemData.getAttachImageFileCount());
                                        // The gallery height is recomputed after each late image,
                                        // as well as once after the loop.
                                        mDetailComponent.setGalleryViewHeight();
                                        BitmapUtil.saveBitmaptoCacheFile((Bitmap)message.obj, localFileName);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };

                        ServerDataReader clsServerDataReader = new ServerDataReader(this, handler);

                        clsServerDataReader.getImage(imageUrl);
                    }

                    ++attachImage;
                }
            }

            mDetailComponent.setGalleryViewHeight();
        }

        // DOC 파일 추가
        if (mFeedItemData.getAttachDocFileCount() > 0) {
            for (int i = 0; i < mFeedItemData.getAttachFiles().size(); i++) {
                if (mFeedItemData.getAttachFiles(i).getType().equals("DOC")) {
                    FeedItemEntity.Files file = mFeedItemData.getAttachFiles(i);
                    mDetailComponent.displayAttechDocFile(file.getName(), i, mDocFileDownListener);
                }
            }
        }
        
        // ETC 파일 추가
        if (mFeedItemData.getAttachEtcFileCount() > 0) {
            for (int i = 0; i < mFeedItemData.getAttachFiles().size(); i++) {
                if (mFeedItemData.getAttachFiles(i).getType().equals("ETC")) {
                    FeedItemEntity.Files file = mFeedItemData.getAttachFiles(i);
                    mDetailComponent.displayAttechEtcFile(file.getName());
                }
            }
        }
    }

    /**
     * A new downloader is made on each document tap; the cancel button stops the most recent one.
     */
    private FeedFileDownloader mFeedDownloader = null;
    private ProgressDialog mAttachProgressDialog = null;

    private OnClickListener mDocFileDownListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 다운로드
            int attachIndex = Integer.valueOf(v.getTag().toString());

            initAttachDownloadProgress(Long.valueOf(mFeedItemData.getAttachFiles(attachIndex).getSize()));
            mAttachProgressDialog.show();

            mFeedDownloader = new FeedFileDownloader(FeedsDetailActivity.this, mDownloadHandler);
            mFeedDownloader.downloadDocFile(
                    mFeedItemData.getAttachFiles(attachIndex).getID(),
                    mFeedItemData.getAttachFiles(attachIndex).getName(),
                    Long.valueOf(mFeedItemData.getAttachFiles(attachIndex).getSize()));
        }
    };

    private void initAttachDownloadProgress(long max) {
        // A new dialog is built for each download, so an earlier dialog is not reused.
        mAttachProgressDialog = new ProgressDialog(this);
        mAttachProgressDialog.setTitle(getString(R.string.alert_downloading));
        mAttachProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mAttachProgressDialog.setMax(Integer.valueOf(Long.toString(max)));

        mAttachProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mFeedDownloader.stopDownload();
            }
        });
    }

    /**
     * what 0 resets the maximum, 1 sets progress, 3 closes the dialog and opens the file whose
     * path is in msg.obj, and 4 closes it with a failure toast; other codes are ignored.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mAttachProgressDialog.setMax(Integer.valueOf(msg.obj.toString()));
                    break;

                case 1:
                    mAttachProgressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
                    break;

                case 3:
                    mAttachProgressDialog.dismiss();
                    FeedFileDownloader.viewDocFile(FeedsDetailActivity.this, msg.obj.toString());
                    break;

                case 4:
                    mAttachProgressDialog.dismiss();
                    Toast.makeText(FeedsDetailActivity.this, getString(R.string.alert_filedownload_fail), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    private OnItemClickListener mGalleryItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // The viewer opens only when the tapped item is already the selected one, so a tap
            // that just selects an item does nothing.
            if (parent.getSelectedItemId() == id) {
                // The first dash-separated part of the tag is passed to bigImageViewer, which
                // compares it with positions in the full attachment list.
                String[] galleryInfo = v.getTag().toString().split("-");
                int item_position = Integer.valueOf(galleryInfo[0]);
                bigImageViewer(item_position);
            }
        }
    };

    /**
     * Collects every IMG attachment in order and finds the viewer start position by full-list
     * index; for [DOC, IMG, IMG] and image_index 2, currentPos is 1. If nothing matches, the
     * viewer starts at 0.
     */
    private void bigImageViewer(int image_index) {
        ArrayList<ImageItemEntity> iiel = new ArrayList<ImageItemEntity>();
        int pos = 0;
        int currentPos = 0;

        for (int i = 0; i < mFeedItemData.getAttachFiles().size(); i++) {

            if (mFeedItemData.getAttachFiles(i).getType().equals("IMG")) {
                String thumnailPath = FileUtil.DIR_THUMNAIL + StringUtil.getFileNameExtractFromURL(mFeedItemData.getAttachFiles(i).getThumbnail());

                ImageItemEntity iie = new ImageItemEntity("type_feed_attach", thumnailPath, null
                        , mFeedItemData.getAttachFiles(i).getID(), mFeedItemData.getAttachFiles(i).getName()
                        , mFeedItemData.getMessageSeq(), mFeedItemData.getMessage(), mFeedItemData.getName());

                iiel.add(iie);
                if (image_index == i) {
                    currentPos = pos;
                }
                pos++;
            }
        }

        bigImageViewShow(iiel, currentPos);
    }

    private void bigImageViewShow(ArrayList<ImageItemEntity> iiel, int currentPos) {
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.putExtra("viewtype", "type_feed_attach_list");
        // The start position is sent as a string, and request code 1004 falls to the default
        // branch in onActivityResult.
        intent.putExtra("IMAGE_INFO_LIST_CUR_POS", Integer.toString(currentPos));
        intent.putParcelableArrayListExtra("IMAGE_INFO_LIST", iiel);

        startActivityForResult(intent, 1004);
    }

    /**
     * Reply loading uses the shared controller, and its result arrives as MSG_FEED_REPLY.
     */
    private void initializeReplyContent() {
        if (mFeedFunctionController == null) {
            mFeedFunctionController = new FeedFunctionController(mUIHandler, this);
        }
        mFeedFunctionController.getFeedReply(mMessageSeq);
    }

    private void addReplyMsg() {
        // One mode-2 component is appended per reply in list order, and each gets
        // Integer.toString(i) as the tag its click listeners read.
        for (int i = 0; i < mFeedReplyData.size(); i++) {
            final FeedsDetailComponent fdc_c = new FeedsDetailComponent(this, this, 2);
            String time = "";
            try {
                // Same time handling as the original message: an exception leaves the time empty,
                // and only "normal" gives the absolute form.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

                Date currentDate = new Date();

                String strWriteDate = mFeedReplyData.get(i).getTime();
                String strCurrentDate = df.format(currentDate);

                if (mFeedReplyData.get(i).getTimeDisplayType() != null
                        && mFeedReplyData.get(i).getTimeDisplayType().equals("normal")) {
                    time = ConvertUtil.convertNormalTime(this, strWriteDate);
                } else {
                    time = ConvertUtil.convertSocialTime(this, strWriteDate, strCurrentDate);
                }
            } catch (Exception e) {
                LogWrite.e("FeedDetailActivity", "addReplyMsg Exception=" + e.getMessage());
            }
            fdc_c.setWriteTime(time);

            SpannableString ss;

            SpannableStringBuilder sps = new SpannableStringBuilder();

            ss = new SpannableString(mFeedReplyData.get(i).getName() + "  ");
            ss.setSpan(new ForegroundColorSpan(-16738561), 0, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sps.append(ss);

            SpannableString messageSpan;
            try {
                // If HTML parsing throws, the raw reply text is shown.
                messageSpan = new SpannableString(Html.fromHtml(StringUtil.setLinkedText(mFeedReplyData.get(i).getMessage())));
            } catch (Exception e) {
                LogWrite.e("FeedListAdapter", "Exception " + e.getMessage() + ", " + mFeedReplyData.get(i).getMessage());
                messageSpan = new SpannableString(mFeedReplyData.get(i).getMessage());
            }
            messageSpan.setSpan(new ForegroundColorSpan(-16777216), 0, messageSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sps.append(messageSpan);

            fdc_c.setFeedContent(sps);

            fdc_c.setOnClickReplyContentListener(mReplyContentClickListener, mReplyContentLongClickListener, Integer.toString(i));

            Bitmap bm = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE
                                                            + StringUtil.getFileNameExtractFromURL(mFeedReplyData.get(i).getImageURL()));

            final String imageUrl = mFeedReplyData.get(i).getImageURL();
            // A cached avatar is rounded to the reply size and the decoded cache bitmap is then
            // recycled; a recycle exception is only logged.
            if (bm != null) {
                Bitmap bmr = BitmapUtil.getRoundedCornerBitmap(bm, 7, REPLY_IMAGE_SIZE, REPLY_IMAGE_SIZE);

                fdc_c.setUserImage(bmr);

                try {
                    bm.recycle();
                } catch (Exception e) {
                    LogWrite.e("FeedsDetailActivity", "addReplyMsg Bitmap Recycle Exception - " + e.getMessage());
                }
            } else {
                // what 2 sets the downloaded avatar on this reply's component and caches it; what
                // 1 shows a toast. Replies with a null or empty image URL make no request.
                Handler handler = new Handler() {
                    public void handleMessage(Message message) {
                        switch (message.what) {
                            case 1:
                                Toast.makeText(FeedsDetailActivity.this,
                                        getString(R.string.alert_server_connect_error_msg),
                                        Toast.LENGTH_SHORT).show();
                                break;

                            case 2:
                                fdc_c.setUserImage(BitmapUtil.getRoundedCornerBitmap((android.graphics.Bitmap) message.obj, 7, REPLY_IMAGE_SIZE, REPLY_IMAGE_SIZE));

                                String filename = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(imageUrl);
                                BitmapUtil.saveBitmaptoCacheFile((Bitmap) message.obj, filename);
                                break;
                        }
                    }
                };

                ServerDataReader clsServerDataReader = new ServerDataReader(this, handler);

                if (mFeedReplyData.get(i).getImageURL() != null
                        && !mFeedReplyData.get(i).getImageURL().equals("")) {
                    clsServerDataReader.getImage(mFeedReplyData.get(i).getImageURL());
                }
            }

            // The final copy lets the handler below find this reply after the loop moves on.
            final int replayItemPos = i;

            Handler handler = new Handler() {
                public void handleMessage(Message message) {
                    switch (message.what) {
                        // When the component posts 100, the attachments are redrawn with a null
                        // handler, so that redraw posts nothing further.
                        case 100:
                            fdc_c.displayReplyImageAttach(mFeedReplyData.get(replayItemPos).getAttachFiles(), replayItemPos, null);
                            break;
                    }
                }
            };
            fdc_c.displayReplyImageAttach(mFeedReplyData.get(i).getAttachFiles(), i, handler);
            fdc_c.displayReplyFileAttach(mFeedReplyData.get(i).getAttachFiles(), i);
            // Attachment taps go to mAttachImageClickListener, which reads the reply index and
            // attachment index from view tags.
            fdc_c.setOnClickAttachImageListener(mAttachImageClickListener);
            mContentBaseBody.addView(fdc_c);
        }
    }

    private OnClickListener mReplyContentClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The tag is the reply's index in mFeedReplyData, and the profile opened is that
            // reply's author.
            int pos = Integer.valueOf(v.getTag().toString());
            Intent intent = new Intent(FeedsDetailActivity.this, ProfileActivity.class);
            intent.putExtra("email", mFeedReplyData.get(pos).getEmail());
            intent.putExtra("userseq", mFeedReplyData.get(pos).getUserSeq());
            startActivity(intent);
        }
    };

    private OnLongClickListener mReplyContentLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int pos = Integer.valueOf(v.getTag().toString());
            deleteMessage(pos);
            // Returns true, so the long click is reported as consumed.
            return true;
        }
    };

    private ProgressDialog mDeleteProgressDialog = null;

    private void deleteMessage(final int pos) {
        // Only the signed-in member's own replies can be deleted; for anyone else's reply a long
        // click shows nothing.
        if (mFeedReplyData.get(pos).getUserSeq().equals(LocalDataReader.getMemberLocal(this).getUserSeq())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage(getString(R.string.alert_message_delete));

            alert.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mDeleteProgressDialog = new ProgressDialog(FeedsDetailActivity.this);
                    mDeleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mDeleteProgressDialog.setMessage(getString(R.string.alert_message_delete_ing));
                    mDeleteProgressDialog.show();

                    // A separate controller sends the delete; mUIHandler's case 100 is the branch
                    // that dismisses mDeleteProgressDialog and handles a MessageDeleteTO.
                    FeedFunctionController ffc = new FeedFunctionController(mUIHandler, FeedsDetailActivity.this);
                    ffc.messageDeleteCommand(pos, mFeedReplyData.get(pos).getCommunitySeq(), mFeedReplyData.get(pos).getMessageSeq());
                }
            });

            // "No" only closes the dialog.
            alert.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alert.show();
        }
    }

    private OnClickListener mAttachImageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // TAG_FEED_IMG_POS is the reply's index and TAG_FEED_IMG_IDX the attachment's index
            // within that reply.
            int position = Integer.valueOf(v.getTag(R.string.TAG_FEED_IMG_POS).toString());
            int index = Integer.valueOf(v.getTag(R.string.TAG_FEED_IMG_IDX).toString());
            requestBigImage(position, index);
        }
    };

    /**
     * Flattens the images of all replies into one list in order and starts the viewer at the
     * tapped one; if reply 0 has [IMG] and reply 1 has [DOC, IMG], position 1 with index 1 gives
     * currentPos 1.
     */
    private void requestBigImage(int position, int index) {
        ArrayList<ImageItemEntity> iiel = new ArrayList<ImageItemEntity>();
        int pos = 0;
        int currentPos = 0;

        for (int i = 0; i < mFeedReplyData.size(); i++) {
            if (mFeedReplyData.get(i).getAttachImageFileCount() > 0) {

                for (int j = 0; j < mFeedReplyData.get(i).getAttachFiles().size(); j++) {
                    if (mFeedReplyData.get(i).getAttachFiles(j).getType().equals("IMG")) {
                        String thumnailPath = FileUtil.DIR_THUMNAIL + StringUtil.getFileNameExtractFromURL(mFeedReplyData.get(i).getAttachFiles(j).getThumbnail());

                        ImageItemEntity iie = new ImageItemEntity("type_feed_attach", thumnailPath, null
                                , mFeedReplyData.get(i).getAttachFiles(j).getID(), mFeedReplyData.get(i).getAttachFiles(j).getName()
                                , mFeedReplyData.get(i).getMessageSeq(), mFeedReplyData.get(i).getMessage(), mFeedReplyData.get(i).getName());

                        iiel.add(iie);

                        if (position == i && index == j) {
                            currentPos = pos;
                        }
                        pos++;
                    }
                }
            }
        }

        bigImageViewShow(iiel, currentPos);
    }

    /**
     * Opens the feed list for the given type and finishes this screen.
     */
    public void goFeedActivity(int feedtype) {
        Intent intent = new Intent(this, FeedActivity.class);
        intent.putExtra("feedtype", feedtype);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }
    
    public void showLiked() {
    	// "Y" shows the cancel label; any other value shows the like label.
    	if (mFeedItemData.getLiked().equals("Y")) {
        	mNaviWidget.setRightBtnText(getString(R.string.label_like_cancel));
        } else {
        	mNaviWidget.setRightBtnText(getString(R.string.label_like));
        }
    }
    
    public void onClickLike() {
        // Ignored until the detail has loaded, because the request needs the message seq and
        // current like state.
        if (mFeedItemData == null) {
            return;
        }
        if (mProgDialog != null) {
            mProgDialog.show();
        }

        Handler handle = new Handler() {
            @Override
            public void handleMessage(android.os.Message message) {
                if (mProgDialog != null) {
                    mProgDialog.dismiss();
                }

                switch (message.what) {
                    case 1:
                        Toast.makeText(FeedsDetailActivity.this,
                                getString(R.string.alert_server_connect_error_msg),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        // A result of 100 reloads the whole page, which also updates the button
                        // label through showLiked.
                        if (((Integer) message.obj).intValue() == 100) {
                            reflushContent();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        ServerDataWrite sdw = new ServerDataWrite(this, handle);

        // A message liked as "Y" sends false to remove the like; any other value sends true to add
        // it.
        if (mFeedItemData.getLiked().equals("Y")) {
            sdw.writeLike(LocalDataReader.getMemberLocal(this).getKey(), mFeedItemData.getMessageSeq(), false);
        } else {
            sdw.writeLike(LocalDataReader.getMemberLocal(this).getKey(), mFeedItemData.getMessageSeq(), true);
        }
    }

    private void reflushContent() {
        // All views are removed, including the original component, because addOriginalMsg builds a
        // new one and the replies are appended again after it loads.
        mContentBaseBody.removeAllViews();
        addOriginalMsg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FLAG_REPLY :
                if (resultCode == RESULT_OK) {
                    // mReplyExsit is set only when the reply screen returns RESULT_OK.
                    reflushContent();
                    mReplyExsit = true;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through closeActivity, which sets the result and may reopen the main
            // screen before finishing; other keys go to the superclass.
            closeActivity();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
