/*
 * Shows a horizontally scrolling strip of views whose backward and forward arrow overlays fade in
 * or out with the scroll position, and can slide itself up out of sight or back down. Items live
 * in mView. Every add, remove or clear rebuilds the scroll container's children from that list and
 * tags each child with its index, so a tap reports the current position to the
 * IBuddyListClickListener. Arrow visibility is recomputed before each draw. Show and hide run a
 * 150 px translate animation and report its start and end to an optional
 * IBuddyListAnimationCallback.
 */
package com.evladex.officetalk.muc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evladex.officetalk.R;

import java.util.LinkedList;
import java.util.List;

public class BuddyList extends LinearLayout {
    /**
     * Direction arguments for moveToScroll. They are compared with equals, so any other string
     * does nothing.
     */
    public static final String START = "start";
    public static final String END = "end";

    /**
     * Stage codes passed to IBuddyListAnimationCallback: ANIMATION_START when a slide begins,
     * ANIMATION_END when it finishes.
     */
    public static final int ANIMATION_START = 1;
    public static final int ANIMATION_END = 2;

    /**
     * Arrow states cached in mLeftEventState and mRightEventState. REACH means the strip is at
     * that edge and the arrow is hidden; LEAVE means the strip can scroll that way and the arrow
     * is shown.
     */
    private static final int LEFT_REACH = 1;
    private static final int LEFT_LEAVE = 2;
    private static final int RIGHT_REACH = 3;
    private static final int RIGHT_LEAVE = 4;

    public static int IMAGE_CLICK = 100;

    private Context mContext;
    private LinearLayout mComponent;
    private LinearLayout mHorizontalContent;
    private HorizontalScrollView mHorizontalBody;

    /**
     * True while a show or hide slide is running. Both slide methods skip starting another while
     * it is set.
     */
    private boolean mAnimationState;

    /**
     * Last applied arrow state, with -1 meaning none yet. Comparing against it lets the per-draw
     * check skip setDirectionView when nothing changed; clearAllData resets both fields to -1.
     */
    private int mRightEventState = -1;
    private int mLeftEventState = -1;

    /**
     * Item views in display order. The container's children are rebuilt from this list, and each
     * view's tag is its index here.
     */
    private List<View> mView;
    private ImageView mBackward;
    private ImageView mForward;

    private IBuddyListClickListener mItemClickListener;
    private IBuddyListAnimationCallback mIBuddyListAnimationCallback;

    public BuddyList(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public BuddyList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Re-evaluates the arrows on this view's own draw as well as on the scroll view's
        // pre-draw.
        setDirectionImageEvent();
    }

    public int getItemCount() {
        return mView.size();
    }

    public void setAnimationCallback(IBuddyListAnimationCallback pIBuddyListAnimationCallback) {
        mIBuddyListAnimationCallback = pIBuddyListAnimationCallback;
    }

