/*
 * Shows poll dialogs built on one list adapter, which binds each poll item in one of two modes. In
 * result mode each row shows the item's vote count, a progress bar scaled to the total and a
 * rounded percentage. In join mode each row shows a radio button instead. Radio clicks go through
 * checkItem, which leaves at most one item checked. The join dialog's positive button reads that
 * item's seq and posts it to the constructor's handler as message what 4, while the result dialogs
 * send nothing back.
 */
package com.evladex.officetalk.feeds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evladex.officetalk.R;
import com.evladex.officetalk.feeds.to.PollItemEntity;
import com.evladex.officetalk.feeds.to.PollViewTo;

import java.util.ArrayList;

public class PollsAlert {

	/**
	 * Receives the chosen item seq from the join dialog and is set only by the constructor.
	 */
	private Handler mUIHandler = null;

	/**
	 * As a non-static inner class, every adapter is tied to an enclosing PollsAlert instance.
	 */
	public class PollViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<PollItemEntity> mItems;
		private Context mContext;
		/**
		 * POLLS_TYPE_JOIN selects the radio-button layout, and any other value falls into the
		 * result branch of getView.
		 */
		private int mViewType;
		/**
		 * A decimal string parsed with Integer.valueOf. When it is null, result rows show only the
		 * count text, and the bar and percentage are left untouched.
		 */
		private String mTotalResultCount;
		/**
		 * Attached to every radio button in join mode, so it must be set before rows are bound.
		 */
		private View.OnClickListener mCheckedChangeListener;

		public static final int POLLS_TYPE_VIEW = 0;
		public static final int POLLS_TYPE_JOIN = 1;

		public PollViewAdapter(Context context, ArrayList<PollItemEntity> items, int viewType, String totalResultCount) {

			this.mItems = items;
			mContext = context;
			mViewType = viewType;
			mTotalResultCount = totalResultCount;
			mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setOnPollItemClickListener(View.OnClickListener listener) {
			mCheckedChangeListener = listener;
		}

		/**
		 * Clears every item before checking the one at position, so at most one item is checked
		 * afterwards. An out-of-range position throws from ArrayList.get after all items are
		 * already cleared.
		 */
		public void checkItem(int position) {

			for (PollItemEntity entity : mItems) {
				entity.setChecked(false);
			}

			mItems.get(position).setChecked(true);
		}

		/**
		 * Returns the seq of the last checked item, or null when none is checked; with checkItem
		 * as the only way to check items, that is the single selected one.
		 */
		public String getCheckedItemSeq() {

			String seq = null;
			for (PollItemEntity pie : mItems) {
				if (pie.isChecked()) {
					seq = pie.getPollItemSeq();
				}
			}

			return seq;
		}

		@Override
		public int getCount() {

			return mItems.size();
		}

		@Override
		public Object getItem(int index) {

			return mItems.get(index);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one, so every visibility and text below
			// must be set on each call.
			if (view == null) {
				view = mInflater.inflate(R.layout.polls_item, parent, false);
			}

			TextView seq = (TextView) view.findViewById(R.id.poll_seq);
			TextView content = (TextView) view.findViewById(R.id.poll_content);
			TextView resultCount = (TextView) view.findViewById(R.id.poll_result_count);
			RadioButton resultCheck = (RadioButton) view.findViewById(R.id.poll_result_check);
			ProgressBar resultbar = (ProgressBar) view.findViewById(R.id.poll_bar);

			// The seq is shown with a trailing dot, so seq "3" displays as "3.".
			seq.setText(String.valueOf(mItems.get(position).getPollItemSeq()) + ".");
			content.setText(mItems.get(position).getPollItemContent());

			if (mViewType == POLLS_TYPE_JOIN) {

				resultCount.setVisibility(View.GONE);
				resultbar.setVisibility(View.GONE);
				resultCheck.setVisibility(View.VISIBLE);
				resultCheck.setChecked(mItems.get(position).isChecked());

				// Despite the key's name, the tag stores the row position as a decimal string, and
				// the click listener in showPollsJoin parses it back to find the item.
				resultCheck.setTag(R.string.TAG_POLL_ITEM_SEQ, Integer.toString(position));
				resultCheck.setOnClickListener(mCheckedChangeListener);
			} else {
				resultCount.setVisibility(View.VISIBLE);
				resultCount.setText(String.valueOf(mItems.get(position).getPollResultItemCount()) + mContext.getString(R.string.label_people));
				if (mTotalResultCount != null) {
					// Both counts must parse as integers, or Integer.valueOf throws
					// NumberFormatException.
					int totalcount = Integer.valueOf(mTotalResultCount);
					int itemcount = Integer.valueOf(mItems.get(position).getPollResultItemCount());
					int percent = 0;

					resultbar.setVisibility(View.VISIBLE);
					// With max set to the total and progress to the item count, the bar's fill
					// equals the item's share of votes.
					resultbar.setMax(totalcount);
					resultbar.setProgress(itemcount);

					// A zero total keeps percent at 0 instead of dividing by zero. For total 8 and
					// item count 2, f is 25.0 and the row reads "2" plus the people label, then
					// "(25%)" on a new line.
					if (totalcount != 0) {
						float f = ((float) itemcount / (float) totalcount) * 100;
						percent = Math.round(f);
					}

					resultCount.setText(String.valueOf(itemcount) + mContext.getString(R.string.label_people) + "\n(" + percent + "%)");
				}
				resultCheck.setVisibility(View.GONE);
			}

			return view;
		}
	}

