// Plain stand-in for jPOS's Q2 container: start() deploys each *.xml of the deploy folder in
// file-name order. The root element's class is instantiated, its name attribute and its
// <property name value/> children handed over, then initService() and startService() are run.
package org.jpos.q2;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import org.jpos.core.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Q2 {
    private static final Logger log = LoggerFactory.getLogger(Q2.class);
    private final File deployDir;

    public Q2(String deployDir) {
        this.deployDir = new File(deployDir);
    }

    public File getDeployDir() {
        return deployDir;
    }

    /**
     * Deploys once and returns; jPOS's Q2 runs its own thread and keeps rescanning the deploy
     * folder.
     */
    public void start() {
        File[] files = deployDir.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) {
            log.warn("deploy folder {} not found", deployDir);
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
                QBeanSupport bean = (QBeanSupport) Class.forName(root.getAttribute("class")).getDeclaredConstructor().newInstance();
                Properties props = new Properties();
                NodeList nodes = root.getElementsByTagName("property");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element p = (Element) nodes.item(i);
                    props.setProperty(p.getAttribute("name"), p.getAttribute("value"));
                }
                bean.setName(root.getAttribute("name"));
                bean.setConfiguration(new Configuration(props));
                bean.deploy();
                log.info("deployed {}", f.getName());
            } catch (Exception e) {
                log.error("cannot deploy {}: {}", f.getName(), e.toString());
            }
        }
    }
}
