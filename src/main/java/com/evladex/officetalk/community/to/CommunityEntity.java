/*
 * Carries one community or department row as plain strings, set field by field and read back
 * through matching getters; CommunityListThread casts local and server results to lists of it and
 * writes those lists back to the database.
 */
package com.evladex.officetalk.community.to;

public class CommunityEntity {

	private String m_strName = null;
	private String m_strImageURL = null;
	/**
	 * The sequence is kept as a String like every other field, so any numeric handling is left to
	 * callers.
	 */
	private String m_strCommunitySeq = null;
	private String m_strJoinFlag = null;
	private String m_strCommunityType = null;
	private String communityDesc;
	/**
	 * The member count is a String too, and it stays null until setMemberCount is called, as every
	 * field here does.
	 */
	private String memberCount;
    private String publicFlag;

    public void setImageURL(String strImageURL) {
		m_strImageURL = strImageURL;
	}
	public void setName(String strName) {
		m_strName = strName;
	}
	public void setCommunitySeq(String strSeq) {
		m_strCommunitySeq = strSeq;
	}
	public void setJoinFlag(String strJoinFlag) {
		m_strJoinFlag = strJoinFlag;
	}
	public void setCommunityType(String strCommunityType) {
		m_strCommunityType = strCommunityType;
	}
	
	public String getImageURL() {
		return m_strImageURL;
	}
	
	public String getName() {
		return m_strName;
	}
	
	public String getCommunitySeq() {
		return m_strCommunitySeq;
	}

	public String getJoinFlag() {
		return m_strJoinFlag;
	}
	
	public String getCommunityType() {
		return m_strCommunityType;
	}
    public String getCommunityDesc() {
        return communityDesc;
    }

    public void setCommunityDesc(String communityDesc) {
        this.communityDesc = communityDesc;
    }


    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(String publicFlag) {
        this.publicFlag = publicFlag;
    }
}
