/*
 * Feeds a gallery with tagged bitmaps kept in an index-ordered list, building a bordered image
 * view for each one at 1.5 times the bitmap's size. addItem replaces or inserts an entry at a
 * given index, and removeAll clears the list.
 */
package com.evladex.officetalk.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evladex.officetalk.R;

import java.util.ArrayList;

public class FeedGalleryAdapter extends BaseAdapter {
	
    private ArrayList<FeedGalleryEntity> mItemList; // 대표이미지
	
	private Context mContext;

	public FeedGalleryAdapter(Context c)
	{
		mContext = c;
		mItemList = new ArrayList<FeedGalleryEntity>();
	}

	public void removeAll()
	{
		mItemList.clear();		
	} 
	
	/**
	 * Replaces the entry at the index when one exists and otherwise inserts there. With 3 items,
	 * index 1 swaps out item 1 and the size stays 3, while index 3 appends. An index beyond the
	 * size makes the add throw.
	 */
	public void addItem(Bitmap b, String tag, int index)
	{
		FeedGalleryEntity fe = new FeedGalleryEntity();
    	fe.setBitmap(b);
    	fe.setTag(tag);
    	
    	if( mItemList.size() - 1 >= index && mItemList.get(index) != null ) {
    		mItemList.remove(index);
    	}
		mItemList.add(index, fe);
	}

	public int getCount()
	{
		return mItemList.size();
	}

	public Object getItem(int position)
	{
		return mItemList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int pos, View convertView, ViewGroup parent)
	{
		// A new view is built on every call and convertView is ignored.
		ImageView imageView = new ImageView(mContext);
		
		Bitmap bm = mItemList.get(pos).getBitmap();
		
		imageView.setImageBitmap(bm);
		
		//이미지 크기를 조정한다.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// A 100 by 80 bitmap gives a 150 by 120 view, and FIT_XY stretches the image to fill it.
		int width = (int) (bm.getWidth() * 1.5);
		int height = (int) (bm.getHeight() * 1.5);
		
		//LayoutParams 설정
		Gallery.LayoutParams lp = new Gallery.LayoutParams(width, height);
		imageView.setLayoutParams(lp);
		imageView.setTag(mItemList.get(pos).getTag());
		
		imageView.setBackgroundResource(R.drawable.feed_image_border);
		
		return imageView;
	}

	public class FeedGalleryEntity {
		
		private Bitmap m_bmImage;
		private String m_strTag;

		public FeedGalleryEntity()
		{
	
		}

		public Bitmap getBitmap() {
			return m_bmImage;
		}

		public String getTag() {
			return m_strTag;
		}

		public void setBitmap(Bitmap _bm) {
			m_bmImage = _bm;
		}

		public void setTag(String strTag) {
			m_strTag = strTag;
		}

	}
	
}
