/*
 * Builds an XMLNode tree from a text file whose lines hold tags such as <3>text</3>, where the
 * single character in the tag name gives the level. readXML hands each line and the current node
 * to procXmlLine. procXmlLine climbs from that node to the nearest node one level up, adds a child
 * there and returns the new node as current. A repeated level-0 value is not added again, and N
 * tags are hung under the current node without moving it. The root persists across calls until
 * clearRoot replaces it.
 */
package com.lanmerel.femv2.xml.xml;

import com.lanmerel.femv2.xml.reader.LineReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 阅读XML
 */
public class XMLReader {
    private XMLNode root;
    /**
     * Group 1 is one character (a digit, '+', 'N' or 'n') with an optional b or B, and the closing
     * tag must repeat that character. Group 2 is the rest of the opening tag, and group 3 is the
     * text. For <1 x="y">Engine</1> this gives key 1, attr x="y" and value Engine.
     */
    private Pattern LinePattern = Pattern.compile("<([\\d+Nn])[bB]?(.*)>(.*)</\\1[bB]?>");
    public XMLReader()
    {
        root=new XMLNode();
    }
    public void clearRoot(){
        root=new XMLNode();
    }
    /**
     * Starts from the stored root, so without clearRoot a second file is added into the same tree.
     */
    public final XMLNode readXML(String path)
    {
        XMLNode _currNode =root;
        LineReader.ReadLine(path, _currNode, new LineReader.ILineReaderProcXml() {
            @Override
            public XMLNode process(String line, XMLNode node) {
                return  XMLReader.this.procXmlLine(line,node);
            }
        });
        return root;
    }

    /**
     * Walks up from val, itself included, to the first node whose level equals lv. If lv is -1 or
     * no such node exists, root is used instead. Example: from a level-2 node, lv 1 returns its
     * level-1 parent.
     */
    private XMLNode up(XMLNode val, int lv)
    {
        if ((lv == -1) || (val == null))
            return root;
        if (val.getNumber() == lv) return val;
        return up(val.getParent(), lv);
    }
    private XMLNode procXmlLine(String line, XMLNode currNode)
    {
        XMLNode rtn = currNode;

        if ((line == null) || (line.equals("")))
            return rtn;
        // This code creates menual tree
        // each line must be well formated xml
        Matcher match = LinePattern.matcher(line);
        while (match.find())
        {
            String key = group(match, 1); // key
            String attr = group(match, 2);
            String parsed = group(match, 3); // value
            // Only an upper-case N takes this branch. A lower-case n, like '+', fails number and
            // the line is skipped. The added node is not made current.
            if (key.startsWith("N")) // exeptional case
            {
                XMLNode _addNode = new XMLNode();
                _addNode.setParent(currNode);  // one level deep
                _addNode.setNumber(Integer.MAX_VALUE);
                _addNode.setMark(currNode.getMark() + "." + key); // place it alongside
                _addNode.setValue(parsed);
                currNode.getChild().add(_addNode);
                currNode.setN(true);
            }
            else
            {
                int lv = number(key);
                if (lv >= 0)
                {
                    XMLNode _newCurr = up(currNode, lv - 1);

                    //this code makes menual levels unique
                    if (lv == 0)
                    {
                        if (_newCurr.getChild().size() > 0)
                        {
                            // check if existing
                            boolean found = false;

                            for(XMLNode nd : _newCurr.getChild())
                            {
                                if (nd.getValue().equals(parsed))
                                {
                                    // exists
                                    found = true;
                                    break;
                                }
                            }

                            if(found)
                            {
                                return root;
                            }
                        }
                    }

                    // the mark is the parent's mark plus this node's position among its children
                    XMLNode _addNode = new XMLNode();
                    _addNode.setParent(_newCurr);
                    _addNode.setNumber(lv);
                    _addNode.setValue(parsed);
                    // Example: root's mark is "", so its first child gets ".1" and that child's
                    // second child gets ".1.2".
                    _addNode.setMark(_newCurr.getMark() == null? "" : _newCurr.getMark() + "." + (_newCurr.getChild().size() + 1));
                    _addNode.setAttr(attr);
                    _newCurr.getChild().add(_addNode);
                    currNode = _addNode;
                }
            }
        }
        return currNode;
    }

    /**
     * Trims a group and strips carriage returns, newlines and tabs from it. Any RuntimeException
     * yields an empty string.
     */
    private String group(Matcher match, int i)
    {
        try
        {
            String Grouped = match.group(i);
            // "<([\\d+Nn])[bB]?(.*)>(.*)</\\1[bB]?>"
            Grouped=Grouped.trim();
            Grouped = Grouped.replace("\r", "");
            Grouped = Grouped.replace("\n", "");
            Grouped = Grouped.replace("\t", "");
            return Grouped;
        }
        catch (RuntimeException e)
        {
            return "";
        }
    }

    /**
     * Non-numeric keys give -1, which procXmlLine treats as a match to skip.
     */
    private int number(String parsed)
    {
        try
        {
            return Integer.parseInt(parsed);
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }
}
