/*
 * Simple XML binds a root element carrying an id attribute and an infos child element to this
 * class.
 */
package com.lanmerel.femv2.xml.mode;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Versions {

  @org.simpleframework.xml.Element
  public Infos infos;

  @Attribute(name = "id")
  public String id;

}
