package com.evladex.mobile.datamanager.http.manager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart body of a MULTI_UPLOAD. BPConnector writes, for each non-null file path i,
 * getPreFileFormData(i), the file bytes and getLineEndData(), then getFormData() once; every string
 * goes out through writeBytes, one byte per char, so getContentLength() counts chars. Text values
 * are URL-encoded (UTF-8) and so stay ASCII.
 */
public class BPHttpContent {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	private static final String BOUNDARY = "*****";

	private HashMap<String, ?> mData;
	private ArrayList<String> mFilePaths;
	private ArrayList<String> mFormDataNames;

	public void setData(HashMap<String, ?> data) {
		mData = data;
	}

	public void setFilePaths(ArrayList<String> filePaths) {
		mFilePaths = filePaths;
	}

	public void setFormDataNames(ArrayList<String> formDataNames) {
		mFormDataNames = formDataNames;
	}

	public String getBoundary() {
		return BOUNDARY;
	}

	/** Part header of file i, named formDataNames[i] and carrying the file's own name. */
	public String getPreFileFormData(int i) {
		return TWO_HYPHENS + BOUNDARY + LINE_END
				+ "Content-Disposition: form-data; name=\"" + mFormDataNames.get(i) + "\";filename=\""
				+ new File(mFilePaths.get(i)).getName() + "\"" + LINE_END
				+ LINE_END;
	}

	public String getLineEndData() {
		return LINE_END;
	}

	/** One part per non-null text value, then the closing boundary. */
	public String getFormData() {
		StringBuilder sb = new StringBuilder();
		if (mData != null) {
			for (Map.Entry<String, ?> entry : mData.entrySet()) {
				if (entry.getValue() != null) {
					sb.append(TWO_HYPHENS + BOUNDARY + LINE_END);
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					sb.append(LINE_END);
					try {
						sb.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is always supported
					}
					sb.append(LINE_END);
				}
			}
		}
		sb.append(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
		return sb.toString();
	}

	public int getContentLength() {
		int length = 0;
		if (mFilePaths != null) {
			for (int i = 0; i < mFilePaths.size(); i++) {
				if (mFilePaths.get(i) != null) {
					length += getPreFileFormData(i).length() + (int) new File(mFilePaths.get(i)).length()
							+ getLineEndData().length();
				}
			}
		}
		return length + getFormData().length();
	}
}
