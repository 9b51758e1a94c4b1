/*
 * Lets the user pick or shoot a photo, rotate or crop it, and return the edited file's path to the
 * calling activity. The call_type extra decides the source: camera and gallery launch an external
 * app whose answer arrives in onActivityResult, while ImagePath loads the path passed in the
 * intent. All edits work on the single mOriginBitmap, and the send button writes it to disk before
 * finishing with the path. mUri and mImageFilePath are saved in the instance state so that a
 * capture still resolves if the activity is recreated while the camera app is open.
 */
package com.evladex.officetalk.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evladex.officetalk.R;
import com.evladex.officetalk.imageviewer.view.GuideLineView;
import com.evladex.officetalk.muc.MessageTalkChatActivity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;

import java.io.File;

/**
 * 사진첩으로부터 선택된 이미지파일을 편집하고, 
 * 편집된 이미지를 MessageTalkChatActivity 로 리턴해준다.
 * Intent 값 : call_type(Gallery,Camera), image_path
 */
public class ImageEditorActivity extends Activity {
    /**
     * Shows the bitmap being edited; its on-screen width is also used to scale crop points.
     */
    private ImageView mImageView = null;
    private GuideLineView mGuideLineView = null;
    /**
     * Path of the loaded image, updated on load and when a gallery image is saved to a new file;
     * this is what gets returned.
     */
    private String mImageFilePath = null;
    private String mCallType = null;
    /**
     * The bitmap that rotate and crop replace in place; it is written to disk only on send.
     */
    private Bitmap mOriginBitmap = null;
    private LinearLayout mSendMenuBar = null;
    private LinearLayout mCropMenuBar = null;

    /**
     * Intent extra key holding one of the CALL_TYPE_* values.
     */
    public static final String INTENT_CALL_TYPE = "call_type";
    //갤러리 or 카메라 선택해서 호출시
    public static final String CALL_TYPE_GALLERY = "gallery";
    public static final String CALL_TYPE_CAMERA = "camera";
    /**
     * Call type for loading a path supplied in INTENT_IMAGE_PATH; in this mode reload and save do
     * nothing.
     */
    public static final String CALL_TYPE_IMAGE_PATH = "ImagePath";
    public static final String INTENT_IMAGE_PATH = "image_path";

    public static final String PICTURE_RESULT = "picture_result";
    public static final int REQUEST_CODE_SELECT_ALBUM = 200;
    public static final int REQUEST_CODE_SELECT_CAMERA = 201;

    /**
     * File URI handed to the camera app as EXTRA_OUTPUT; onActivityResult reads it back because
     * the camera writes the photo there.
     */
    private Uri mUri;

