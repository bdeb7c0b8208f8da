/*
 * Holds one help entry: a title and an answer text, each with a separate English variant, plus
 * app, ordering and type fields. The localized getters fall back to the base text when English is
 * asked for but the English text is empty.
 */
package com.dranomex.leader.biot.providers;

public class Faq {
	private Integer mId;
	private String mTitle;
	private String mTitleEn;
	private String mFaq;
	private String mFaqEn;
	private String mApp;
	private long mOrder;
	private int mTypeId;

	public int getTypeId() { return mTypeId; }
	public void setTypeId(int typeId) {
		mTypeId = typeId;
	}

	/**
	 * Starts from Clear's defaults: id -1, order -1, type 0 and empty strings.
	 */
	public Faq() {
		Clear();
	}
	
	public Faq(Integer id) {
		Clear();
		mId = id;
	}
	
	public void Clear() {
		mId = -1;
		mTitle = "";
		mTitleEn = "";
		mFaq = "";
		mFaqEn = "";
		mApp = "";
		mOrder = -1;
		mApp = "";
		mTypeId = 0;
	}
	
	public Integer getId() {
		return mId;
	}
	public void setId(Integer id) {
		mId = id;
	}
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * Returns the English title only when lang equals "en" in any case and the English title is
	 * non-empty; otherwise it returns the base title. lang must not be null.
	 */
	public String getLocalizedTitle(String lang) {
		if(lang.equalsIgnoreCase("en")) {
			if(mTitleEn != null && mTitleEn.length() > 0) {
				return mTitleEn;
			}
		}
		
		return mTitle;
	}
	
/**
 * Chooses the answer text by the same rule as getLocalizedTitle: non-empty English text for "en",
 * otherwise the base text.
 */
public String getLocalizedFaq(String lang) {
		
		if(lang.equalsIgnoreCase("en")) {
			if(mFaqEn != null && mFaqEn.length() > 0) {
				return mFaqEn;
			}
		}
		
		return mFaq;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	public String getTitleEn() {
		return mTitleEn;
	}
	public void setTitleEn(String titleEn) {
		mTitleEn = titleEn;
	}
	public String getFaq() {
		return mFaq;
	}
	public void setFaq(String faq) {
		mFaq = faq;
	}
	public String getFaqEn() {
		return mFaqEn;
	}
	public void setFaqEn(String faqEn) {
		mFaqEn = faqEn;
	}
	public String getApp() {
		return mApp;
	}
	public void setApp(String app) {
		mApp = app;
	}
	public long getOrder() {
		return mOrder;
	}
	public void setOrder(long order) {
		mOrder = order;
	}

}
