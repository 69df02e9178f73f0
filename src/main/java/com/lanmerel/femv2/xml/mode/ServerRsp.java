/*
 * XStream reads a Root element into this class, filling the two fields from children of the same
 * names.
 */
package com.lanmerel.femv2.xml.mode;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Root")
public class ServerRsp {

    /**
     * 返回值<Root><CodeType></CodeType><CodeData></CodeData></Root>
     */

    public String CodeType;

    public String CodeData;

}
