/*
 * Holds one feed post as plain strings: author, message, counts, community, link preview and time
 * display, plus optional poll data with its choices and a list of attachments. addAttachFiles
 * wraps its five values in an inner Files object and marks the item as having files. The per-type
 * counters then scan that list, comparing each file's type to the IMG, DOC and ETC constants. Poll
 * presence can be set or read either as a boolean or as a "Y"/"N" string.
 */
package com.evladex.officetalk.feeds.to;

import java.util.ArrayList;

public class FeedItemEntity {
	/**
	 * Type codes matched with equals against Files.getType() in the counting methods; a file with
	 * any other type is counted by none of them.
	 */
	public static final String ATTACH_TYPE_IMAGE = "IMG";
	public static final String ATTACH_TYPE_DOC = "DOC";
	public static final String ATTACH_TYPE_ETC = "ETC";
	
	public static final String TIME_TYPE_SOCIAL = "social";
	public static final String TIME_TYPE_NORMAL = "normal";

	private String m_strImageURL;
	private String m_strName;
	private String m_strUserSeq;
	private String m_strEmail;
	private String m_strMessage;
	private String m_strMessageSeq;
	private String m_strTime;
	private String m_strReplyCnt;
	private String m_strFeedType;
	private String m_strBookmark;
	private String m_strLiked;
	private String m_strUserID;
	/**
	 * The community, link, time-display and poll fields start as empty strings, so their getters
	 * return "" before a setter runs; the other string fields start as null.
	 */
	private String m_strCommunitySeq = "";
	private String m_strCommunityName = "";

	private String m_strLikeCnt;
	private String m_strLikeFromName;
	private String m_strDeviceType;

	private String m_strLinkTitle = "";
	private String m_strLinkUrl = "";
	private String m_strLinkImage = "";

	private String m_strTimeDisplayType = "";
	
	/**
	 * isFiles reports this flag, not the list size, so setIsFiles can make it disagree with the
	 * actual attachments.
	 */
	private boolean m_bIsPolls = false;
	private boolean m_bIsFile = false;
	
	// Poll 항목
	private String m_strPollSeq = "";
	private String m_strPollTitle = "";
	private String m_strPollTotalCount = "";
	private String m_strPollJoin = "";
	
	/**
	 * Both lists exist from construction. setPollItems swaps in the caller's list, while this
	 * class only appends to the attachment list, through addAttachFiles.
	 */
	private ArrayList<Files> m_arrAttachFiles = new ArrayList<Files>();
	private ArrayList<PollItemEntity> m_arrPollItems = new ArrayList<PollItemEntity>();

	/**
	 * As a non-static inner class, each Files holds a reference to its enclosing item, so it must
	 * be created through an instance, as addAttachFiles does; its fields are final and never
	 * change after construction.
	 */
	public class Files{
		private final String m_strID;	// 파일 아이디
		private final String m_strName;	// 파일 이름
		private final String m_strSize;	// 파일 크기
		private final String m_strThumbnail;	// 썸네일 주소
		private final String m_strType;	// 첨부 종류 (IMG, DOC, ETC)
		
		public Files(String strID, String strName, String strSize, String strThumbnail, String strType){
			this.m_strID = strID;
			this.m_strName = strName;
			this.m_strSize = strSize;
			this.m_strThumbnail = strThumbnail;
			this.m_strType = strType;
		}
		public String getID(){
			return m_strID;
		}
		public String getName(){
			return m_strName;
		}
		public String getSize(){
			return m_strSize;
		}
		public String getThumbnail(){
			return m_strThumbnail;
		}

		public String getType(){
			return m_strType;
		}
	}

	public FeedItemEntity(){
	}

	public void setImageURL(String strImageURL) {
		this.m_strImageURL = strImageURL;
	}

	public void setName(String strName) {
		this.m_strName = strName;
	}

	public void setUserSeq(String strUserSeq) {
		this.m_strUserSeq = strUserSeq;
	}

	public void setEmail(String strEmail) {
		this.m_strEmail = strEmail;
	}

	public void setMessage(String strMessage) {
		this.m_strMessage = strMessage;
	}

	public void setMessageSeq(String strMessageSeq) {
		this.m_strMessageSeq = strMessageSeq;
	}

	public void setTime(String strTime) {
		this.m_strTime = strTime;
	}

	public void setReplyCnt(String strReplyCnt) {
		this.m_strReplyCnt = strReplyCnt;
	}

	public void setFeedType(String strFeedType) {
		this.m_strFeedType = strFeedType;
	}

	public void setBookmark(String strBookmark) {
		this.m_strBookmark = strBookmark;
	}

	public void setLiked(String strLiked) {
		this.m_strLiked = strLiked;
	}

	public void setUserID(String strUserID) {
		this.m_strUserID = strUserID;
	}

	public void setCommunitySeq(String strCommunitySeq) {
		this.m_strCommunitySeq = strCommunitySeq;
	}

	public void setCommunityName(String strCommunityName) {
		this.m_strCommunityName = strCommunityName;
	}

	public void setLikeCnt(String strLikeCnt) {
		this.m_strLikeCnt = strLikeCnt;
	}

	public void setLikeFromName(String strLikeFromName) {
		this.m_strLikeFromName = strLikeFromName;
	}

	public void setDeviceType(String strDeviceType) {
		this.m_strDeviceType = strDeviceType;
	}

	public void setLinkTitle(String strLinkTitle) {
		this.m_strLinkTitle = strLinkTitle;
	}

