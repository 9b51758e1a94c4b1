/*
 * Pairs a bitmap with a URL string, each stored and returned as given; setString writes the URL
 * and getURL reads it.
 */
package com.evladex.officetalk.entity;

import android.graphics.Bitmap;

public class ImageEntity {

    private Bitmap m_bmImage;
    private String m_strURL;

    public ImageEntity() {

    }

    public Bitmap getBitmap() {
        return m_bmImage;
    }

    public String getURL() {
        return m_strURL;
    }

    public void setBitmap(Bitmap _bm) {
        m_bmImage = _bm;
    }

    public void setString(String strURL) {
        this.m_strURL = strURL;
    }
}
