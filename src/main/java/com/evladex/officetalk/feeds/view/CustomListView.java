/*
 * Watches the list's item count and drawn height on each draw pass and reports changes to the
 * IListViewCallBack given to setCallBack. The first draw stores a baseline. Each later draw
 * compares against the stored values, calls back if either one differs, and then stores the new
 * values. The screen height, read in each constructor, sets the half-screen threshold.
 */
package com.evladex.officetalk.feeds.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;

public class CustomListView extends ListView {
    
    /**
     * Default display height in pixels, fixed at construction. Half of it is the threshold for
     * isHeightPercentChange.
     */
    private int mScreenHeight      = 0;
    private int mListViewHeight    = 0;
    private int mListCount         = 0;

    private IListViewCallBack mCallBack;
    
    public CustomListView(Context context) {
        super(context);
        mScreenHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public CustomListView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Screen height is read in every constructor.
        mScreenHeight = display.getHeight();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScreenHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stored height of zero means there is no baseline yet, so this draw records one and
        // fires no callback. A list that later measures zero high comes back into this branch.
        if(mListViewHeight == 0){
            mListViewHeight = getHeight();
            mListCount      = getCount();
        }else{
            boolean isItemChange       = false; //리스트 아이템의 변경(추가 삭제)
            boolean isHeightChange     = false; //리스트 길이 변경
            boolean isHeightPercentChange = false; //전체화면의 50%이상으로 길이가 변경된경우
            boolean isIncrease         = false; //길이가 늘어난경우 true,줄어든 경우 false
            
            int tmpCount  = getCount();
            int tmpHeight = getHeight();
            
            if(tmpCount != mListCount)
                isItemChange = true;
            
            if(tmpHeight != mListViewHeight){
                isHeightChange = true;
                
                if(tmpHeight > mListViewHeight){//list의 길이가 늘어난 경우
                    isIncrease = true;
                    // Growth crosses the threshold when the new height is more than half the
                    // screen. With a 1920 px screen the limit is 960, so growing from 800 to 1000
                    // sets the flag but growing from 500 to 900 does not.
                    if(tmpHeight > (int)(mScreenHeight*0.5)){
                        isHeightPercentChange = true;
                    }
                }else if (tmpHeight < mListViewHeight) {//list의 길이가 줄어든 경우
                    // Shrinking sets the flag only when the new height drops below half the
                    // screen. isIncrease is already false here.
                    if((int)(mScreenHeight*0.5) > tmpHeight){
                        isIncrease = false;
                        isHeightPercentChange = true;
                    }
                }
            }
            
            if(mCallBack != null && (isItemChange||isHeightChange)){
                mCallBack.callbackListViewHeightChange(isItemChange, isHeightChange, isHeightPercentChange, isIncrease);
            }
           
            // Stored after the callback so the next draw compares against this pass's values.
            mListCount = tmpCount;
            mListViewHeight = tmpHeight;
        }
        super.onDraw(canvas);
    }
    
    public void setCallBack(IListViewCallBack callBack) {
        mCallBack = callBack;
    }
}
