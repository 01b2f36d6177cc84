/*
 * Spring configuration that creates the jPOS Q2 container as bean "Q2" and starts it before the
 * bean is handed out. The deploy directory comes from jpos.client.deploy.dir, or a folder under
 * catalina.base when that is unset.
 */
package com.dalbetra.iso8583.qbean;

import org.jpos.q2.Q2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Q2Server {

    private static final Logger log = LoggerFactory.getLogger(Q2Server.class);

    @Value("${jpos.client.deploy.dir:${catalina.base}/conf/examplewallet/deploy}")
    private String muxDeployDir;

    @Bean(name = "Q2")
    public Q2 startQ2() {
        Q2 q2 = new Q2(muxDeployDir);
        q2.start();
        log.info("Starting Q2 Server Deployment");
        log.info("getDeployDir={}", q2.getDeployDir());
        return q2;
    }
}
