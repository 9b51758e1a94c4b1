/*
 * Binds CommunityEntity rows to list cells and reports taps to the owning screen through the
 * handler it is given. Each cell keeps a view holder under a tag, and each clickable part carries
 * its row position as a tag that the shared click listeners read back. Images come from an
 * in-memory map keyed by URL, then from a cache file, and otherwise from a ServerDataReader
 * request. A reply is rounded, stored in both caches and drawn only if the cell still wants that
 * URL.
 */
package com.evladex.officetalk.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.entity.ImageEntity;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityListAdapter extends BaseAdapter {
	/**
	 * Pixel width and height the rounded image is scaled to.
	 */
	public static final int IMAGE_SIZE = 41;
	
	private final Context m_context;
	private ArrayList<CommunityEntity> mItemDataList;				// item 들의 데이터를 저장하고 있는 리스트
	private final Handler m_handler;								// 아이템 클릭을 화면으로 알리기 위한 핸들러
	/**
	 * Rounded bitmaps keyed by image URL; it gains an entry for each distinct URL loaded and
	 * nothing here removes them.
	 */
	private HashMap<String, Bitmap> m_ImageMap = new HashMap<String, Bitmap>();
	
	/**
	 * Constructor
	 */
	public CommunityListAdapter(Context context, Handler handler, ArrayList<CommunityEntity> arrCom) {
		m_context = context;
		mItemDataList = arrCom;
		m_handler = handler;
	}

	/**
	 * getCount 
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are asked for.
		return mItemDataList != null ? mItemDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItemDataList !=null ? mItemDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart by position tags, not ids.
		return 0;
	}
	
	/**
	 * getView 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		CommunityListHolder viewHolder;
		
		if (mItemDataList == null) {
			return null;
		}

		// Only a fresh cell is inflated and its views looked up; a recycled cell reuses the holder
		// stored under TAG_HOLDER.
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.communitylist_cell, null);
			
			viewHolder = new CommunityListHolder();
			viewHolder.cellBase = (LinearLayout)mView.findViewById(R.id.community_item_base);			
			viewHolder.goCommunity = (Button)mView.findViewById(R.id.community_go);
			viewHolder.communityName = (TextView)mView.findViewById(R.id.community_item_text);
			viewHolder.communityImage = (ImageView)mView.findViewById(R.id.community_item_pic);
			viewHolder.communityPublicIcon = (ImageView)mView.findViewById(R.id.community_public);
			viewHolder.communityMemberCount = (TextView)mView.findViewById(R.id.community_member_count);
			viewHolder.communityDesc = (TextView)mView.findViewById(R.id.community_desc);
			viewHolder.goCommunityLayout  = (LinearLayout)mView.findViewById(R.id.community_go_layout);
			// Holder Tag Set
			mView.setTag(R.string.TAG_HOLDER, viewHolder);
		} else {
			viewHolder = (CommunityListHolder)mView.getTag(R.string.TAG_HOLDER);
		}
		
		CommunityEntity pCe = (CommunityEntity) mItemDataList.get(position);
		if (pCe != null) {
			// The listeners are shared by all rows, so the position tag set on every bind is what
			// tells them which entity was tapped; it must be refreshed each time a cell is reused.
			// The info button and its surrounding layout send the same info message.
			viewHolder.cellBase.setOnClickListener(mCommunityClickListener);
			viewHolder.cellBase.setTag(R.string.TAG_POSITION, position);
			
			viewHolder.goCommunity.setOnClickListener(mCommunityInfoClickListener);		// 커뮤니티 정보 이동
			viewHolder.goCommunity.setTag(R.string.TAG_POSITION, position);				// Tag (POSITION) Setting
			
			viewHolder.goCommunityLayout.setOnClickListener(mCommunityInfoClickListener);		// 커뮤니티 정보 이동
			viewHolder.goCommunityLayout.setTag(R.string.TAG_POSITION, position);				// Tag (POSITION) Setting
						
			viewHolder.communityName.setText(pCe.getName());
			// A public flag of "N" shows the icon; null or any other value hides it.
			if(pCe.getPublicFlag() != null && pCe.getPublicFlag().equals("N")) {
				viewHolder.communityPublicIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.communityPublicIcon.setVisibility(View.GONE);
			}
			viewHolder.communityMemberCount.setText(pCe.getMemberCount());
			viewHolder.communityDesc.setText(pCe.getCommunityDesc());
			
			Bitmap bm = m_ImageMap.get(pCe.getImageURL());
			// The URL tag records which image this cell wants now; the download reply compares
			// against it so a recycled cell does not show another row's picture.
			viewHolder.communityImage.setTag(pCe.getImageURL());
			if(bm != null) {
				viewHolder.communityImage.setImageBitmap(bm);
			} else {
				// The cache file path is FileUtil.DIR_USER_IMAGE plus the file name from the URL;
				// the bitmap read from disk is recycled once its rounded copy is made.
				Bitmap bm1 = BitmapUtil.getImageChachFileToBitmap(FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(pCe.getImageURL()));
				if(bm1 != null) {
					Bitmap rbm = BitmapUtil.getRoundedCornerBitmap(bm1, 7, IMAGE_SIZE, IMAGE_SIZE); 
					m_ImageMap.put(pCe.getImageURL(), rbm);
					viewHolder.communityImage.setImageBitmap(rbm);
					try {
						bm1.recycle();
					} catch (Exception e) {
						LogWrite.e("CommunityListAdapter", "getView Bitmap Recycle Exception - " + e.getMessage());
					}
				} else {
					// The cell is blanked while a download runs; each bind makes a new handler and
					// reader, so a row scrolled back before its reply arrives starts another
					// request.
					viewHolder.communityImage.setImageBitmap(null);
					final CommunityListHolder fviewHolder = viewHolder;
					final Handler _handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch(msg.what) {
								// Message 2 brings an ImageEntity: the rounded copy goes to the
								// map and, if the tag still matches, the screen; the original is
								// saved to the cache file before it is recycled, so that order
								// must stay.
								case 2 :	// 이미지 읽기 완료
									if(msg.obj != null) {
										ImageEntity ie = new ImageEntity();
										ie = (ImageEntity)msg.obj;
										Bitmap rbm = BitmapUtil.getRoundedCornerBitmap(ie.getBitmap(), 7, IMAGE_SIZE, IMAGE_SIZE); 
										m_ImageMap.put(ie.getURL(), rbm);
										if(ie.getURL().equals(fviewHolder.communityImage.getTag())) {
											fviewHolder.communityImage.setImageBitmap(rbm);
										}
										String filename = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(ie.getURL());
										BitmapUtil.saveBitmaptoCacheFile(ie.getBitmap(), filename);
										try {
											ie.getBitmap().recycle();
										} catch (Exception e) {
											LogWrite.e("CommunityListAdapter", "getView Bitmap Recycle Exception - " + e.getMessage());
										}
									}
									break;
							}
						}
					};
					ServerDataReader clsServerDataReader = new ServerDataReader(m_context, _handler);
					clsServerDataReader.getImageEntity(pCe.getImageURL());
			   }
			}
		}
		return mView;
	}
	
	/**
	 *  OnClickListener
	 */
	private View.OnClickListener mCommunityClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reads the position tag set in getView and sends message 0 with that entity to the
			// screen's handler.
			CommunityEntity pCe = (CommunityEntity)mItemDataList.get(Integer.valueOf(v.getTag(R.string.TAG_POSITION).toString()));
			// 0 : 리스트 아이템 클릭
			m_handler.sendMessage(Message.obtain(m_handler, 0, pCe));
		}
	};
	
	private View.OnClickListener mCommunityInfoClickListener= new View.OnClickListener() {
		public void onClick(View v) {
			// Same lookup as the row listener, but sends message 1 for the info screen.
			CommunityEntity pCe = (CommunityEntity)mItemDataList.get(Integer.valueOf(v.getTag(R.string.TAG_POSITION).toString()));
			// 1 : 커뮤니티 정보 클릭
			m_handler.sendMessage(Message.obtain(m_handler, 1, pCe));
		}
	};
	
	public void resetCommunityListData(ArrayList<CommunityEntity> communityList){
		// The old list is cleared only when a different list object is given, then the new one is
		// adopted; passing the same list keeps its contents. The cleared list may be one the
		// caller still holds.
		if (mItemDataList != null && mItemDataList != communityList) {
			mItemDataList.clear();
		}
		mItemDataList = communityList;
	}
	
	/**
	 * Views of one cell, looked up once when it is inflated and kept in the cell's tag.
	 */
	public class CommunityListHolder {
		public LinearLayout cellBase;
		public Button goCommunity;
		public TextView communityName;
		public ImageView communityImage;
		public ImageView communityPublicIcon;
		public TextView communityMemberCount;
		public TextView communityDesc;
		public LinearLayout goCommunityLayout;
	}
}
