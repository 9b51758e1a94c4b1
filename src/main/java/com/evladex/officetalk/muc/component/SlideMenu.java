/*
 * Shows a panel of four touchable menu rows, each with an icon and a title, that can slide up out
 * of sight or back down. initialize inflates the layout and stores each row's icon, title, paint
 * flags and container in a SlideMenuEntity in mSlideMenuMap. The map is keyed by the row's id as a
 * string. The setMenu methods add text, normal, touch and disabled drawables and a click listener.
 * The shared touch listener reads these to highlight a pressed row and fire its listener. show,
 * hide and toggleVisible move the panel with a 150 px vertical slide.
 */
package com.evladex.officetalk.muc.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evladex.officetalk.R;

import java.util.HashMap;

public class SlideMenu extends LinearLayout {
    private Context mContext;
    /**
     * Set to what inflate returns with attachToRoot true, which is the root, so this is the
     * SlideMenu itself. Visibility and slides below act on the whole view.
     */
    private LinearLayout mTopSlideBody;
    private LinearLayout mTopSlideMenu1;
    private LinearLayout mTopSlideMenu2;
    private LinearLayout mTopSlideMenu3;
    private LinearLayout mTopSlideMenu4;

    /**
     * One entry per row, keyed by Integer.toString of the row's id. Every lookup uses the same key
     * form.
     */
    private HashMap<String, SlideMenuEntity> mSlideMenuMap;
    /**
     * True while a slide runs. Both slide methods skip starting another while it is set.
     */
    private boolean mAnimationState;

