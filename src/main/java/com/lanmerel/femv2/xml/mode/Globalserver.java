/*
 * Simple XML root whose Areaserver entries sit inline, directly under it without a wrapping list
 * element.
 */
package com.lanmerel.femv2.xml.mode;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Globalserver implements Serializable{
	
	@ElementList(inline=true,required = true)
	public List<Areaserver> areaserver;  

}
