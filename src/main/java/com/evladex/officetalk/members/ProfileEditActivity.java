/*
 * Lets the signed-in member edit their profile phone number, comment and photo. onCreate wires the
 * views and buttons and fills them from the launching Intent's extras. The gallery button starts
 * ImageEditorActivity for a result, and onActivityResult uploads the chosen image through
 * MemberServerModel. The update button sends phone and comment through MemberServerModel, whose
 * callback posts to mUIHandler so the toast and finish run on the UI thread. mEdited, set only
 * when a photo upload answers, decides whether back or cancel reports RESULT_OK or RESULT_CANCELED
 * to the caller.
 */
package com.evladex.officetalk.members;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.imageviewer.ImageEditorActivity;
import com.evladex.officetalk.members.model.IMemberServerCallBackListener;
import com.evladex.officetalk.members.model.MemberServerModel;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

public class ProfileEditActivity extends Activity {

	/**
	 * Extra keys the caller uses to pass the current phone, comment and photo URL; they are read
	 * back in intializeIntentFromView.
	 */
	public static final String INTENT_PHONE = "phone";
	public static final String INTENT_COMMENT = "comment";	
	public static final String INTENT_PHOTO_URL = "photo";
	
	/**
	 * Request code matched in onActivityResult to recognise the image picker's reply.
	 */
	public static final int REQUEST_CODE_PICTURE_SELECT = 101;
	
	private static final int MSG_UPDATE_USER_INFO = 1;
	
	private EditText mHandPhone;
	private EditText mComment;
	private ImageView mPhoto;
	/**
	 * Path of the last picked image file; it is set only after the file is confirmed to exist.
	 */
	private String mNewPhotoPath = null;
	
	/**
	 * Becomes true once any photo upload response arrives, whatever its content, so leaving by
	 * back or cancel then reports RESULT_OK.
	 */
	private boolean mEdited = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_edit);
        
        mHandPhone = (EditText)findViewById(R.id.et_handphone);
        mComment = (EditText)findViewById(R.id.et_comment);
        mPhoto = (ImageView)findViewById(R.id.profile_photo);
        
        ((Button)findViewById(R.id.gallery_choose)).setOnClickListener(mGalleryChooseListener);
        ((Button)findViewById(R.id.button_update)).setOnClickListener(mUpdateListener);
        ((Button)findViewById(R.id.button_cancel)).setOnClickListener(mCancelListener);
        
        // Runs after the views are found, since it writes into mHandPhone, mComment and mPhoto.
        intializeIntentFromView();
	}
	
	private void intializeIntentFromView(){
		Intent i = getIntent();
		mHandPhone.setText(i.getStringExtra(INTENT_PHONE));
		mComment.setText(i.getStringExtra(INTENT_COMMENT));
		
		// Only the file name is taken from the photo URL and looked up in the local user image
		// cache directory; if no cached bitmap exists, the layout's default image stays.
		String photo = i.getStringExtra(INTENT_PHOTO_URL);
        Bitmap bm = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(photo));
        if(bm != null)
        	mPhoto.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bm, 7,50,50) );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode){
		case REQUEST_CODE_PICTURE_SELECT:
			if(resultCode == RESULT_OK){
				// The picker returns the chosen file path under the "picture_result" extra; a
				// null, empty or missing file is ignored and nothing is uploaded.
				String filePath = data.getStringExtra("picture_result");
				if(filePath != null && !filePath.equals("") && FileUtil.isExistFile(filePath)){
					mNewPhotoPath = filePath;
				
					try{
						Bitmap bm = BitmapUtil.getImageFileToBitmap(mNewPhotoPath);
						mPhoto.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bm, 7,50,50));	
						
						// The upload response is not inspected, so any completion marks the
						// profile as edited.
						IMemberServerCallBackListener callback = new IMemberServerCallBackListener(){
							@Override
							public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
								mEdited = true;	
							}
							@Override
							public Object getResponseObject() {
								return null;
							}
						};
	
						MemberServerModel msm = new MemberServerModel(callback,this);
						msm.updateUserPhoto(LocalDataReader.getMemberLocal(this).getKey(), mNewPhotoPath);
					}catch(Exception e){
						LogWrite.e("ProfileEditActivity", "onActivityResult user Image load Exception " + e.getMessage());
					}
					
				}
			}
			break;			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back is routed through finishActivty so the caller gets a result that reflects mEdited
		// instead of the default cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivty();
		}
		return false;
	}
	
	private void finishActivty(){
		if(mEdited){
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}
		
		finish();
	}
	
	/**
	 * Opens the image editor in gallery mode to pick a new profile photo
	 */
	private OnClickListener mGalleryChooseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(ProfileEditActivity.this, ImageEditorActivity.class);
			i.putExtra("call_type", "gallery");
			// With SINGLE_TOP and CLEAR_TOP, an existing editor instance in the task is brought
			// forward and the activities above it are cleared, rather than a second one being
			// stacked.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(i, REQUEST_CODE_PICTURE_SELECT);
		}
	};
	

	/**
	 *  UI Handler
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			case MSG_UPDATE_USER_INFO:
				// Success is recognised only when the server result object is the String "100";
				// anything else, including null, shows the failure toast and keeps the screen open
				// for another try.
				if(message.obj instanceof String && message.obj.toString().equals("100")){
					Toast.makeText(ProfileEditActivity.this, getString(R.string.alert_edit_success), Toast.LENGTH_SHORT).show();	
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(ProfileEditActivity.this, getString(R.string.alert_edit_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}	
	};
	
	/**
	 * Sends the edited phone number and comment to the server
	 */
	private OnClickListener mUpdateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// A blank phone number blocks the request with a toast; the comment may be empty.
			if(mHandPhone.getText() == null || mHandPhone.getText().toString().equals("") ){
				Toast.makeText(ProfileEditActivity.this, getString(R.string.alert_insert_mobileno), Toast.LENGTH_SHORT).show();
				return;
			}
			
			IMemberServerCallBackListener callback = new IMemberServerCallBackListener(){
				@Override
				public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
					// The server response arrives through the model callback and is forwarded as
					// the message object, so handleMessage runs on the UI thread.
					mUIHandler.sendMessage(Message.obtain(mUIHandler, MSG_UPDATE_USER_INFO, 0, 0, _object));							
				}
				@Override
				public Object getResponseObject() {
					return null;
				}
			};

			MemberServerModel msm = new MemberServerModel(callback,ProfileEditActivity.this);
			// The key identifies the locally stored member; both fields are sent exactly as typed.
			msm.updateUserInfo(LocalDataReader.getMemberLocal(ProfileEditActivity.this).getKey(),mHandPhone.getText().toString(),mComment.getText().toString());		
		}
	};
	
	private OnClickListener mCancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivty();
		}
	};
}
