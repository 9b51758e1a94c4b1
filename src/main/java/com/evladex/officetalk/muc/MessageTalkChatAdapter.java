/*
 * Binds a list of chat history items to chat-bubble rows in a list view. getView inflates or
 * recycles one layout per row and hands it to displayBubble. displayBubble draws the date
 * separator and then picks presence, own-message, other-message, sent-file or received-file
 * rendering from the message type, the sender and the attachment id. User pictures and thumbnails
 * are looked up first in in-memory maps, then in cache files, and otherwise replaced by a
 * placeholder while the activity is asked to download the image. Click listeners map a tapped
 * bubble back to its item through the position stored in the view tag, and ask the activity to
 * retry, cancel or open a viewer.
 */
package com.evladex.officetalk.muc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageTalkChatAdapter extends BaseAdapter {
	/**
	 * Only used multiplied by 16, so thumbnail download requests pass 16 to imageDownLoad, while
	 * user-picture requests in addImage pass 14.
	 */
	public static final int IMAGE_DOWNLOAD = 1;
	private static final int IMAGE_SIZE = 50;
	/**
	 * Compared with the iType argument of addImage; only YOUR_MESSAGE allows a download request
	 * there.
	 */
	public static long MY_MESSAGE = 0;
	public static long YOUR_MESSAGE = 1;

	/**
	 * A row counts as the user's own only when this value equals the item's sender seq, so an item
	 * with a null sender is drawn on the left.
	 */
	private String m_myUserSeq;
	private Context mContext;

	/**
	 * Held by reference from the constructor, so changes made here or by the caller are seen by
	 * both.
	 */
	private ArrayList<ChatHistoryItem> mList;
	private View.OnClickListener mUserImageClickListener;
	private View.OnLongClickListener mBubbleSpeechLongClickListener;
	/**
	 * Bitmap cache keyed by "default" for the placeholder picture, by host plus image URL for user
	 * pictures, and by thumbnail URL for received-file thumbnails.
	 */
	private HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	/**
	 * Drawables for locally stored sent attachments, keyed by file path;
	 * displaySendImageFromSdcard stops adding entries once it holds 30.
	 */
	private HashMap<String, Drawable> mAttDrawableMap = new HashMap<String, Drawable>();
	private MessageTalkChatActivity mMessageTalkChatActivity;
	/**
	 * Only the value "S" enables the read or unread marker on the user's own sent messages and
	 * files.
	 */
	private String mChatType;

	/**
	 * The activity reference is used to request image downloads and to open the viewer, retry or
	 * cancel actions.
	 */
	public MessageTalkChatAdapter(Context con, ArrayList<ChatHistoryItem> list,
            String myUserSeq, MessageTalkChatActivity messageTalkChatActivity, String type) {
		mContext = con;
		mList = list;
		m_myUserSeq = myUserSeq;
		mMessageTalkChatActivity = messageTalkChatActivity;
		mChatType = type;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * These mutators change the list without notifying the list view, so the caller has to call
	 * notifyDataSetChanged before the change appears.
	 */
	public void deleteAllItem() {
		mList.clear();
	}

	/**
	 * Removing shifts the positions of later items; their view tags are corrected when getView
	 * redraws them.
	 */
	public void removeItem(int position) {
		mList.remove(position);
	}
	
    /**
     * Copies values onto the item already at pos instead of replacing it, so references to that
     * object stay valid. The thumbnail path and read flag are not among the copied values, so the
     * existing item keeps its own.
     */
    public void updateCellItemData(ChatHistoryItem chi ,int pos){
    	
    		mList.get(pos).setAttId(chi.getAttId());
	    	mList.get(pos).setAttName(chi.getAttName());
	    	mList.get(pos).setCID(chi.getCID());
	    	mList.get(pos).setClientAttPath(chi.getClientAttPath());
	    	mList.get(pos).setCmid(chi.getCmid());
	    	mList.get(pos).setCreatedTime(chi.getCreatedTime());
	    	mList.get(pos).setMessage(chi.getMessage());
	    	mList.get(pos).setMessageId(chi.getMessageId());
	    	mList.get(pos).setMessageType(chi.getMessageType());
	    	mList.get(pos).setSendState(chi.getSendState());
	    	mList.get(pos).setSendUserName(chi.getSendUserName());
	    	mList.get(pos).setSendUserSeq(chi.getSendUserSeq());
	    	mList.get(pos).setUploadMax(chi.getUploadMax());
	    	mList.get(pos).setUploadProgress(chi.getUploadProgress());
	    	mList.get(pos).setUserImage(chi.getUserImage());
    }

	public void addBubble(ChatHistoryItem chatHistoryItem) {
		mList.add(chatHistoryItem);
	}

	/**
	 * Applied in displayBubble on every redraw, so a new listener takes effect on the next draw.
	 */
	public void setOnUserImageClickListener(View.OnClickListener l) {
		mUserImageClickListener = l;
	}

	/**
	 * Attached only when a row is first inflated, so it must be set before the list creates its
	 * rows; rows built earlier keep the previous listener.
	 */
	public void setOnBubbleSpeechLongClickListener(View.OnLongClickListener ll) {
		mBubbleSpeechLongClickListener = ll;
	}

	/**
	 * Uses the view-holder pattern: the child views are found once per inflated row and kept in
	 * the row's tag, so recycled rows skip findViewById.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHistoryHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dmbubble, null);
			viewHolder = new ChatHistoryHolder();
			viewHolder.dateLine = (LinearLayout) convertView
					.findViewById(R.id.lineofdatelinear);
			viewHolder.dateLineTime = (TextView) convertView
					.findViewById(R.id.lineofdate);
			viewHolder.leftBubble = (LinearLayout) convertView
					.findViewById(R.id.leftbubble);
			viewHolder.leftBubbleSpeech = (TextView) convertView
					.findViewById(R.id.left_bubble_speech);
			viewHolder.leftBubbleTime = (TextView) convertView
					.findViewById(R.id.left_bubble_time);
			viewHolder.rightBubble = (LinearLayout) convertView
					.findViewById(R.id.rightbubble);
			viewHolder.rightBubbleSpeech = (TextView) convertView
					.findViewById(R.id.right_bubble_speech);
			viewHolder.rightBubbleTime = (TextView) convertView
					.findViewById(R.id.right_bubble_time);
			viewHolder.presenceBubble = (LinearLayout) convertView
					.findViewById(R.id.presence_bubble);
			viewHolder.presenceText = (TextView) convertView
					.findViewById(R.id.presence_text);
			viewHolder.userImage = (ImageView) convertView
					.findViewById(R.id.bubble_userimage);
			viewHolder.leftBubbleUserNmae = (TextView) convertView
					.findViewById(R.id.left_bubble_user_name);
			viewHolder.rightBubbleUpLoadRate = (ProgressBar) convertView
					.findViewById(R.id.right_bubble_progress);
			viewHolder.rightSendingState = (ProgressBar) convertView
					.findViewById(R.id.send_msg_progress);
			viewHolder.rightSendFailIcon = (ImageView) convertView
					.findViewById(R.id.send_fail_icon);
			viewHolder.rightBubbleReadConfirm = (TextView) convertView
					.findViewById(R.id.read_confirm_text);

			// Long clicks go to the outside listener, while short clicks go to this adapter's own
			// listeners, which read the item position from the tag set in displayBubble.
			viewHolder.rightBubbleSpeech
					.setOnLongClickListener(mBubbleSpeechLongClickListener);
			viewHolder.leftBubbleSpeech
					.setOnLongClickListener(mBubbleSpeechLongClickListener);
			viewHolder.rightBubble.setOnClickListener(mRightBubbleClickListener);
			viewHolder.rightBubbleSpeech
					.setOnClickListener(mRightBubbleClickListener);
			viewHolder.leftBubbleSpeech
					.setOnClickListener(mLeftBubbleSpeechClickListener);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatHistoryHolder) convertView.getTag();
		}
		// Every row is redrawn fully for the current position, because a recycled view still shows
		// the previous item's state.
		displayBubble(position, viewHolder);
		return convertView;
	}

	/**
	 * The date line is drawn before the null check, for non-null items only. A null item logs a warning and leaves the rest
	 * of the row as it was recycled.
	 */
	private void displayBubble(int position, ChatHistoryHolder holder) {
		ChatHistoryItem cellItemData = mList.get(position);
		if (cellItemData != null) displayLineOfDate(position, holder);
		if (cellItemData == null) {
			LogWrite.w("MessageTalkChatAdapter", "displayBubble Item null position=" + position);
			return;
		} else {
			// The picture's tag carries the sender seq, which lets the user-image click listener
			// tell which sender was tapped.
			if (cellItemData.getSendUserSeq() != null) {
				holder.userImage.setOnClickListener(mUserImageClickListener);
				holder.userImage.setTag(cellItemData.getSendUserSeq());
			}
			// Positions are stored as Integer tags; the click listeners turn them back into an
			// index with Integer.valueOf(tag.toString()).
			holder.rightBubble.setTag(new Integer(position));
			holder.rightBubbleSpeech.setTag(new Integer(position));
			holder.leftBubbleSpeech.setTag(new Integer(position));
			// Hidden by default; only the "S" send state in an "S" chat type shows it again.
			// roomjoin and roomleave messages go to the centered presence bubble.
			holder.rightBubbleReadConfirm.setVisibility(View.GONE);
			// 프리젠스 메세지인경우
			if (cellItemData.getMessageType() != null
					&& (cellItemData.getMessageType().equals("roomjoin") || cellItemData
							.getMessageType().equals("roomleave"))) {
				displayPresenceMessage(holder, cellItemData.getMessage());
			}
			else if(cellItemData.getMessageType() != null && cellItemData.getMessageType().equals("sendfile")){
				// A "sendfile" message is always drawn as a file, whatever its attachment id.
				if (m_myUserSeq.equals(cellItemData.getSendUserSeq())) {
					// 내가 보낸 파일인 경우
					displaySendFile(cellItemData, holder);
				} else {
					// 내가 받은 파일인 경우
					displayRecvFile(cellItemData, holder);
				}
			}
			// 수신메세지의 값을 뷰에 스트링에 할당하고 시간을 할당하는 부분
			else {
				// For any other type, an attachment id that is non-null, non-empty and not "0"
				// makes it a file row; for example, an id of "0" gives a plain text bubble.
				if (m_myUserSeq.equals(cellItemData.getSendUserSeq())) {
					if (cellItemData.getAttId() != null
							&& !cellItemData.getAttId().equals("") && !cellItemData.getAttId().equals("0")) {
						// 내가 보낸 파일인 경우
						displaySendFile(cellItemData, holder);
					} else {
						// 내가 보낸 메세지인 경우
						displayMyMessage(cellItemData, holder);
					}
				} else {
					if (cellItemData.getAttId() != null
							&& !cellItemData.getAttId().equals("") && !cellItemData.getAttId().equals("0")) {
						// 내가 받은 파일인 경우
						displayRecvFile(cellItemData, holder);
					} else {
						// 남이 보낸 메세지인 경우
						displayOtherMessage(cellItemData, holder);
					}
				}
			}
		}
	}


	/**
	 * Hides both side bubbles and the upload bar, so only the date line and the centered text
	 * remain.
	 */
	private void displayPresenceMessage(ChatHistoryHolder holder,
			String message) {
		holder.rightBubble.setVisibility(View.GONE);
		holder.leftBubble.setVisibility(View.GONE);
		holder.rightBubbleUpLoadRate.setVisibility(View.GONE);
		holder.presenceBubble.setVisibility(View.VISIBLE);
		
		holder.presenceText.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.bubble_presence_rounded_edges));
		holder.presenceText.setText(message);
	}

	/**
	 * Shows text in the right bubble; LinkMovementMethod makes links in the text respond to taps.
	 */
	private void displayMyMessage(ChatHistoryItem cellItemData,
			ChatHistoryHolder holder) {
		holder.rightBubble.setVisibility(View.VISIBLE);
		holder.leftBubble.setVisibility(View.GONE);
		holder.presenceBubble.setVisibility(View.GONE);
		holder.rightBubbleUpLoadRate.setVisibility(View.GONE);
		holder.rightBubbleSpeech.setBackgroundColor(Color.parseColor("#bfddff"));
		holder.rightBubbleSpeech.setText(cellItemData.getMessage());
		holder.rightBubbleSpeech.setMovementMethod(LinkMovementMethod.getInstance());
		
		// A missing send state is written back to the item as "S", so it is then treated as sent.
		if (cellItemData.getSendState() == null) {
			cellItemData.setSendState("S");
		}
		// "I" shows the sending spinner and makes the time INVISIBLE, which keeps its space so the
		// bubble does not shift when the time appears.
		if (cellItemData.getSendState().equals("I")) {
			holder.rightBubbleTime.setVisibility(View.INVISIBLE);
			holder.rightSendFailIcon.setVisibility(View.GONE);
			holder.rightSendingState.setVisibility(View.VISIBLE);
		} else if (cellItemData.getSendState().equals("F")) {
			holder.rightSendingState.setVisibility(View.GONE);
			holder.rightSendFailIcon.setVisibility(View.VISIBLE);
			holder.rightBubbleTime.setVisibility(View.VISIBLE);

			holder.rightBubbleTime.setText(" ");
			// Characters 8 to 11 of the created time make the clock label; for example, if those
			// four characters are 1430, the label reads 14:30.
			holder.rightBubbleTime.setText(cellItemData.getCreatedTime()
					.substring(8, 10)
					+ ":"
					+ cellItemData.getCreatedTime().substring(10, 12));
		}
		// 보낸시간 데이터
		else {
			holder.rightSendFailIcon.setVisibility(View.GONE);
			holder.rightSendingState.setVisibility(View.GONE);
			holder.rightBubbleTime.setVisibility(View.VISIBLE);

			holder.rightBubbleTime.setText(" ");
			holder.rightBubbleTime.setText(cellItemData.getCreatedTime()
					.substring(8, 10)
					+ ":"
					+ cellItemData.getCreatedTime().substring(10, 12));

			// The marker shows label_read only when the read flag is exactly "1"; null or any
			// other value shows label_unread.
			if (mChatType.equals("S")) {
				holder.rightBubbleReadConfirm.setVisibility(View.VISIBLE);
                if (cellItemData.getReaded() != null && cellItemData.getReaded().equals("1")) {
                    holder.rightBubbleReadConfirm.setText(mContext.getString(R.string.label_read));
                } else {
                    holder.rightBubbleReadConfirm.setText(mContext.getString(R.string.label_unread));
                }
			}
		}
	}

	/**
	 * Draws the left bubble with the sender's name, time and picture.
	 */
	private void displayOtherMessage(ChatHistoryItem cellItemData,
			ChatHistoryHolder holder) {
		holder.rightBubble.setVisibility(View.GONE);
		holder.leftBubble.setVisibility(View.VISIBLE);
		holder.presenceBubble.setVisibility(View.GONE);
		holder.rightBubbleUpLoadRate.setVisibility(View.GONE);
		holder.leftBubbleSpeech.setBackgroundColor(Color.parseColor("#e3e3e3"));
		holder.leftBubbleSpeech.setText(cellItemData.getMessage());
		holder.leftBubbleSpeech.setMovementMethod(LinkMovementMethod.getInstance());
		// 남이 보낸 시간 데이터 처리부분
		holder.leftBubbleTime.setText(cellItemData.getCreatedTime().substring(
				8, 10)
				+ ":" + cellItemData.getCreatedTime().substring(10, 12));
		// The sender name is shortened by StringUtil.elipSize with a limit of 10.
		holder.leftBubbleUserNmae.setText(StringUtil.elipSize(
				cellItemData.getSendUserName(), 10));
		// 유저이미지 처리부분
		addImage(cellItemData.getUserImage(), YOUR_MESSAGE, holder.userImage);

		// userImage keeps the last non-null picture URL seen; an item without one takes that URL.
		// addImage has already run with the item's own null value, so the taken URL only shows the
		// next time the row is drawn.
		if (cellItemData.getUserImage() == null) {
			if (userImage != null) {
				cellItemData.setUserImage(userImage);
			} else {
				userImage = cellItemData.getUserImage();
			}
		} else {
			userImage = cellItemData.getUserImage();
		}

	}

	/**
	 * Draws the user's own attachment as the right bubble's background image, with a blank text.
	 */
	public void displaySendFile(ChatHistoryItem cellItemData,
			ChatHistoryHolder holder) {

		holder.leftBubble.setVisibility(View.GONE);
		holder.presenceBubble.setVisibility(View.GONE);
		holder.rightBubble.setVisibility(View.VISIBLE);
		holder.rightBubbleSpeech.setText(" ");

		// A non-empty thumbnail path means a server-side thumbnail; otherwise the image is decoded
		// from the local client path.
		if (cellItemData.getThumnailPath() != null
				&& !cellItemData.getThumnailPath().equals("")) {
			displaySendImageFromServer(holder.rightBubbleSpeech,
					cellItemData.getThumnailPath());

		} else {
			displaySendImageFromSdcard(holder.rightBubbleSpeech,
					cellItemData.getClientAttPath());
		}
		if (cellItemData.getSendState() == null) {
			cellItemData.setSendState("S");
		}
		// "U" swaps the spinner for the upload bar, whose max and progress come from the item, so
		// each redraw reflects the current upload progress.
		if (cellItemData.getSendState().equals("U")) {
			holder.rightSendingState.setVisibility(View.GONE);
			holder.rightBubbleUpLoadRate.setVisibility(View.VISIBLE);
			holder.rightBubbleUpLoadRate.setMax(cellItemData.getUploadMax());
			holder.rightBubbleUpLoadRate.setProgress(cellItemData
					.getUploadProgress());
			holder.rightBubbleTime.setVisibility(View.INVISIBLE);
			holder.rightSendFailIcon.setVisibility(View.GONE);
		} else if (cellItemData.getSendState().equals("I")) {
			holder.rightBubbleUpLoadRate.setVisibility(View.GONE);
			holder.rightSendingState.setVisibility(View.VISIBLE);
			holder.rightBubbleTime.setVisibility(View.INVISIBLE);
			holder.rightSendFailIcon.setVisibility(View.GONE);
		} else if (cellItemData.getSendState().equals("S")) {
			// The read marker appears only after the file counts as sent, and only in an "S" chat.
			if (mChatType.equals("S")) {
				holder.rightBubbleReadConfirm.setVisibility(View.VISIBLE);
                if (cellItemData.getReaded() != null && cellItemData.getReaded().equals("1")) {
                    holder.rightBubbleReadConfirm.setText(mContext.getString(R.string.label_read));
                } else {
                    holder.rightBubbleReadConfirm.setText(mContext.getString(R.string.label_unread));
                }
			}
			holder.rightBubbleUpLoadRate.setVisibility(View.GONE);
			holder.rightSendingState.setVisibility(View.GONE);
			holder.rightSendFailIcon.setVisibility(View.GONE);
			holder.rightBubbleTime.setVisibility(View.VISIBLE);
			holder.rightBubbleTime.setText(cellItemData.getCreatedTime()
					.substring(8, 10)
					+ ":"
					+ cellItemData.getCreatedTime().substring(10, 12));

		} else if (cellItemData.getSendState().equals("F")) {
			holder.rightBubbleUpLoadRate.setVisibility(View.GONE);
			holder.rightSendingState.setVisibility(View.GONE);
			holder.rightSendFailIcon.setVisibility(View.VISIBLE);
			holder.rightBubbleTime.setVisibility(View.VISIBLE);
			holder.rightBubbleTime.setText(cellItemData.getCreatedTime()
					.substring(8, 10)
					+ ":"
					+ cellItemData.getCreatedTime().substring(10, 12));
		}
	}

	/**
	 * Draws a received attachment on the left, either as a thumbnail background or, without a
	 * thumbnail, as text naming the file.
	 */
	public void displayRecvFile(ChatHistoryItem cellItemData,
			ChatHistoryHolder holder) {
		holder.rightBubble.setVisibility(View.GONE);
		holder.rightBubbleUpLoadRate.setVisibility(View.GONE);
		holder.rightSendingState.setVisibility(View.GONE);
		holder.presenceBubble.setVisibility(View.GONE);
		holder.leftBubble.setVisibility(View.VISIBLE);
		holder.leftBubbleUserNmae.setText(StringUtil.elipSize(
				cellItemData.getSendUserName(), 10));
		
        // A thumbnail path made only of whitespace counts as missing here.
        if(cellItemData.getThumnailPath()!=null && !cellItemData.getThumnailPath().trim().equals("")){
        	Bitmap bm = imageMap.get(cellItemData.getThumnailPath());
        	if (bm == null) {
        		String filePath = FileUtil.DIR_THUMNAIL
        				+ StringUtil.getFileNameExtractFromURL(cellItemData.getThumnailPath());
        		bm = BitmapUtil.getImageChachFileToBitmap(filePath);
            	// With no cached file the placeholder is shown and a download is requested with
            	// code 16. The placeholder is not put in imageMap, so a later redraw checks the
            	// cache file again and can pick up the downloaded image.
            	if (bm == null) {
            		bm= BitmapUtil.getResourceRoundCornerBitmap(mContext.getResources(),
                            R.drawable.file_photo, 7, 100,100);
        			mMessageTalkChatActivity.imageDownLoad(
        					cellItemData.getThumnailPath(), IMAGE_DOWNLOAD * 16);
        		} else {
        			// Only bitmaps that were loaded from the cache file go into the shared map.
        			imageMap.put(cellItemData.getThumnailPath(), bm);
        		}
        	}
        	Drawable drawable = new BitmapDrawable(bm);
    		holder.leftBubbleSpeech.setBackgroundDrawable(drawable);
    		holder.leftBubbleSpeech.setText("");
        }else{
        	holder.leftBubbleSpeech.setBackgroundColor(Color.parseColor("#efefef"));
        	// Builds two lines: the file label with the attachment name, then a notice colored
        	// 0xFF0096FF across the whole second line, newline included.
        	SpannableStringBuilder sps = new SpannableStringBuilder();
        	
        	SpannableString ss = new SpannableString(mContext.getString(R.string.label_filesend)+" : "+cellItemData.getAttName());
    		sps.append(ss);
    		
    		ss = new SpannableString("\n"+mContext.getString(R.string.alert_chat_file_pc_view));
    		ss.setSpan(new ForegroundColorSpan(0xFF0096FF), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		sps.append(ss);
    		holder.leftBubbleSpeech.setText(sps);
        }

		addImage(cellItemData.getUserImage(), YOUR_MESSAGE, holder.userImage);
		if (cellItemData.getUserImage() == null) {
			if (userImage != null) {
				cellItemData.setUserImage(userImage);
			} else {
				userImage = cellItemData.getUserImage();
			}
		} else {
			userImage = cellItemData.getUserImage();
		}
		// 시간그룹 처리부분
		if (cellItemData.getCreatedTime() != null && cellItemData.getCreatedTime().length()>=12) {
			// The clock label is set only when the created time has at least 12 characters, which
			// substring(10, 12) needs; otherwise the recycled text stays.
			holder.leftBubbleTime.setText(cellItemData.getCreatedTime()
					.substring(8, 10)
					+ ":" + cellItemData.getCreatedTime().substring(10, 12));
		}
	}

	/**
	 * Shows a date header above a row when it is the first row or its first 8 created-time
	 * characters differ from the previous item's. The header text is characters 0-3, 4-5 and 6-7,
	 * each followed by the label_year, label_month and label_day strings.
	 */
	private void displayLineOfDate(int position, ChatHistoryHolder holder) {

		// Row 0 always shows the header, since nothing comes before it.
		if (position == 0) {
			holder.dateLine.setVisibility(View.VISIBLE);
			String time = mList.get(position).getCreatedTime();
			holder.dateLineTime.setText(time.substring(0, 4)
					+ mContext.getString(R.string.label_year) + time.substring(4, 6)
					+ mContext.getString(R.string.label_month) + time.substring(6, 8)
					+ mContext.getString(R.string.label_day));
		}

		// When the previous item is null or its time has 8 characters or fewer, visibility is not
		// set here and the recycled value remains.
		if (position >= 1 && mList.get(position - 1) != null
				&& mList.get(position - 1).getCreatedTime() != null
				&& mList.get(position - 1).getCreatedTime().length() > 8) {
			if (mList.get(position).getCreatedTime().length() > 8) {
				// Same first eight characters, such as two messages sharing the same date prefix,
				// hide the header so the day is labeled once.
				if (mList
						.get(position)
						.getCreatedTime()
						.substring(0, 8)
						.equals((mList.get(position - 1).getCreatedTime()
								.substring(0, 8)))) {
					holder.dateLine.setVisibility(View.GONE);
				} else {
					// 라인에 데이터 삽입부분
					holder.dateLine.setVisibility(View.VISIBLE);
					String time = mList.get(position).getCreatedTime();
					holder.dateLineTime.setText(time.substring(0, 4)
							+ mContext.getString(R.string.label_year)
							+ time.substring(4, 6)
							+ mContext.getString(R.string.label_month)
							+ time.substring(6, 8)
							+ mContext.getString(R.string.label_day));
				}
			}
		}
	}

	/*
	 * 센드파일 섬네일 표현 부분
	 */
	private void displaySendImageFromServer(TextView tv, String attFileUrl) {
		
		// Checks imageMap first, then the thumbnail cache file named after the URL's file name; if
		// both miss, it shows the placeholder and asks the activity to download the thumbnail with
		// code 16.
		Bitmap bm = imageMap.get(attFileUrl);
		if (bm == null) {
			String filePath = FileUtil.DIR_THUMNAIL
					+ StringUtil.getFileNameExtractFromURL(attFileUrl);
			bm = BitmapUtil.getImageChachFileToBitmap(filePath);
			if (bm == null) {
				bm= BitmapUtil.getResourceRoundCornerBitmap(mContext.getResources(),
                		R.drawable.file_photo, 7, 100,100);
                mMessageTalkChatActivity.imageDownLoad(attFileUrl, IMAGE_DOWNLOAD * 16);
			}
		}
		
		Drawable drawable = new BitmapDrawable(bm);
		tv.setBackgroundDrawable(drawable);
	}

	/**
	 * Cached drawables are reused by path. A decode failure logs and falls back to the
	 * placeholder, and that placeholder drawable is cached under the path like a real image.
	 */
	private void displaySendImageFromSdcard(TextView tv, String filePath) {
		if (mAttDrawableMap.get(filePath) == null) {
			Bitmap bitmap;
			try {
				bitmap = BitmapUtil.getImageFileToSmallScaledBitmap(filePath, 100, 100);
			} catch (Exception e) {
				LogWrite.e("MessageTalkChatAdapter", "displaySendImageFromSdcard Exception=" + e.getMessage());
				bitmap= BitmapUtil.getResourceRoundCornerBitmap(mContext.getResources(),
                        R.drawable.file_photo, 7, 100,100);
			}
			Drawable drawable = new BitmapDrawable(bitmap);
			tv.setBackgroundDrawable(drawable);
			// Past 30 entries the drawable is still shown but not cached, so later draws decode
			// the file again.
			if (mAttDrawableMap.size() < 30){
				mAttDrawableMap.put(filePath, drawable);
			}
			
		} else {
			tv.setBackgroundDrawable(mAttDrawableMap.get(filePath));
		}
	}
	
	/**
	 * Returns the last non-null user picture URL recorded by the message renderers, or null if
	 * none was seen.
	 */
	public String getUserImage(){
		return userImage;
	}

	/**
	 * Shared by every row and updated during rendering, so its value depends on the order rows
	 * were drawn.
	 */
	String userImage = null;

	/**
	 * Sets a rounded user picture. It checks the memory map, then the cache file in the user-image
	 * directory, then requests a download; a null URL shows the shared default picture.
	 */
	private void addImage(String strImageURL, long iType,
			ImageView ivUserImage) {
		// The default bitmap is built once from photo_s_default and cached under the key
		// "default".
		if (strImageURL == null) {
			Bitmap bm = imageMap.get("default");
			if (bm == null) {
				bm = BitmapUtil.getResourceRoundCornerBitmap(
						mContext.getResources(),
						  R.drawable.photo_s_default, 7,
						  70, 70);
				imageMap.put("default", bm);
			}
			ivUserImage.setImageBitmap(bm);
		} else {

			DisposablePreference dp = new DisposablePreference(mContext, null);
			// The cache key and the cache file name both come from the current host from
			// DisposablePreference plus the relative URL, so the same path under another host is a
			// separate entry.
			String strImageURLTemp = dp.getCurrentWasHost() + strImageURL;

			Bitmap bm = imageMap.get(strImageURLTemp);
			if (bm != null) {
				ivUserImage.setImageBitmap(bm);

			} else {

				// The file is looked up by the file name that StringUtil.getFileNameExtractFromURL
				// extracts from the full URL.
				bm = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE
						+ StringUtil.getFileNameExtractFromURL(dp
								.getCurrentWasHost() + strImageURL));
				if (bm != null) {
					// Only the rounded copy, made with arguments 7, 50 and 50, is cached and
					// shown; the decoded original is no longer needed.
					Bitmap bmRound = BitmapUtil.getRoundedCornerBitmap(bm, 7, 50,
								50);
					imageMap.put(
							dp.getCurrentWasHost() + strImageURL,
							bmRound);
					ivUserImage.setImageBitmap(bmRound);
					
					// Recycling frees the original bitmap's memory right away; a failure is only
					// logged, because the rounded copy is already set.
					try{
						bm.recycle();
					}catch (Exception e) {
						LogWrite.e("MessageTalkChatAdapter", "addImage Bitmap Recycle Exception - " + e.getMessage());
					}

				} else {
					// On a miss the view keeps whatever picture it already had until a redraw
					// after the download finds the cache file.
					if (iType == YOUR_MESSAGE && strImageURL != null) {
						mMessageTalkChatActivity.imageDownLoad(strImageURL, 14);
					}
				}
			}
		}
	}

	/**
	 * Holds the child views of one inflated row; stored as the row's tag and reused whenever the
	 * row is recycled.
	 */
	public class ChatHistoryHolder {

		public LinearLayout dateLine;
		public TextView dateLineTime;

		// 남이보낸 메세지 뷰 홀드
		public LinearLayout leftBubble;
		public TextView leftBubbleSpeech;
		public TextView leftBubbleTime;
		public TextView leftBubbleUserNmae;

		// 본인 메세지 뷰 홀드
		public LinearLayout rightBubble;
		public TextView rightBubbleSpeech;
		public TextView rightBubbleTime;
		public ProgressBar rightBubbleUpLoadRate;
		public ProgressBar rightSendingState;
		public ImageView rightSendFailIcon;
		public TextView rightBubbleReadConfirm;

		public LinearLayout presenceBubble;
		public TextView presenceText;
		
		public ImageView userImage;
	}

	/**
	 * Opens the viewer for a received bubble if it is a "sendfile" with a thumbnail or client
	 * path, or a "chat" with an attachment id that is non-null and not "0". Because && binds
	 * tighter than ||, these are the two alternatives.
	 */
	private View.OnClickListener mLeftBubbleSpeechClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the position stored by displayBubble, so it matches the row as last
			// drawn.
			int index = Integer.valueOf(v.getTag().toString());
			if (mList.get(index).getMessageType() != null
					&& (mList.get(index).getThumnailPath() != null || mList.get(index).getClientAttPath() != null)
					&& mList.get(index).getMessageType().equals("sendfile")
					|| ("chat".equals(mList.get(index).getMessageType())
							 && mList.get(index).getAttId()!=null && !mList.get(index).getAttId().equals("0"))) {
				String thumnailPath;
				// A server thumbnail maps to its cache file name in the thumbnail directory with
				// ".dat" appended; otherwise the local client path is used.
				if(mList.get(index).getThumnailPath() != null && !mList.get(index).getThumnailPath().equals("")){
					thumnailPath = FileUtil.DIR_THUMNAIL
							+ StringUtil
									.getFileNameExtractFromURL(mList
											.get(index).getThumnailPath())+".dat";
				}else{
					thumnailPath = mList.get(index).getClientAttPath();
				}
				
				if(thumnailPath != null && !thumnailPath.equals("")){
						// 파일패스로 뷰어 호출
						mMessageTalkChatActivity.callImageViewer(
							thumnailPath, mList.get(index).getAttId(),  mList.get(index).getAttName());
				}
			}
		}
	};

	/**
	 * Acts on the user's own bubble according to send state: "F" retries, "U" cancels the upload,
	 * and "S" opens the viewer for an attachment.
	 */
	private View.OnClickListener mRightBubbleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = Integer.valueOf(v.getTag().toString());

			// A null send state matches no branch, so the tap does nothing.
			if (mList.get(index).getSendState() != null
					&& mList.get(index).getSendState().equals("F")) {
				// 전송실패 시에
				mMessageTalkChatActivity
						.retrySendMessage(mList.get(index), index);
			} else if (mList.get(index).getSendState() != null
					&& mList.get(index).getSendState().equals("U")) {
				// 전송중 취소 시에
				mMessageTalkChatActivity.cancelSendMessage(mList.get(index),
						index);
			} else if (mList.get(index).getSendState() != null
					&& mList.get(index).getSendState().equals("S")
					&& (mList.get(index).getMessageType() != null
							&& (mList.get(index).getThumnailPath() != null || mList.get(index).getClientAttPath() != null)
							&& mList.get(index).getMessageType()
									.equals("sendfile")
							|| mList.get(index).getAttId() !=null && !mList.get(index).getAttId().equals("0") )) {
				// The viewer path is chosen as in the left-bubble listener: the ".dat" thumbnail
				// cache file when a thumbnail path exists, else the client path, and nothing opens
				// if that is empty.
				String thumnailPath;
				if(mList.get(index).getThumnailPath() != null && !mList.get(index).getThumnailPath().equals("")){
					thumnailPath = FileUtil.DIR_THUMNAIL
							+ StringUtil
									.getFileNameExtractFromURL(mList
											.get(index).getThumnailPath())+".dat";
				}else{
					thumnailPath = mList.get(index).getClientAttPath();
				}
				if(thumnailPath != null && !thumnailPath.equals("")){
					// 파일패스로 뷰어 호출
                    mMessageTalkChatActivity.callImageViewer(
                            thumnailPath, mList.get(index).getAttId(),  mList.get(index).getAttName());
                }
			} 
		}
	};
}
