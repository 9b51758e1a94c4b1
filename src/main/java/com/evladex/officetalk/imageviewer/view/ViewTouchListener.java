/*
 * Callback for a view to report a touch release and scale-state changes.
 */
package com.evladex.officetalk.imageviewer.view;

import android.view.View;

public interface ViewTouchListener {
    void onTouchUpListener(View view);
    
    void onScaleChangeListener(View view, boolean scaled);
}
