/*
 * Mutable holder for one podcast category: title, timespot, image link, feed XML link and
 * description. Values are filled through setters and read back through the matching getters; each
 * field stays null until set, and no setter checks its value.
 */
package com.ixrovex.wgnradio;

public class PodcastCategory {
	private String title;
	private String timespot;
	private String imagelink;
	private String xmllink;
	private String description;

		
	//getters
	public String getTitle(){
		return title;
	}
	public String getTimespot(){
		return timespot;
	}
	public String getImageLink(){
		return imagelink;
	}
	public String getXmlLink(){
		return xmllink;
	}
	public String getDescription(){
		return description;
	}	
	
	//setters
	public void setTitle(String title){
		this.title=title;
	}
	public void setTimespot(String timespot){
		this.timespot = timespot;
	}
	public void setImageLink(String imagelink){
		this.imagelink = imagelink;
	}
	public void setXmlLink(String xmllink){
		this.xmllink = xmllink;
	}
	public void setDescription(String description){
		this.description = description;
	}	
}
