/*
 * Builds one entry of a feed detail screen as a LinearLayout whose inner layout depends on the
 * type passed to the constructor: an original post, a reply, or a no-content placeholder. The
 * constructor inflates the chosen layout and looks up only that layout's views, so each setter or
 * display method works only on a component built with a type that assigned the fields it touches.
 * Callers fill the views through the setters. Reply thumbnails are resolved through an ImageMap
 * cache, which falls back to a placeholder and starts a download through FeedFunctionController
 * when nothing is cached. Thumbnail URLs are prefixed with a server address built from stored host
 * and port preferences.
 */
package com.evladex.officetalk.feeds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.feeds.controller.FeedFunctionController;
import com.evladex.officetalk.feeds.model.IImageDownloadCallBack;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.ImageMap;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;

public class FeedsDetailComponent extends LinearLayout {

    /**
     * Layout selectors for the constructor. Its switch handles 0, 2 and 3; any other value,
     * including TYPE_ORIGINAL_UPLOADIMAGE, inflates nothing and leaves every view field null.
     */
    public static final int TYPE_ORIGINAL_CONTENT = 0;
    public static final int TYPE_REPLY_CONTENT = 2;
    public static final int TYPE_HAS_NO_CONTENT = 3;
    public static final int TYPE_ORIGINAL_UPLOADIMAGE = 5;

    /**
     * Tallest bitmap height seen by setUploadImage. It starts at 0 and only grows, and
     * setGalleryViewHeight sizes the gallery from it.
     */
    private int imageMaxHeight;

    /**
     * Message code handed to FeedFunctionController.downloadImageFile for each thumbnail download
     * this component starts.
     */
    public static final int MSG_IMAGE_DOWNLOAD = 100;

    private TextView mUserName;

    private Context mContext;
    private LinearLayout mOriginalContentLayout;
    private ImageView mUserImage;
    private TextView mDevice;
    private TextView mWriteTime;
    private TextView mFeedContent;
    private TextView mLike;
    private TextView mWhere;

    /** 원글 업로드 콘텐츠담는 부분 */
    private LinearLayout mOriginalUploadContentLayout;
    /** 원글 업로드 이미지 표기부분 */
    private Gallery mUploadImageGallery;
    /** 갤러리어댑터 */
    private FeedGalleryAdapter mGalleryAdapter;

    /** 원글 업로드 첨부파일 영역 */
    private LinearLayout mUploadAttachFileLayout;

    private LinearLayout mIsPollLayout;
    private TextView mPollTitle;
    private TextView mPollTotalCount;
    private TextView mBtPollJoin;
    private TextView mBtPollView;

    private LinearLayout mLinksLayout;
    private ImageView mLinkImage;
    private TextView mLinkTitle;
    private TextView mLinkUrl;

    private LinearLayout mReplyContentLayout;
    private LinearLayout mAttachImageLayout;
    private ImageView mAttachImage1;
    private ImageView mAttachImage2;
    private ImageView mAttachImage3;
    private LinearLayout mAttachFileLayout;
    /**
     * Thumbnail cache for reply images, created only for TYPE_REPLY_CONTENT.
     * displayReplyImageAttach and downloadAttachImage need it to be non-null.
     */
    private ImageMap mThumbnailImageMap;

