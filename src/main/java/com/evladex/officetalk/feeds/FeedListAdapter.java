/*
 * Binds feed entries into list rows and reuses each row's views through a holder kept in the row's
 * tag. getView draws one of two kinds of row. If the entry's message sequence is the "more" or
 * "moreing" sentinel added by setMore and setMoreIng, it draws a load-more row. Otherwise the
 * display helpers fill in the writer, time, text, counts, poll, attachments and link preview. Taps
 * and long presses become messages on the handler passed to the constructor, with the row position
 * in arg1, while link clicks open the URL directly. setFeedType and the listener setters must run
 * before the first getView, because the feed type is read there and listeners are attached only
 * when a row is inflated.
 */
package com.evladex.officetalk.feeds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.feeds.controller.FeedFunctionController;
import com.evladex.officetalk.feeds.model.IImageDownloadCallBack;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.feeds.to.FeedType;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.ImageMap;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * feed리스트 adapter 클래스
 */
public class FeedListAdapter  extends BaseAdapter{
	protected static final int MORESIG = 100;
	/**
	 * LISTITEMCLICKED and LISTITEMLONGCLICKED are the codes actually sent to mHandle by this
	 * adapter, each with the row position in arg1.
	 */
	protected static final int LISTITEMCLICKED = 101;
	protected static final int SWIFE_LEFT = 102;
	protected static final int SWIFE_RIGHT = 103;
	protected static final int LISTITEMLONGCLICKED = 104;
	/**
	 * Passed to FeedFunctionController.downloadImageFile as the message code for link thumbnail
	 * downloads.
	 */
	public static final int MSG_IMAGE_DOWNLOAD = 105;

	protected static final int CONTENTSMAXSIZE = 99;
	protected static final int BY_COMMUNITY_SIZE = 11;

	// 제스처를 터치리스너에서 사용하기 레퍼런스 변수
	GestureDetector mGestureDetector = null;
	View.OnTouchListener mGestureListener = null;
	/**
	 * The adapter's own shallow copy of the feed list: the entries are shared with the caller, but
	 * adding or removing entries on either list does not affect the other.
	 */
	private ArrayList<FeedItemEntity> mItemDataList;
	private LayoutInflater mInflater;
	private Context mContext;
	private int mLayoutResource;
	/**
	 * Receives the click and long-click messages and is also handed to FeedFunctionController for
	 * image downloads.
	 */
	private Handler mHandle; 
	/**
	 * Caches keyed by image URL, one rooted at the user picture directory and one at the thumbnail
	 * directory; getImageStatus on them picks how a picture is drawn.
	 */
	private ImageMap mUserImageMap;
	private ImageMap mThumbnailImageMap;
	private FeedActivity mFeedActivity;
	/**
	 * Rounded copy of the small avatar drawable, used as the placeholder for writer pictures, link
	 * thumbnails and attachment images that cannot be loaded.
	 */
	private Bitmap mDefaultImageAvatas;

	/**
	 * Dereferenced in getView and the display helpers, so setFeedType must be called before the
	 * list first draws.
	 */
	private FeedType mFeedType;

	/**
	 * Avatar side in dp; it is converted to pixels for the current device before the corners are
	 * rounded.
	 */
	private static final int IMAGE_SIZE = 46;
	
