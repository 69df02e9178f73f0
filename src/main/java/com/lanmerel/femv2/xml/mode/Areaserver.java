/*
 * Maps one server entry of an XML document through Simple XML annotations onto String fields plus
 * a nested Language. Setters store values as given, while each getter passes the stored value
 * through ElementTextor, so reads come back without leading or trailing spaces. The selection flag
 * has no annotation and stays outside the XML mapping.
 */
package com.lanmerel.femv2.xml.mode;

import java.io.Serializable;

import org.simpleframework.xml.Root;

@Root
public class Areaserver implements Serializable {

	@org.simpleframework.xml.Element
	private String index;
	
	public String getindex(){
		return ElementTextor.GetElementText(index);
	}
	
	public void setIndex(String index) {
		this.index = index;
	}
	
	
	@org.simpleframework.xml.Element
	private String serverid;
	@org.simpleframework.xml.Element
	private String name;
	@org.simpleframework.xml.Element
	private String note;
	@org.simpleframework.xml.Element
	private String ip;
	@org.simpleframework.xml.Element
	private String commport;
	@org.simpleframework.xml.Element
	private String webport;
	@org.simpleframework.xml.Element
	private String webmaindir;
	@org.simpleframework.xml.Element
	private String webserverroot;
	/**
	 * Public with no getter, so callers reach the nested Language object directly.
	 */
	@org.simpleframework.xml.Element
	public Language language;
	
	/**
	 * Not annotated, so Simple XML neither reads nor writes it; a freshly deserialized entry
	 * starts as false.
	 */
	private boolean isSelected ;

	public void setServerid(String serverid){
		this.serverid = serverid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setCommport(String commport) {
		this.commport = commport;
	}
	public void setWebport(String webport) {
		this.webport = webport;
	}
	public void setWebmaindir(String webmaindir) {
		this.webmaindir = webmaindir;
	}
	public void setWebserverroot(String webserverroot) {
		this.webserverroot = webserverroot;
	}
	public void setLanguage(Language language) {
		this.language = language;
	}
	
	public String getserverid(){
		return ElementTextor.GetElementText(serverid);
	}
	public String getname(){
		return ElementTextor.GetElementText(name);
	}
	public String getnote(){
		return ElementTextor.GetElementText(note);
	}
	public String getip(){
		return ElementTextor.GetElementText(ip);
	}
	public String getcommport(){
		return ElementTextor.GetElementText(commport);
	}
	public String getwebport(){
		return ElementTextor.GetElementText(webport);
	}
	public String getwebmaindir(){
		return ElementTextor.GetElementText(webmaindir);
	}
	public String getwebserverroot(){
		return ElementTextor.GetElementText(webserverroot);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
