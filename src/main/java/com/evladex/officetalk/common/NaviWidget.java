/*
 * A title bar view that inflates R.layout.navigation into itself and configures its buttons and
 * title from the Navigation styleable at construction. After that, callers change the title,
 * subtitle, right-hand buttons, progress spinner and status icon through the setters. These act
 * directly on the child views looked up in initialize. Buttons given no drawable start hidden, and
 * a setter that gives one a drawable or text makes it visible again.
 */
package com.evladex.officetalk.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evladex.officetalk.R;

public class NaviWidget extends FrameLayout {
	private ImageView m_ivStatus;
	private TextView m_tvTitleClone;
	private TextView m_tvSubTitleClone;
	private Button m_IvLeftClone;
	private Button m_IvRightClone;
	private Button m_IvRight2Clone;
	private ProgressBar mProgress;
	/**
	 * setText shortens titles whose length without spaces exceeds this; initialize uses the same
	 * limit to pick the smaller default font.
	 */
	private static final int TITLEMAXSIZE = 15;
	/**
	 * Number of leading characters setText keeps when it shortens a title, before "..." is
	 * appended.
	 */
	private static final int TITLESIZE = 12;
	/**
	 * Limit on non-space characters in a subtitle; a longer subtitle keeps this many leading
	 * characters plus "...".
	 */
	private static final int SUBTITLEMAXSIZE = 32;