	public FeedListAdapter(Context context, int layoutResource, ArrayList<FeedItemEntity> aryList, Handler mHandler, FeedActivity fa) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Cloning means later changes the caller makes to its list stay invisible here until
		// setFeedListData is called with it.
		mItemDataList = (ArrayList<FeedItemEntity>) aryList.clone();
		mLayoutResource = layoutResource;
		mHandle = mHandler;
		mFeedActivity = fa;
		mUserImageMap = new ImageMap(FileUtil.DIR_USER_IMAGE, mFeedActivity);
		mThumbnailImageMap = new ImageMap(FileUtil.DIR_THUMNAIL, mFeedActivity);
		// The drawable is decoded at full size and only its rounded, resized copy is kept, so the
		// source bitmap is recycled right after.
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avata_s);
		mDefaultImageAvatas = BitmapUtil.getRoundedCornerBitmap(bm,
				7, BitmapUtil.getImageSizeDPtoPx(mFeedActivity, IMAGE_SIZE), BitmapUtil.getImageSizeDPtoPx(mFeedActivity, IMAGE_SIZE));
		try {
			bm.recycle();
		}	catch(Exception e)
		{
			LogWrite.e("FeedListAdapter", "bitmap recycle Excption - " + e.getMessage());
		}
	}
	
	/**
	 * Replaces all rows with a copy of the given list, which also drops any "more" sentinel, so
	 * setMore has to be called again if more data remains.
	 */
	public void setFeedListData(ArrayList<FeedItemEntity> aryList)
	{
		mItemDataList = (ArrayList<FeedItemEntity>) aryList.clone();
	}

	@Override
	public int getCount() {
		return mItemDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mItemDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when entries are inserted or removed.
		return position;
	}
	
	/**
	 * Appends a sentinel entry with message sequence "more", which getView draws as the load-more
	 * row. Passing false adds nothing. The list view shows the change only after
	 * notifyDataSetChanged.
	 */
	public void setMore(boolean more)
	{
		if(more)
		{
			FeedItemEntity i = new FeedItemEntity();
			i.setMessageSeq("more");
			mItemDataList.add(i);
		}
	}
	
	/**
	 * Switches the last entry to "moreing" so its row shows the loading text with a spinning
	 * image. It rewrites whatever entry is last, so it expects setMore(true) to have run first.
	 */
	public void setMoreIng()
	{
		mItemDataList.get(mItemDataList.size() -1).setMessageSeq("moreing");
	}
	
	/**
	 * Shared by all three attached-image views of every row; only rows inflated after this setter
	 * runs receive it.
	 */
	private OnClickListener mUploadImageClickListener = null;
	public void setOnClickUploadImageListener(OnClickListener l)
	{
		mUploadImageClickListener = l;
	}
	
	private OnClickListener mMoreButtonListener = null;
	public void setOnClickMoreButtonListener(OnClickListener l)
	{
		mMoreButtonListener = l;
	}
	
	
	/**
	 * Tells taps from long presses on the content area. One instance serves every row, so these
	 * fields always describe the most recent gesture: its down and up coordinates and whether its
	 * long press already fired.
	 */
	private OnTouchListener mContentLayoutListener = new OnTouchListener() {
	    private static final int LONG_PRESS = 2;
		int firstPosition_Y = 0;
		int lastPosition_Y = 0;
		int firstPosition_X = 0;
		int lastPosition_X = 0;
		private boolean isLongPress = false;
		
		// Created on the thread that builds the adapter. When the delayed LONG_PRESS arrives, it
		// forwards LISTITEMLONGCLICKED for that row and sets isLongPress, so the following release
		// is not also treated as a tap.
		private Handler mKeyHandler = new Handler(){
		    public void handleMessage(android.os.Message msg) 
		    {
		        switch (msg.what) { 
		            case LONG_PRESS: 
		            {
		            	Message targetMsg = mHandle.obtainMessage();
		            	targetMsg.what = LISTITEMLONGCLICKED;
		            	targetMsg.arg1 = msg.arg1;
		        		mHandle.sendMessage(targetMsg);
		        		isLongPress = true ;
		            	break; 
		            }
				}
		    }
		};
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The content layout's tag is the Integer position set at the end of getView.
			int iCellPosition = Integer.valueOf(v.getTag().toString());
			
			switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN:
				// A new gesture first clears the flag and any pending long press left from an
				// earlier one, then schedules its own after the system long-press timeout.
				isLongPress = false;
				mKeyHandler.removeMessages(LONG_PRESS); 
				Message msg = mKeyHandler.obtainMessage(); 
				msg.what = LONG_PRESS; 
				msg.arg1 = iCellPosition;
				mKeyHandler.sendMessageDelayed(msg, ViewConfiguration.getLongPressTimeout()); 
				// Coordinates are relative to the touched view and are compared with the release
				// point in swifeProc.
				firstPosition_Y = (int) event.getY();
				firstPosition_X = (int) event.getX();
				break;
			// Moving does not cancel the pending long press; only a release or cancel before the
			// timeout does.
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Once the long press has fired, the release is ignored, so one gesture never
				// produces both messages.
				if(!isLongPress ) {
					mKeyHandler.removeMessages(LONG_PRESS); 
					lastPosition_Y = (int) event.getY();
					lastPosition_X = (int) event.getX();
					swifeProc(event, true, iCellPosition, firstPosition_X, firstPosition_Y, lastPosition_X, lastPosition_Y);
				}
				break;
			// A cancelled gesture still removes the pending long press, but it passes false to
			// swifeProc, so it never counts as a tap.
			case MotionEvent.ACTION_CANCEL:
				if(!isLongPress ) {
					mKeyHandler.removeMessages(LONG_PRESS); 
					lastPosition_Y = (int) event.getY();
					lastPosition_X = (int) event.getX();
					swifeProc(event, false, iCellPosition, firstPosition_X, firstPosition_Y, lastPosition_X, lastPosition_Y);
				}
				break;
			}
			// Returning true consumes every event on the content layout, so this listener alone
			// decides what a touch there means.
			return true;
		}
	};
	
	/**
	 * Attached to the content TextView, whose position tag is set by displayContent.
	 */
	private OnLongClickListener mContentLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Message targetMsg = mHandle.obtainMessage();
			targetMsg.what = LISTITEMLONGCLICKED;
			targetMsg.arg1 = Integer.valueOf(v.getTag(R.string.TAG_POSITION).toString());
			mHandle.sendMessage(targetMsg);
			// Returning false reports the long click as not consumed.
			return false;
		}
	}; 
	
	/**
	 * Uses the string position tag set in displayLinksInfo. A null or empty link URL does nothing;
	 * otherwise the URL is opened with ACTION_VIEW from the feed activity.
	 */
	private OnClickListener mLinksClickListner = new OnClickListener() {
		@Override
		public void onClick(View v) {

			int pos = Integer.valueOf(v.getTag(R.string.TAG_POSITION).toString());
			
			if (mItemDataList.get(pos).getLinkUrl()!=null && !mItemDataList.get(pos).getLinkUrl().equals("")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(mItemDataList.get(pos).getLinkUrl()));
				mFeedActivity.startActivity(i);
			}
		}
	};

	/**
	 * Each document row it is set on carries tags for the item position and the index into that
	 * item's attach-file list.
	 */
	private OnClickListener mAttachDocClickListener = null;
	public void setAttachDocOnClickListener(OnClickListener listener){
		mAttachDocClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try 
		{
			FeedViewHolder viewHolder = null;
			if (convertView == null) 
			{
				// Inflation path: look up every view once, store the views in a holder and attach
				// the listeners that are current right now.
				convertView = mInflater.inflate(mLayoutResource, parent, false);
				viewHolder = new FeedViewHolder();
				
				viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentlayout);
				viewHolder.moreLayout = (LinearLayout) convertView.findViewById(R.id.morelayout);
				viewHolder.likeAndReplyContent = (LinearLayout) convertView.findViewById(R.id.like_and_reply_content);

				viewHolder.moreTitle = (TextView) convertView.findViewById(R.id.moretitle);
				viewHolder.moreTitleImage = (ImageView) convertView.findViewById(R.id.moretitleimage);
				viewHolder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);

				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.content = (TextView) convertView.findViewById(R.id.feed_content);
				viewHolder.contentMore = (TextView) convertView.findViewById(R.id.feed_content_more);
				viewHolder.replyCountIcon = (ImageView) convertView.findViewById(R.id.replycount_icon);
				viewHolder.replyCount = (TextView) convertView.findViewById(R.id.replycount);
				viewHolder.likeCountIcon = (ImageView) convertView.findViewById(R.id.likecount_icon);
				viewHolder.likeCount = (TextView) convertView.findViewById(R.id.likecount);
				viewHolder.device = (TextView) convertView.findViewById(R.id.device);
				viewHolder.where = (TextView) convertView.findViewById(R.id.where);
				viewHolder.uploadAttachFileLayout = (LinearLayout) convertView.findViewById(R.id.content_upload_attech_layout);
				viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
				viewHolder.uploadImage1 = (ImageView)convertView.findViewById(R.id.upload_image1);
				viewHolder.uploadImage2 = (ImageView)convertView.findViewById(R.id.upload_image2);
				viewHolder.uploadImage3 = (ImageView)convertView.findViewById(R.id.upload_image3);

				viewHolder.linksLayout = (LinearLayout) convertView.findViewById(R.id.links_layout);
				viewHolder.linkImage = (ImageView) convertView.findViewById(R.id.link_image);
				viewHolder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
				viewHolder.linkUrl = (TextView) convertView.findViewById(R.id.link_url);
				viewHolder.pollLayout = (LinearLayout) convertView.findViewById(R.id.polls_layout);
				viewHolder.pollTitle = (TextView) convertView.findViewById(R.id.poll_title);
				viewHolder.pollTotalCount = (TextView) convertView.findViewById(R.id.poll_total_count);

				viewHolder.uploadImage1.setOnClickListener(mUploadImageClickListener);
				viewHolder.uploadImage2.setOnClickListener(mUploadImageClickListener);
				viewHolder.uploadImage3.setOnClickListener(mUploadImageClickListener);

				viewHolder.content.setOnLongClickListener(mContentLongClickListener);
				viewHolder.linksLayout.setOnClickListener(mLinksClickListner);
				
				// For feed type index 4 the content layout gets no touch listener, so taps there
				// send no LISTITEMCLICKED.
				if (mFeedType.getIndex() != 4) {
						viewHolder.contentLayout.setOnTouchListener(mContentLayoutListener);
				}
				
				viewHolder.moreLayout.setOnClickListener(mMoreButtonListener);
				
				// Later calls for a recycled row read this holder back instead of looking the
				// views up again.
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (FeedViewHolder) convertView.getTag();
			}

			// If the layout lacks any of these views, the row is returned without binding data.
			if(viewHolder != null && viewHolder.contentLayout != null && viewHolder.userImage != null && viewHolder.time != null && viewHolder.content != null
					&& viewHolder.replyCount != null && viewHolder.uploadAttachFileLayout != null && viewHolder.uploadImage1 != null
					&& viewHolder.uploadImage2 != null && viewHolder.uploadImage3 != null && viewHolder.where != null ) 
			{
				
				// The feed type is the same for every row, so these views are only ever hidden
				// here, never shown again.
				if (mFeedType.getIndex() == 4) {
					viewHolder.likeAndReplyContent.setVisibility(View.GONE);
					viewHolder.device.setVisibility(View.GONE);
				}

				// Sentinel rows hide the feed content and show only the load-more layout.
				if (mItemDataList.get(position).getMessageSeq().equals("more") ||  mItemDataList.get(position).getMessageSeq().equals("moreing")) 
				{
					viewHolder.contentLayout.setVisibility(View.GONE);
					viewHolder.moreLayout.setVisibility(View.VISIBLE);
					
					if(mItemDataList.get(position).getMessageSeq().equals("more"))
					{
						viewHolder.moreTitle.setText(mContext.getString(R.string.alert_more));
						// A recycled view may still carry the spinner from a "moreing" row, so the
						// animation is cleared before the image is hidden.
						viewHolder.moreTitleImage.clearAnimation();
						viewHolder.moreTitleImage.setVisibility(View.GONE);
					}
					else
					{
						viewHolder.moreTitle.setText(mContext.getString(R.string.alert_moring));
						viewHolder.moreTitleImage.setVisibility(View.VISIBLE);
						// The rotation is loaded fresh on each bind and set to repeat until the
						// row is rebound as something else.
						Animation rotateAnimation =  AnimationUtils.loadAnimation(mContext, R.anim.pull_to_refresh);
						rotateAnimation.setRepeatCount(Animation.INFINITE);
						viewHolder.moreTitleImage.startAnimation(rotateAnimation);
					}
				} 
				else 
				{
					viewHolder.contentLayout.setVisibility(View.VISIBLE);
					viewHolder.moreLayout.setVisibility(View.GONE);
					viewHolder.replyCount.setTag(Integer.valueOf(position));
					displayWriteTime(viewHolder, position);
					
					if(mItemDataList.get(position).getCommunityName()!=null && !mItemDataList.get(position).getCommunityName().equals(""))
					{
						viewHolder.where.setText(mItemDataList.get(position).getCommunityName());
					}
					else
						viewHolder.where.setText("");

					displayWriterInfo(viewHolder, position);

					displayContent(mItemDataList.get(position).getMessage(), mItemDataList.get(position).getUserSeq(), viewHolder, position);

					displayLikeReplyCount(viewHolder, position);

					viewHolder.device.setText("from " + mItemDataList.get(position).getDeviceType());

					displayPollsInfo(viewHolder, position);

					displayAttachImage(position, viewHolder);
					
					// Cleared before document and other attachments are added, otherwise a
					// recycled row would keep the previous item's attachment views.
					viewHolder.uploadAttachFileLayout.removeAllViews();

					// True when the item reports any document attachments; displayAttachEtc uses
					// it to decide whether it may hide the shared layout.
					boolean isView = displayAttachDoc(position, viewHolder);

					displayAttachEtc(position, viewHolder, isView);

					displayLinksInfo(viewHolder, position);
					
					// Set last so mContentLayoutListener reads this row's current position when it
					// is touched.
					viewHolder.contentLayout.setTag(Integer.valueOf(position));
					
				}
			}
		} 
		catch(NullPointerException e) {
			// Either exception is only logged, and the row is returned however far binding got.
			LogWrite.e("FeedListAdapter", "getView NullPointerException=" + e.getMessage());
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			LogWrite.e("FeedListAdapter", "getView ArrayIndexOutOfBoundsException=" + e.getMessage());
		}
		return convertView;
	}

	private void displayPollsInfo(FeedViewHolder viewHolder, int position) {
		if (mItemDataList.get(position).isPolls()) 
		{
			viewHolder.pollLayout.setVisibility(View.VISIBLE);
			viewHolder.pollTitle.setText(mItemDataList.get(position).getPollTitle());
			// Total count is the localized label followed by " : " and the raw value from the
			// entity.
			viewHolder.pollTotalCount.setText(mContext.getString(R.string.label_poll_totalcount) + " : " + mItemDataList.get(position).getPollTotalCount());
		}
		else
		{
			viewHolder.pollLayout.setVisibility(View.GONE);
		}
	}

	private void displayLinksInfo(FeedViewHolder viewHolder, int position) {
		// A link preview appears only when a title is present; the URL and image are optional
		// parts of it.
		if (mItemDataList.get(position).getLinkTitle()!=null && !mItemDataList.get(position).getLinkTitle().equals("")) 
		{
			viewHolder.linksLayout.setVisibility(View.VISIBLE);
			viewHolder.linkTitle.setText(mItemDataList.get(position).getLinkTitle());						
			viewHolder.linkUrl.setText(mItemDataList.get(position).getLinkUrl());
			if (mItemDataList.get(position).getLinkImage()!=null && !mItemDataList.get(position).getLinkImage().equals("")) 
			{
				viewHolder.linkImage.setVisibility(View.VISIBLE);
				displayLinksImage(viewHolder, position);
			}
			else
			{
				viewHolder.linkImage.setVisibility(View.GONE);
			}
			// Stored as a string because mLinksClickListner parses it with Integer.valueOf.
			viewHolder.linksLayout.setTag(R.string.TAG_POSITION, Integer.toString(position));
		}
		else
		{
			viewHolder.linksLayout.setVisibility(View.GONE);
		}
	}

	private void displayLinksImage(FeedViewHolder viewHolder, int position) {
		String imageUrl = mItemDataList.get(position).getLinkImage();
		// Status 0 starts a download, 2 uses the in-memory image, 3 decodes the cached file, and
		// any other status leaves the image view as it is.
		int imageMapStatus = mThumbnailImageMap.getImageStatus(imageUrl, 1);
		if (imageMapStatus == 0)
		{						
			// A new controller is made for each request, and its callback clears the URL's request
			// mark through removeMartRequestImage once the download completes.
			FeedFunctionController ffc = new FeedFunctionController(mHandle, mContext);
			ffc.setOnImageDownloadCallback(new IImageDownloadCallBack() {
				@Override
				public void onDownloadComplete(int result, String url, String filename) {
					mThumbnailImageMap.removeMartRequestImage(url);
				}
			});
			ffc.downloadImageFile(imageUrl, mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(imageUrl) + ".dat", MSG_IMAGE_DOWNLOAD);
			// Marked after the download starts, and the placeholder is shown until the list is
			// drawn again.
			mThumbnailImageMap.markRequestImage(imageUrl);
			viewHolder.linkImage.setImageBitmap(mDefaultImageAvatas);
		}
		else if (imageMapStatus == 2)
		{
			viewHolder.linkImage.setImageBitmap(mThumbnailImageMap.getImage(imageUrl));
		}
		else if (imageMapStatus == 3)
		{
			// Decoding can fail, in which case the placeholder is shown instead.
			Bitmap bm = BitmapUtil.getImageChachFileToBitmap(
					mThumbnailImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(imageUrl));
			if(bm != null)
				viewHolder.linkImage.setImageBitmap(bm);
			else
				viewHolder.linkImage.setImageBitmap(mDefaultImageAvatas);
		}
	}

	private void displayWriterInfo(FeedViewHolder viewHolder, int position) {

		// A userSeq of "-1" shows the default avatar and the item's name. displayContent
		// also greys out the text for such rows.
		if (mItemDataList.get(position).getUserSeq().equals("-1"))
		{
			viewHolder.userImage.setImageBitmap(mDefaultImageAvatas);
			viewHolder.name.setText(mItemDataList.get(position).getName());
		}
		else
		{
			//이름표시			
			viewHolder.name.setText(mItemDataList.get(position).getName());
			//사진
			if(mItemDataList.get(position).getImageURL() != null && !mItemDataList.get(position).getImageURL().equals(""))
			{
				// Status 2 or 3 shows the cached picture; any other status shows the default
				// image until FeedActivity has fetched the picture.
				if(mUserImageMap.getImageStatus(mItemDataList.get(position).getImageURL(), 1) == 2)
				{
					// Status 2 uses the cached image as it is, while status 3 decodes the file and
					// rounds it like the placeholder.
					viewHolder.userImage.setImageBitmap(mUserImageMap.getImage(mItemDataList.get(position).getImageURL()));
				}
				else if(mUserImageMap.getImageStatus(mItemDataList.get(position).getImageURL(), 1) == 3)
				{
					Bitmap bm = BitmapUtil.getImageChachFileToBitmap(
							mUserImageMap.getBasePath() + StringUtil.getFileNameExtractFromURL(mItemDataList.get(position).getImageURL()));
					if(bm != null)
					{
						Bitmap bmr = BitmapUtil.getRoundedCornerBitmap(bm,
								7, BitmapUtil.getImageSizeDPtoPx(mFeedActivity, IMAGE_SIZE), BitmapUtil.getImageSizeDPtoPx(mFeedActivity, IMAGE_SIZE));
						viewHolder.userImage.setImageBitmap(bmr); 
						try {
							// Only the rounded copy is displayed, so the decoded source is
							// recycled, and a failure there is only logged.
							bm.recycle();
						} catch(Exception e)
						{
							LogWrite.e("FeedListAdapter", "getView Bitmap Recycle Exception - " + e.getMessage());
						}
					}
					else
					{
						viewHolder.userImage.setImageBitmap(mDefaultImageAvatas); 
					}
				}
				else
				{
					viewHolder.userImage.setImageBitmap(mDefaultImageAvatas);
				}
			}
			else
			{
				viewHolder.userImage.setImageBitmap(mDefaultImageAvatas); 
			}
		}
	}

	private void displayWriteTime(FeedViewHolder viewHolder, int position) {

		String time = "";
		try 
		{
			// The current time in the same 14-digit yyyyMMddHHmmss form serves as the reference
			// point for the social-time conversion.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	        Date d = new Date();
	        String strWriteDate = mItemDataList.get(position).getTime();
			String date = df.format(d);
			
			
			// Only an exact "normal" selects the absolute form; null or any other value gets the
			// social form.
			if(mItemDataList.get(position).getTimeDisplayType() != null && mItemDataList.get(position).getTimeDisplayType().equals(
					"normal"))
				time = ConvertUtil.convertNormalTime(mContext, strWriteDate);
			else
				time = ConvertUtil.convertSocialTime(mContext, strWriteDate, date);
			
		 } 
		 catch (Exception e) 
		 {
			// Any failure leaves time empty, so the row shows a blank time instead of a recycled
			// row's old text.
			LogWrite.e("FeedListAdapter", "getView Exception=" + e.getMessage());
		}
		 
		 viewHolder.time.setText(time);
	}

	/**
	 * Counts arrive as strings. A value like "3" is shown in the highlight colour with the "on"
	 * icon, while null, "0" or the literal text "null" shows "0" in the muted colour with the
	 * "off" icon.
	 */
	private void displayLikeReplyCount(FeedViewHolder viewHolder, int position) {
		if (mFeedType.getIndex() == 4) {
			viewHolder.likeLayout.setVisibility(View.GONE);
		} else {
			viewHolder.likeLayout.setVisibility(View.VISIBLE);
			if(mItemDataList.get(position).getReplyCnt() != null && !mItemDataList.get(position).getReplyCnt().equals("0") &&
					!mItemDataList.get(position).getReplyCnt().equals("null"))
			{
				viewHolder.replyCount.setText(mItemDataList.get(position).getReplyCnt());
				viewHolder.replyCount.setTextColor(Color.parseColor("#ff6c00"));
				viewHolder.replyCountIcon.setImageResource(R.drawable.btn_timeline_reply_on);
			}
			else
			{
				viewHolder.replyCount.setText("0");
				viewHolder.replyCount.setTextColor(Color.parseColor("#FFa7a7a7"));
				viewHolder.replyCountIcon.setImageResource(R.drawable.btn_timeline_reply_off);
			}
			
			if(mItemDataList.get(position).getLikeCnt() != null && !mItemDataList.get(position).getLikeCnt().equals("0") &&
					!mItemDataList.get(position).getLikeCnt().equals("null"))
			{
				viewHolder.likeCount.setText(mItemDataList.get(position).getLikeCnt());
				viewHolder.likeCount.setTextColor(Color.parseColor("#ff6c00"));
				viewHolder.likeCountIcon.setImageResource(R.drawable.btn_timeline_like_on);
			}
			else
			{
				viewHolder.likeCount.setText("0");
				viewHolder.likeCount.setTextColor(Color.parseColor("#FFa7a7a7"));
				viewHolder.likeCountIcon.setImageResource(R.drawable.btn_timeline_like_off);
			}
		}
	}

	private void displayContent(String message, String userSeq, FeedViewHolder viewHolder, int position) {

		boolean isElip = false;
		// The line check comes first. For example, a 20-line message is cut to 15 lines with
		// "+more" shown, while a 3-line message of 600 characters is cut by elipSize to 500. The
		// length check only runs for messages of 15 lines or fewer.
		if(StringUtil.countLines(message) > 15)
		{
			message = StringUtil.elipLineCount(message, 15);
			isElip = true;
		}

		if(!isElip)
		{
			if(message.length() > 500)
			{
				message = StringUtil.elipSize(message, 500);
	    		isElip = true;
			}
		}
			// Link markup is added before HTML parsing. If parsing throws, the shortened message
			// is shown as plain text with no markup and no links.
			String msessageLinked = StringUtil.setLinkedText(message);
			SpannableStringBuilder sps = new SpannableStringBuilder();
			SpannableString ss;
			try {
				Spanned s = Html.fromHtml(msessageLinked);
				ss = new SpannableString(s);
			} catch (Exception e) {
				LogWrite.e("FeedListAdapter", "Exception " + e.getMessage() + ", " + msessageLinked);
				ss = new SpannableString(message);
			}

			// The span covers the whole text, using the same muted colour as zero counts.
			if (userSeq.equals("-1")) {
				ss.setSpan(new ForegroundColorSpan(0xFFA7A7A7), 0, ss.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			sps.append(ss);
			
			if (isElip) {
				viewHolder.contentMore.setVisibility(View.VISIBLE);
				viewHolder.contentMore.setText("+" + mContext.getString(R.string.label_more));
			} else {
				viewHolder.contentMore.setVisibility(View.GONE);
			}
			viewHolder.content.setText(sps);
			viewHolder.content.setLinkTextColor(Color.parseColor("#03005E"));
			// LinkMovementMethod makes the link spans in the text respond to touches.
			viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
			// Read by mContentLongClickListener to report which row was long-pressed.
			viewHolder.content.setTag(R.string.TAG_POSITION, Integer.valueOf(position));			
	}

	private void displayAttachImage(int position, FeedViewHolder viewHolder) {
		// All three slots are hidden first, so a recycled row never shows a previous item's
		// images.
		viewHolder.uploadImage1.setVisibility(View.GONE); 
		viewHolder.uploadImage2.setVisibility(View.GONE); 
		viewHolder.uploadImage3.setVisibility(View.GONE); 

		if (mItemDataList.get(position).getAttachImageFileCount() > 0)
		{
			int galleryImageIndex = 0;
			// galleryImageIndex counts only IMG entries and picks the slot, while i stays the
			// index into the full list and goes into the tag. For example, files [DOC, IMG, IMG]
			// fill slots 0 and 1 with tag indexes 1 and 2.
			for (int i = 0; i < mItemDataList.get(position).getAttachFiles().size(); i++) {
				if(((FeedItemEntity.Files) mItemDataList.get(position).getAttachFiles().get(i)).getType().equals("IMG"))
				{
					// The thumbnail is read from the thumbnail directory by the file name taken
					// from its URL. If it cannot be decoded, the placeholder is used instead.
					String filename =  FileUtil.DIR_THUMNAIL + 
							StringUtil.getFileNameExtractFromURL(((FeedItemEntity.Files) mItemDataList.get(position).getAttachFiles().get(i)).getThumbnail());
					Bitmap bm = BitmapUtil.getImageChachFileToBitmap(filename);

					if(bm != null)
					{
						addAttachImage(galleryImageIndex, bm, viewHolder, position, i);
					}
					else
					{
						addAttachImage(galleryImageIndex, mDefaultImageAvatas, viewHolder, position, i);
					}
					galleryImageIndex++;
				}
			}
		}

	}

	private void addAttachImage(int index, Bitmap bm, FeedViewHolder viewHolder, int tagPosition, int tagIndex) {
		// Both sides are scaled by 1.5 and truncated, so a 45x33 bitmap becomes 67x49.
		int width = (int)(bm.getWidth() * 1.5);
		int height = (int)(bm.getHeight() * 1.5);
		
		ImageView iv = null;
		// Only three slots exist, so any image with an index of 3 or more is skipped.
		if(index == 0)
			iv = viewHolder.uploadImage1;
		else if(index == 1)
			iv = viewHolder.uploadImage2;
		else if(index == 2)
			iv = viewHolder.uploadImage3;
		if(iv != null)
		{
			// A new scaled bitmap is created on every bind; the tags tell the shared click
			// listener which item and which attach file was tapped.
			iv.setImageBitmap(Bitmap.createScaledBitmap(bm, width, height, true));
			iv.setVisibility(View.VISIBLE);
			iv.setTag(R.string.TAG_FEED_IMG_POS, Integer.toString(tagPosition)); 
			iv.setTag(R.string.TAG_FEED_IMG_IDX, Integer.toString(tagIndex));
		}
	}

	/**
	 * The return value follows getAttachDocFileCount, not the number of document views actually
	 * added.
	 */
	private boolean displayAttachDoc(final int position, FeedViewHolder viewHolder) {

		if (mItemDataList.get(position).getAttachDocFileCount() > 0) 
		{				
			viewHolder.uploadAttachFileLayout.setVisibility(View.VISIBLE);
				
			for (int i = 0; i < mItemDataList.get(position).getAttachFiles().size(); i++)
			{
				if(mItemDataList.get(position).getAttachFiles(i).getType().equals("DOC"))
				{
					// Each document gets its own inflated row, tagged with the item position and
					// the attach-file index, so the one shared listener can tell rows apart.
					LinearLayout docAttach= (LinearLayout) ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
									R.layout.feeds_list_item_attach_doc, null);
					docAttach.setTag(R.string.TAG_FEED_DOC_POS, Integer.toString(position));
					docAttach.setTag(R.string.TAG_FEED_DOC_IDX, Integer.toString(i));
					docAttach.setOnClickListener(mAttachDocClickListener);
		
					final TextView av = (TextView) docAttach.findViewById(R.id.attach_text);
					av.setText(mItemDataList.get(position).getAttachFiles(i).getName());
					viewHolder.uploadAttachFileLayout.addView(docAttach); 
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * isAttachDisplay is the result of displayAttachDoc, so items with documents keep the shared
	 * layout visible even without other attachments.
	 */
	private void displayAttachEtc(int position, FeedViewHolder viewHolder,
			boolean isAttachDisplay) {
		if (mItemDataList.get(position).getAttachEtcFileCount() > 0) {					
			viewHolder.uploadAttachFileLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mItemDataList.get(position).getAttachFiles().size(); i++)
			{
				if(mItemDataList.get(position).getAttachFiles(i).getType().equals("ETC"))
				{
					LinearLayout etcAttach = (LinearLayout) ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.feeds_list_item_attach_etc, null);
					final TextView av = (TextView) etcAttach.findViewById(R.id.attach_text);
					av.setText(mItemDataList.get(position).getAttachFiles(i).getName());
					viewHolder.uploadAttachFileLayout.addView(etcAttach);
				}
			}
		} else {
			// The layout is hidden only when neither documents nor other files were shown.
			if(!isAttachDisplay)
				viewHolder.uploadAttachFileLayout.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Holds the views of one inflated row so recycled rows skip findViewById; it is stored in the
	 * row's tag.
	 */
	public class FeedViewHolder {
		public LinearLayout contentLayout, moreLayout, pollLayout, likeLayout, likeAndReplyContent;
		public LinearLayout linksLayout;
		public ImageView moreTitleImage, userImage, linkImage;
		public ImageView uploadImage1, uploadImage2, uploadImage3, likeCountIcon, replyCountIcon;
		public TextView moreTitle, time, name, content, contentMore, replyCount, likeCount, device, where, linkTitle, linkUrl, pollTitle, pollTotalCount;
		public ArrayList<ImageView> uploadImage;
		public LinearLayout uploadAttachFileLayout;
	}
	
	/**
	 * Only a completed tap produces a message. It needs bClicked and less than 30 pixels of travel
	 * on each axis: a down at (100,200) and an up at (120,210) gives 20 and 10, so it counts. An
	 * up at (140,200) gives 40, so it sends nothing.
	 */
	private void swifeProc(MotionEvent event, boolean bClicked,
			int iCellPosition, int firstPosition_X, int firstPosition_Y,
			int lastPosition_X, int lastPosition_Y) {
		
		try {
			Message msg = mHandle.obtainMessage();
			msg.arg1 = iCellPosition;
			
			if(Math.abs(lastPosition_Y - firstPosition_Y) < 30 && Math.abs(lastPosition_X - firstPosition_X) < 30 && bClicked)
			{
				msg.what = LISTITEMCLICKED;
				mHandle.sendMessage(msg);
			}
		} catch (Exception e) {
			LogWrite.e("FeedListAdapter", "swifeProc Exception=" + e.getMessage());
		}
	}
	
	 /**
	  * Must be called before the first getView, because rows read the type both when they are
	  * inflated and when they are bound.
	  */
	 public void setFeedType(FeedType feedType) {
		mFeedType = feedType;
	}

}
