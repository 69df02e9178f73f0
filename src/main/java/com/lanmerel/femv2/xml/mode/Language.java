/*
 * Simple XML element whose Lang entries sit inline, directly inside it; Areaserver embeds one.
 */
package com.lanmerel.femv2.xml.mode;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Language implements Serializable{
	
	@ElementList(inline=true,required = true)
	public List<Lang> lang;  

}
