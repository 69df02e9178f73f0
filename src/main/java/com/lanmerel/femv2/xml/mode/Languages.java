/*
 * Simple XML root listing Language elements inline, each holding its own Lang entries.
 */
package com.lanmerel.femv2.xml.mode;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Languages {
	
	@ElementList(inline=true,required = true)
	public List<Language> lang;  
	

}
