/*
 * Binds a list of communities to selectable rows, each with a radio button and a name, grouped
 * under header text by community type. getView inflates a row or reuses one, shows the top and
 * bottom sections by position, and adds a header wherever the type differs from the row above. It
 * then colours the name by type and checks the radio of the row whose sequence matches the one
 * given at construction. One click listener, set through setOnItemClickListener, is shared by
 * every row's radio and name, and each carries its position as a tag.
 */
package com.evladex.officetalk.feeds;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.community.to.CommunityEntity;

import java.util.ArrayList;

public class CummunityNameListAdapter extends BaseAdapter {
		
		private Context	mContext;
		private ArrayList<CommunityEntity> mList;
		/**
		 * Attached to rows inside getView, so rows bound before setOnItemClickListener is called
		 * get a null listener until they are bound again.
		 */
		private View.OnClickListener mOnitemClickListener;
		/**
		 * Sequence of the community shown as selected; compared with each item's sequence to
		 * decide which radio is checked.
		 */
		private String mCommunitySeq;
		
		/**
		 * Type strings that choose the header labels and name colours; any other type gets an
		 * empty header and the default dark colour.
		 */
		static final String TARGET_NAME_COMMUNITY = "community";
		static final String TARGET_NAME_DEPARTMENT = "department";
		
		public CummunityNameListAdapter(Context context, ArrayList<CommunityEntity> list, String communitySeq) {
			this.mList = list;
			this.mContext = context;
			this.mCommunitySeq = communitySeq;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setOnItemClickListener(View.OnClickListener listener) {
			this.mOnitemClickListener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CommunityNameListHolder viewHolder = null;

			// Inflate the row once and cache its child views in a holder stored as the view's tag,
			// so recycled rows skip the lookups.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.community_name_list_cell, null);

				viewHolder = new CommunityNameListHolder();
				viewHolder.setCommunityNameLinear((LinearLayout) view.findViewById(R.id.community_name_linear));
				viewHolder.setCommunityNameTopLinear((LinearLayout) view.findViewById(R.id.community_name_top));
				viewHolder.setCommunityNameBottomLinear((LinearLayout) view.findViewById(R.id.community_name_bottom));
				viewHolder.setCommunityNameDivider((LinearLayout) view.findViewById(R.id.community_name_divider));
				viewHolder.setCommunityRadioButton((RadioButton) view.findViewById(R.id.commonity_radio_btn));
				viewHolder.setCommunityName((TextView) view.findViewById(R.id.community_text));
				viewHolder.setCommunityDivider((TextView) view.findViewById(R.id.community_divider_text));

				view.setTag(viewHolder);

			} else {
				viewHolder = (CommunityNameListHolder) view.getTag();
			}

			// Every branch sets both sections because a recycled row keeps the visibility from its
			// last position. The first row shows the top section and the last row shows the
			// bottom; a single item shows both, and in a list of three the middle row shows
			// neither.
			if (position == 0 && position == mList.size() - 1) {
				viewHolder.getCommunityNameTopLinear().setVisibility(View.VISIBLE);
				viewHolder.getCommunityNameBottomLinear().setVisibility(View.VISIBLE);

			} else if (position == 0) {
				viewHolder.getCommunityNameTopLinear().setVisibility(View.VISIBLE);
				viewHolder.getCommunityNameBottomLinear().setVisibility(View.GONE);

			} else if (position == mList.size() - 1) {
				viewHolder.getCommunityNameTopLinear().setVisibility(View.GONE);
				viewHolder.getCommunityNameBottomLinear().setVisibility(View.VISIBLE);

			} else {
				viewHolder.getCommunityNameTopLinear().setVisibility(View.GONE);
				viewHolder.getCommunityNameBottomLinear().setVisibility(View.GONE);
			}

			// Row 0 always gets a header, and a later row gets one only when its type differs from
			// the row above. For types department, department, community, headers appear on rows 0
			// and 2. A list that is not ordered by type gets a header at each change.
			if (position == 0) {
				viewHolder.getCommunityNameDivider().setVisibility(View.VISIBLE);
				viewHolder.getCommunityDivider().setText(getKoreanCommunityName(mList.get(0).getCommunityType()));
			} 
			else if(position >= 1 ) {
				if(mList.get(position).getCommunityType().equals(mList.get(position - 1).getCommunityType())) {
					viewHolder.getCommunityNameDivider().setVisibility(View.GONE);
				} else {
					viewHolder.getCommunityNameDivider().setVisibility(View.VISIBLE);
					viewHolder.getCommunityDivider().setText(getKoreanCommunityName(mList.get(position).getCommunityType()));
				}
			}
			
			// The null check comes first, so an item with no type falls through to the default
			// colour.
			if (mList.get(position).getCommunityType() != null && mList.get(position).getCommunityType().equals(TARGET_NAME_DEPARTMENT)) {
				viewHolder.getCommunityName().setTextColor(Color.parseColor("#236aa0"));
			} else if(mList.get(position).getCommunityType() != null && mList.get(position).getCommunityType().equals(TARGET_NAME_COMMUNITY)){
				viewHolder.getCommunityName().setTextColor(Color.parseColor("#338822"));
			} else{
				viewHolder.getCommunityName().setTextColor(Color.parseColor("#222222"));
			}
			
			// Set in both branches so a recycled row does not keep a checked radio from another
			// item.
			if (mList.get(position).getCommunitySeq().equals(mCommunitySeq)) {
				viewHolder.getCommunityRadioButton().setChecked(true);
			} else {
				viewHolder.getCommunityRadioButton().setChecked(false);
			}

			viewHolder.getCommunityName().setText(mList.get(position).getName());

			// The listener receives only the clicked view, so the position is stored as its tag
			// and the listener can look the item up with getItem.
			viewHolder.getCommunityRadioButton().setTag(position);
			viewHolder.getCommunityRadioButton().setOnClickListener(mOnitemClickListener);
			
			viewHolder.getCommunityName().setTag(position);
			viewHolder.getCommunityName().setOnClickListener(mOnitemClickListener);

			return view;
		}
		