    /**
     * Crop corner points read from the guide view when a crop is applied.
     */
    private int[][] mGuideLinePoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageeditor);

        Intent intentValue = getIntent();

        mCallType = intentValue.getStringExtra(INTENT_CALL_TYPE);

		mImageView = (ImageView) findViewById(R.id.iv_imagecrop);
        mGuideLineView = (GuideLineView) findViewById(R.id.guideview_imagecrop);

        mSendMenuBar = (LinearLayout) findViewById(R.id.send_menu_bar);
        mCropMenuBar = (LinearLayout) findViewById(R.id.crop_menu_bar);

		findViewById(R.id.btn_send).setOnClickListener(mSendClickListener);
        findViewById(R.id.btn_reload).setOnClickListener(mReLoadListener);
        findViewById(R.id.btn_rotate).setOnClickListener(mRotateListener);

        findViewById(R.id.btn_crop).setOnClickListener(mCropListener);
        findViewById(R.id.btn_crop_apply).setOnClickListener(mCropApplyListener);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(mCropCancelListener);

        // The reload button is labelled for the camera whenever the call type is not
        // camera-specific, so ImagePath also gets the gallery label.
        if (mCallType.equals(CALL_TYPE_CAMERA)) {
            ((Button) findViewById(R.id.btn_reload)).setText(getString(R.string.label_retry_camera));
        } else {
            ((Button) findViewById(R.id.btn_reload)).setText(getString(R.string.label_retry_gallery));
        }

        mGuideLineView.setVisibility(View.GONE);

        // 최초 값 init
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable("uri");
            mImageFilePath = savedInstanceState.getString(INTENT_IMAGE_PATH);
            if (mImageFilePath != null) {
                initImageFileFromPath(mImageFilePath);
            }
        } else if (mCallType.equals(CALL_TYPE_CAMERA)) {
            callCameraApp();
        } else if (mCallType.equals(CALL_TYPE_GALLERY)) {
            callGalleryApp();
        } else if (mCallType.equals(CALL_TYPE_IMAGE_PATH)) {
            mImageFilePath = intentValue.getStringExtra(INTENT_IMAGE_PATH);
            initImageFileFromPath(mImageFilePath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept because the camera result can arrive after the activity was destroyed and
        // recreated.
        outState.putParcelable("uri", mUri);
        outState.putString(INTENT_IMAGE_PATH, mImageFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath = null;
        switch (requestCode) {
            // 갤러리에서 선택한 경우
            case REQUEST_CODE_SELECT_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri imgURI = data.getData();
                        // Resolves the picked content URI to a file path through its DATA column;
                        // when the cursor is null or has no row, filePath stays null.
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(imgURI, proj, null, null, null);
                        if (cursor != null) {
                            try {
                                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (column_index >= 0 && cursor.moveToFirst()) {
                                    filePath = cursor.getString(column_index);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        initImageFileFromPath(filePath);
                    }
                } else {
                    // Cancelling the picker closes the editor with no result set.
                    finish();
                }
                break;
            // 카메라로 촬영하여 선택한 경우
            case REQUEST_CODE_SELECT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (mUri != null) {
                        filePath = mUri.getPath();
                        initImageFileFromPath(filePath);
                        // Asks the media scanner to index the new photo so it appears in the
                        // gallery.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
                        sendBroadcast(mediaScanIntent);
                    }
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * 확인 버튼 클릭시 편집된 이미지 경로를 리턴해준다.
	 */
	private View.OnClickListener mSendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 편집된 이미지 저장
            saveEditImage();
			// Runs after saveEditImage so that a gallery image returns the path of the newly saved
			// copy.
			callResultnClose(mImageFilePath);
		}
	};

    /**
     * 이미지 다시 고르기 버튼 클릭시 gallery/camera 호출
     */
    private View.OnClickListener mReLoadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For the ImagePath call type neither branch runs, so the button has no effect.
            if (mCallType.equals(CALL_TYPE_CAMERA)) {
                callCameraApp();
            } else if (mCallType.equals(CALL_TYPE_GALLERY)) {
                callGalleryApp();
            }
        }
    };

    /**
     * rotate 버튼 클릭
     */
    private View.OnClickListener mRotateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The old bitmap is recycled only when rotation produced a new one; a recycle failure
            // is logged and the new bitmap is still used.
            Bitmap tmp = BitmapUtil.rotateBitmap(mOriginBitmap);
            if (tmp != null) {
                try {
                    mOriginBitmap.recycle();
                } catch (Exception e) {
                    LogWrite.e("ImageEditorActivity", "mRotateListener Bitmap Recycle Exception - " + e.getMessage());
                }
                mOriginBitmap = tmp;
            }
            mImageView.setImageBitmap(mOriginBitmap);
        }
    };

    /**
     * 크롭 버튼 클릭
     */
    private View.OnClickListener mCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes null as the point position before showing the guide overlay, and swaps the
            // send bar for the crop bar.
            mGuideLineView.setPointPosition(null);
            mGuideLineView.setVisibility(View.VISIBLE);
            mSendMenuBar.setVisibility(View.GONE);
            mCropMenuBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 크롭 완료 버튼 클릭
     */
    private View.OnClickListener mCropApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSendMenuBar.setVisibility(View.VISIBLE);
            mCropMenuBar.setVisibility(View.GONE);
            mGuideLineView.setVisibility(View.GONE);

            mGuideLinePoint = mGuideLineView.getPointPosition();
            // Ratio of bitmap width to view width, e.g. a 2000 px wide bitmap shown in a 1000 px
            // view gives 2.0. It is passed with the guide points, and only the width is used to
            // get it.
            float pointRatio = ((float) mOriginBitmap.getWidth()) / mImageView.getWidth();
            mOriginBitmap = BitmapUtil.getCropImage(mOriginBitmap, mGuideLinePoint, pointRatio);
            mImageView.setImageBitmap(mOriginBitmap);
        }
    };

    /**
     * 크롭 취소 버튼 클릭
     */
    private View.OnClickListener mCropCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only restores the bars and hides the overlay; mOriginBitmap is left
            // unchanged.
            mSendMenuBar.setVisibility(View.VISIBLE);
            mCropMenuBar.setVisibility(View.GONE);
            mGuideLineView.setVisibility(View.GONE);
        }
    };

    private void callCameraApp() {
        final Intent intentCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes into a newly named temp file in the drive folder, so a retry never writes
        // over an earlier capture.
        Uri uri = Uri.fromFile(new File(FileUtil.getDrivePath(ImageEditorActivity.this), getTempImageFileName()));
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intentCamera.putExtra("return-data", true);

        startActivityForResult(intentCamera, REQUEST_CODE_SELECT_CAMERA);
        // Set after the launch call; the result is delivered later, so it is already set when
        // onActivityResult reads it.
        mUri = uri;
    }

    private String getTempImageFileName() {
        // Name built from the current millisecond count, e.g. 12345 gives "tmp_12345.jpg".
        return "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    private void callGalleryApp() {
        Intent selectPicIntent = new Intent(Intent.ACTION_PICK);
        // Opens the system picker on external images; the answer comes back under
        // REQUEST_CODE_SELECT_ALBUM.
        selectPicIntent.setType("vnd.android.cursor.dir/image");
        selectPicIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(selectPicIntent, REQUEST_CODE_SELECT_ALBUM);
    }

    private void initImageFileFromPath(String filePath) {
        try {
            mOriginBitmap = BitmapUtil.getImageFileToBitmap(filePath);
            // The path is recorded only after the bitmap loads, so a failed load keeps the
            // previous path.
            mImageFilePath = filePath;
            mImageView.setImageBitmap(mOriginBitmap);
        } catch (Exception e) {
            LogWrite.e("ImageEditorActivity", "initImageFileFromPath ex-" + e.getMessage());
            // Finishes only when no bitmap is held, so a failed reload still leaves an earlier
            // image open for editing.
            if (mOriginBitmap == null) {
                finish();
            }
        }
    }

    private void saveEditImage() {
        // A gallery image is copied into the send folder under a new temp name, so the user's
        // original file is never modified.
        if (mCallType.equals(CALL_TYPE_GALLERY)) {
            // Gallery 에서 선택한 경우는 sendFile에 저장
            mImageFilePath = FileUtil.DIR_SENDFILE + "/" + getTempImageFileName();
            BitmapUtil.saveBitmaptoFile(mOriginBitmap, mImageFilePath, true);
        } else if (mCallType.equals(CALL_TYPE_CAMERA)) {
            // Camera 로 촬영한 경우는 기존 파일 덮어씌우기
            BitmapUtil.saveBitmaptoFile(mOriginBitmap, mImageFilePath, true);
        }
    }

    private void callResultnClose(String resultPath) {
        // The intent is used only to carry the path under PICTURE_RESULT back to the caller
        // through setResult.
        Intent result = new Intent(this, MessageTalkChatActivity.class);
        result.putExtra(PICTURE_RESULT, resultPath);
        setResult(RESULT_OK, result);
        finish();
    }
}
