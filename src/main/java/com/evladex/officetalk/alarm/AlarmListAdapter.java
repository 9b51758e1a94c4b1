/*
 * Binds alarm history entries to list rows. Each row is either a normal alarm, with a day header,
 * read-state colors, a formatted time, message text chosen by message type and a sender avatar, or
 * a trailing "more" footer marked by a sentinel sequence value. The constructor and
 * setAlarmListData copy the list. setMore appends the footer and setMoreIng switches it to its
 * loading state. getView renders each row from the current list. Taps on ordinary rows reach the
 * caller's Handler as LISTITEMCLICKED messages. Avatar bitmaps are shared across rows through a
 * path-keyed cache.
 */
package com.evladex.officetalk.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.alarm.to.AlarmHistoryEntity;
import com.evladex.officetalk.common.PopupDialog;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AlarmListAdapter extends BaseAdapter {
	/**
	 * A shallow ArrayList clone, so adding or removing rows here does not touch the caller's list,
	 * but the entity objects are shared; setAllConfirm therefore changes the caller's entities
	 * too.
	 */
	private ArrayList<AlarmHistoryEntity> mItemDataList;
	private LayoutInflater mInflater;
	private int mLayoutResource;
	private Context mContext;
	/**
	 * Reference time in yyyyMMddHHmmss, captured once in the constructor. Relative times and day
	 * headers are measured against it, not against the moment a row is drawn, and setAlarmListData
	 * does not refresh it.
	 */
	private String mStrCurrentDate;
	/**
	 * Rounded avatars keyed by the sender's full image path. Nothing is ever removed, and once
	 * MAX_IMAGE_MAP_POOL entries exist, newly loaded avatars are shown but not stored.
	 */
	private HashMap<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
    private static final int MAX_IMAGE_MAP_POOL = 50;
    private static final int IMAGE_SIZE = 70;
    private Bitmap mDefaultImageAvatas;
    private Handler mHandle;
    /**
     * getView attaches this to the footer layout only when it inflates a new row view, so rows
     * created before setOnClickMoreButtonListener is called keep a null listener.
     */
    private View.OnClickListener mMoreButtonListener = null;
	
	public class AlarmViewHolder{
		public LinearLayout contentLayout, moreLayout, timeLineLayout;
		public ImageView userImage, moreTitleImage;
		public TextView contents, createTime, moreTitle, timeLine;
	}
    
    public AlarmListAdapter( Context ctx, int layout, ArrayList<AlarmHistoryEntity> itemDataList, Handler handle){
        mContext = ctx;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemDataList = (ArrayList<AlarmHistoryEntity>)itemDataList.clone();
        mLayoutResource = layout;
        mHandle = handle;
        
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date current = new Date();
        mStrCurrentDate = df.format(current);
        
        // Rounded with radius 7 to 70 by 70, the same size IMAGE_SIZE gives loaded avatars, so
        // default and real avatars match.
        mDefaultImageAvatas = BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avata_s), 7, 70, 70);
    }
    
    protected static final int MORESIG = 100;
    /**
     * Sent with arg1 set to the tapped row's position and arg2 set to 0.
     */
    protected static final int LISTITEMCLICKED = 101;
    
    /**
     * Only swaps in a copy; the caller must call notifyDataSetChanged for the list view to redraw.
     */
    public void setAlarmListData(ArrayList<AlarmHistoryEntity> list){
        mItemDataList = (ArrayList<AlarmHistoryEntity>)list.clone();
    }

    @Override
    public int getCount(){
        return mItemDataList.size();
    }
    
    @Override
    public Object getItem( int position ){    
        return mItemDataList.get( position );
    }

    @Override
    public long getItemId( int position ){
        return position;
    }
    
    /**
     * Appends a blank entity whose sequence is "more"; getView draws it as the footer. Each call
     * with true adds another sentinel, so calling it twice yields two footers.
     */
    public void setMore(boolean bMore){
    	if(bMore == true){
            AlarmHistoryEntity data = new AlarmHistoryEntity();
            data.setAlarmHistorySeq("more");
            mItemDataList.add(data);
    	}
    }
    
    /**
     * Assumes the last entry is the footer sentinel. It relabels whatever entry is last, and on an
     * empty list get(-1) throws IndexOutOfBoundsException.
     */
    public void setMoreIng(){
        mItemDataList.get(mItemDataList.size()-1).setAlarmHistorySeq("moreing");
    }
    
    public void setOnClickMoreButtonListener(View.OnClickListener listener) {
    	this.mMoreButtonListener = listener;	
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent ){
        try{
        	final int pos = position;
        	AlarmViewHolder viewHolder;
            if (convertView == null) {
            	convertView = mInflater.inflate(mLayoutResource, parent, false);
            	
            	viewHolder = new AlarmViewHolder();
            	viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentlayout);
                viewHolder.moreLayout = (LinearLayout) convertView.findViewById(R.id.morelayout);
                viewHolder.timeLineLayout = (LinearLayout) convertView.findViewById(R.id.timelinelayout);
                viewHolder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
                viewHolder.contents = (TextView) convertView.findViewById(R.id.alarm_content);
                viewHolder.createTime = (TextView) convertView.findViewById(R.id.time);
                viewHolder.moreTitle = (TextView) convertView.findViewById(R.id.moretitle);
                viewHolder.moreTitleImage = (ImageView) convertView.findViewById(R.id.moretitleimage);
                viewHolder.timeLine = (TextView) convertView.findViewById(R.id.timeline);
                
                viewHolder.moreLayout.setOnClickListener(mMoreButtonListener);

                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (AlarmViewHolder) convertView.getTag();
            }
            
            // If the layout lacks any expected child, the view is returned unfilled instead of
            // failing on a later call.
            if ( viewHolder == null || viewHolder.contentLayout == null || viewHolder.moreLayout == null || 
            		viewHolder.contentLayout == null || viewHolder.timeLine == null || viewHolder.timeLineLayout == null ||
            		viewHolder.userImage == null || viewHolder.contents == null ||
                    viewHolder.moreTitle == null || viewHolder.moreTitleImage == null || viewHolder.createTime == null){
                return convertView;
            }
            
            final AlarmHistoryEntity data = mItemDataList.get( position );
            
            // A null sequence throws here; the NullPointerException is caught at the end and the
            // row is returned as it was.
            if(data.getAlarmHistorySeq().equals("more") || data.getAlarmHistorySeq().equals("moreing")){
            	viewHolder.contentLayout.setVisibility(View.GONE);
            	viewHolder.moreLayout.setVisibility(View.VISIBLE);
            	viewHolder.timeLineLayout.setVisibility(View.GONE);
            	
            	if(data.getAlarmHistorySeq().equals("more")){
            		viewHolder.moreTitle.setText(mContext.getString(R.string.alert_more));
            		// A recycled view may still carry the loading spinner's animation, so it is
            		// cleared before the icon is hidden.
            		viewHolder.moreTitleImage.clearAnimation();
            		viewHolder.moreTitleImage.setVisibility(View.GONE);
            	}else{
            		viewHolder.moreTitle.setText(mContext.getString(R.string.alert_moring));
            		viewHolder.moreTitleImage.setVisibility(View.VISIBLE);
            		
            		// 회전하는 아이콘으로 변경
	        		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pull_to_refresh);
	        		// Repeats forever so the icon keeps spinning until the row is rebound as
	        		// "more" or as a normal alarm.
	        		rotateAnimation.setRepeatCount(Animation.INFINITE);
	        		viewHolder.moreTitleImage.startAnimation(rotateAnimation);
            	}
            }else{
            	// Only normal rows get a day header; footer rows hide it in the branch above.
            	setLineOfDate(position, viewHolder);
            	
            	viewHolder.contentLayout.setVisibility(View.VISIBLE);
            	viewHolder.moreLayout.setVisibility(View.GONE);
            	
            	// Confirm "Y" means read: white background, #555555 text. "D" is drawn white with
            	// the lighter #999999 text. Any other value, including unread, gets a tinted
            	// background with #555555 text.
            	if ( data.getAlarmConfirm().equals("Y")){
            		viewHolder.contentLayout.setBackgroundColor(Color.WHITE);
            		viewHolder.contents.setTextColor(Color.parseColor("#555555"));
            	} else if( data.getAlarmConfirm().equals("D")) {
            		viewHolder.contentLayout.setBackgroundColor(Color.WHITE);
                    viewHolder.contents.setTextColor(Color.parseColor("#999999"));
            	}else{
            		viewHolder.contentLayout.setBackgroundColor(Color.parseColor("#ffd3e0f1"));
            		viewHolder.contents.setTextColor(Color.parseColor("#555555"));
            	}
                
                String strWriteDate;
                String strConvertWriteDate = "";
                // A time display type of "normal" uses convertNormalTime. Any other value, or
                // null, gets the social-style time relative to mStrCurrentDate. If conversion
                // throws, the time text is left empty.
                try{
                    strWriteDate = data.getAlarmCreateTime();
                    if( data.getTimeDisplayType() != null ){
                        if( data.getTimeDisplayType().equals("normal") ){
                            strConvertWriteDate = ConvertUtil.convertNormalTime(mContext, strWriteDate);
                        }
                        else{
                            strConvertWriteDate = ConvertUtil.convertSocialTime(mContext, strWriteDate, mStrCurrentDate);
                        }
                    }
                    else{
                        strConvertWriteDate = ConvertUtil.convertSocialTime(mContext, strWriteDate, mStrCurrentDate);
                    }
                }catch(Exception e){
                    LogWrite.e("AlarmListAdapter", "getView Exception="+e.getMessage());
                }
                viewHolder.createTime.setText(strConvertWriteDate);
            
                // "D" rows open the deleted-alarm popup instead of notifying the Handler. A fresh
                // listener is set in both cases so a recycled row never keeps the other kind.
                if( data.getAlarmConfirm().equals("D")){
                	viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PopupDialog.deletedAlarmPopupDialog(mContext);
						}
					});
                } else {
                	viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// pos is the final copy of position, captured so the listener reports
							// the row it was bound for.
							mHandle.sendMessage(Message.obtain(mHandle, LISTITEMCLICKED, pos, 0));
						}
					});
                }
                
                // An unrecognized message type leaves the text empty, and that empty string is
                // what the recycled TextView shows.
                String strMsg = "";
				if( data.getMsgType().equals("admin_notice") ){
                    strMsg = mContext.getString(R.string.alert_noty_one_update_msg);
                }else if( data.getMsgType().equals("msg_reply") ){
                	strMsg = mContext.getString(R.string.alert_noty_reply, data.getFromUserName(), data.getAuthorUserName(), data.getMsgText());
                }else if( data.getMsgType().equals("msg_like") ){
                	strMsg = mContext.getString(R.string.alert_noty_like, data.getFromUserName());
                }else if( data.getMsgType().equals("msg_group") ){
                	// Group messages are built by concatenation rather than from a format
                	// resource: bracketed community name, the noty label, sender name, job title,
                	// then the message text.
                	strMsg = "["+data.getCommunityName()+"] "+mContext.getString(R.string.label_noty)+" "+data.getFromUserName()+" "+data.getFromUserJobTitle()+"  "+data.getMsgText();
                }else if( data.getMsgType().equals("buddy_request") ){
                	strMsg = mContext.getString(R.string.alert_noty_buddy_request, data.getFromUserName());
                }else if( data.getMsgType().equals("buddy_response") ){
                	strMsg = mContext.getString(R.string.alert_noty_buddy_accept, data.getFromUserName());
                }else if( data.getMsgType().equals("group_accept") ){
                	strMsg = mContext.getString(R.string.alert_noty_group_join, data.getCommunityName());
                }else if( data.getMsgType().equals("group_request") ){
                	strMsg = mContext.getString(R.string.alert_noty_group_join_request, data.getFromUserName(), data.getCommunityName());
                }else if( data.getMsgType().equals("group_invite") ){
                	strMsg = mContext.getString(R.string.alert_noty_group_invited, data.getCommunityName());
                }else if( data.getMsgType().equals("group_join") ){
                	strMsg = mContext.getString(R.string.alert_noty_group_accept, data.getFromUserName(), data.getCommunityName());
                }else if( data.getMsgType().equals("dept_accept") ){
                	strMsg = mContext.getString(R.string.alert_noty_dept_join, data.getCommunityName());
                }else if( data.getMsgType().equals("dept_request") ){
                	strMsg = mContext.getString(R.string.alert_noty_dept_request, data.getFromUserName(), data.getCommunityName());
                }else if( data.getMsgType().equals("dept_invite") ){
                	strMsg = mContext.getString(R.string.alert_noty_dept_invited, data.getCommunityName());
                }else if( data.getMsgType().equals("dept_join") ){
                	strMsg = mContext.getString(R.string.alert_noty_dept_accept, data.getFromUserName(), data.getCommunityName());
                }
				
				viewHolder.contents.setText(strMsg);
				
                // Avatar lookup order: cache hit first. Otherwise the cached file under
                // DIR_USER_IMAGE, named by the file name extracted from the URL. Otherwise the
                // default avatar, which is also used when the path is null or empty.
                if( data.getFromUserFullPath() != null && !data.getFromUserFullPath().equals("")){
                    if(mImageMap.get(data.getFromUserFullPath()) != null){
                        viewHolder.userImage.setImageBitmap(mImageMap.get(data.getFromUserFullPath()));
                    }
                    else{
                        Bitmap bm = BitmapUtil.getImageChachFileToBitmap( FileUtil.DIR_USER_IMAGE+StringUtil.getFileNameExtractFromURL( data.getFromUserFullPath() ) );
                        if( bm != null ){  
                            Bitmap rbm = BitmapUtil.getRoundedCornerBitmap(bm, 7, IMAGE_SIZE, IMAGE_SIZE);
                            viewHolder.userImage.setImageBitmap(rbm);
                            if(mImageMap.size() < MAX_IMAGE_MAP_POOL){
                                mImageMap.put(data.getFromUserFullPath(), rbm);
                            }
                            // The decoded source is recycled once the rounded copy exists, so only
                            // the rounded bitmap is kept and shown. A failure here is only logged.
                            try{
                                bm.recycle();
                            }
                            catch(Exception e){
                                LogWrite.e("AlarmListAdapter", "getView Bitmap Recycle Exception - "+e.getMessage());
                            }
                        }
                        else{
                            viewHolder.userImage.setImageBitmap(mDefaultImageAvatas);
                        }
                    }
                }
                else{
                    viewHolder.userImage.setImageBitmap(mDefaultImageAvatas);
                }
                
                // Stores the position on the content layout so code holding only the clicked view
                // can find its row.
                viewHolder.contentLayout.setTag(position);
            }
        }catch(NullPointerException e){
            LogWrite.e("FeedListAdapter", "getView NullPointerException="+e.getMessage());
        }catch(ArrayIndexOutOfBoundsException e){
            LogWrite.e("FeedListAdapter", "getView ArrayIndexOutOfBoundsException="+e.getMessage());
        }
        return convertView;
    }
    
    /**
     * Shows a header above the first row and wherever a row's create-time string differs from the
     * previous row's in its first eight characters. For example, when positions 3 and 4 share
     * those characters, row 4 hides its header. The header text comes from ConvertUtil.AlarmTime
     * against mStrCurrentDate.
     */
    private void setLineOfDate(int position, AlarmViewHolder holder){
    	if(position == 0){
			holder.timeLineLayout.setVisibility(View.VISIBLE);
    		String strHeader = ConvertUtil.AlarmTime(mContext, mItemDataList.get(position).getAlarmCreateTime(), mStrCurrentDate);
    		holder.timeLine.setText(strHeader);
    	}
    	if (position >= 1) {
			// Create-time strings shorter than eight characters throw
			// StringIndexOutOfBoundsException here, which getView's handlers do not catch.
			if (mItemDataList.get(position).getAlarmCreateTime().substring(0, 8).equals(mItemDataList.get(position-1).getAlarmCreateTime().substring(0, 8))) {
				holder.timeLineLayout.setVisibility(View.GONE);
			} else {
				holder.timeLineLayout.setVisibility(View.VISIBLE);
				String strHeader = ConvertUtil.AlarmTime(mContext, mItemDataList.get(position).getAlarmCreateTime(), mStrCurrentDate);
				holder.timeLine.setText(strHeader);
			}
		}
    }
    
    /**
     * Marks every entry "Y", footer sentinel included, then redraws. Because the entities are
     * shared, the caller's objects change as well.
     */
    public void setAllConfirm(){
    	for(int i = 0; i < mItemDataList.size(); i++){
    		mItemDataList.get(i).setAlarmConfirm("Y");
    	}
    	notifyDataSetChanged();
    }
}
