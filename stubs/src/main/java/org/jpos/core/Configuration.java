// Stand-in for jPOS's Configuration: the <property name value/> settings of a deployed bean.
package org.jpos.core;

import java.util.Properties;

public class Configuration {
    private final Properties props;

    public Configuration(Properties props) {
        this.props = props;
    }

    public String get(String name) {
        return props.getProperty(name, "");
    }

    public long getLong(String name) {
        String v = get(name).trim();
        return v.isEmpty() ? 0L : Long.parseLong(v);
    }
}
