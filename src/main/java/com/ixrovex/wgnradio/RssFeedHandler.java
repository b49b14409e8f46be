/*
 * Collects RSS items from a SAX parse into a list of RssFeedItem objects. startElement raises a
 * flag for each text element inside an item and reads the enclosure's url and length at once.
 * characters appends incoming text to every flagged field. The item end tag cleans that text,
 * builds one RssFeedItem, adds it to the list and resets all per-item state. getElements is read
 * once parsing has finished.
 */
package com.ixrovex.wgnradio;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssFeedHandler extends DefaultHandler {
	private static final String CLASSTAG = wgnradio.class.getSimpleName();
	private List<RssFeedItem> elements;
	/**
	 * True from an item's start tag to its end tag. Title, description, enclosure and pubDate are
	 * captured only while it is set, so the channel's own title and description are skipped.
	 */
	private boolean item_data;
	private boolean title_data;
	private boolean description_data;
	private boolean pubdate_data;
	private String title;
	private String description;
	private String link;
	private String pubdate;
	private String duration;
	
	public RssFeedHandler(){
		this.item_data = false;
		this.title_data = false;
		this.description_data = false;
		this.pubdate_data = false;
		// Text fields start empty because characters appends to them. link and duration start null
		// and stay null for an item without an enclosure.
		this.title = "";
		this.description = "";
		this.link = null;
		this.pubdate = "";
		this.duration = null;
		this.elements = new ArrayList<RssFeedItem>();
	}
	
	@Override
	public void startDocument() throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {

	}
	
	@Override	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
		if ("item".equals(localName)){
			this.item_data = true;
		}
		if ("title".equals(localName)){
			if (this.item_data == true){
				this.title_data = true;
			}
		}
		if ("description".equals(localName)){
			if (this.item_data == true){
				this.description_data = true;
			}
		}
		if ("enclosure".equals(localName)){
			if (this.item_data == true){
				// Enclosure length is read as a byte count; a missing or non-numeric length
				// gives no duration.
				this.link = getAttributeValue("url", atts);
				this.duration = getDuration(getAttributeValue("length",atts));
			}
		}
		if ("pubDate".equals(localName)){
			if (this.item_data == true){
				this.pubdate_data = true;
			}
		}
	}

	@Override	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
		if ("item".equals(localName)){
			RssFeedItem element = new RssFeedItem();

			// collapse whitespace in title
			StringTokenizer st = new StringTokenizer(this.title," \n");
			String S = "";
			// Tokens are split on spaces and newlines, and each gets a trailing space. So "
			// Morning\n  Show" becomes "Morning Show " ending in one space, and an empty title
			// gives "".
			while (st.hasMoreElements()){
				S += st.nextElement() + " ";
			}
			element.setTitle(S);
			
			// collapse whitespace in description
			StringTokenizer st2 = new StringTokenizer(this.description," \n\t");
			S = "";
			while (st2.hasMoreElements()){
				S += st2.nextElement() + " ";
			}
			S = remove_web_trailing_data(S);
			element.setDescription(S);
			
			element.setLink(link);
			// Keeps the first 16 characters, e.g. "Mon, 06 Sep 2010" from an RFC 822 date; a
			// shorter or missing pubDate is kept whole.
			element.setPubDate(this.pubdate.substring(0,Math.min(16, this.pubdate.length())));// date only (no time)
			element.setDuration(duration);
			this.elements.add(element);
			this.item_data = false; //reset for the next item
			this.title = "";
			this.description = "";
			this.link = null;
			this.duration = null;
			this.pubdate = "";
		}
		if ("title".equals(localName)){
			this.title_data = false; //reset for the next item
		}
		if ("description".equals(localName)){
			this.description_data = false; //reset for the next item
		}
		if ("pubDate".equals(localName)){
			this.pubdate_data = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length){
		if (title_data == true){
			// A parser may deliver one element's text over several calls, so each chunk is
			// appended rather than assigned.
			this.title += String.copyValueOf(ch, start, length);
		}
		if (description_data == true){
			this.description += String.copyValueOf(ch, start, length);
		}
		if (pubdate_data == true){
			this.pubdate += String.copyValueOf(ch, start, length);
		}
	}


	
	private String getAttributeValue(String attName, Attributes atts) {
		String result = null;
		// Returns the value of the first attribute whose local name matches, or null when none
		// does.
		for(int i = 0; i < atts.getLength(); i++) {
			String thisAtt = atts.getLocalName(i);
			if(attName.equals(thisAtt)) {
				result = atts.getValue(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the handler's own list rather than a copy, so it keeps growing if the same handler
	 * parses more items.
	 */
	public List<RssFeedItem> getElements(){
		return this.elements;
	}

	private String remove_web_trailing_data(String d) {
		// Cut the description after the first sentence end followed by markup
		int e1=10000, e2=10000, e3=10000, e4=10000, e5=10000, e6=10000;
		// 10000 means "not found": each -1 from indexOf is replaced by it so that Math.min picks
		// the earliest real match. A match at index 10000 or later therefore counts as none.
		// Example: "Great show.<br/>More " has ".<" at index 10, so substring(0, 11) keeps "Great
		// show.".
		int end_index = 10000;
		e1 = d.indexOf(".<");
		if(e1 == -1){  e1 = 10000; }
		e2 = d.indexOf(".&");
		if(e2 == -1){  e2 = 10000; }
		e3 = d.indexOf("?<");
		if(e3 == -1){  e3 = 10000; }
		e4 = d.indexOf("?&");
		if(e4 == -1){  e4 = 10000; }
		e5 = d.indexOf("!<");		
		if(e5 == -1){  e5 = 10000; }
		e6 = d.indexOf("!&");
		if(e6 == -1){  e6 = 10000; }
		
		end_index=Math.min(end_index,e1);
		end_index=Math.min(end_index,e2);
		end_index=Math.min(end_index,e3);
		end_index=Math.min(end_index,e4);
		end_index=Math.min(end_index,e5);
		end_index=Math.min(end_index,e6);
		
		if(end_index != 10000){ // found it!
			// keep the text up to and including the punctuation
			return d.substring(0, (end_index+1));
		}
		
		return d;
	}

	
	private String getDuration(String fileSize){
		String duration = "";
		
		int fs;
		try {
			fs = Integer.parseInt(fileSize);
		}
		catch (NumberFormatException e) {
			return null; // no length, or not a number
		}
		// Example: a length of 28800000 bytes gives 230400000 bits and 4800 seconds, so h=1, m=20,
		// s=0 and the result is "1:20:00". A length giving 90 seconds yields "01:30", because
		// hours are left out when zero while minutes and seconds are padded to two digits. fs * 8
		// is int arithmetic, so lengths above 268435455 bytes wrap around.
		int bits = fs * 8;
		double secs = bits / 48000.0; //assumes a 48 kbps bitrate
		int sec = (int) secs;
		int h = (int) Math.floor(sec / 3600.0);
		int m = (int) Math.floor((sec-h*3600) / 60.0);
		int s = sec - (h*3600) - (m*60);
		
		if(h>0)
			duration += Integer.toString(h) + ":";
		if(m>9)
			duration += Integer.toString(m) + ":";
		else
			duration += "0" + Integer.toString(m) + ":";
		
		if(s>9)
			duration += Integer.toString(s);
		else
			duration += "0" + Integer.toString(s);
	
		return duration;
	}
}