	public NaviWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.navigation, this, true);
		TypedArray arrTypeParams = context.obtainStyledAttributes(attrs, R.styleable.Navigation, 0, 0);
		initialize(arrTypeParams);
		// The TypedArray is recycled only after initialize has read every attribute it needs.
		arrTypeParams.recycle();
	}

	/**
	 * 컴포넌트에 타입 Array에 값을 지정한다.
	 */
	private void initialize(TypedArray arrTypeParams) {
		// 상태 아이콘
		m_ivStatus = (ImageView) findViewById(R.id.status);

		// 좌측 아이콘
		m_IvLeftClone = (Button)findViewById(R.id.navigation_leftbtn);
		// Styleable indices as read here: 0 title text, 1 title size, 2 title width, 3 left
		// drawable, 4 right drawable. INVISIBLE keeps the left button's space, so the title does
		// not shift.
		Drawable objLeftSrc = arrTypeParams.getDrawable(3);
		if (objLeftSrc != null) {
			m_IvLeftClone.setBackgroundDrawable(objLeftSrc);
		} else {
			m_IvLeftClone.setVisibility(View.INVISIBLE);
		}
		
		// right 아이콘
		m_IvRightClone = (Button)findViewById(R.id.navigation_rightbtn);
		Drawable objRightSrc = arrTypeParams.getDrawable(4);
		if (objRightSrc != null) {
			m_IvRightClone.setBackgroundDrawable(objRightSrc);
		} else {
			m_IvRightClone.setVisibility(View.INVISIBLE);
		}

		// 미들 right 아이콘
		m_IvRight2Clone = (Button)findViewById(R.id.navigation_rightbtn2);
		// The styleable holds no drawable of its own for this button; setRightBtn2Src shows it.
		Drawable objRight2Src = null;
		if (objRight2Src != null) {
			m_IvRight2Clone.setBackgroundDrawable(objRight2Src);
		} else {
			m_IvRight2Clone.setVisibility(View.GONE);
		}

		// 타이틀 사이즈
		String sTitleText = arrTypeParams.getString(0);
		// getDimension returns pixels while setTextSize(float) takes sp, so the default is divided
		// by scaledDensity; a 30px dimension at scaledDensity 2 gives 15sp. Here a title longer
		// than 15 characters, spaces included, gets the small font size.
		float fTitleTextSize = arrTypeParams.getFloat(1,
				(sTitleText != null && sTitleText.length() > TITLEMAXSIZE ? super.getContext().getResources().getDimension(R.dimen.navigation_title_text_font_size_small) : super.getContext().getResources().getDimension(R.dimen.navigation_title_text_font_size))
				/ super.getContext().getResources().getDisplayMetrics().scaledDensity);
		// The default width is in pixels, matching setWidth below.
		float fTitleWidth = arrTypeParams.getFloat(2, super.getContext().getResources().getDimension(R.dimen.navigation_title_width));

		m_tvTitleClone = (TextView) findViewById(R.id.navigation_titlelabel);
		m_tvTitleClone.setTextSize(fTitleTextSize);
		m_tvTitleClone.setText(sTitleText);
		m_tvTitleClone.setWidth((int)fTitleWidth);
		
		// Progresss Bar
		mProgress = (ProgressBar) findViewById(R.id.progress);

		// 서브 타이틀
		m_tvSubTitleClone = (TextView) findViewById(R.id.navigation_subtitlelabel);
	}

	public void setRightBtnSrc(Drawable d) {
		m_IvRightClone.setBackgroundDrawable(d);
		m_IvRightClone.setVisibility(View.VISIBLE);
	}

	public void setRightBtn2Src(Drawable d) {
		m_IvRight2Clone.setBackgroundDrawable(d);
		m_IvRight2Clone.setVisibility(View.VISIBLE);
	}
	
	public void setRightBtn2Enable(boolean state) {
		if(m_IvRight2Clone != null)
			m_IvRight2Clone.setEnabled(state);
	}
	
	public void setRightBtnText(String strText) {
		m_IvRightClone.setText(strText);
		m_IvRightClone.setVisibility(View.VISIBLE);
	}
	
	public void setRightBtnSize(int width, int height) {
		// Unlike setRightBtn2Size, this drops any margins or weight the button had in the layout.
		m_IvRightClone.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}
	
	public void setRightBtn2Size(int width, int height) {
		// The cast assumes the button sits in a LinearLayout. The old margins are copied because
		// fresh params would start with zero margins.
		LinearLayout.LayoutParams originLayoutParams = (LinearLayout.LayoutParams) m_IvRight2Clone.getLayoutParams();
		int[] margins = new int[] { originLayoutParams.leftMargin, originLayoutParams.topMargin, originLayoutParams.rightMargin, originLayoutParams.bottomMargin };
		LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(width,height);
		newLayoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
		m_IvRight2Clone.setLayoutParams(newLayoutParams);
	}

	public void setRightBtnOnClickListener(OnClickListener l) {
		m_IvRightClone.setOnClickListener(l);
	}

	public void setRightBtn2OnClickListener(OnClickListener l) {
		m_IvRight2Clone.setOnClickListener(l);
	}

	public void setTextSize(float fTextSize) {
		m_tvTitleClone.setTextSize(fTextSize);
	}

	public void setText(String strText) {
		// 타이틀을 굵게 표시하고, 길면 줄여서 표시한다.
		m_tvTitleClone.setPaintFlags(m_tvTitleClone.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		// Length is counted without spaces, but the cut keeps the first 12 characters with spaces.
		// So "Quarterly Sales Review Meeting" (27 non-space characters) becomes "Quarterly Sa...".
		// strText must not be null. The bold flag is OR-ed in, so repeated calls leave it
		// unchanged.
		m_tvTitleClone.setText(strText.replaceAll(" ", "").length() > TITLEMAXSIZE ? new StringBuilder(strText.substring(0, TITLESIZE)).append("...").toString() : strText);
	}

	public void setSubTitleText(String strText) {
		m_tvSubTitleClone.setVisibility(View.VISIBLE);
		// Same rule as setText, but with a 32-character limit and cut; each call also makes the
		// subtitle visible.
		m_tvSubTitleClone.setText(strText.replaceAll(" ", "").length() > SUBTITLEMAXSIZE ? new StringBuilder(strText.substring(0, SUBTITLEMAXSIZE)).append("...").toString() : strText);
	}
	
	public void setMiddleSpaceWidth(int iWidth) {
		m_tvTitleClone.setWidth(iWidth);
	}
	
	
	/** progress bar 표시 */
	public void setProgressBar(boolean state) {
		if (state){
			mProgress.setVisibility(View.VISIBLE);
		}else{
			mProgress.setVisibility(View.GONE);
		}
	}
	
	public void setFailStateIcon(boolean state) {
		if (state){
			m_ivStatus.setVisibility(View.VISIBLE);
		}else{
			m_ivStatus.setVisibility(View.GONE);
		}
	}
}