    /**
     * Instantiates a new feeds detail component.
     * 
     * @param context
     *            the context
     * @param activity
     *            the activity
     * @param type
     *            the type [TYPE_ORIGINAL_CONTENT:원글스타일, TYPE_REPLY_CONTENT:답글스타일]
     */
    public FeedsDetailComponent(Context context, Activity activity, int type) {
        super(context);
        mContext = context;
        // Passed as attachToRoot, so the inflated layout becomes a child of this component and the
        // findViewById calls below can reach its views.
        boolean bootmConfirm = true;
        switch (type) {
            case TYPE_ORIGINAL_CONTENT:
                LayoutInflater.from(context).inflate(R.layout.feedsdetail_original_content, this, bootmConfirm);
                mOriginalContentLayout = (LinearLayout)findViewById(R.id.original_content);
                mUserImage = (ImageView)findViewById(R.id.user_img);
                mDevice = (TextView)findViewById(R.id.device);
                mWriteTime = (TextView)findViewById(R.id.time);
                mFeedContent = (TextView)findViewById(R.id.feed_content);
                mLike = (TextView)findViewById(R.id.like);
                mWhere = (TextView)findViewById(R.id.where);

                // 이미지 갤러리뷰
                mOriginalUploadContentLayout = (LinearLayout)findViewById(R.id.content_upload_layout);
                mUploadImageGallery = (Gallery)findViewById(R.id.upload_image_gallery);
                mGalleryAdapter = new FeedGalleryAdapter(mContext);
                mUploadImageGallery.setAdapter(mGalleryAdapter);

                mUploadAttachFileLayout = (LinearLayout)findViewById(R.id.content_upload_attech_layout);

                mIsPollLayout = (LinearLayout)findViewById(R.id.is_poll_layout);
                mPollTitle = (TextView)findViewById(R.id.poll_title);
                mPollTotalCount = (TextView)findViewById(R.id.poll_total_count);
                mBtPollJoin = (TextView)findViewById(R.id.poll_join);
                mBtPollView = (TextView)findViewById(R.id.poll_view);

                // 링크정보
                mLinksLayout = (LinearLayout)findViewById(R.id.links_layout);
                mLinkImage = (ImageView)findViewById(R.id.link_image);
                mLinkTitle = (TextView)findViewById(R.id.link_title);
                mLinkUrl = (TextView)findViewById(R.id.link_url);

                break;
            case TYPE_REPLY_CONTENT:
                LayoutInflater.from(context).inflate(R.layout.feedsdetail_reply_content, this, bootmConfirm);
                mReplyContentLayout = (LinearLayout)findViewById(R.id.content_part);
                mUserImage = (ImageView)findViewById(R.id.user_img);
                mWriteTime = (TextView)findViewById(R.id.time);
                mFeedContent = (TextView)findViewById(R.id.feed_content);
                mAttachImageLayout = (LinearLayout)findViewById(R.id.content_upload_image_layout);
                mAttachImage1 = (ImageView)findViewById(R.id.upload_image1);
                mAttachImage2 = (ImageView)findViewById(R.id.upload_image2);
                mAttachImage3 = (ImageView)findViewById(R.id.upload_image3);
                mAttachFileLayout = (LinearLayout)findViewById(R.id.content_upload_attech_layout);
                // Built with the activity, which is why the constructor takes one; the other types
                // never use the activity.
                mThumbnailImageMap = new ImageMap(FileUtil.DIR_THUMNAIL, activity);
                break;
            case TYPE_HAS_NO_CONTENT:
                LayoutInflater.from(context).inflate(R.layout.feedsdetail_has_no_content, this, bootmConfirm);
                mFeedContent = (TextView)findViewById(R.id.feed_content);
                break;
        }
    }

    /**
     * 청부사진 클릭 리스너 설정.
     * 
     * @param listener
     *            the listener
     */
    public void setOnClickAttachImageListener(OnClickListener listener) {
        // Valid only for TYPE_REPLY_CONTENT. One listener serves all three slots, and they are
        // told apart by the TAG_FEED_IMG_POS and TAG_FEED_IMG_IDX tags set in addAttachImage.
        mAttachImage1.setOnClickListener(listener);
        mAttachImage2.setOnClickListener(listener);
        mAttachImage3.setOnClickListener(listener);
    }

