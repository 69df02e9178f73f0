/*
 * Simple XML element whose text content is read into text.
 */
package com.lanmerel.femv2.xml.mode;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Info {

	@Text
	public String text;

}
