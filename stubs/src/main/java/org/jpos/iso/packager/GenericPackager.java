// Stand-in for jPOS's GenericPackager: reads a jPOS-style packager XML
// (<isopackager><isofield id= length= name= class=/>...) into a field table; no DTD is fetched.
package org.jpos.iso.packager;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOFieldPackager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenericPackager extends ISOBasePackager {

    public GenericPackager(String filename) throws ISOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Nested isofield elements are read into the same table by id; jPOS builds subfield
            // packagers.
            NodeList nodes = dbf.newDocumentBuilder().parse(new File(filename)).getElementsByTagName("isofield");
            ISOFieldPackager[] table = new ISOFieldPackager[129];
            for (int n = 0; n < nodes.getLength(); n++) {
                Element e = (Element) nodes.item(n);
                int id = Integer.parseInt(e.getAttribute("id"));
                table[id] = (ISOFieldPackager) Class.forName(e.getAttribute("class"))
                        .getConstructor(int.class, String.class)
                        .newInstance(Integer.parseInt(e.getAttribute("length")), e.getAttribute("name"));
            }
            setFieldPackager(table);
        } catch (Exception e) {
            throw new ISOException("cannot read packager " + filename + ": " + e, e);
        }
    }
}
