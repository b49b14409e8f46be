package com.ixrovex.wgnradio;

/**
 * Plain holder for one podcast of a category's RSS feed; all fields start null.
 */
public class RssFeedItem {
	private String title;
	private String description;
	private String link;
	/**
	 * Kept as the feed's text; nothing here parses it, so any date format passes through
	 * unchanged.
	 */
	private String pubdate;
	private String duration;

	//getters
	public String getTitle(){
		return title;
	}
	public String getDescription(){
		return description;
	}
	/**
	 * The enclosure URL of the podcast's audio.
	 */
	public String getLink(){
		return link;
	}
	public String getPubDate(){
		return pubdate;
	}
	public String getDuration(){
		return duration;
	}

	//setters
	public void setTitle(String title){
		this.title = title;
	}
	public void setDescription(String description){
		this.description = description;
	}
	public void setLink(String link){
		// Stored as given, with no check that it is a URL or non-null.
		this.link = link;
	}
	public void setPubDate(String pubdate){
		this.pubdate = pubdate;
	}
	public void setDuration(String duration){
		this.duration = duration;
	}
}
