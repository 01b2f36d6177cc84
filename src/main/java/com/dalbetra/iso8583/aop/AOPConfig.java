/*
 * Turns on AspectJ auto-proxying with class-based proxies and registers the timing aspect as a
 * bean, so annotated methods get timed.
 */
package com.dalbetra.iso8583.aop;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class AOPConfig {

    @Bean
    public ExecutionTimeAspect executionTimeAspect() {
        return new ExecutionTimeAspect();
    }
}