		/**
		 * Maps a type to a localized header label: null gives the all-feed label, the two known
		 * types get their own labels, and any other type gets an empty string.
		 */
		private String getKoreanCommunityName(String enCommunityName) {
			if( enCommunityName == null ) {
				return mContext.getString(R.string.label_all_feed);
			}
			else if( enCommunityName.equals(TARGET_NAME_COMMUNITY)) {
				return mContext.getString(R.string.label_group);
			}
			else if( enCommunityName.equals(TARGET_NAME_DEPARTMENT)) {
				return mContext.getString(R.string.label_dept);
			}
			else {
				return "";
			}
			
		}
		/**
		 * Holds the row's child views, found once at inflation, so later binds reuse them.
		 */
		class CommunityNameListHolder {
			
			private LinearLayout communityNameLinear;
			private LinearLayout communityNameTopLinear;
			private LinearLayout communityNameBottomLinear;
			private LinearLayout communityNameDivider;
			private RadioButton communityRadioButton;
			private TextView communityName;
			private TextView communityDivider;

			public LinearLayout getCommunityNameLinear() {
				return communityNameLinear;
			}

			public void setCommunityNameLinear(LinearLayout communityNameLinear) {
				this.communityNameLinear = communityNameLinear;
			}

			public LinearLayout getCommunityNameTopLinear() {
				return communityNameTopLinear;
			}

			public void setCommunityNameTopLinear(LinearLayout communityNameTopLinear) {
				this.communityNameTopLinear = communityNameTopLinear;
			}

			public LinearLayout getCommunityNameBottomLinear() {
				return communityNameBottomLinear;
			}

			public void setCommunityNameBottomLinear(LinearLayout communityNameBottomLinear) {
				this.communityNameBottomLinear = communityNameBottomLinear;
			}

			public LinearLayout getCommunityNameDivider() {
				return communityNameDivider;
			}

			public void setCommunityNameDivider(LinearLayout communityNameDivider) {
				this.communityNameDivider = communityNameDivider;
			}

			public RadioButton getCommunityRadioButton() {
				return communityRadioButton;
			}

			public void setCommunityRadioButton(RadioButton communityRadioButton) {
				this.communityRadioButton = communityRadioButton;
			}

			public TextView getCommunityName() {
				return communityName;
			}

			public void setCommunityName(TextView communityName) {
				this.communityName = communityName;
			}

			public TextView getCommunityDivider() {
				return communityDivider;
			}

			public void setCommunityDivider(TextView communityDivider) {
				this.communityDivider = communityDivider;
			}
		}
	}