    private void initialize() {
        // initialize runs only from the constructors, where both fields are still null, so this
        // branch always inflates. inflate with attachToRoot true returns the root, so mComponent
        // is this BuddyList itself.
        if (mComponent == null || mHorizontalContent == null) {
            // XML-based initialize
            mComponent = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.budy_slide, this, true);
            mHorizontalBody = (HorizontalScrollView) mComponent
                    .findViewById(R.id.horizontalScroll);
            mHorizontalContent = (LinearLayout) mComponent
                    .findViewById(R.id.horizontal_content);
            // Arrow state depends on scroll offset and widths, which change with scrolling and
            // layout, so it is checked before every draw of the scroll view. Returning true lets
            // the draw go ahead.
            mHorizontalBody.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            setDirectionImageEvent();
                            return true;
                        }
                    });
        }

        mView = new LinkedList<View>();

        // The overlays are looked up after the inflate, since they live in the inflated layout.
        mBackward = (ImageView) mComponent
                .findViewById(R.id.backward_overlay);
        mForward = (ImageView) mComponent
                .findViewById(R.id.forward_overlay);
    }

    /**
     * Inflates the given layout as an extra child of the scroll container. Any later add, remove
     * or clear removes all children and re-adds only mView, so this child does not survive them.
     */
    public void setBackGroundLayout(Activity activity, int pLayoutID) {
        LayoutInflater mInflater = activity.getLayoutInflater();
        mInflater.inflate(pLayoutID, mHorizontalContent);
    }

    public void setBackGroundDrawable(Drawable pBackGround) {
        mHorizontalContent.setBackgroundDrawable(pBackGround);
    }

    public void setBackWardImage(Drawable pImage) {
        mBackward.setImageDrawable(pImage);
    }

    public void setForWardImage(Drawable pImage) {
        mForward.setImageDrawable(pImage);
    }

    /**
     * Inserting at the head shifts every existing item by one. The full rebuild retags all of
     * them, so click positions stay in list order.
     */
    public void addDataToHead(View pView) {
        mView.add(0, pView);
        notifyDataSetChanged(0, true);
    }

    public void addDataToHead(Bitmap pBmp) {
        // The bitmap is wrapped in a new ImageView so it can be stored, tagged and clicked like
        // any other item.
        ImageView mTempImage = new ImageView(mContext);
        mTempImage.setImageBitmap(pBmp);
        mView.add(0, mTempImage);
        notifyDataSetChanged(0, true);
    }

    public void addDataToTail(View pView) {
        mView.add(pView);
        notifyDataSetChanged(mView.size() - 1, true);
    }

    public void addDataToTail(Bitmap pBmp) {
        ImageView mTempImage = new ImageView(mContext);
        mTempImage.setImageBitmap(pBmp);
        mView.add(mTempImage);
        notifyDataSetChanged(mView.size() - 1, true);
    }

    /**
     * Only positions below the current item count are passed on; a larger one is ignored.
     */
    public void removeDataFromPosition(int pPostion) {
        if (mView.size() > pPostion) {
            notifyDataSetChanged(pPostion, false);
        }
    }

    /**
     * Hides both arrows and resets the cached states so the next draw re-evaluates them from
     * scratch, then empties both the list and the container.
     */
    public void clearAllData() {
        setDirectionView(mForward, false);
        setDirectionView(mBackward, false);
        mRightEventState = -1;
        mLeftEventState = -1;
        mView.clear();
        mHorizontalContent.removeAllViews();
    }

    public void setOnClickListener(IBuddyListClickListener pOnItemClickListener) {
        mItemClickListener = pOnItemClickListener;
    }

    /**
     * Shared by every item. The tag set during the rebuild is the item's index, which is forwarded
     * to mItemClickListener.
     */
    private OnClickListener mImageViewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View pView) {
            mItemClickListener.onItemClick((Integer) pView.getTag());
        }
    };

    /**
     * Removes one list entry and rebuilds the container as an insert does, so items after the
     * removed one get tags lowered by one. Example: removing position 1 from A,B,C leaves A tagged
     * 0 and C tagged 1.
     */
    private void removeViewComponent(int pAnimationPosition) {
        mView.remove(pAnimationPosition);
        mHorizontalContent.removeAllViews();

        for (int index = 0; index < mView.size(); index++) {
            mHorizontalContent.addView(mView.get(index),
                    new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT));

            if (mView.get(index) != null) {
                mView.get(index).setTag(index);
                mView.get(index).setOnClickListener(mImageViewOnClickListener);
            }
        }
    }

    /**
     * pFlag true means an item was added: the position is not used and all children are rebuilt.
     * pFlag false removes the item at pAnimationPosition.
     */
    private void notifyDataSetChanged(int pAnimationPosition, boolean pFlag) {
        if (pFlag) {
            mHorizontalContent.removeAllViews();

            for (int index = 0; index < mView.size(); index++) {
                // Each item takes its own width and the full strip height.
                mHorizontalContent.addView(mView.get(index),
                        new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.MATCH_PARENT));

                if (mView.get(index) != null) {
                    mView.get(index).setTag(index);
                    mView.get(index).setOnClickListener(mImageViewOnClickListener);
                }
            }

            return;
        }

        removeViewComponent(pAnimationPosition);
    }

    private void setDirectionImageEvent() {
        // mSize is the distance still scrollable to the right: overflow (content width minus this
        // view's width) minus the current offset. Example: content 800 and view 480 give overflow
        // 320; at scrollX 0 mSize is 320, at scrollX 320 it is 0.
        int mSize = caculationWidth() - mHorizontalBody.getScrollX();
        // Content narrower than the scroll view with no offset means nothing can scroll, so both
        // arrows are hidden.
        if (mHorizontalBody.getWidth() > mHorizontalContent.getWidth() && mHorizontalBody.getScrollX() == 0) {
            if (mRightEventState != RIGHT_REACH) {
                mRightEventState = RIGHT_REACH;
                setDirectionView(mForward, false);
            }

            if (mLeftEventState != LEFT_REACH) {
                mLeftEventState = LEFT_REACH;
                setDirectionView(mBackward, false);
            }
        } else {
            // mSize 0 means the right edge is reached, so the forward arrow hides; otherwise it
            // shows.
            if (mSize == 0) {
                if (mRightEventState != RIGHT_REACH) {
                    mRightEventState = RIGHT_REACH;
                    setDirectionView(mForward, false);
                }
            } else {
                if (mRightEventState != RIGHT_LEAVE) {
                    mRightEventState = RIGHT_LEAVE;
                    setDirectionView(mForward, true);
                }
            }

            // mSize equals the overflow only when scrollX is 0, the left edge, so the backward
            // arrow hides there and shows at any other offset. With the numbers above, scrollX 0
            // hides backward and shows forward, and scrollX 320 does the reverse.
            if (mSize == caculationWidth()) {
                if (mLeftEventState != LEFT_REACH) {
                    mLeftEventState = LEFT_REACH;
                    setDirectionView(mBackward, false);
                }
            } else {
                if (mLeftEventState != LEFT_LEAVE) {
                    mLeftEventState = LEFT_LEAVE;
                    setDirectionView(mBackward, true);
                }
            }
        }
    }

    /**
     * Maps the flag to VISIBLE or INVISIBLE, and INVISIBLE keeps the overlay's space. The fade
     * runs only when visibility actually changes, so repeated calls do not restart it.
     */
    private void setDirectionView(View pView, boolean pFlact) {
        int nVisivle = 0;

        if (pFlact) {
            nVisivle = View.VISIBLE;
        } else {
            nVisivle = View.INVISIBLE;
        }

        if (pView.getVisibility() != nVisivle) {
            pView.setVisibility(nVisivle);

            if (pFlact) {
                setVisivleAnimation(pView);
            } else {
                setInvisibleAnimation(pView);
            }
        }
    }

    public int getVisible() {
        return getVisibility();
    }

    /**
     * show acts only from GONE and hide only from VISIBLE, each with a 300 ms slide. An INVISIBLE
     * view is left alone.
     */
    public void show() {
        if (getVisible() == View.GONE) {
            toggleVisible(300);
        }
    }

    public void hide() {
        if (getVisible() == View.VISIBLE) {
            toggleVisible(300);
        }
    }

    /**
     * VISIBLE slides up and becomes GONE, GONE becomes VISIBLE and slides down, and INVISIBLE does
     * nothing.
     */
    public void toggleVisible(int animationTime) {
        if (getVisible() == View.VISIBLE) {
            setGoneTopSlide(animationTime);
        } else if (getVisibility() == View.GONE) {
            setVisibleTopSlide(animationTime);
        }
    }

    /**
     * Moves the view 150 px up from its place. The view stays VISIBLE during the slide and becomes
     * GONE only in onAnimationEnd, so the motion is drawn. The callback gets destroyAnimation with
     * ANIMATION_START, then ANIMATION_END.
     */
    private void setGoneTopSlide(long animationTime) {
        if (!mAnimationState) {
            Animation mAnim = new TranslateAnimation(0, 0, 0, -150);
            mAnim.setDuration(animationTime);
            mAnim.setStartOffset(0);
            mAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation pAnimationEvent) {
                    mAnimationState = true;

                    if (mIBuddyListAnimationCallback != null) {
                        mIBuddyListAnimationCallback.destroyAnimation(ANIMATION_START);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation pAnimationEvent) {
                }

                @Override
                public void onAnimationEnd(Animation pAnimationEvent) {
                    setVisibility(View.GONE);
                    mAnimationState = false;

                    if (mIBuddyListAnimationCallback != null) {
                        mIBuddyListAnimationCallback.destroyAnimation(ANIMATION_END);
                    }

                }
            });

            startAnimation(mAnim);
        }
    }

    private void setVisibleTopSlide(long animationTime) {
        if (!mAnimationState) {
            // The view is made VISIBLE before starting, since a GONE view would not draw the
            // slide. It moves from 150 px above down into place, and the callback gets
            // expandAnimation with start, then end.
            setVisibility(View.VISIBLE);

            Animation mAnim = new TranslateAnimation(0, 0, -150, 0);
            mAnim.setDuration(animationTime);
            mAnim.setStartOffset(0);
            mAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation pAnimationEvent) {
                    mAnimationState = true;

                    if (mIBuddyListAnimationCallback != null) {
                        mIBuddyListAnimationCallback.expandAnimation(ANIMATION_START);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation pAnimationEvent) {

                }

                @Override
                public void onAnimationEnd(Animation pAnimationEvent) {
                    mAnimationState = false;

                    if (mIBuddyListAnimationCallback != null) {
                        mIBuddyListAnimationCallback.expandAnimation(ANIMATION_END);
                    }
                }
            });

            startAnimation(mAnim);
        }
    }

    /**
     * Horizontal overflow: how far the content extends past this view's width.
     * setDirectionImageEvent treats it as the largest offset. It is negative when the content is
     * narrower.
     */
    private int caculationWidth() {
        return (mHorizontalContent.getWidth() - mComponent.getWidth());
    }

    /**
     * Plays R.anim.fade_visible on an overlay that was just made visible.
     */
    private void setVisivleAnimation(View pView) {
        if (pView != null) {
            Animation fadeVisibleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_visible);
            pView.startAnimation(fadeVisibleAnimation);
        }
    }

    /**
     * Plays R.anim.fade_gone on an overlay that was just made invisible.
     */
    private void setInvisibleAnimation(View pView) {
        if (pView != null) {
            Animation fadeGoneAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_gone);
            pView.startAnimation(fadeGoneAnimation);
        }

    }

    /**
     * Both scrolls are posted to the scroll view's queue, so they run after pending layout when
     * widths are known. END passes a very large x and relies on HorizontalScrollView clamping it
     * to the right end. A null direction throws on equals.
     */
    public void moveToScroll(String pDirection) {
        if (mHorizontalBody != null) {
            if (pDirection.equals(BuddyList.START)) {
                mHorizontalBody.post(new Runnable() {
                    public void run() {
                        mHorizontalBody.smoothScrollTo(0, 0);
                    }
                });
            } else if (pDirection.equals(BuddyList.END)) {
                mHorizontalBody.post(new Runnable() {
                    public void run() {
                        mHorizontalBody
                                .smoothScrollTo(1999999999, 0);
                    }
                });
            }
        }
    }
}