	public void setLinkUrl(String strLinkUrl) {
		this.m_strLinkUrl = strLinkUrl;
	}

	public void setLinkImage(String strLinkImage) {
		this.m_strLinkImage = strLinkImage;
	}

	public void setTimeDisplayType(String strTimeDisplayType) {
		this.m_strTimeDisplayType = strTimeDisplayType;
	}

	public void setIsPolls(boolean is){
		this.m_bIsPolls = is;
	}
	
	public void setPollSeq(String seq){
		this.m_strPollSeq = seq;
	}
	
	public void setPollTitle(String title){
		this.m_strPollTitle = title;
	}
	
	public void setPollTotalCount(String count){
		this.m_strPollTotalCount = count;
	}
	
	public void setPollJoin(String join){
		this.m_strPollJoin = join;
	}
	
	public void setIsFiles(boolean bIsFiles){
		this.m_bIsFile = bIsFiles;
	}

	/**
	 * Only the exact string "Y" turns polls on; "y", "N", "" and anything else turn them off, and
	 * a null argument throws NullPointerException from is.equals.
	 */
	public void setIsPollsStr(String is){
		if(is.equals("Y"))
			m_bIsPolls = true;
		else
			m_bIsPolls = false;
	}

	/**
	 * Any appended file sets the file flag to true, so isFiles is true from the first call on;
	 * nothing here clears the flag again.
	 */
	public void addAttachFiles(String strID, String strName, String strSize, String strThumbnail, String strType){
		Files files = new Files(strID, strName, strSize, strThumbnail, strType);
		m_arrAttachFiles.add(files);
		m_bIsFile = true;
	}

	public String getImageURL(){
		return m_strImageURL;
	}
	
	public String getName(){
		return m_strName;
	}
	
	public String getUserSeq(){
		return m_strUserSeq;
	}

	public String getEmail(){
		return m_strEmail;
	}

	public String getMessage(){
		return m_strMessage;
	}
	
	public String getMessageSeq(){
		return m_strMessageSeq;
	}
	
	public String getTime(){
		return m_strTime;
	}

	public String getReplyCnt(){
		return m_strReplyCnt;
	}

	public String getFeedType(){
		return m_strFeedType;
	}

	public String getBookmark(){
		return m_strBookmark;
	}

	public String getLiked(){
		return m_strLiked;
	}

	public String getUserID(){
		return m_strUserID;
	}

	public String getCommunitySeq(){
		return m_strCommunitySeq;
	}

	public String getCommunityName(){
		return m_strCommunityName;
	}

	public String getLikeCnt(){
		return m_strLikeCnt;
	}

	public String getLikeFromName(){
		return m_strLikeFromName;
	}

	public String getDeviceType(){
		return m_strDeviceType;
	}

	public String getLinkTitle(){
		return m_strLinkTitle;
	}

	public String getLinkUrl(){
		return m_strLinkUrl;
	}

	public String getLinkImage(){
		return m_strLinkImage;
	}

	public String getTimeDisplayType(){
		return m_strTimeDisplayType;
	}

	public boolean isPolls(){
		return m_bIsPolls;
	}

	/**
	 * Inverse of setIsPollsStr: true gives "Y" and false gives "N", so a round trip through the
	 * two keeps the value.
	 */
	public String isPollsStr(){
		return m_bIsPolls ? "Y" : "N";
	}
	
	public String getPollSeq(){
		return m_strPollSeq;
	}
	
	public String getPollTitle(){
		return m_strPollTitle;
	}
	
	public String getPollTotalCount(){
		return m_strPollTotalCount;
	}
	
	public String getPollJoin(){
		return m_strPollJoin;
	}
	
	public boolean isFiles(){
		return m_bIsFile;
	}

	public ArrayList<PollItemEntity> getPollItems(){
		return m_arrPollItems;
	}
	
	public void setPollItems(ArrayList<PollItemEntity> pollItems ){
		this.m_arrPollItems = pollItems;
	}
	
	/**
	 * Scans every attachment. For example, types IMG, DOC, IMG give 2 here, 1 from
	 * getAttachDocFileCount and 0 from getAttachEtcFileCount. A file whose type is null makes the
	 * equals call throw.
	 */
	public int getAttachImageFileCount(){
		int iCount = 0;
		for(Files temp : m_arrAttachFiles) if(temp.getType().equals(ATTACH_TYPE_IMAGE)) { iCount++; }
		
		return iCount;
	}
	
	public int getAttachDocFileCount(){
		int iCount = 0;
		for(Files temp : m_arrAttachFiles) if(temp.getType().equals(ATTACH_TYPE_DOC)) { iCount++; }
		
		return iCount;
	}
	
	public int getAttachEtcFileCount(){
		int iCount = 0;
		for(Files temp : m_arrAttachFiles) if(temp.getType().equals(ATTACH_TYPE_ETC)) { iCount++; }
		
		return iCount;
	}
	// 인덱스가 초과되었을 경우 null 리턴
	public Files getAttachFiles(int iIndex){
		// Only the upper bound is checked: with 2 files, index 2 or more gives null, but a
		// negative index still reaches get and throws IndexOutOfBoundsException.
		return m_arrAttachFiles.size() <= iIndex ? null : m_arrAttachFiles.get(iIndex);
	}
	/**
	 * Returns the live list, so changes the caller makes alter this item and do not update the
	 * file flag.
	 */
	public ArrayList<Files> getAttachFiles(){
		return m_arrAttachFiles;
	} 
}