    /**
     * Display polls.
     * 
     * @param fie
     *            the fie
     * @param onjoin
     *            the onjoin
     * @param onview
     *            the onview
     */
    public void displayPolls(FeedItemEntity fie, OnClickListener onjoin, OnClickListener onview) {
        if (fie.isPolls()) {
            mIsPollLayout.setVisibility(View.VISIBLE);
            mPollTitle.setText(fie.getPollTitle());
            mPollTotalCount.setText(new StringBuilder().append(mContext.getString(R.string.label_poll_totalcount)).append(" : ")
                    .append(fie.getPollTotalCount()).toString());

            // The join button shows only when the poll join value is null, empty or "0"; any other
            // value hides it. Both buttons carry the poll sequence under TAG_POLL_SEQ, so the
            // shared listeners can tell which poll was tapped.
            if (fie.getPollJoin() == null || fie.getPollJoin().equals("") || fie.getPollJoin().equals("0")) {
                mBtPollJoin.setVisibility(View.VISIBLE);
                mBtPollJoin.setOnClickListener(onjoin);
                mBtPollJoin.setTag(R.string.TAG_POLL_SEQ, fie.getPollSeq());
            } else {
                mBtPollJoin.setVisibility(View.GONE);
            }

            // The view button gets its listener whether or not the join button is shown.
            mBtPollView.setOnClickListener(onview);
            mBtPollView.setTag(R.string.TAG_POLL_SEQ, fie.getPollSeq());
        } else {
            mIsPollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 사용자이름 설정.
     * 
     * @param sName
     *            the new user name
     */
    public void setUserName(String sName) {
        if (sName == null) {
            // A null name is shown as empty text.
            mUserName.setText("");
        } else {
            mUserName.setText(sName);
        }
    }

    /**
     * 글등록 시간 설정.
     * 
     * @param sTime
     *            the new write time
     */
    public void setWriteTime(String sTime) {
        mWriteTime.setText(sTime);
    }

    /**
     * 피드 내용 설정.
     * 
     * @param sContent
     *            the new feed content
     */
    public void setFeedContent(String sContent) {
        // The feed content view is looked up by every type, so this works for all three layouts.
        mFeedContent.setText(sContent);
    }

    public void setFeedContent(SpannableStringBuilder spannableStringBuilder) {
        mFeedContent.setText(spannableStringBuilder);
        // Without LinkMovementMethod, clickable spans inside the builder would render but not
        // react to taps.
        mFeedContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 피드 내용 클릭 리스너 설정.
     * 
     * @param listener
     *            the listener
     */
    public void setOnClickFeedContentListener(OnClickListener listener) {
        mFeedContent.setOnClickListener(listener);
    }

    /**
     * 기기정보 설정.
     * 
     * @param sDevice
     *            the new device
     */
    public void setDevice(String sDevice) {
        // The device, like and location views exist only in TYPE_ORIGINAL_CONTENT, so this setter
        // and the like and location setters need that type.
        mDevice.setText(sDevice);
    }

    /**
     * 좋아요 설정.
     * 
     * @param sLike
     *            the new like
     */
    public void setLike(String sLike) {
        mLike.setText(sLike);
    }

    /**
     * 등록위치 설정.
     * 
     * @param sWhere
     *            the new where
     */
    public void setWhere(String sWhere) {
        mWhere.setText(sWhere);
    }

    /**
     * 좋아요 클릭 리스너 설정.
     * 
     * @param listener
     *            the listener
     */
    public void setOnClickLikeListener(OnClickListener listener) {
        mLike.setOnClickListener(listener);
    }

    /**
     * 원본글 클릭 리스너 설정.
     * 
     * @param listener
     *            the listener
     */
    public void setOnClickOriginalContentListener(OnClickListener listener) {
        // Valid only for TYPE_ORIGINAL_CONTENT, since only that layout assigns the original
        // content layout.
        mOriginalContentLayout.setOnClickListener(listener);
    }

    /**
     * 답글 클릭 리스너.
     * 
     * @param listener
     *            the listener
     * @param llistener
     *            the llistener
     * @param tag
     *            the tag
     */
    public void setOnClickReplyContentListener(OnClickListener listener, OnLongClickListener llistener, String tag) {
        // The tag is stored on the layout along with the listeners, so both the click and
        // long-click handlers can read it from the view they receive.
        mReplyContentLayout.setTag(tag);
        mReplyContentLayout.setOnClickListener(listener);
        mReplyContentLayout.setOnLongClickListener(llistener);
    }

    /**
     * 사용자 이미지 설정.
     * 
     * @param bmImage
     *            the new user image
     */
    public void setUserImage(Bitmap bmImage) {
        mUserImage.setImageBitmap(bmImage);
    }

    /**
     * 사용자 이미지 이벤트설정.
     * 
     * @param listener
     *            the new on click user image listener
     */
    public void setOnClickUserImageListener(View.OnClickListener listener) {
        mUserImage.setOnClickListener(listener);
    }

    /**
     * 업로드 이미지 설정.
     * 
     * @param bmImage
     *            the bm image
     * @param position
     *            the position
     * @param imgPosition
     *            the img position
     * @param listener
     *            the listener
     * @param imageCount
     *            the image count
     */
    public void setUploadImage(Bitmap bmImage, int position, int imgPosition, AdapterView.OnItemClickListener listener, int imageCount) {
        if (mGalleryAdapter != null) {

            // bmImage must be non-null because its height is read here. For example, images of
            // height 120, 200 and 150 leave imageMaxHeight at 200.
            if (bmImage.getHeight() > imageMaxHeight) {
                imageMaxHeight = bmImage.getHeight();
            }
            // The caption is imgPosition, a dash, then imageCount; imgPosition 2 and imageCount 5
            // give "2-5". The position is passed to the adapter alongside it.
            mGalleryAdapter.addItem(bmImage, new StringBuilder().append(Integer.toString(imgPosition)).append("-").append(imageCount).toString(),
                    position);
            mGalleryAdapter.notifyDataSetChanged();
        }
        // Set on every call, so the last listener passed is the one in effect.
        mUploadImageGallery.setOnItemClickListener(listener);
    }

    /**
     * image가 늘어나면서 동적으로 height 를 조절함..
     */
    public void setGalleryViewHeight() {
        // Call this after the images are added, since it reads imageMaxHeight. The gallery gets
        // 1.5 times the tallest image, so 200 becomes 300; before any image is added it gets
        // height 0.
        mUploadImageGallery.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(imageMaxHeight * 1.5)));
    }

    /**
     * Display attech doc file.
     * 
     * @param title
     *            the title
     * @param idx
     *            the idx
     * @param listener
     *            the listener
     */
    public void displayAttechDocFile(String title, int idx, OnClickListener listener) {

        // Inflated with no parent and then added to the upload layout. Repeated calls append rows
        // and never clear earlier ones.
        LinearLayout docAttach = (LinearLayout)((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feeds_list_item_attach_doc, null);

        TextView av = (TextView)docAttach.findViewById(R.id.attach_text);
        av.setText(title);
        // The index becomes the view's single plain tag, as a string, for the listener to read
        // back.
        docAttach.setTag(Integer.toString(idx));
        docAttach.setOnClickListener(listener);
        mUploadAttachFileLayout.addView(docAttach);

    }

    /**
     * Display attech etc file.
     * 
     * @param title
     *            the title
     */
    public void displayAttechEtcFile(String title) {
        // Rows from this method get no listener or tag, so they do not respond to taps.
        LinearLayout docAttach = (LinearLayout)((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feeds_list_item_attach_etc, null);

        TextView av = (TextView)docAttach.findViewById(R.id.attach_text);
        av.setText(title);

        mUploadAttachFileLayout.addView(docAttach);

    }

    /**
     * 컨텐츠 업로드 뷰 Visible 설정
     * 
     * @param visibility
     *            the visibility
     */
    public void setUploadContentVisibility(int visibility) {
        mOriginalUploadContentLayout.setVisibility(visibility);
    }

    /**
     * Display links.
     * 
     * @param title
     *            the title
     * @param url
     *            the url
     * @param listener
     *            the listener
     */
    public void displayLinks(String title, String url, OnClickListener listener) {
        // A missing title or a missing URL hides the whole link block.
        if (url == null || url.equals("") || title == null || title.equals("")) {
            mLinksLayout.setVisibility(View.GONE);
        } else {
            mLinksLayout.setVisibility(View.VISIBLE);
            mLinksLayout.setOnClickListener(listener);
            mLinkTitle.setText(title);
            mLinkUrl.setText(url);
        }
    }

    /**
     * Display link image.
     * 
     * @param bm
     *            the bm
     */
    public void displayLinkImage(Bitmap bm) {
        // A null bitmap hides only the image, leaving the title and URL as displayLinks set them.
        if (bm == null) {
            mLinkImage.setVisibility(View.GONE);
        } else {
            mLinkImage.setVisibility(View.VISIBLE);
            mLinkImage.setImageBitmap(bm);
        }
    }

    private String getDefaultServerURL() {

        String httpHead = "";
        String svrURL = null;
        DisposablePreference preference = new DisposablePreference(mContext, null);

        if (preference.getCurrentWasHost() != null && preference.getCurrentWasHost().length() > 0) {
            httpHead = "http://";
            if (preference.getCurrentWasHost().indexOf("://") > -1) {
                httpHead = "";
            }
            if (preference.getCurrentWasPort() == null || preference.getCurrentWasPort().length() <= 0) {
                svrURL = new StringBuilder().append(httpHead).append(preference.getCurrentWasHost()).toString();
            } else {
                svrURL = new StringBuilder().append(httpHead).append(preference.getCurrentWasHost()).append(":").append(preference.getCurrentWasPort()).toString();
            }
        } else {
            svrURL = mContext.getString(R.string.was_url_default);
        }

        return svrURL;
    }

    /**
     * 답글 이미지 첨부 처리
     * 
     * @param files
     *            the files
     * @param position
     *            the position
     * @param h
     *            the h
     */
    public void displayReplyImageAttach(final ArrayList<FeedItemEntity.Files> files, int position, Handler h) {
        // All three slots are hidden first, so a reused component shows only the slots this call
        // fills.
        mAttachImage1.setVisibility(View.GONE);
        mAttachImage2.setVisibility(View.GONE);
        mAttachImage3.setVisibility(View.GONE);

        if (files != null && files.size() > 0) {
            // This counts image files only, so the slot index and the file index can differ. For
            // files [DOC, IMG, IMG], file 1 goes to slot 0 and file 2 to slot 1, each tagged with
            // its file index. Images past the third get no slot, because addAttachImage ignores
            // slots above 2.
            int galleryImageIndex = 0;
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getType().equals("IMG")) {
                    // The server base URL is put in front of the thumbnail path, and the result
                    // also serves as the cache key.
                    String thumbnail = new StringBuilder().append(getDefaultServerURL()).append(files.get(i).getThumbnail()).toString();
                    int imageMapStatus = mThumbnailImageMap.getImageStatus(thumbnail, 0);

                    // 0: 미요청, 2: 메모리에 로드됨, 3: 캐시파일 있음
                    if (imageMapStatus == 0) {
                        // Without a handler no download starts, but the image is still marked as
                        // requested and the placeholder is shown.
                        if (h != null) {
                            downloadAttachImage(files, position, i, h);
                        }
                        mThumbnailImageMap.markRequestImage(thumbnail);
                        addAttachImage(galleryImageIndex,
                                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avata_s), position,
                                i);
                    } else if (imageMapStatus == 2) {
                        addAttachImage(galleryImageIndex, mThumbnailImageMap.getImage(thumbnail), position, i);
                    } else if (imageMapStatus == 3) {
                        // A cache file that fails to decode falls back to the placeholder.
                        Bitmap bm = BitmapUtil.getImageChachFileToBitmap(new StringBuilder().append(mThumbnailImageMap.getBasePath()).append(StringUtil.getFileNameExtractFromURL(thumbnail)).toString());
                        if (bm != null) {
                            addAttachImage(galleryImageIndex, bm, position, i);
                        } else {
                            addAttachImage(galleryImageIndex,
                                    BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avata_s),
                                    position, i);
                        }
                    }
                    // Incremented even when the status matches none of the branches, which leaves
                    // that slot hidden.
                    galleryImageIndex++;
                }
            }
        }
    }

    private void downloadAttachImage(final ArrayList<FeedItemEntity.Files> files, int position, int index, Handler h) {
        String thumbnail = new StringBuilder().append(getDefaultServerURL()).append(files.get(index).getThumbnail()).toString();
        // The target file is the cache base path, then the name taken from the URL, then a ".dat"
        // suffix.
        String filename = new StringBuilder().append(mThumbnailImageMap.getBasePath()).append(StringUtil.getFileNameExtractFromURL(thumbnail)).append(".dat").toString();

        FeedFunctionController ffc = new FeedFunctionController(h, mContext);
        ffc.setOnImageDownloadCallback(new IImageDownloadCallBack() {

            @Override
            public void onDownloadComplete(int result, String url, String path) {
                // On completion, whatever the result, the request mark set in
                // displayReplyImageAttach is cleared for that URL. The views are not updated here.
                mThumbnailImageMap.removeMartRequestImage(url);
            }

        });
        ffc.downloadImageFile(thumbnail, filename, MSG_IMAGE_DOWNLOAD);
    }

    private void addAttachImage(int position, Bitmap image, int tagPos, int tagIndex) {
        // Both sides are scaled by 1.5 and truncated, so 41 by 30 becomes 61 by 45.
        int bitmapWidth = (int)(image.getWidth() * 1.5);
        int bitmapHeight = (int)(image.getHeight() * 1.5);
        ImageView iv = null;

        // Only slots 0 to 2 exist; any other position leaves iv null and the image is dropped.
        if (position == 0) {
            iv = mAttachImage1;
        } else if (position == 1) {
            iv = mAttachImage2;
        } else if (position == 2) {
            iv = mAttachImage3;
        }

        if (iv != null) {
            iv.setImageBitmap(Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, true));
            iv.setVisibility(View.VISIBLE);
            // Both tags are strings: the row position and the file index within files. The click
            // listener from setOnClickAttachImageListener reads them back.
            iv.setTag(R.string.TAG_FEED_IMG_POS, Integer.toString(tagPos));
            iv.setTag(R.string.TAG_FEED_IMG_IDX, Integer.toString(tagIndex));
        }
    }

    /**
     * 답글 파일 부착
     * 
     * @param files
     *            the files
     * @param position
     *            the position
     */
