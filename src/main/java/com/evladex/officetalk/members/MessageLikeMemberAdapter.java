/*
 * Supplies the rows of the like list. getView reuses row views through a holder stored as the
 * view's tag, and viewLike fills the name, department, job title and self-introduction. The photo
 * is looked up in three places in order: the in-memory map keyed by photo URL, then a cache file
 * under FileUtil.DIR_USER_IMAGE named from the URL, then the server through a ServerDataReader. A
 * download is rounded, put in the map, written to the cache file and shown only if the row view
 * still belongs to the same position. addLikeItem and deleteLikeAllItem edit the list passed to
 * the constructor and leave refreshing the view to the caller.
 */
package com.evladex.officetalk.members;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.entity.ImageEntity;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageLikeMemberAdapter extends BaseAdapter {
	
	public static final int MESSAGE_TALK_IMAGE_SIZE = 53;
	public static final int LIKE_IMAGE_SIZE = 60;
	public static final int EVENT_CELLCLICKED = 0;
	
	private Context mContext;
	private ArrayList<MemberListItemEntity> mLikeDataList;
	/**
	 * Rounded photos keyed by photo URL. The map is never cleared here, so once a photo is loaded
	 * it is shown again without touching the file cache or the network.
	 */
	private HashMap<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
	private View.OnClickListener mContentClickListener = null;
	private View.OnClickListener mPhotoClickListener = null;

	public MessageLikeMemberAdapter(Context context, ArrayList<MemberListItemEntity> _data) {
		mContext = context;
		mLikeDataList = _data;
	}
	
	public void setOnClickContentListener(View.OnClickListener l) {
		mContentClickListener = l;
	}
	
	public void destroy() {
	}
	
	/**
	 * mLikeDataList에 데이터를 추가한다.
	 * @param membercell
	 */
	public void addLikeItem(MemberListItemEntity membercell)
	{
		// Changes the constructor's list in place and does not notify, so the caller must call
		// notifyDataSetChanged or set the adapter afterwards.
		mLikeDataList.add(membercell);
	}
	
	/**
	 * mLikeDataList의 데이터를 전부 삭제한다.
	 */
	public void deleteLikeAllItem()
	{
		mLikeDataList.clear();
	}	
	
	@Override
	public int getCount() {
		return mLikeDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLikeDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View Holder 클래스
	 *
	 */
	public class MessageTalkListHolder
	{
		public TextView name;
		public TextView division;
		public TextView rank;
		public TextView selfintro;
		public ImageView image;
		public LinearLayout content;
		public LinearLayout linear;
		public LinearLayout parentLinear;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MessageTalkListHolder holder;
		
		// A new row is inflated and its views found only when no recycled view is offered;
		// recycled rows take their views from the stored holder.
		if (convertView == null)
		{
			holder = new MessageTalkListHolder();

			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_like_member_listcell, null);  
			holder.name = (TextView) convertView.findViewById(R.id.message_talklist_item_name);
			holder.division = (TextView) convertView.findViewById(R.id.message_talklist_item_division);
			holder.rank = (TextView) convertView.findViewById(R.id.message_talklist_item_rank);
			holder.image = (ImageView) convertView.findViewById(R.id.memberlist_item_pic);
			holder.content = (LinearLayout)convertView.findViewById(R.id.messagetalk_content);
			holder.selfintro = (TextView)convertView.findViewById(R.id.message_talklist_selfintro);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			holder.parentLinear = (LinearLayout)convertView.findViewById(R.id.parentlinear);
			
			convertView.setTag(holder);
		}
		else
		{	
			holder = (MessageTalkListHolder) convertView.getTag();
		}

		viewLike(position,holder);
			
		return convertView;
	}
	
	public void viewLike(final int position,MessageTalkListHolder holder)
	{

		MemberListItemEntity membercell = mLikeDataList.get(position);
		final int _position = position;
		// A recycled ImageView gets a new position tag each time it is bound. The download handler
		// compares against this tag, so a late image never lands on a row that now shows another
		// member.
		holder.image.setTag(position);	
		holder.content.setOnClickListener(mContentClickListener);
		holder.image.setOnClickListener(mPhotoClickListener);
		holder.name.setText(membercell.getName());
		holder.division.setText(membercell.getDepartment());
		holder.rank.setText(membercell.getJobTitle());
		
		Log.i("INFO","selfIntro = "+ membercell.getSelfIntro());
		if(membercell.getSelfIntro() != null && ! membercell.getSelfIntro().equals(""))
		{
			holder.selfintro.setVisibility(View.VISIBLE);
			holder.selfintro.setText(membercell.getSelfIntro());
		}
		else
		{
			holder.selfintro.setVisibility(View.GONE);
		}

		Bitmap bm = mImageMap.get(membercell.getPhoto());
		if(bm != null)
		{
			holder.image.setImageBitmap(bm);
		}
		else
		{
			// The cache file name is the file name part of the photo URL, the same name the
			// download path writes to.
			Bitmap bm1 = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE+ StringUtil.getFileNameExtractFromURL(membercell.getPhoto()));
			if(bm1 != null)
			{
				// Photos from the file are rounded at MESSAGE_TALK_IMAGE_SIZE (53). Downloaded
				// ones use LIKE_IMAGE_SIZE (60). The decoded source is recycled after rounding,
				// and a recycle exception is only logged.
				Bitmap bmRound = BitmapUtil.getRoundedCornerBitmap(bm1,7,MESSAGE_TALK_IMAGE_SIZE,MESSAGE_TALK_IMAGE_SIZE);
				mImageMap.put(membercell.getPhoto(), bmRound);
				holder.image.setImageBitmap(bmRound);
				try {
					bm1.recycle();
				} catch (Exception e) {
					LogWrite.e("MessageTalkListAdapter", "viewLike Bitmap Recycle Exception - " + e.getMessage());
				}
			}
			else
			{
				// The handler has to exist before the reader, which takes it in its constructor.
				// The one-element array lets the handler reach the reader assigned afterwards and
				// destroy it.
				final ServerDataReader[] _reader = new ServerDataReader[1];
				Handler _handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						ServerDataReader sdr;
						
						// Close the server data reader
						switch (msg.what) {
							// Both codes close the reader made for this request; only code
							// 2 carries an ImageEntity.
							case 1:
								sdr = _reader[0];
								if (sdr != null) {
									sdr.destroy();
								}
								break;
							case 2:
								sdr = _reader[0];
								if (sdr != null) {
									sdr.destroy();
								}
								// Make a round bitmap
								if (msg.obj != null) {
									ImageEntity ie = new ImageEntity();
									ie = (ImageEntity) msg.obj;
									Bitmap bm = BitmapUtil.getRoundedCornerBitmap(ie.getBitmap(), 7, LIKE_IMAGE_SIZE, LIKE_IMAGE_SIZE);
									// Save to Map & show
									mImageMap.put(ie.getURL(), bm);
									// The tag was set through autoboxing as an Integer, so equals
									// compares position values. For example, a row tagged 4 that
									// is rebound to position 9 no longer matches 4.
									if (Integer.valueOf(_position).equals(holder.image.getTag())) {
										holder.image.setImageBitmap(bm);
									}
									// Save file to temp cache folder
									String filename = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(ie.getURL());
									// The unrounded download is written to the cache file before
									// it is recycled, so a later bind of any row with this URL
									// finds it in the second lookup.
									BitmapUtil.saveBitmaptoCacheFile(ie.getBitmap(), filename);
									try {
										ie.getBitmap().recycle();
									} catch (Exception e) {
										LogWrite.e("MessageTalkListAdapter", "viewLike Bitmap Recycle Exception - " + e.getMessage());
									}
								}
								break;
						}

						
					}
				};
	
				// With a null or empty photo URL no request is sent, and the ImageView is left as
				// it was.
				ServerDataReader clsServerDataReader = new ServerDataReader(mContext, _handler);
				_reader[0] = clsServerDataReader;
				// Request the image only when a photo URL exists
				if (membercell.getPhoto() != null && !membercell.getPhoto().equals("")) {
					clsServerDataReader.getImageEntity(membercell.getPhoto());
				}
			}				
		}		
		
	}

}
