/*
 * One language entry mapped by Simple XML; fields are public and hold raw text, while the getters
 * return them through ElementTextor with surrounding spaces removed.
 */
package com.lanmerel.femv2.xml.mode;

import java.io.Serializable;

import org.simpleframework.xml.Root;

@Root
public class Lang implements Serializable{
	
	@org.simpleframework.xml.Element
	public String langindex;
	@org.simpleframework.xml.Element
	public String lcid;
	@org.simpleframework.xml.Element
	public String langname;
	@org.simpleframework.xml.Element
	public String websubdir;
	
	public void setLangindex(String langindex) {
		this.langindex = langindex;
	}
	public void setLcid(String lcid) {
		this.lcid = lcid;
	}
	public void setLangname(String langname) {
		this.langname = langname;
	}
	public void setWebsubdir(String websubdir) {
		this.websubdir = websubdir;
	}
	
	/**
	 * Reading the public field directly skips the trimming, so " 1 " stays padded there but comes
	 * back as "1" here.
	 */
	public String getlangindex() {
		return ElementTextor.GetElementText(langindex);
	}
	
	public String getlcid(){
		return ElementTextor.GetElementText(lcid);
	}
	
	public String getlangname() {
		return ElementTextor.GetElementText(langname);
	}
	
	public String getwebsubdir(){
		return ElementTextor.GetElementText(websubdir);
	}
	
}