public void displayReplyFileAttach(ArrayList<FeedItemEntity.Files> files, int position) {
        // Clearing first keeps repeated calls from stacking duplicate rows. Document rows are
        // added before the other files.
        mAttachFileLayout.removeAllViews();
        
        boolean isAttachDisplay = displayAttachDoc(files, position);
        displayAttachEtc(files, position, isAttachDisplay);
        
    }
    
    private boolean displayAttachDoc(ArrayList<FeedItemEntity.Files> files, int position) {
        boolean isAttachDoc = false;
        if (files.size() > 0) {
            // The layout becomes visible for any non-empty list, even one with no documents, and
            // displayAttachEtc hides it again if neither pass added a row. files must be non-null,
            // since its size is read.
            mAttachFileLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getType().equals("DOC")) {
                    LinearLayout docAttach = (LinearLayout) ((LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feeds_list_item_attach_doc, null);
                    // Document rows carry keyed position and index tags, but no click listener is
                    // set here.
                    docAttach.setTag(R.string.TAG_FEED_DOC_POS, Integer.toString(position));
                    docAttach.setTag(R.string.TAG_FEED_DOC_IDX, Integer.toString(i));
                    TextView av = (TextView) docAttach.findViewById(R.id.attach_text);
                    av.setText(files.get(i).getName());
                    mAttachFileLayout.addView(docAttach);
                    isAttachDoc = true;
                }
            }
        }
        
        return isAttachDoc;
    }
    
    private void displayAttachEtc(ArrayList<FeedItemEntity.Files> files, int position, boolean isAttachDisplay) {
        boolean isAttachEtc = false;
        if(files.size() > 0) {
            for(int i = 0; i < files.size(); i++) {
                if(files.get(i).getType().equals("ETC")) {
                    LinearLayout etcAttach = (LinearLayout)((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feeds_list_item_attach_etc, null);
                    TextView av = (TextView)etcAttach.findViewById(R.id.attach_text);
                    av.setText(files.get(i).getName());
                    mAttachFileLayout.addView(etcAttach);
                    isAttachEtc = true;
                }
            }
            
        }
        // The layout is hidden when neither pass added a row, which includes an empty list.
        if (isAttachDisplay ==  false && isAttachEtc == false) {
            mAttachFileLayout.setVisibility(View.GONE);
        }

    }
}
