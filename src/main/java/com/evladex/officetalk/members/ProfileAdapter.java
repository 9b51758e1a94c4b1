/*
 * Binds a profile screen list in which each row is one of four kinds, chosen by the entry's data
 * type: the member's profile card, one of their posts, a "more" loader row or an empty
 * placeholder. getView inflates or reuses a row, fetches its cached ProfileViewHolder, sets which
 * of the four sections is visible, then fills that section through setUserInfoView or
 * setUserPostView. Post rows hand off to helpers for polls, attached images, documents and other
 * files, and link previews. Attached and link images share one ImageMap; a missing image is
 * requested through FeedFunctionController with the UI handler, and a placeholder is drawn in the
 * meantime. Click behaviour comes from listeners the screen passes in through the setters.
 */
package com.evladex.officetalk.members;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.controller.FeedFunctionController;
import com.evladex.officetalk.feeds.model.IImageDownloadCallBack;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.members.to.IndividualEntity;
import com.evladex.officetalk.members.to.UserProfileEntity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.ImageMap;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProfileAdapter extends BaseAdapter {
	/**
	 * Message code passed with each image download request, together with mUIHandle, to
	 * FeedFunctionController.
	 */
	public static final int MSG_IMAGE_DOWNLOAD = 100;

	/**
	 * Edge length in dp of the rounded placeholder for a link preview image;
	 * BitmapUtil.getImageSizeDPtoPx converts it to pixels for both width and height.
	 */
	private static final int IMAGE_SIZE = 46;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Used here only as the context for the dp-to-pixel conversion of the link placeholder.
	 */
	private ProfileActivity mActivity = null;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list show on the next
	 * getView; every helper looks entries up by row position.
	 */
	private ArrayList<UserProfileEntity> mItemDataList;
	private int mLayoutResource;
	private Handler mUIHandle;
	/**
	 * Holds the status lookup, request marks and in-memory bitmaps for both attachment thumbnails
	 * and link images.
	 */
	private ImageMap mThumbnailImageMap;
	/**
	 * Cache of a row's child views, created once per inflated row and stored under the TAG_HOLDER
	 * tag key so that recycled rows skip findViewById. Every field is filled for every row,
	 * because one layout carries all four row sections.
	 */
	public class ProfileViewHolder
	{
		public LinearLayout mPostContentLayout;
		public TextView mPostContentMore;
		public TextView mPostContent;
		public TextView mPostTime;
		public TextView mPostDevice;
		public ImageView mPostLikeCntIcon;
		public TextView mPostLikeCnt;
		public ImageView mPostReplyCntIcon;
		public TextView mPostReplyCnt;
		public TextView mPostWhere;

		public LinearLayout mAttachImageLayout;
		public ImageView mAttachImage1;
		public ImageView mAttachImage2;
		public ImageView mAttachImage3;
		public LinearLayout mPollsLayout;
		public TextView mPollsTitle;
		public TextView mPollsTotalCount;
		public LinearLayout mAttachFileLayout;
		public LinearLayout mLinksLayout;
		public ImageView mLinkImage;
		public TextView mLinkTitle;
		public TextView mLinkUrl;

		public LinearLayout mUserInfoLayout;
		public TextView mUserName;
		public ImageView mUserImage;
		public TextView mUserDepartment;
		public TextView mUserJobTitle;
		public TextView mUserMobileNo;
		public TextView mUserBuddyCnt;
		public TextView mUserPostCnt;
		public TextView mUserEmail;
		public TextView mUserComment;
		public LinearLayout mContent_buttonLayout;
		public Button mBuddyButton;
		public Button mCallButton;
		public Button mSmsButton;
		public Button mChatButton;
		public Button mEmailButton;

		public LinearLayout mMoreButtonLayout;
		public TextView mMoreTitle;
		public ImageView mMoreTitleImage;

		public LinearLayout mPostEmptyLayout;

	}
		/**
		 * Profile picture supplied by setUserImage; the profile card shows it only when it is
		 * non-null, otherwise the ImageView keeps what it already displays.
		 */
		private Bitmap mUserImage=null;
		private View.OnClickListener mPostContentClickListener;
		private View.OnClickListener mUserBuddyCntClickListener;
		private View.OnClickListener mBuddyButtonClickListener;
		private View.OnClickListener mEmailClickListener;
		private View.OnClickListener mMoreClickListener;
		private View.OnClickListener mUserMobileNoClickListener;
		private View.OnClickListener mUserSendSmsClickListener;
		private View.OnClickListener mUserChatClickListener;

		/**
		 * Opens the post's link URL with an ACTION_VIEW intent. The position comes from the
		 * TAG_POSITION tag that displayLinksInfo stores as a String, hence the toString and
		 * Integer.valueOf; a null or empty URL does nothing.
		 */
		private View.OnClickListener mLinksClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.valueOf((v.getTag(R.string.TAG_POSITION).toString()));
				FeedItemEntity fie = mItemDataList.get(pos).getUserPost();
				if (fie.getLinkUrl() != null && !fie.getLinkUrl().equals("")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fie.getLinkUrl()));
					mContext.startActivity(i);
				}
			}
		};
		/**
		 * This listener and the next are attached in getView only when a row is first inflated, so
		 * a setter called after rows exist leaves those rows with the earlier value.
		 */
		private View.OnClickListener mAttachImageClickListner = null;
		private View.OnClickListener mUserCommentClickListener = null;
		/**
		 * Read on every bind by displayAttachDoc, so a new value reaches document entries the next
		 * time a post row is bound.
		 */
		private View.OnClickListener mAttachDocClickListener = null;

		public ProfileAdapter(Context ctx, int layout, ArrayList<UserProfileEntity> itemlist,ProfileActivity activity ,Handler handler) {
			mContext = ctx;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayoutResource = layout;
			mItemDataList = itemlist;
			mActivity=activity;
			mUIHandle =handler;

			// Rooted at FileUtil.DIR_THUMNAIL; one map serves every row of this adapter.
			mThumbnailImageMap = new ImageMap(FileUtil.DIR_THUMNAIL, activity);
		}

		public int getCount() {
			return mItemDataList.size();
		}

		public Object getItem(int arg0) {
			return mItemDataList.get(arg0);
		}

		/**
		 * The row position doubles as the id, so ids change whenever entries are inserted or
		 * removed.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}
		/**
		 * This setter and the ones below only store the bitmap or listener; they take effect when
		 * getView or a helper next reads the field.
		 */
		public void setUserImage(Bitmap bm){
			mUserImage = bm;
		}
		public void setOnClickPostContent(View.OnClickListener l){
			mPostContentClickListener = l;
		}
		public void setOnClickUserBuddyCnt(View.OnClickListener l){
			mUserBuddyCntClickListener = l;
		}
		public void setOnClickUserMobileNo(View.OnClickListener l){
			mUserMobileNoClickListener = l;
		}
		public void setOnClickBuddyButton(View.OnClickListener l){
			mBuddyButtonClickListener = l;
		}
		public void setOnClickEmail(View.OnClickListener l){
			mEmailClickListener = l;
		}
		public void setOnClickMore(View.OnClickListener l)
		{
			mMoreClickListener = l;
		}
		public void setOnClickUserSendSms(View.OnClickListener l){
			mUserSendSmsClickListener = l;
		}
		public void setOnClickUserChat(View.OnClickListener l){
			mUserChatClickListener = l;
		}

	/**
	 * Reuses convertView when it is offered, fetching back the holder created at inflation through
	 * the TAG_HOLDER key. Data type 0 shows the profile card, 1 a post, 2 the "more" row and 3 the
	 * empty placeholder. Each branch sets the visibility of all four sections, because a recycled
	 * view may come from a different kind of row.
	 */
	public View getView(int pos, View convertView, ViewGroup parent) {
		ProfileViewHolder viewHolder;
		if (convertView == null)
		{
			// attachToRoot is false because the ListView adds the row itself.
			convertView = mInflater.inflate(mLayoutResource, parent, false);

			viewHolder = new ProfileViewHolder();

			viewHolder.mPostContentLayout = (LinearLayout) convertView.findViewById(R.id.user_post_part);
			viewHolder.mPostContent = (TextView) convertView.findViewById(R.id.msg_content);
			viewHolder.mPostContentMore = (TextView) convertView.findViewById(R.id.msg_content_more);

			viewHolder.mPostTime = (TextView) convertView.findViewById(R.id.msg_time);
			viewHolder.mPostDevice = (TextView) convertView.findViewById(R.id.msg_device);
			viewHolder.mPostLikeCntIcon = (ImageView) convertView.findViewById(R.id.msg_like_icon);
			viewHolder.mPostLikeCnt = (TextView) convertView.findViewById(R.id.msg_like);
			viewHolder.mPostReplyCntIcon=(ImageView)convertView.findViewById(R.id.msg_reply_icon);
			viewHolder.mPostReplyCnt = (TextView) convertView.findViewById(R.id.msg_reply);
			viewHolder.mPostWhere = (TextView) convertView.findViewById(R.id.where);

			viewHolder.mAttachImageLayout = (LinearLayout) convertView.findViewById(R.id.content_upload_image_layout);
			viewHolder.mAttachImage1 = (ImageView) convertView.findViewById(R.id.upload_image1);
			viewHolder.mAttachImage2 = (ImageView) convertView.findViewById(R.id.upload_image2);
			viewHolder.mAttachImage3 = (ImageView) convertView.findViewById(R.id.upload_image3);
			viewHolder.mPollsLayout = (LinearLayout) convertView.findViewById(R.id.polls_layout);
			viewHolder.mPollsTitle = (TextView) convertView.findViewById(R.id.poll_title);
			viewHolder.mPollsTotalCount = (TextView) convertView.findViewById(R.id.poll_total_count);
			viewHolder.mAttachFileLayout = (LinearLayout) convertView.findViewById(R.id.content_upload_attech_layout);
			viewHolder.mLinksLayout = (LinearLayout) convertView.findViewById(R.id.links_layout);
			viewHolder.mLinkImage = (ImageView) convertView.findViewById(R.id.link_image);
			viewHolder.mLinkTitle = (TextView) convertView.findViewById(R.id.link_title);
			viewHolder.mLinkUrl = (TextView) convertView.findViewById(R.id.link_url);

			viewHolder.mUserInfoLayout = (LinearLayout) convertView.findViewById(R.id.user_info_part);
			viewHolder.mUserName = (TextView) convertView.findViewById(R.id.profile_name);

			viewHolder.mUserImage = (ImageView) convertView.findViewById(R.id.profile_userpic);

			viewHolder.mUserDepartment=(TextView)convertView.findViewById(R.id.profile_division);
			viewHolder.mUserJobTitle=(TextView)convertView.findViewById(R.id.profile_rank);
			viewHolder.mUserMobileNo = (TextView)convertView.findViewById(R.id.profile_phone);
			viewHolder.mUserBuddyCnt = (TextView)convertView.findViewById(R.id.profile_peers);
			viewHolder.mUserPostCnt = (TextView)convertView.findViewById(R.id.profile_messages);
			viewHolder.mUserEmail = (TextView)convertView.findViewById(R.id.profile_mail);
			viewHolder.mUserComment=(TextView)convertView.findViewById(R.id.profile_comment);

			viewHolder.mBuddyButton=(Button)convertView.findViewById(R.id.buddy_button);
			viewHolder.mCallButton = (Button)convertView.findViewById(R.id.call_button);
			viewHolder.mSmsButton = (Button)convertView.findViewById(R.id.sms_button);
			viewHolder.mChatButton = (Button)convertView.findViewById(R.id.chat_button);
			viewHolder.mEmailButton = (Button)convertView.findViewById(R.id.email_button);
			viewHolder.mContent_buttonLayout = (LinearLayout) convertView.findViewById(R.id.profile_content_button);

			viewHolder.mMoreTitle = (TextView)convertView.findViewById(R.id.moretitle);
			viewHolder.mMoreTitleImage = (ImageView)convertView.findViewById(R.id.moretitleimage);
			viewHolder.mMoreButtonLayout = (LinearLayout)convertView.findViewById(R.id.morelayout);

			viewHolder.mPostEmptyLayout = (LinearLayout) convertView.findViewById(R.id.user_post_empty_part);


			// Bound once per inflated view rather than on each bind, so the setters for these
			// listeners must run before the first getView.
			viewHolder.mLinksLayout.setOnClickListener(mLinksClickListner);
			viewHolder.mAttachImage1.setOnClickListener(mAttachImageClickListner);
			viewHolder.mAttachImage2.setOnClickListener(mAttachImageClickListner);
			viewHolder.mAttachImage3.setOnClickListener(mAttachImageClickListner);
			viewHolder.mUserComment.setOnClickListener(mUserCommentClickListener);
			convertView.setTag(R.string.TAG_HOLDER, viewHolder);
		}
		else
			viewHolder = (ProfileViewHolder) convertView.getTag(R.string.TAG_HOLDER);

		if(mItemDataList.get(pos).getDataType()==0)
		{

			viewHolder.mUserInfoLayout.setVisibility(View.VISIBLE);
			viewHolder.mPostContentLayout.setVisibility(View.GONE);
			viewHolder.mMoreButtonLayout.setVisibility(View.GONE);
			viewHolder.mPostEmptyLayout.setVisibility(View.GONE);

			setUserInfoView(viewHolder,pos);
		}
		else if(mItemDataList.get(pos).getDataType()==1)
		{
			viewHolder.mUserInfoLayout.setVisibility(View.GONE);
			viewHolder.mPostContentLayout.setVisibility(View.VISIBLE);
			viewHolder.mMoreButtonLayout.setVisibility(View.GONE);
			viewHolder.mPostEmptyLayout.setVisibility(View.GONE);
			setUserPostView(viewHolder,pos);
		}
		else if(mItemDataList.get(pos).getDataType()==2) {
			viewHolder.mUserInfoLayout.setVisibility(View.GONE);
			viewHolder.mPostContentLayout.setVisibility(View.GONE);
			viewHolder.mMoreButtonLayout.setVisibility(View.VISIBLE);
			viewHolder.mPostEmptyLayout.setVisibility(View.GONE);

 			// Applied on every bind, so a later setOnClickMore still reaches recycled rows.
 			viewHolder.mMoreButtonLayout.setOnClickListener(mMoreClickListener);

			// "MORING" shows the loading label with the image spinning from the pull_to_refresh
			// animation, set to repeat without end; any other value shows the plain label and
			// hides the image. mMoreStatus must be non-null here.
			if(mItemDataList.get(pos).mMoreStatus.equals("MORING"))
			{
				viewHolder.mMoreTitle.setText(mContext.getString(R.string.alert_moring));
				viewHolder.mMoreTitleImage.setVisibility(View.VISIBLE);
				 Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pull_to_refresh);
				 rotateAnimation.setRepeatCount(Animation.INFINITE);
				 viewHolder.mMoreTitleImage.startAnimation(rotateAnimation);
			}
			else
			{
				viewHolder.mMoreTitle.setText(mContext.getString(R.string.alert_more));
				// Cleared before hiding because a recycled row may still be running the animation
				// from an earlier loading state.
				viewHolder.mMoreTitleImage.clearAnimation();
				viewHolder.mMoreTitleImage.setVisibility(View.GONE);

			}
		}
		else if(mItemDataList.get(pos).getDataType()==3)
		{
			viewHolder.mUserInfoLayout.setVisibility(View.GONE);
			viewHolder.mPostContentLayout.setVisibility(View.GONE);
			viewHolder.mMoreButtonLayout.setVisibility(View.GONE);
			viewHolder.mPostEmptyLayout.setVisibility(View.VISIBLE);

		}
		return convertView;
	}

	/**
	 * Fills the profile card from the entry's IndividualEntity, showing a single space for null
	 * text fields. The viewer's own profile is recognised by comparing getUserSeq with the locally
	 * stored member's. In that case the self-intro always shows, with a hint when it is empty, and
	 * the button bar in mContent_buttonLayout is hidden. For other members an empty self-intro is
	 * hidden and the bar shows with buddy-state text.
	 */
	private void setUserInfoView(ProfileViewHolder viewhold,int pos)
	{
		IndividualEntity idu=mItemDataList.get(pos).getUserProfile();
		viewhold.mUserName.setText(idu.getName()==null? " " : idu.getName());
		if(mUserImage != null){
			viewhold.mUserImage.setImageBitmap(mUserImage);
		}
		viewhold.mUserDepartment.setText(idu.getDepartment()==null? " " : idu.getDepartment());
		viewhold.mUserJobTitle.setText(idu.getJobTitle()==null? " " : idu.getJobTitle());
		viewhold.mUserMobileNo.setText(idu.getMobileNo()==null? " " : idu.getMobileNo());

		SpannableStringBuilder sps = new SpannableStringBuilder();

		// Two-part label: a plain "buddy: " prefix, then the count plus the people suffix in an
		// accent colour. For example, getBuddyCnt "12" gives "<label_buddy>: 12<label_people>"
		// with only "12<label_people>" coloured; a null count gives 0.
		SpannableString ss = new SpannableString(mContext.getString(R.string.label_buddy)+": ");
		sps.append(ss);
		SpannableString ss1 = new SpannableString((idu.getBuddyCnt()== null ? "0" : idu.getBuddyCnt())+mContext.getString(R.string.label_people));
		ss1.setSpan(new ForegroundColorSpan(0xFF0096FF), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.append(ss1);
		viewhold.mUserBuddyCnt.setText(sps);

		SpannableStringBuilder spss = new SpannableStringBuilder();
		SpannableString ss2 = new SpannableString(mContext.getString(R.string.label_write_feed)+": ");
		spss.append(ss2);
		SpannableString ss3 = new SpannableString((idu.getPostCnt()== null ? "0" : idu.getPostCnt())+mContext.getString(R.string.label_gun));
		ss3.setSpan(new ForegroundColorSpan(0xFF0096FF), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spss.append(ss3);
		viewhold.mUserPostCnt.setText(spss);


		viewhold.mUserEmail.setText(idu.getEmail()==null? " " : idu.getEmail());

		if(idu.getUserSeq().equals(LocalDataReader.getMemberLocal(mContext).getUserSeq())){
			viewhold.mUserComment.setVisibility(View.VISIBLE);
			viewhold.mUserComment.setText( idu.getSelfIntro()==null || idu.getSelfIntro().equals("")? mContext.getString(R.string.label_selfintro_hint):idu.getSelfIntro() );
		}else{
			if(idu.getSelfIntro()==null || idu.getSelfIntro().equals(""))
				viewhold.mUserComment.setVisibility(View.GONE);
			else
			{
				viewhold.mUserComment.setVisibility(View.VISIBLE);
				viewhold.mUserComment.setText( idu.getSelfIntro());
			}
		}
		// The count becomes clickable only when its string is non-null and not "0".
		if(idu.getBuddyCnt()!=null && !idu.getBuddyCnt().equals("0"))
		{
			viewhold.mUserBuddyCnt.setOnClickListener(mUserBuddyCntClickListener);
		}

		// A missing or empty mobile number hides the number, switches call and SMS to their
		// disabled backgrounds and attaches no listeners to them; otherwise both buttons get their
		// listeners.
		if(idu.getMobileNo() == null || idu.getMobileNo().equals(""))
		{
			viewhold.mUserMobileNo.setVisibility(View.GONE);
			viewhold.mCallButton.setBackgroundResource(R.drawable.btn_call_disable);
			viewhold.mSmsButton.setBackgroundResource(R.drawable.btn_sms_disable);
		}
		else
		{
			viewhold.mCallButton.setOnClickListener(mUserMobileNoClickListener);
			viewhold.mSmsButton.setOnClickListener(mUserSendSmsClickListener);
		}
		if(idu.getEmail() ==null || idu.getEmail().equals(""))
		{
			viewhold.mUserEmail.setVisibility(View.GONE);
			viewhold.mEmailButton.setBackgroundResource(R.drawable.btn_mail_disable);
		}
		else
			viewhold.mEmailButton.setOnClickListener(mEmailClickListener);

		// getUserSeq is compared without a null check here and above, so profile rows need a user
		// sequence set.
		if(idu.getUserSeq().equals(LocalDataReader.getMemberLocal(mContext).getUserSeq())){
			viewhold.mContent_buttonLayout.setVisibility(View.GONE);
		}else{
			viewhold.mContent_buttonLayout.setVisibility(View.VISIBLE);
			// "none" and "buddy" both show the plain buddy label, and "buddy" also greys the
			// button. "res" shows the accept-request label and "req" the requesting label. A null
			// or any other value leaves the button text unchanged.
			if(idu.getBuddyType()!=null && idu.getBuddyType().equals("none")){
				viewhold.mBuddyButton.setText(mContext.getString(R.string.label_buddy));
			}else if(idu.getBuddyType()!=null && idu.getBuddyType().equals("res")){
				viewhold.mBuddyButton.setText(mContext.getString(R.string.label_request_accept));
			}else if(idu.getBuddyType()!=null && idu.getBuddyType().equals("req")){
				viewhold.mBuddyButton.setText(mContext.getString(R.string.label_requesting));
			}else if(idu.getBuddyType()!=null && idu.getBuddyType().equals("buddy")){
				viewhold.mBuddyButton.setText(mContext.getString(R.string.label_buddy));
				viewhold.mBuddyButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_profile_text_disable));
				viewhold.mBuddyButton.setTextColor(Color.parseColor("#ff7d7d7d"));
			}
			viewhold.mBuddyButton.setOnClickListener(mBuddyButtonClickListener);
		}

		if(idu.getEmail() !=null && !idu.getEmail().equals(""))
			viewhold.mEmailButton.setOnClickListener(mEmailClickListener);
		// Chat is wired only when the profile has a non-empty user sequence.
		if(idu.getUserSeq() !=null && !idu.getUserSeq().equals(""))
			viewhold.mChatButton.setOnClickListener(mUserChatClickListener);
	}
	/**
	 * Fills a post row from the entry's FeedItemEntity, then hands polls, images, attached files
	 * and links to helpers. The position is stored as an Integer under TAG_POSITION so that
	 * mPostContentClickListener can find the post.
	 */
	private void setUserPostView(ProfileViewHolder viewhold,int pos)
	{
		FeedItemEntity fie =  mItemDataList.get(pos).getUserPost();

		viewhold.mPostContentLayout.setTag(R.string.TAG_POSITION, pos);

		// long posts are shortened to 15 lines or 500 characters
		boolean isElip = false;
		String message = fie.getMessage();
		// The line limit is checked first, and the character limit applies only when the line
		// limit did not already cut. A 20-line post is cut to 15 lines and skips the 500-character
		// check; a 3-line post of 620 characters is cut to 500 characters. Either cut shows the
		// "+more" label.
		if(StringUtil.countLines(message)>15)
		{
			message = StringUtil.elipLineCount(message,15);
			isElip=true;
		}
		if(!isElip && message.length()>500)
		{
			message = StringUtil.elipSize(message, 500);
			isElip = true;
		}

		SpannableStringBuilder sps = new SpannableStringBuilder();
		SpannableString ss = new SpannableString((message ==null? " " : message));
		ss.setSpan(new ForegroundColorSpan(0xff444444), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.append(ss);
		viewhold.mPostContent.setText(sps);

		if(isElip)
		{
			viewhold.mPostContentMore.setVisibility(View.VISIBLE);
			viewhold.mPostContentMore.setText("+"+ mContext.getString(R.string.label_more));
		}
		else
			viewhold.mPostContentMore.setVisibility(View.GONE);


		// The time string must be longer than 13 characters, the length of the yyyyMMddHHmmss form
		// used for the current time; a null or shorter value shows "miss".
		if(fie.getTime() !=null && fie.getTime().length() > 13){
			String time = "";
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				Date currentDate = new Date();
				String strWriteDate = fie.getTime();
				String strCurrentDate = df.format(currentDate);

				// The "normal" type calls convertNormalTime with the write time only; any other
				// type, including null, calls convertSocialTime with both the write time and the
				// formatted current time.
				if(fie.getTimeDisplayType()!=null && fie.getTimeDisplayType().equals("normal")) {
					time = ConvertUtil.convertNormalTime(mContext, strWriteDate);
				}else{
					time = ConvertUtil.convertSocialTime(mContext, strWriteDate, strCurrentDate);
				}
			} catch (Exception e) {
				// A failure leaves time empty, so the label is cleared instead of keeping a
				// recycled row's text.
				LogWrite.e("ProfileActivity", "addPostContent Exception=" + e.getMessage());
			}
			viewhold.mPostTime.setText(time);
		}else{
			viewhold.mPostTime.setText("miss");
		}

		viewhold.mPostDevice.setText(fie.getDeviceType() ==null ? " " : fie.getDeviceType());
		// Null, empty or "0" likes show "0" with the grey colour and the off icon; any other
		// string is shown as it is, with the other colour and the on icon. Replies below follow
		// the same rule.
		if(fie.getLikeCnt() ==null || fie.getLikeCnt().equals("") || fie.getLikeCnt().equals("0"))
		{
			viewhold.mPostLikeCnt.setText("0");
			viewhold.mPostLikeCnt.setTextColor(Color.parseColor("#FFa7a7a7"));
			viewhold.mPostLikeCntIcon.setImageResource(R.drawable.btn_timeline_like_off);
		}
		else
		{
			viewhold.mPostLikeCnt.setText(fie.getLikeCnt());
			viewhold.mPostLikeCnt.setTextColor(Color.parseColor("#ff6c00"));
			viewhold.mPostLikeCntIcon.setImageResource(R.drawable.btn_timeline_like_on);
		}

		if(fie.getReplyCnt() ==null || fie.getReplyCnt().equals("") || fie.getReplyCnt().equals("0"))
		{
			viewhold.mPostReplyCnt.setText("0");
			viewhold.mPostReplyCnt.setTextColor(Color.parseColor("#FFa7a7a7"));
			viewhold.mPostReplyCntIcon.setImageResource(R.drawable.btn_timeline_reply_off);
		}
		else
		{
			viewhold.mPostReplyCnt.setText(fie.getReplyCnt());
			viewhold.mPostReplyCnt.setTextColor(Color.parseColor("#ff6c00"));
			viewhold.mPostReplyCntIcon.setImageResource(R.drawable.btn_timeline_reply_on);
		}

		// The community label is hidden when the post has no community name.
		if( fie.getCommunityName()==null || fie.getCommunityName().equals(""))
		{
			viewhold.mPostWhere.setVisibility(View.GONE);
		}
		else
		{
			viewhold.mPostWhere.setVisibility(View.VISIBLE);
			viewhold.mPostWhere.setText(fie.getCommunityName()==null ? " " : fie.getCommunityName());
		}
		displayPollsInfo(viewhold, pos);
		displayAttachImage(pos, viewhold);
		// Cleared before refilling, since a recycled row still holds the previous post's document
		// and other file entries.
		viewhold.mAttachFileLayout.removeAllViews();

		// The doc helper reports whether it showed the container, so displayAttachEtc does not
		// hide it when there are documents but no other files.
		boolean isView = displayAttachDoc(pos, viewhold);
		displayAttachEtc(pos,viewhold, isView);
		displayLinksInfo(viewhold, pos);

		// Set on every bind, so later setOnClickPostContent calls reach recycled rows.
		viewhold.mPostContentLayout.setOnClickListener(mPostContentClickListener);
	}

	/**
	 * The poll block shows only for poll posts, with the title and "<label_poll_totalcount> :
	 * <count>".
	 */
	private void displayPollsInfo(ProfileViewHolder viewHolder, int position){
		if(mItemDataList.get(position).getUserPost().isPolls()) {
			viewHolder.mPollsLayout.setVisibility(View.VISIBLE);
			viewHolder.mPollsTitle.setText(mItemDataList.get(position).getUserPost().getPollTitle());
			viewHolder.mPollsTotalCount.setText(mContext.getString(R.string.label_poll_totalcount) + " : " + mItemDataList.get(position).getUserPost().getPollTotalCount());
		}else{
			viewHolder.mPollsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * All three slots are hidden first, then each IMG attachment, in list order, fills the next
	 * slot through addAttachImage. Slot numbers past 2 find no ImageView, so at most three images
	 * appear. The index i into the full attachment list is passed along for the tags.
	 */
	private void displayAttachImage(int position, ProfileViewHolder viewHolder)
	{
		FeedItemEntity fie = mItemDataList.get(position).getUserPost();
		viewHolder.mAttachImage1.setVisibility(View.GONE);
		viewHolder.mAttachImage2.setVisibility(View.GONE);
		viewHolder.mAttachImage3.setVisibility(View.GONE);

		if(fie.getAttachImageFileCount()>0)
		{
			int imageMapStatus;
			int galleryImageIndex = 0;
			for(int i=0;i<fie.getAttachFiles().size();i++){
				if(fie.getAttachFiles().get(i).getType().equals("IMG")){

					// Status 0 starts a download, marks the URL as requested and shows the avata_s
					// placeholder. Status 2 takes the bitmap from the map. Status 3 decodes the
					// cached file under the map's base path and falls back to the placeholder when
					// decoding yields null.
					imageMapStatus = mThumbnailImageMap.getImageStatus(fie.getAttachFiles().get(i).getThumbnail(), 0);
					Log.i("INFO", "imageMapStatus "+imageMapStatus+", thumbnail="+fie.getAttachFiles().get(i).getThumbnail());
					if (imageMapStatus == 0) {
						downloadAttachImage(position, i);
						mThumbnailImageMap.markRequestImage(fie.getAttachFiles().get(i).getThumbnail());
						addAttachImage(galleryImageIndex, BitmapFactory.decodeResource(mContext.getResources(),R.drawable.avata_s), viewHolder,position, i);
					} else if (imageMapStatus == 2) {
						addAttachImage(galleryImageIndex, mThumbnailImageMap.getImage(fie.getAttachFiles().get(i).getThumbnail()), viewHolder, position, i);
					} else if (imageMapStatus == 3) {
						Bitmap bm = BitmapUtil.getImageChachFileToBitmap(mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(fie.getAttachFiles().get(i).getThumbnail()));
						if (bm != null) {
							addAttachImage(galleryImageIndex, bm, viewHolder, position, i);
						} else {
							addAttachImage(galleryImageIndex, BitmapFactory.decodeResource(mContext.getResources(),R.drawable.avata_s), viewHolder, position, i);
						}
					}
					// The slot index advances per IMG entry, not per attachment, so a DOC entry
					// listed before an image does not use up a slot.
					galleryImageIndex++;
				}
			}
		}
	}

	/**
	 * Downloads the thumbnail of attachment index to the map's base path, under the URL's file
	 * name plus ".dat". The completion callback clears the request mark for that URL whatever the
	 * result.
	 */
	private void downloadAttachImage(int position, int index)
	{
		FeedItemEntity fie = mItemDataList.get(position).getUserPost();
		String filename = mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(fie.getAttachFiles().get(index).getThumbnail()) + ".dat";
		// A new controller is built for each request and posts through mUIHandle with
		// MSG_IMAGE_DOWNLOAD.
		FeedFunctionController ffc = new FeedFunctionController(mUIHandle, mContext);
		ffc.setOnImageDownloadCallback(new IImageDownloadCallBack()
		{
			@Override
			public void onDownloadComplete(int result, String url, String filename)
			{
				mThumbnailImageMap.removeMartRequestImage(url);
			}
		});
		ffc.downloadImageFile(fie.getAttachFiles(index).getThumbnail(), filename, MSG_IMAGE_DOWNLOAD);
	}


	/**
	 * Scales the bitmap by 1.5 on each axis before showing it: 80x60 becomes 120x90, and the int
	 * casts truncate, so a width of 81 becomes 121. Index 0 to 2 picks the ImageView and any other
	 * index does nothing. The tags hold the row position and attachment index as Strings for the
	 * image click listener.
	 */
	private void addAttachImage(int index, Bitmap bm,ProfileViewHolder viewHolder,int tagPosition, int tagIndex){
		int width = (int) (bm.getWidth()*1.5);
		int height = (int) (bm.getHeight()*1.5);
		ImageView iv = null;;
		if(index==0) {
			iv = viewHolder.mAttachImage1;
		}else if(index==1) {
			iv = viewHolder.mAttachImage2;
		}else if(index==2) {
			iv = viewHolder.mAttachImage3;
		}


		if (iv != null) {
			iv.setImageBitmap(Bitmap.createScaledBitmap(bm, width, height, true));
			iv.setVisibility(View.VISIBLE);
			iv.setTag(R.string.TAG_FEED_IMG_POS, Integer.toString(tagPosition));
			iv.setTag(R.string.TAG_FEED_IMG_IDX, Integer.toString(tagIndex));
		}
	}

	public void setOnClickAttachImageListener(View.OnClickListener l){
		mAttachImageClickListner = l;
	}

	public void setUserCommentOnClickListener(View.OnClickListener l){
		mUserCommentClickListener = l;
	}

	public void setAttachDocOnClickListener(View.OnClickListener listener){
		mAttachDocClickListener = listener;
	}

	/**
	 * Adds one inflated entry per DOC attachment, tagged with the row position and attachment
	 * index as Strings and given mAttachDocClickListener. Returns true whenever the doc count is
	 * positive, which tells displayAttachEtc that the container is already visible.
	 */
	private boolean displayAttachDoc(int position, ProfileViewHolder viewHolder){
		FeedItemEntity fie = mItemDataList.get(position).getUserPost();
		if(fie.getAttachDocFileCount()>0)
		{
			viewHolder.mAttachFileLayout.setVisibility(View.VISIBLE);

			for(int i=0;i<fie.getAttachFiles().size();i++)
			{
				if(fie.getAttachFiles(i).getType().equals("DOC")){

					LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout docAttach = (LinearLayout) inflater.inflate(R.layout.feeds_list_item_attach_doc, null);
					docAttach.setTag(R.string.TAG_FEED_DOC_POS, Integer.toString(position));
					docAttach.setTag(R.string.TAG_FEED_DOC_IDX, Integer.toString(i));
					TextView av = (TextView) docAttach.findViewById(R.id.attach_text);
					av.setText(fie.getAttachFiles(i).getName());
					docAttach.setOnClickListener(mAttachDocClickListener);
					viewHolder.mAttachFileLayout.addView(docAttach);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * ETC entries show only their name and carry no tags or listener. The container is hidden only
	 * when there are neither documents nor other files.
	 */
	private void displayAttachEtc(int position, ProfileViewHolder viewHolder, boolean isAttachDisplay)
	{
		FeedItemEntity fie = mItemDataList.get(position).getUserPost();
		if(fie.getAttachEtcFileCount()>0)
		{
			viewHolder.mAttachFileLayout.setVisibility(View.VISIBLE);
			for(int i=0;i<fie.getAttachFiles().size();i++)
			{
				if(fie.getAttachFiles(i).getType().equals("ETC")){
					LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout etcAttach = (LinearLayout) inflater.inflate(R.layout.feeds_list_item_attach_etc, null);
					TextView av = (TextView) etcAttach.findViewById(R.id.attach_text);
					av.setText(fie.getAttachFiles(i).getName());
					viewHolder.mAttachFileLayout.addView(etcAttach);
				}
			}
		}else{
			if(!isAttachDisplay)
				viewHolder.mAttachFileLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * The preview block appears only with a non-empty link title, and its image view only when a
	 * link image URL exists. The position is tagged as a String under TAG_POSITION for
	 * mLinksClickListner.
	 */
	private void displayLinksInfo(ProfileViewHolder viewHolder, int position)
	{
		FeedItemEntity fie = mItemDataList.get(position).getUserPost();
		if(fie.getLinkTitle()!=null && !fie.getLinkTitle().equals(""))
		{
			viewHolder.mLinksLayout.setVisibility(View.VISIBLE);
			viewHolder.mLinkTitle.setText(fie.getLinkTitle());
			viewHolder.mLinkUrl.setText(fie.getLinkUrl());
			if(fie.getLinkImage()!=null && !fie.getLinkImage().equals("")){
				viewHolder.mLinkImage.setVisibility(View.VISIBLE);
				displayLinksImage(viewHolder, position);
			}else{
				viewHolder.mLinkImage.setVisibility(View.GONE);
			}
			viewHolder.mLinksLayout.setTag(R.string.TAG_POSITION, Integer.toString(position));
		}else{
			viewHolder.mLinksLayout.setVisibility(View.GONE);
		}

	}


	/**
	 * Uses the same lookup as attached thumbnails, but with 1 as the status argument and no 1.5
	 * scaling. Status 0 requests the download, marks the URL and shows avata_s with corners
	 * rounded at radius 7 in an IMAGE_SIZE dp square. Status 3 with a cache file that will not
	 * decode falls back to that same placeholder.
	 */
	private void displayLinksImage(ProfileViewHolder viewHolder, int position)
	{
		FeedItemEntity fie = mItemDataList.get(position).getUserPost();
		String imageUrl = fie.getLinkImage();

		int imageMapStatus = mThumbnailImageMap.getImageStatus(imageUrl, 1);
		if (imageMapStatus == 0) {
			FeedFunctionController ffc = new FeedFunctionController(mUIHandle, mContext);
			ffc.setOnImageDownloadCallback(new IImageDownloadCallBack(){
				@Override
				public void onDownloadComplete(int result, String url, String filename) {
					mThumbnailImageMap.removeMartRequestImage(url);
				}
			});
			ffc.downloadImageFile(imageUrl, mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(imageUrl) + ".dat", MSG_IMAGE_DOWNLOAD);

			mThumbnailImageMap.markRequestImage(imageUrl);
			viewHolder.mLinkImage.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avata_s),
					7,
					BitmapUtil.getImageSizeDPtoPx(mActivity, IMAGE_SIZE),
					BitmapUtil.getImageSizeDPtoPx(mActivity, IMAGE_SIZE)));
		} else if (imageMapStatus == 2) {
			viewHolder.mLinkImage.setImageBitmap(mThumbnailImageMap.getImage(imageUrl));
		} else if (imageMapStatus == 3) {
			Bitmap bm = BitmapUtil.getImageChachFileToBitmap(mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(imageUrl));
			if (bm != null) {
				viewHolder.mLinkImage.setImageBitmap(bm);
			} else {
				viewHolder.mLinkImage.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avata_s),
						7,
						BitmapUtil.getImageSizeDPtoPx(mActivity, IMAGE_SIZE),
						BitmapUtil.getImageSizeDPtoPx(mActivity, IMAGE_SIZE)));
			}
		}
	}
}