	public PollsAlert(Handler handler) {

		mUIHandler = handler;
	}

	/**
	 * Passes no item listener to the list, so rows are display-only, and the confirm button only
	 * closes the dialog.
	 */
	public void showPollsView(Context context, PollViewTo pvto) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(pvto.getPollTitle());

		PollViewAdapter adapter = new PollViewAdapter(context, pvto.getItems(), PollViewAdapter.POLLS_TYPE_VIEW, pvto.getPollResultTotalCount());
		builder.setAdapter(adapter, null);
		builder.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {

					@Override
						public void onClick(final DialogInterface dialog, final int which) {

					}
				});
		builder.show();
	}

	// 참여 완료시 참여 완료된 투표 결과 확인
	public void showPollsJoinComplete(Context context, PollViewTo pvto) {

		// Builds the same result view as showPollsView but under a fixed result title instead of
		// the poll's own title.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.label_poll_result));

		PollViewAdapter adapter = new PollViewAdapter(context, pvto.getItems(), PollViewAdapter.POLLS_TYPE_VIEW, pvto.getPollResultTotalCount());
		builder.setAdapter(adapter, null);
		builder.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {

					@Override
						public void onClick(final DialogInterface dialog, final int which) {

					}
				});
		builder.show();
	}

	/**
	 * Join mode passes a null total, so no counts or bars are drawn, only radio buttons.
	 */
	public void showPollsJoin(Context context, String title, ArrayList<PollItemEntity> piel) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		// Declared final so both click listeners below can reach the same selection state.
		final PollViewAdapter adapter = new PollViewAdapter(context, piel, PollViewAdapter.POLLS_TYPE_JOIN, null);

		adapter.setOnPollItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks the tapped row, then notifyDataSetChanged rebinds every row so the
				// previously checked radio button is cleared on screen.
				adapter.checkItem(Integer.valueOf(v.getTag(R.string.TAG_POLL_ITEM_SEQ).toString()));
				adapter.notifyDataSetChanged();
			}
		});
		builder.setAdapter(adapter, null);

		builder.setPositiveButton(context.getString(R.string.label_poll_join), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String seq = adapter.getCheckedItemSeq();
				// With nothing selected no message is sent, though the dialog still closes.
				if (seq != null) {

					// Posts what 4, with arg1 and arg2 at 0 and the item seq string as obj.
					mUIHandler.sendMessage(Message.obtain(mUIHandler, 4, 0, 0, seq));
				}
			}
		});

		// Cancel closes the dialog without sending anything.
		builder.setNegativeButton(context.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {

					@Override
						public void onClick(final DialogInterface dialog, final int which) {

					}
				});
		builder.show();
	}
}
