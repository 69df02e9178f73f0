/*
 * Simple XML root collecting Info elements inline, with no wrapper element.
 */
package com.lanmerel.femv2.xml.mode;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Infos {

	@ElementList(inline=true,required = true)
	public List<Info> info;  
	
}
