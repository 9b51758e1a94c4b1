/*
 * Shows one or more attached images in a swipeable pager. Each page's full image is loaded from
 * local storage when it is present; otherwise the page shows a thumbnail and asks the controller
 * to download the full file. The user can then save the shown image into a drive folder. The
 * launch intent's view type decides how getParam builds the item list, and each instantiated page
 * stores its view holder on its item so later calls can redraw or save that page. Download results
 * come back through mHandler, and mSelectedPage, set by the page-change listener, picks which page
 * is redrawn or saved.
 */
package com.evladex.officetalk.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.imageviewer.controller.ImageVeiwController;
import com.evladex.officetalk.imageviewer.to.ImageItemEntity;
import com.evladex.officetalk.imageviewer.view.OTViewPager;
import com.evladex.officetalk.imageviewer.view.ViewTouchImage;
import com.evladex.officetalk.imageviewer.view.ViewTouchListener;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity {
	/**
	 * Intent extra keys read by getParam; INTENT_VEIWTYPE must hold one of the three VEIWTYPE_
	 * values below, otherwise no item is added and the pager stays empty.
	 */
	public static final String INTENT_VEIWTYPE = "viewtype";
	public static final String INTENT_THUNNAIL_PATH = "thumnailpath";
	public static final String INTENT_ATT_ID = "att_id";
	public static final String INTENT_ATT_NAME = "att_name";
	public static final String INTENT_FILE_ID = "file_id";
	public static final String INTENT_MESSAGE_SEQ = "message_seq";
	public static final String INTENT_IMAGE_INFO = "IMAGE_INFO";
	public static final String INTENT_IMAGE_INFO_LIST = "IMAGE_INFO_LIST";
	public static final String INTENT_IMAGE_INFO_LIST_CUR_POS = "IMAGE_INFO_LIST_CUR_POS";
	public static final String VEIWTYPE_FEED_ATTACH = "type_feed_attach";
	public static final String VEIWTYPE_FEED_ATTACH_LIST = "type_feed_attach_list";
	public static final String VEIWTYPE_CHAT_ATTACH = "type_chat_attach";
	/**
	 * Compared against msg.arg1 of MSG_ATT_DOWN_COMPLETE in mHandler; only RESULT_SUCCESS leads to
	 * a redraw, and any other value shows the failure toast.
	 */
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_SUCCESS = 1;
	/**
	 * Message codes for mHandler; only MSG_ATT_DOWN_COMPLETE is acted on, and every other code
	 * falls to the default branch and is ignored.
	 */
	public static final int MSG_ATT_DOWN_COMPLETE = 1;
	public static final int MSG_ATT_DOWN_START = 2;
	public static final int MSG_ATT_DOWN_STATUS = 3;
	public static final int MSG_ATT_DOWN_END = 4;
	public static final int MSG_ATT_SDCARD_LOAD = 5;
	
	private OTViewPager mPager;
	private PagerAdapterClass mPagerAdapter;
	/**
	 * Starts at 0 and is changed only in onPageSelected; both the save button and
	 * download-complete handling act on this index.
	 */
	private int mSelectedPage;
	private ImageVeiwController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The controller receives mHandler so it can post download results back to this activity.
		mController = new ImageVeiwController(this,mHandler);
		initialize();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown; saving goes through the
		// navigation bar button instead.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		mPagerAdapter.destory();
		super.onDestroy();
	}

	/**
	 * Order matters: getParam adds items to mPagerAdapter, which initializeBody creates and
	 * attaches to the pager.
	 */
	private void initialize() {
		initializeNaviWidget();
		initializeBody();
		
		getParam();
	}
	
	private void initializeNaviWidget() {
		NaviWidget naviWidget = (NaviWidget)findViewById(R.id.navigationbar);
		naviWidget.setText(getString(R.string.activity_title_imageviewer));
		naviWidget.setRightBtnText(getString(R.string.label_save));
		naviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_img));
		naviWidget.setRightBtnOnClickListener(mSaveImageListener);
	}
	
	private void initializeBody() {
		LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);
		LayoutInflater.from(this).inflate(R.layout.imageview_frame, llBody);
		
		mPager = (OTViewPager) findViewById(R.id.pager);
		mPagerAdapter = new PagerAdapterClass(getApplicationContext());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPageChange);
	}
	
	/**
	 * Builds the item list from the intent in one of three ways: a single parceled feed entity, a
	 * parceled list plus a start position, or a chat entity assembled from separate string extras.
	 * notifyDataSetChanged runs after the items are added, so the pager sees the final count at
	 * once.
	 */
	private void getParam() {
		Intent intentValue = getIntent();
		
		if (intentValue.getStringExtra(INTENT_VEIWTYPE).equals(VEIWTYPE_FEED_ATTACH)) {
			ImageItemEntity iie = intentValue.getExtras().getParcelable(INTENT_IMAGE_INFO);
			mPagerAdapter.addItem(iie);
			mPagerAdapter.notifyDataSetChanged();
		}
		//이미지의 행이 넘어오는 경우 이임지들로 pageviewer render
		else if (intentValue.getStringExtra(INTENT_VEIWTYPE).equals(VEIWTYPE_FEED_ATTACH_LIST)) {
			
			// The start position arrives as a string extra and is parsed; for example "2" opens
			// the pager on the third image.
			int curPos = Integer.valueOf(intentValue.getStringExtra(INTENT_IMAGE_INFO_LIST_CUR_POS).toString());
			
			ArrayList<ImageItemEntity> iiel = intentValue.getParcelableArrayListExtra(INTENT_IMAGE_INFO_LIST);
			for(ImageItemEntity iie : iiel){
				mPagerAdapter.addItem(iie);
			}
			mPagerAdapter.notifyDataSetChanged();
			// Called after notifyDataSetChanged so the adapter already reports the full count when
			// the position is applied.
			mPager.setCurrentItem(curPos,true);
			
		}
		else if (intentValue.getStringExtra(INTENT_VEIWTYPE).equals(VEIWTYPE_CHAT_ATTACH)) {
			ImageItemEntity iie = new ImageItemEntity();
			// The view type is set here because displayContent chooses the chat or feed loading
			// path from it; a feed entity without a known type shows the failure toast there.
			iie.setViewType(VEIWTYPE_CHAT_ATTACH);
			iie.setThumbnailPath(intentValue.getStringExtra(INTENT_THUNNAIL_PATH));
			iie.setAttachID(intentValue.getStringExtra(INTENT_ATT_ID));
			iie.setAttachName(intentValue.getStringExtra(INTENT_ATT_NAME));
			
			mPagerAdapter.addItem(iie);
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Receives download results from the controller. On success the page is redrawn only when
	 * msg.arg2 equals the selected page. A download that finishes for an off-screen page is shown
	 * once that page is selected again, when onPageSelected calls updateDisplay and the file is
	 * found on disk.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ATT_DOWN_COMPLETE:
				if (msg.arg1 == RESULT_SUCCESS) {
					if(msg.arg2==mSelectedPage){ //데이타를 다시로딩
						mPagerAdapter.updateDisplay(mSelectedPage);
					}
				} else {
					Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_download_fail)+"\n"+msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Saves whichever page is currently selected, using the bitmap kept in that page's holder.
	 */
	private View.OnClickListener mSaveImageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPagerAdapter.saveBitmap(mSelectedPage);
		
		}
	};
	
	/**
	 * Adapter owning the ordered item list; a page position is the list index, which is also what
	 * the image view tag and displayPageInfo use.
	 */
	private class PagerAdapterClass extends PagerAdapter {

		private LayoutInflater mInflater;
		private ArrayList<ImageItemEntity> mItemList;
		
		
		public PagerAdapterClass(Context context) {
			mInflater = LayoutInflater.from(context);
			mItemList = new ArrayList<ImageItemEntity>();
		}

		public void addItem(ImageItemEntity item){
			mItemList.add(item);
		}
		
		/**
		 * One listener shared by every page's image view; it identifies the page through the
		 * view's tag.
		 */
		private ViewTouchListener mViewTouchListener = new ViewTouchListener() {
			
			@Override
			public void onScaleChangeListener(View v, boolean isZoom) {
				// paging is disabled while the image is zoomed
				if(isZoom){
					mPager.setPageMoveEnable(false);
				}
				else{
					mPager.setPageMoveEnable(true);
				}
			}
			
			@Override
			public void onTouchUpListener(View v) {
				// The tag set in displayContent holds the page index as a string, so it is parsed
				// back to find that page's holder.
				int pos = Integer.valueOf(v.getTag().toString());
				PagerViewHolder tempHolder = mItemList.get(pos).getViewHolder();
				
				// Both overlays are toggled together, keyed on the content layout's visibility, so
				// one tap hides them and the next shows them again.
				if(tempHolder.mContentLayout.getVisibility() == View.GONE){
					tempHolder.mContentLayout.setVisibility(View.VISIBLE);
					tempHolder.mPageInfoLayout.setVisibility(View.VISIBLE);
				}
				else{
					tempHolder.mContentLayout.setVisibility(View.GONE);
					tempHolder.mPageInfoLayout.setVisibility(View.GONE);
				}
				
			}

			
		};
		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return pager == obj;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			View v = mInflater.inflate(R.layout.imageview, null);
			PagerViewHolder pagerViewHolder = new PagerViewHolder();
			
			pagerViewHolder.mImageFrame = (FrameLayout) v.findViewById(R.id.image_view_layout);
			pagerViewHolder.mImageFrame.setBackgroundColor(Color.BLACK);
			pagerViewHolder.mViewTouchImageView = (ViewTouchImage) v.findViewById(R.id.imageView);
			pagerViewHolder.mMessage = (TextView) v.findViewById(R.id.message);
			pagerViewHolder.mContentLayout = (LinearLayout) v.findViewById(R.id.content_layout);
			pagerViewHolder.mImageCount = (TextView) v.findViewById(R.id.image_count);
			pagerViewHolder.mPageInfoLayout = (LinearLayout)v.findViewById(R.id.page_info_layout);
			
			pagerViewHolder.mViewTouchImageView.setOnViewTouchListener(mViewTouchListener);
			
			// Storing the holder on the item is what lets updateDisplay and saveBitmap reach this
			// page's views and bitmap later.
			mItemList.get(position).setViewHolder(pagerViewHolder);
			
			displayContent(position, pagerViewHolder);
			displayPageInfo(position, pagerViewHolder);
			
			((ViewPager) pager).addView(v, 0);
			return v;
		}
		
		/**
		 * Returns without drawing when the page has never been instantiated (no holder) or a
		 * needed view is missing. Otherwise it reruns the same drawing as instantiateItem, which
		 * after a completed download finds the full file and replaces the thumbnail.
		 */
		public void updateDisplay(int position){
			if (mItemList.get(position).getViewHolder() == null) {
				return ;
			}
			if (mItemList.get(position).getViewHolder().mContentLayout == null
					|| mItemList.get(position).getViewHolder().mViewTouchImageView == null
					|| mItemList.get(position).getViewHolder().mImageFrame == null
					|| mItemList.get(position).getViewHolder().mImageCount == null) {
				
				return ;
			}
			
			displayContent(position,mItemList.get(position).getViewHolder());
			displayPageInfo(position,mItemList.get(position).getViewHolder());
			
		}
		
		/**
		 * Picks the loading path from the item's view type and sets the tag the touch listener
		 * reads back. Only feed items show the message line.
		 */
		private void displayContent(int position,PagerViewHolder pagerViewHolder){
			

			pagerViewHolder.mViewTouchImageView.setTag(Integer.toString(position));
		
			
			if(mItemList.get(position).getViewType()!=null
					&& mItemList.get(position).getViewType().equals(VEIWTYPE_CHAT_ATTACH)){
				// If the full file is already in storage it is decoded and shown. Otherwise the
				// thumbnail is shown and a download is requested; every call that finds no file
				// requests again.
				if(FileUtil.isExistFile(mController.getChatAttIdFromAttachPath(mItemList.get(position).getAttachID()))){
					Bitmap bm = mController.getAttachBitmapFromSdcard(mController.getChatAttIdFromAttachPath(mItemList.get(position).getAttachID()));
					loadOriginalImage(bm,pagerViewHolder);
				}
				else{
					loadThumnailImage(mItemList.get(position).getThumbnailPath(),pagerViewHolder);
					mController.attachChatFileDownload(mItemList.get(position).getAttachID());
				}
				pagerViewHolder.mMessage.setVisibility(View.GONE);
			}
			else if(mItemList.get(position).getViewType()!=null 
					&& mItemList.get(position).getViewType().equals(VEIWTYPE_FEED_ATTACH)){
				if(FileUtil.isExistFile(mController.getFeedFileIdFromAttachPath(mItemList.get(position).getMessageSeq(), mItemList.get(position).getFileID()))){
					Bitmap bm = mController.getAttachBitmapFromSdcard(mController.getFeedFileIdFromAttachPath(mItemList.get(position).getMessageSeq(), mItemList.get(position).getFileID()));
					loadOriginalImage(bm,pagerViewHolder);
				}
				else{
					// ".dat" is appended to the feed thumbnail path before the existence check,
					// unlike the chat branch, which uses the stored path as given.
					loadThumnailImage(mItemList.get(position).getThumbnailPath()+".dat",pagerViewHolder);
					mController.attachFeedFileDownload(mItemList.get(position).getMessageSeq(), mItemList.get(position).getFileID(), position);
				}
				pagerViewHolder.mMessage.setVisibility(View.VISIBLE);
			
				SpannableStringBuilder sps = new SpannableStringBuilder();
				// The user name gets its own foreground color span, followed by two spaces and the
				// message passed through StringUtil.elipSize with a limit of 50.
				SpannableString ss = new SpannableString(mItemList.get(position).getUserName()+"  ");
				ss.setSpan(new ForegroundColorSpan(0xff0096ff), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sps.append(ss);
				
				SpannableString ss1 = new SpannableString(StringUtil.elipSize(mItemList.get(position).getMessage(),50));
				sps.append(ss1);
				pagerViewHolder.mMessage.setText(sps);
			}
			else{
				// An item with a missing or unknown view type shows no image; only this toast
				// appears, and the overlays are still made visible below.
				Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_download_fail)+"\nVIEW_TYPE Miss", Toast.LENGTH_SHORT).show();
			}
			
			pagerViewHolder.mContentLayout.setVisibility(View.VISIBLE);
	
		}
		
		private void displayPageInfo(int position,PagerViewHolder pagerViewHolder){
			// Shows a 1-based position over the total; for example, position 2 in a list of 5
			// gives "3/5".
			pagerViewHolder.mImageCount.setText(String.valueOf((position+1))+"/"+mItemList.size());
			pagerViewHolder.mPageInfoLayout.setVisibility(View.VISIBLE);
		}
		
	
		/**
		 * Catches failures from setImageBitmap so a bad bitmap logs and shows a toast instead of
		 * ending the activity.
		 */
		private void showImage(Bitmap bm, PagerViewHolder gagViewHolder) {
			try {
				gagViewHolder.mViewTouchImageView.setImageBitmap(bm);
			} catch (Exception e) {
				LogWrite.e("ImageViewActivity", "showImage Exception=" + e.getMessage());
				Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_load_fail), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * The bitmap is kept in the holder because saveBitmap writes exactly this bitmap. The
		 * thumbnail path never sets it, so saving is refused until the full image has been shown.
		 */
		private void loadOriginalImage(Bitmap image, PagerViewHolder gagViewHolder) {
			gagViewHolder.mImageBitmap = image;
			gagViewHolder.mViewTouchImageView.setScaleType(ImageView.ScaleType.MATRIX);
			showImage(image, gagViewHolder);
		}
		/**
		 * A file that fails to decode is deleted, so the next isExistFile check on that path fails
		 * and loadThumnailImage falls back to the bundled avatar.
		 */
		private void showImage(String filePath, PagerViewHolder gagViewHolder) {
			try {
				showImage(BitmapUtil.getImageFileToBitmap(filePath), gagViewHolder);
			} catch (Exception e) {

				FileUtil.deleteFile(filePath);
				LogWrite.e("ImageViewActivity", "showImage Exception=" + e.getMessage() + ",filePath=" + filePath);
				Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_load_fail), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Uses FIT_CENTER for thumbnails, or the bundled avatar when the file is absent; the show
		 * animation runs in both cases.
		 */
		private void loadThumnailImage(String filePath, PagerViewHolder gagViewHolder) {
			if (FileUtil.isExistFile(filePath)) {
				gagViewHolder.mViewTouchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				showImage(filePath, gagViewHolder);
			} else {
				gagViewHolder.mViewTouchImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.avata_s));
			}
			
			Animation bigImageShow = AnimationUtils.loadAnimation(ImageViewActivity.this, R.anim.image_show);
			gagViewHolder.mImageFrame.startAnimation(bigImageShow);	
		}

		public void destory() {
		}
		
		/**
		 * Target path is the drive path plus "/" and the attach name. The save is refused if that
		 * path leaves the drive folder or the file already exists, and it is also refused while
		 * the full image has not been loaded yet.
		 */
		public void saveBitmap(int position){
			String drivePath = FileUtil.getDrivePath(ImageViewActivity.this);
			String filePath = drivePath+"/"+mItemList.get(position).getAttachName();
			
			if(!isInsideFolder(drivePath, filePath)){
				Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_download_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(FileUtil.isExistFile(filePath)){
				Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_aleady_downloaded), Toast.LENGTH_SHORT).show();
			}else{
				if(mItemList.get(position).getViewHolder().mImageBitmap != null){
					BitmapUtil.saveBitmaptoFile(mItemList.get(position).getViewHolder().mImageBitmap, filePath);
					// The media scanner broadcast makes the new file visible to media apps without
					// waiting for a rescan.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
					Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_save_msg,filePath), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ImageViewActivity.this, getString(R.string.alert_imageviewer_pre_downloading), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * Both paths are canonicalized, which resolves ".." and links, and the base gets a
		 * trailing separator, so /x/drive2 does not pass as inside /x/drive. A name like
		 * "../a.jpg" resolves above the folder and returns false, and any IOException also counts
		 * as outside.
		 */
		private boolean isInsideFolder(String folder, String path) {
			try {
				String basePath = new File(folder + "/").getCanonicalPath();
				if (!basePath.endsWith(File.separator)) {
					basePath += File.separator;
				}
				return new File(path).getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}
		
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null saves no adapter state and restoreState ignores its input, so after
		 * recreation the items come again from the intent in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Per-page view references plus the full-size bitmap once loaded; a new holder is made each
	 * time a page is instantiated.
	 */
	public class PagerViewHolder {
		private ViewTouchImage mViewTouchImageView = null;
		private FrameLayout mImageFrame = null;
		private Bitmap mImageBitmap = null;
		private TextView mMessage = null;
		private LinearLayout mContentLayout = null;
		private TextView mImageCount = null;
		private LinearLayout mPageInfoLayout = null;
	}
	
	
	private ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Redraws the newly selected page, which also picks up a download that finished while the
		// page was off screen.
		@Override
		public void onPageSelected(int position) {
			mSelectedPage = position;
			
			//사용자가 페이지 넘겨줄때
				mPagerAdapter.updateDisplay(mSelectedPage);
			
		}
	};

}
