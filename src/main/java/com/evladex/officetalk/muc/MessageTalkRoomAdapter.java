/*
 * Binds chat-room items to list rows for MessageTalkRoomActivity, using a view holder that is kept
 * on each recycled row view. The activity fills the adapter's own list through deleteAllItem and
 * addItem, then calls notifyDataSetChanged. viewChat styles a row as a group room (TYPE_MULTI) or
 * a one-to-one room. For one-to-one rooms it resolves the buddy picture in order: the in-memory
 * map, then the image file, then a download request through the activity. Row positions are
 * written into view tags, and the activity's click listeners read them back.
 */
package com.evladex.officetalk.muc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.XMLParser;
import com.evladex.officetalk.muc.to.ChatListCItem;
import com.evladex.officetalk.muc.to.DirectMsgEntity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class MessageTalkRoomAdapter extends BaseAdapter {
	
	/**
	 * Owned by this adapter and distinct from the activity's ChatListCTO list; its order mirrors
	 * that list.
	 */
	private ArrayList<ChatListCItem> mChatListData;
	private Context mContext;
	/**
	 * Used only to request a download of a buddy picture that is not found locally.
	 */
	private MessageTalkRoomActivity mMessageTalkActivity;
	
	/**
	 * Rounded pictures keyed by image URL, so recycled rows reuse them without decoding the file
	 * again.
	 */
	private HashMap<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
	
    private View.OnLongClickListener mContentLongClickListener = null;
    private View.OnClickListener mContentClickListener = null;
    
    public static final int IMAGE_DOWNLOAD = 1;
    
    /**
     * Width and height of the rounded group-room thumbnail.
     */
    private static final int IMAGE_SIZE = 60;

	public MessageTalkRoomAdapter(Context context, ArrayList<ChatListCItem> chatListData, MessageTalkRoomActivity messageTalkActivity) {
		mContext = context;
		mChatListData = chatListData;
		mMessageTalkActivity = messageTalkActivity;
	}
	
	@Override
	public int getCount() {
		return mChatListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatListData.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void deleteAllItem() {
		mChatListData.clear();
	}
	
	public void addItem(ChatListCItem item) {
		mChatListData.add( item );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        ChatListHolder viewHolder;

        // A new row view is inflated and its children looked up once, and the holder is stored in
        // the view's tag. A recycled view reuses its holder, so viewChat must reset every property
        // that differs between rows.
        if (convertView == null) {
			
			viewHolder = new ChatListHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_talk_member_listcell, null);
			
			viewHolder.name = (TextView)convertView.findViewById(R.id.message_talklist_item_name);
			viewHolder.division = (TextView) convertView.findViewById(R.id.message_talklist_item_division);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.memberlist_item_pic);
			viewHolder.content = (LinearLayout) convertView.findViewById(R.id.messagetalk_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.message_talklist_item_time);
			viewHolder.message = (TextView) convertView.findViewById(R.id.message_talklist_item_message);
			viewHolder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			viewHolder.parentLinear = (LinearLayout) convertView.findViewById(R.id.parentlinear);
			viewHolder.newmessagecount = (TextView) convertView.findViewById(R.id.message_talklist_new_message_count);
			viewHolder.messageBody = (LinearLayout) convertView.findViewById(R.id.message_talklist_item_message_body);
			viewHolder.rankAndDivisionLayout = (LinearLayout) convertView.findViewById(R.id.devision_layout);
            convertView.setTag(viewHolder);
	    } else {
	        viewHolder = (ChatListHolder) convertView.getTag();
	    }
        
        viewChat(position, viewHolder);
		return convertView;
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	public void viewChat(int position, ChatListHolder holder) {
		
		Bitmap bm = null;
		holder.linear.setGravity(Gravity.TOP);
		holder.linear.setVerticalGravity(Gravity.TOP);
		// FILL_PARENT is the deprecated name for MATCH_PARENT, which is why the method suppresses
		// deprecation warnings.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.linear.setLayoutParams(params);
		holder.name.setGravity(Gravity.CENTER_VERTICAL);
		holder.division.setGravity(Gravity.CENTER_VERTICAL);
		
		// The activity's click and long-click listeners parse this tag back to an index.
		holder.image.setTag(position);
		holder.content.setOnClickListener(mContentClickListener);
		ChatListCItem item = mChatListData.get(position);
		
		// The badge shows the count only when it parses to more than zero. For example, "3" shows
		// "3", while "0" or null hides it. Both branches set the visibility because a recycled row
		// may carry the previous row's badge.
		if(item.getNewMessageCount() != null && Integer.valueOf(item.getNewMessageCount()).intValue() > 0) {
			holder.newmessagecount.setVisibility(View.VISIBLE);
			holder.newmessagecount.setText(item.getNewMessageCount());
		}  else {
			holder.newmessagecount.setVisibility(View.GONE);
		}
		
		if(item.getChatType().equals(MucConstValue.TYPE_MULTI)) {
			
			// A joinOk of "0" draws the room greyed out, with the off thumbnail and fixed texts
			// instead of the member count and last message.
			if(item.getJoinOk().equals("0")) {
				
				holder.name.setTextColor(Color.parseColor("#999999"));
				holder.division.setTextColor(Color.parseColor("#999999"));
				holder.message.setTextColor(Color.parseColor("#999999"));
				holder.messageBody.setBackgroundColor(Color.parseColor("#f2f2f2"));
				holder.content.setBackgroundColor(Color.parseColor("#e6e6e6"));
				
				bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.group_chat_thum_off);
				holder.image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bm, 7, IMAGE_SIZE, IMAGE_SIZE));
				
				holder.name.setText(mContext.getString(R.string.label_groupchat_nospace));
				holder.message.setText(mContext.getString(R.string.label_leave_room_ment));
				
				// The decoded resource bitmap is recycled once its rounded version has been set. A
				// failure here is only logged.
				try {
					bm.recycle();
					bm = null;
				} catch (Exception e) {
					LogWrite.e("MessageTalkRoomAdapter", "viewChat Bitmap Recycle Exception - " + e.getMessage());
				}
				
			} else {
				
				holder.name.setTextColor(Color.parseColor("#0096FF"));
				holder.division.setTextColor(Color.parseColor("#000000"));
				holder.message.setTextColor(Color.parseColor("#000000"));
				holder.messageBody.setBackgroundColor(Color.parseColor("#efefef"));
				holder.content.setBackgroundColor(Color.parseColor("#ffffff"));
				
				bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.group_chat_thum_on);
				holder.image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bm, 7, IMAGE_SIZE, IMAGE_SIZE));
				
				int chatMemberCount = 0;
				
				// An absent or empty member count shows as 0. For example, "5" gives the people
				// label filled with "5".
				if(item.getMemberCount() != null && !item.getMemberCount().equals("")) {
					chatMemberCount = Integer.parseInt(item.getMemberCount());
				}
				
				holder.name.setText(mContext.getString(R.string.label_groupchat_people, Integer.toString(chatMemberCount)));
				holder.message.setText(convertChatMessage(item.getLastChatMessage()));
				
				try {
					bm.recycle();
					bm = null;
				} catch (Exception e) {
					LogWrite.e("MessageTalkRoomAdapter", "viewChat Bitmap Recycle Exception - " + e.getMessage());
				}
			}
			
			// For group rooms the buddy name goes into the division line, on one line and cut off
			// with an ellipsis at the end. With no name, the whole rank/division layout is hidden.
			if(item.getBuddyName() != null && !item.getBuddyName().equals("")) {
				holder.rankAndDivisionLayout.setVisibility(View.VISIBLE);
				holder.division.setText(item.getBuddyName());
				holder.division.setSingleLine(true);
				holder.division.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				holder.rankAndDivisionLayout.setVisibility(View.GONE);
			}
			
		} else {
			// The picture is cleared first; without a buddy image URL it stays empty.
			holder.image.setImageDrawable(null);
			if(item.getBuddyImage() != null && !item.getBuddyImage().equals("")) {
				setUserImageWithSingleRoom(position, holder);
			}
			
			holder.content.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.name.setTextColor(Color.parseColor("#0096FF"));
			holder.message.setTextColor(Color.parseColor("#000000"));
			holder.messageBody.setBackgroundColor(Color.parseColor("#efefef"));
			// The buddy name is shortened through StringUtil.elipSize with a limit of 10 before
			// display.
			holder.name.setText(StringUtil.elipSize(item.getBuddyName(),10 ));
			
			if(item.getBuddyCombineName() != null && !item.getBuddyCombineName().equals("")) {
				holder.rankAndDivisionLayout.setVisibility(View.VISIBLE);
				holder.division.setTextColor(Color.parseColor("#000000"));
				holder.division.setText(item.getBuddyCombineName());
			} else {
				holder.rankAndDivisionLayout.setVisibility(View.GONE);
			}
			
			holder.content.setOnLongClickListener(null);
			holder.message.setText(convertChatMessage(item.getLastChatMessage()));
			
		}
		
		holder.content.setOnLongClickListener(mContentLongClickListener);
		
		// A last-chat time shorter than 12 characters shows as "miss". Otherwise the first 12
		// characters are split 4-2-2-2-2, so "123456789012" becomes "1234.56.78 90:12".
		StringBuilder time = new StringBuilder();
		if(item.getLastChatTime().length() < 12) {
			time.append("miss");
		} else {
			time.append(item.getLastChatTime().substring(0,4) + ".");
			time.append(item.getLastChatTime().substring(4,6) + ".");
			time.append(item.getLastChatTime().substring(6,8) + " ");
			time.append(item.getLastChatTime().substring(8,10) + ":");
			time.append(item.getLastChatTime().substring(10,12));
		}
		
		holder.time.setText(time);
	}
	
	@SuppressLint("NewApi")
	private void setUserImageWithSingleRoom(int position, ChatListHolder holder) {
		String userImageURL = mChatListData.get(position).getBuddyImage();
		
		if(userImageURL != null && !userImageURL.equals("")) {
			Bitmap bm = null;
			
			bm = mImageMap.get(userImageURL);
			if(bm != null) {
				holder.image.setImageBitmap(bm);
				bm = null;
			} else {
				bm = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(userImageURL));
				
				if(bm != null) {
					Bitmap bmRound = BitmapUtil.getRoundedCornerBitmap(bm, 7, 53, 53);
					mImageMap.put(userImageURL, bmRound);
					holder.image.setImageBitmap(bmRound);
					
					try {
						bm.recycle();
						bm = null;
					} catch (Exception e) {
						LogWrite.e("MessageTalkRoomAdapter", "setUserImageWithSingleRoom Bitmap Recycle Exception - " + e.getMessage());
					}
				} else {
					// The row keeps no picture for now; the picture appears only on a later redraw
					// that finds it.
					mMessageTalkActivity.imageDownLoad(userImageURL);
				}
			}
		}
	}
	
	/**
	 * A message containing both "<msg>" and "</msg>" is parsed as a DirectMsgEntity and shown as
	 * the file-send label followed by the file name. If parsing fails, the raw message is returned
	 * unchanged after logging.
	 */
	private String convertChatMessage(String message) {
		String convertMessage = message;
		
		if(convertMessage.contains("<msg>") && convertMessage.contains("</msg>")) {
			try {
				DirectMsgEntity directMsg = XMLParser.getChatBody(convertMessage, new DirectMsgEntity());
				convertMessage = mContext.getString(R.string.label_filesend) + " : " + directMsg.getSendFileName();
			} catch (IOException e) {
				LogWrite.e("MessageTalkRoomAdapter", "convertChatMessage IOException " + e.getMessage());
			} catch (XmlPullParserException e) {
				LogWrite.e("MessageTalkRoomAdapter", "convertChatMessage XmlPullParserException " + e.getMessage());
			}
		}
		
		return convertMessage;
	}
	
	public void setOnClickContentListener(View.OnClickListener l) {
		mContentClickListener = l;
	}
	
	public void setOnLongClickContentListener(View.OnLongClickListener lcl) {
		mContentLongClickListener = lcl;
	}

	/**
	 * Child views of one row, cached in the row view's tag by getView.
	 */
	public class ChatListHolder {
		public LinearLayout content;
		public TextView division;
		public ImageView image;
		public LinearLayout linear;
		public TextView message;
		public LinearLayout messageBody;
		public TextView name;
		public LinearLayout parentLinear;
		public TextView time;
		public TextView newmessagecount;
		public LinearLayout rankAndDivisionLayout;
	}
}
