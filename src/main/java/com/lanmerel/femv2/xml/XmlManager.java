/*
 * Turns parsed XML trees and delimited text files into model objects. One shared XMLReader loads a
 * file into an XMLNode tree. readXML walks that tree through parse, parse0 and parse1, which
 * descend only through nodes whose level number is -1, 0 and 1 in turn, and emits one XMLModeTemp
 * per level-1 child. readCarXml walks the whole tree recursively into one XmlCarMode. readTxt and
 * readHelpTxt hand a row callback to ECUReader, and parserXml reads a pin configuration with
 * Android's pull parser.
 */
package com.lanmerel.femv2.xml;

import android.util.Xml;

import buffer.IoBuffer;

import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.xml.ecu.ECUReader;
import com.lanmerel.femv2.xml.mode.PinConfig;
import com.lanmerel.femv2.xml.xml.XMLModeTemp;
import com.lanmerel.femv2.xml.xml.XMLNode;
import com.lanmerel.femv2.xml.xml.XMLReader;
import com.lanmerel.femv2.xml.xml.XmlCarMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlManager {

	private static XMLReader reader = new XMLReader();

	public static void readXML(String path,List<XMLModeTemp> mList) {
		XMLNode rootnode = reader.readXML(path);
		parse(rootnode,mList);
	}
	
	public static void clearRootNode(){
		reader.clearRoot();
	}
	
	/**
	 * Every node in the tree writes into the same fresh XmlCarMode, so a later node with
	 * attributes overwrites the value set by an earlier one.
	 */
	public static XmlCarMode readCarXml(String path){
		XMLNode rootnode = reader.readXML(path);
		XmlCarMode mode = new XmlCarMode();
		parseCarXml(rootnode,mode);
		return mode;
	}
	
	private static void parseCarXml (XMLNode node,XmlCarMode mode){
		if (node != null) {
			String nodeValue = node.getValue();
			String nodeAttr = node.getAttr();
			// 将汽车信息数据放到mode中
			if (node.getN()) {
				String memory = node.getChild().get(0).getValue();
				mode.setN(memory);
				String[] m = memory.split(",");
				String s1 = m[0].substring(0, 4);
				String s2 = m[0].substring(5, 9);
				String s3 = m[0].substring(10, 14);
				String s4 = m[0].substring(15, 19);
				byte[] p = ToolsHexString.hexStringToByteArray(s1); 
				byte[] d = ToolsHexString.hexStringToByteArray(s2);
				byte[] ser = ToolsHexString.hexStringToByteArray(s3);
				byte[] chip = ToolsHexString.hexStringToByteArray(s4);
				mode.setSerIndex(ser);
				mode.setChipIndex(chip);
				// Memory size is the bytes of the first group followed by those of the second, in
				// a buffer of capacity 4, so both together must convert to at most four bytes.
				IoBuffer b = IoBuffer.allocate(4);
				b.put(p).put(d);
				mode.setMemorySize(b.array());
			}
			// An empty attribute leaves the previously stored value in place.
			if (nodeAttr.length() > 0) {
				mode.setAttr(nodeAttr);
			}
			System.err.println(nodeValue);
			for (XMLNode nd : node.getChild()) { // 遍历子节点
				parseCarXml(nd,mode);
			}
		}
	}
	
	/**
	 * Only a level-0 node is expanded; any other node reached here adds nothing.
	 */
	private static void parse0(XMLNode node,List<XMLModeTemp> mList) {
		int i = node.getNumber();
		if (i == 0) {
			for (XMLNode nd1 : node.getChild()) {// 遍历子节点
				parse1(nd1,mList);
			}
		}
	}
	
	/**
	 * Each child of a level-1 node becomes one XMLModeTemp: one with children gets Muen1 from its
	 * parent's value, Muen2 from its own value and its child list as Muens; a leaf keeps Muen1 and
	 * carries its own value in N.
	 */
	private static void parse1(XMLNode node,List<XMLModeTemp> mList) {
		int i = node.getNumber();
		 if (i == 1) {
				for (XMLNode nd2 : node.getChild()) {// 遍历子节点
					XMLModeTemp msr =  new XMLModeTemp();
					String tempNode2 = nd2.getParent().getValue();
					ArrayList<XMLNode> nd2chi = nd2.getChild();
					if (nd2chi != null && nd2chi.size() > 0) {
						String tempNode3 = nd2.getValue();
						msr.setMuen1(tempNode2);
						msr.setMuen2(tempNode3);
						msr.setMuens(nd2.getChild());
					} else {
						msr.setMuen1(tempNode2);
						msr.setN(nd2.getValue());
					}
					mList.add(msr);
				}
		 }
	}
	

	
	private static void parse2(XMLNode node,List<XMLModeTemp> mList) {
		int i = node.getNumber();
		if (i == 2) {
			for (XMLNode nd2 : node.getChild()) {// 遍历子节点
				XMLModeTemp msr =  new XMLModeTemp();
				String muens1 = nd2.getParent().getParent().getValue();
				ArrayList<XMLNode> nd2chi = nd2.getChild();
				if (nd2chi != null && nd2chi.size() > 0) {
					// 如果字节点下还有子节点
					String muens2 = nd2.getParent().getValue();
					String muens3 = nd2.getValue();
					msr.setMuen1(muens1);
					msr.setMuen2(muens2);
					msr.setMuen3(muens3);
					msr.setMuens(nd2.getChild());
					
				} else { // 如果子节点下无子节点，则Muen2置空
					msr.setMuen1(muens1);
					msr.setMuen2("");
				}
				mList.add(msr);
			}
		} else {
			XMLModeTemp msr =  new XMLModeTemp();
			String muens1 = node.getParent().getValue();
			msr.setMuen1(muens1);
			msr.setN(node.getValue());
			mList.add(msr);
		}
		
	}
	
	/**
	 * Entry point for readXML: the root must report level -1, otherwise the list is left
	 * untouched.
	 */
	private static void parse(XMLNode node,List<XMLModeTemp> mList) {
		int i = node.getNumber();
		node.getN();
		if (i==-1) {
			for (XMLNode nd1 : node.getChild()) {// 遍历子节点
				parse0(nd1,mList);
			}
		}
	}
	
	private static void printNodes(XMLNode node) {
		if (node != null) {
			String nodeValue = node.getValue();
			System.err.println(nodeValue);
			for (XMLNode nd : node.getChild()) { // 遍历子节点
				printNodes(nd);
			}
		}
	}
	
	/**
	 * Each row needs at least eight items and a first item of at least five characters; the index
	 * is that item after its first five characters, trimmed. Positions 4, 6 and 7 match the name,
	 * supid and pid positions in Columns.ECU. Rows are keyed by supid, so a later duplicate
	 * replaces the earlier one.
	 */
	public static void readTxt(String filefullname,final Map<String,TipMode> tipModes){
		ECUReader.ReadTxt(filefullname, new ECUReader.IProcTxt() {
			
			@Override
			public void process(int line, String[] item) {
				String index = item[0].substring(5).trim();
				String supid = item[6];
				String pid = item[7];
				String name = item[4];
				
				System.out.println("index:"+index);
				System.out.println("supid:"+supid);
				System.out.println("pid:"+pid);
				System.out.println("name:"+name);

				TipMode mode = new TipMode();
				mode.setIndex(index);
				mode.setName(name);
				mode.setPid(pid);
				mode.setSupid(supid);
				tipModes.put(supid, mode);
			}
		});
	}
	
	/**
	 * Same layout as readTxt, but rows need 13 items since the description is item 12, and every
	 * row is appended, so duplicates stay in file order.
	 */
	public static void readHelpTxt(String filefullpath,final List<TipMode> modelist){
		ECUReader.ReadTxt(filefullpath, new ECUReader.IProcTxt() {
			
			@Override
			public void process(int line, String[] item) {
				String index = item[0].substring(5).trim();
				String supid = item[6];
				String pid = item[7];
				String name = item[4];
				String desc = item[12];
				
				System.out.println("index:"+index);
				System.out.println("supid:"+supid);
				System.out.println("pid:"+pid);
				System.out.println("name:"+name);
				System.out.println("desc:"+desc);

				TipMode mode = new TipMode();
				mode.setIndex(index);
				mode.setName(name);
				mode.setPid(pid);
				mode.setSupid(supid);
				mode.setDesc(desc);
				modelist.add(mode);
			}
		});
	}
	
	
	/**
	 * Returns null for a null or missing file and for any exception while opening or parsing,
	 * which is printed rather than thrown; the finally block closes the stream after parsing
	 * returns.
	 */
	public static PinConfig parserXml(File file) {
		if(file==null || !file.exists())return null;
		InputStream inputStream=null;
		try {
			inputStream = new FileInputStream(file);
			return parserXml(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Holds the current PinConfig, Pin and HelpPath in locals while events stream past: start tags
	 * create or fill them, and end tags of Pin and HelpPath attach them to the config. A PinConfig
	 * start must precede other handled tags, and Pin or HelpPath must precede their child tags, or
	 * a NullPointerException reaches the caller. Returns null when no PinConfig tag appears.
	 */
	public static PinConfig parserXml(InputStream inputStream) throws Exception {
        PinConfig.Pin pin = null;  
        PinConfig config = null;  
        PinConfig.HelpPath path=null;
        //获得pull解析器对象  
        XmlPullParser parser = Xml.newPullParser();  
        //指定解析的文件和编码格式  
        parser.setInput(inputStream, "utf-8");  
        //获得事件类型  
        int eventType = parser.getEventType();  
        while(eventType!=XmlPullParser.END_DOCUMENT){  
            String tagname = parser.getName();  
            switch (eventType) {
                case XmlPullParser.START_TAG:  
                    if("PinConfig".equals(tagname)){  
                        config = new PinConfig(); 
                        // Takes the first attribute whatever its name; a tag without attributes
                        // makes getAttributeValue throw.
                        config.setName(parser.getAttributeValue(0));
                    }else if("Voltage".equals(tagname)) {
                    	// nextText leaves the parser on this element's end tag, which the next()
                    	// at the loop's end skips, so text elements never reach the END_TAG case.
                    	config.setVoltage(parser.nextText());
					}else if("PinTotal".equals(tagname)) {
						// Integer.parseInt throws on non-numeric text, and the exception reaches
						// the caller.
						config.setPinTotal(Integer.parseInt(parser.nextText()));
					}
                    else if("Pin".equals(tagname)){
                        pin = new PinConfig.Pin();  
                        pin.setPinNum(parser.getAttributeValue(0));  
                    } else if("Name".equals(tagname)) {
                    	if (parser.getAttributeCount()>0) {
							pin.setMark(parser.getAttributeValue(0));
						}
						pin.setPinName(parser.nextText());
					}else if("Clase".equals(tagname)) {
						pin.setPinClase(Integer.parseInt(parser.nextText()));
					}else if("StatusOffset".equals(tagname)) {
						pin.setPinStatusOffset(Integer.parseInt(parser.nextText()));;
					}else if("HelpPath".equals(tagname)) {
						path =new PinConfig.HelpPath();
					}else if("OBP_Path".equals(tagname)) {
						path.setObpPath(parser.nextText());
					}else if("ICP_Path".equals(tagname)) {
						path.setIcpPath(parser.nextText());
					}
                break;  
                case XmlPullParser.END_TAG:  
                    if("Pin".equals(tagname)){  
                        config.addPins(pin);  
                    }if("HelpPath".equals(tagname)){
                    	config.setHelpPath(path);
                    }
                break;  
                default:  
                break;  
            }  
            eventType = parser.next(); 
            
        }  
        return config;
    }  
}