    public SlideMenu(Context context) {
        super(context);
        mContext = context;
        // The map has no initializer, so it is null here and must be created before initialize
        // fills it.
        if (mSlideMenuMap == null) {
            mSlideMenuMap = new HashMap<String, SlideMenuEntity>();
        }
        initialize();
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mSlideMenuMap == null) {
            mSlideMenuMap = new HashMap<String, SlideMenuEntity>();
        }
        initialize();
    }

    private void initialize() {
        mTopSlideBody = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.top_slide, this, true);

        mTopSlideMenu1 = (LinearLayout) findViewById(R.id.top_slide_menu1);
        mTopSlideMenu2 = (LinearLayout) findViewById(R.id.top_slide_menu2);
        mTopSlideMenu3 = (LinearLayout) findViewById(R.id.top_slide_menu3);
        mTopSlideMenu4 = (LinearLayout) findViewById(R.id.top_slide_menu4);

        // mMenuTouchListener is set by a field initializer, so it already exists when the
        // constructor calls initialize.
        mTopSlideMenu1.setOnTouchListener(mMenuTouchListener);
        mTopSlideMenu2.setOnTouchListener(mMenuTouchListener);
        mTopSlideMenu3.setOnTouchListener(mMenuTouchListener);
        mTopSlideMenu4.setOnTouchListener(mMenuTouchListener);

        SlideMenuEntity mSME = new SlideMenuEntity();
        mSME.setIcon((ImageView) findViewById(R.id.top_slide_menu1_image));
        mSME.setTitle((TextView) findViewById(R.id.top_slide_menu1_text));
        // Normal flags are the title's flags plus fake bold, and touch flags are the flags without
        // it. The touch flags are read before setPaintFlags applies the normal ones. As a result
        // the title is bold at rest and plain while pressed.
        mSME.setTitlePaintFlagsNormal(mSME.getTitle().getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        mSME.setTitlePaintFlagsTouch(mSME.getTitle().getPaintFlags());
        mSME.getTitle().setPaintFlags(mSME.getTitlePaintFlagsNormal());
        mSME.setMenu(mTopSlideMenu1);
        mSlideMenuMap.put(Integer.toString(mTopSlideMenu1.getId()), mSME);

        // Rows 2 to 4 get the same setup as row 1, each from its own image and text ids.
        SlideMenuEntity mSME2 = new SlideMenuEntity();
        mSME2.setIcon((ImageView) findViewById(R.id.top_slide_menu2_image));
        mSME2.setTitle((TextView) findViewById(R.id.top_slide_menu2_text));
        mSME2.setTitlePaintFlagsNormal(mSME2.getTitle().getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        mSME2.setTitlePaintFlagsTouch(mSME2.getTitle().getPaintFlags());
        mSME2.getTitle().setPaintFlags(mSME2.getTitlePaintFlagsNormal());
        mSME2.setMenu(mTopSlideMenu2);
        mSlideMenuMap.put(Integer.toString(mTopSlideMenu2.getId()), mSME2);

        SlideMenuEntity mSME3 = new SlideMenuEntity();
        mSME3.setIcon((ImageView) findViewById(R.id.top_slide_menu3_image));
        mSME3.setTitle((TextView) findViewById(R.id.top_slide_menu3_text));
        mSME3.setTitlePaintFlagsNormal(mSME3.getTitle().getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        mSME3.setTitlePaintFlagsTouch(mSME3.getTitle().getPaintFlags());
        mSME3.getTitle().setPaintFlags(mSME3.getTitlePaintFlagsNormal());
        mSME3.setMenu(mTopSlideMenu3);
        mSlideMenuMap.put(Integer.toString(mTopSlideMenu3.getId()), mSME3);

        SlideMenuEntity mSME4 = new SlideMenuEntity();
        mSME4.setIcon((ImageView) findViewById(R.id.top_slide_menu4_image));
        mSME4.setTitle((TextView) findViewById(R.id.top_slide_menu4_text));
        mSME4.setTitlePaintFlagsNormal(mSME4.getTitle().getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        mSME4.setTitlePaintFlagsTouch(mSME4.getTitle().getPaintFlags());
        mSME4.getTitle().setPaintFlags(mSME4.getTitlePaintFlagsNormal());
        mSME4.setMenu(mTopSlideMenu4);
        mSlideMenuMap.put(Integer.toString(mTopSlideMenu4.getId()), mSME4);
    }

    private OnTouchListener mMenuTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View pView, MotionEvent pTouchEvent) {
            // Finds the row's entry by its id. Only the four rows registered in initialize have
            // entries.
            SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(pView.getId()));
            // On press the row shows its touch drawable and a plain title over an opaque
            // highlight.
            if(pTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mSME.getIcon().setImageDrawable(mSME.getTouch());
                mSME.getTitle().setPaintFlags(mSME.getTitlePaintFlagsTouch());
                mSME.getMenu().setBackgroundColor(Color.parseColor("#ff252d3c"));
            } else if (pTouchEvent.getAction() == MotionEvent.ACTION_UP
                    || pTouchEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel restores the normal drawable and the bold title. The
                // background gets alpha 00, which is fully transparent.
                mSME.getIcon().setImageDrawable(mSME.getNormal());
                mSME.getTitle().setPaintFlags(mSME.getTitlePaintFlagsNormal());
                mSME.getMenu().setBackgroundColor(Color.parseColor("#00252d3c"));

                // The listener fires only on a release inside the row's bounds, so lifting after
                // dragging off the row, or a cancel, does not click. Example: a row 200 wide
                // released at x 210 is not clicked.
                if (pTouchEvent.getAction() == MotionEvent.ACTION_UP
                        && pTouchEvent.getX() >= 0 && pTouchEvent.getX() < pView.getWidth()
                        && pTouchEvent.getY() >= 0 && pTouchEvent.getY() < pView.getHeight()) {
                    // setMenuN must have run for this row before it is tapped, since its drawables
                    // and listener are set only there.
                    mSME.getListener().onClick(mSME.getMenu());
                }

            }
            // Returning false leaves the event to the row's own touch handling as well.
            return false;
        }
    };

    /**
     * Makes the panel VISIBLE before sliding it from 150 px above down into place, so the slide is
     * drawn.
     */
    private void setVisibleTopSlide(long animationTime) {
        if (!mAnimationState) {
            mTopSlideBody.setVisibility(View.VISIBLE);

            Animation mAnim = new TranslateAnimation(0,0,-150,0);
            mAnim.setDuration(animationTime);
            mAnim.setStartOffset(0);
            mAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation pAnimationEvent) {
                    mAnimationState = true;
                }

                @Override
                public void onAnimationRepeat(Animation pAnimationEvent) {

                }

                @Override
                public void onAnimationEnd(Animation pAnimationEvent) {
                    mAnimationState = false;
                }
            });

            mTopSlideBody.startAnimation(mAnim);
        }
    }

    /**
     * Slides the panel 150 px up while it is still VISIBLE, then sets it GONE in onAnimationEnd.
     */
    private void setGoneTopSlide(long animationTime) {
        if (!mAnimationState) {
            Animation mAnim = new TranslateAnimation(0,0,0,-150);
            mAnim.setDuration(animationTime);
            mAnim.setStartOffset(0);
            mAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation pAnimationEvent) {
                    mAnimationState = true;
                }

                @Override
                public void onAnimationRepeat(Animation pAnimationEvent) {

                }

                @Override
                public void onAnimationEnd(Animation pAnimationEvent) {
                    mTopSlideBody.setVisibility(View.GONE);
                    mAnimationState = false;
                }
            });

            mTopSlideBody.startAnimation(mAnim);
        }
    }

    /**
     * Inflates another copy of R.layout.top_slide into the view with id top_slide_body. Rows in
     * that copy are not put in mSlideMenuMap and get no touch listener.
     */
    public void setBackGroundLayout() {
        LinearLayout mTopSlideBody = (LinearLayout) findViewById(R.id.top_slide_body);
        LayoutInflater.from(mContext).inflate(
                R.layout.top_slide, mTopSlideBody, true);
    }

    public void setBackgroundText(String pText) {
        TextView mTopSlideBottomText = (TextView) findViewById(R.id.top_slide_bottom_text);
        mTopSlideBottomText.setText(pText);
    }

    /**
     * Completes row 1's entry and shows its normal drawable. The entity is the object initialize
     * stored, so the put at the end stores it again under the same key.
     */
    public void setMenu1(String pText, Drawable pNormal, Drawable pTouch, Drawable pDisable, OnClickListener pListener) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu1.getId()));
        mSME.getTitle().setText(pText);
        mSME.setNormal(pNormal);
        mSME.setTouch(pTouch);
        mSME.setDisable(pDisable);
        mSME.getIcon().setImageDrawable(pNormal);
        mSME.setListener(pListener);

        mSlideMenuMap.put(Integer.toString(mTopSlideMenu1.getId()), mSME);
    }

    /**
     * Same as setMenu1, for row 2.
     */
    public void setMenu2(String pText, Drawable pNormal, Drawable pTouch, Drawable pDisable, OnClickListener pListener) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu2.getId()));
        mSME.getTitle().setText(pText);
        mSME.setNormal(pNormal);
        mSME.setTouch(pTouch);
        mSME.setDisable(pDisable);
        mSME.getIcon().setImageDrawable(pNormal);
        mSME.setListener(pListener);

        mSlideMenuMap.put(Integer.toString(mTopSlideMenu2.getId()), mSME);
    }

    /**
     * Same as setMenu1, for row 3.
     */
    public void setMenu3(String pText,Drawable pNormal, Drawable pTouch, Drawable pDisable, OnClickListener pListener) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu3.getId()));
        mSME.getTitle().setText(pText);
        mSME.setNormal(pNormal);
        mSME.setTouch(pTouch);
        mSME.setDisable(pDisable);
        mSME.getIcon().setImageDrawable(pNormal);
        mSME.setListener(pListener);

        mSlideMenuMap.put(Integer.toString(mTopSlideMenu3.getId()), mSME);
    }

    /**
     * Same as setMenu1, for row 4.
     */
    public void setMenu4(String pText, Drawable pNormal, Drawable pTouch, Drawable pDisable, OnClickListener pListener) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu4.getId()));
        mSME.getTitle().setText(pText);
        mSME.setNormal(pNormal);
        mSME.setTouch(pTouch);
        mSME.setDisable(pDisable);
        mSME.getIcon().setImageDrawable(pNormal);
        mSME.setListener(pListener);

        mSlideMenuMap.put(Integer.toString(mTopSlideMenu4.getId()), mSME);
    }

    /**
     * A disabled row no longer has its touches passed by Android to mMenuTouchListener, so it
     * neither highlights nor fires its listener. Disabling shows the disabled drawable and
     * disabled text color; enabling restores the normal drawable and a white title.
     */
    public void setMenu1Enable(boolean pEnable) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu1.getId()));

        mSME.getMenu().setEnabled(pEnable);

        if(pEnable) {
            mSME.getIcon().setImageDrawable(mSME.getNormal());
            mSME.getTitle().setTextColor(Color.parseColor("#ffffff"));
        } else {
            mSME.getIcon().setImageDrawable(mSME.getDisable());
            mSME.getTitle().setTextColor(Color.parseColor("#666d7b"));
        }

    }

    /**
     * Same as setMenu1Enable, for row 2.
     */
    public void setMenu2Enable(boolean pEnable) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu2.getId()));

        mSME.getMenu().setEnabled(pEnable);

        if(pEnable) {
            mSME.getIcon().setImageDrawable(mSME.getNormal());
            mSME.getTitle().setTextColor(Color.parseColor("#ffffff"));
        } else {
            mSME.getIcon().setImageDrawable(mSME.getDisable());
            mSME.getTitle().setTextColor(Color.parseColor("#666d7b"));
        }
    }

    /**
     * Same as setMenu1Enable, for row 3.
     */
    public void setMenu3Enable(boolean pEnable) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu3.getId()));

        mSME.getMenu().setEnabled(pEnable);

        if(pEnable) {
            mSME.getIcon().setImageDrawable(mSME.getNormal());
            mSME.getTitle().setTextColor(Color.parseColor("#ffffff"));
        } else {
            mSME.getIcon().setImageDrawable(mSME.getDisable());
            mSME.getTitle().setTextColor(Color.parseColor("#666d7b"));
        }
    }

    /**
     * Same as setMenu1Enable, for row 4.
     */
    public void setMenu4Enable(boolean pEnable) {
        SlideMenuEntity mSME = mSlideMenuMap.get(Integer.toString(mTopSlideMenu4.getId()));

        mSME.getMenu().setEnabled(pEnable);

        if(pEnable) {
            mSME.getIcon().setImageDrawable(mSME.getNormal());
            mSME.getTitle().setTextColor(Color.parseColor("#ffffff"));
        } else {
            mSME.getIcon().setImageDrawable(mSME.getDisable());
            mSME.getTitle().setTextColor(Color.parseColor("#666d7b"));
        }
    }

    /**
     * mTopSlideBody is this view, so getVisible and getVisibility read the same value. INVISIBLE
     * does nothing.
     */
    public void toggleVisible(int animationTime) {
        if (getVisible() == View.VISIBLE) {
            setGoneTopSlide(animationTime);
        } else if (getVisibility() == View.GONE) {
            setVisibleTopSlide(animationTime);
        }
    }

    public int getVisible() {
        return mTopSlideBody.getVisibility();
    }

    /**
     * Sets visibility directly, with no slide and no check of mAnimationState.
     */
    public void setVisible(int pVisibleState) {
        mTopSlideBody.setVisibility(pVisibleState);
    }

    /**
     * show acts only from GONE and hide only from VISIBLE, each with a 300 ms slide.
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
}
