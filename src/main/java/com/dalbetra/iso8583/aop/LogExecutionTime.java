/*
 * Marks a method for timing; runtime retention lets the aspect read the log level (DEBUG unless
 * set) and the task label from the method.
 */
package com.dalbetra.iso8583.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.slf4j.event.Level;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogExecutionTime {

    Level level() default Level.DEBUG;

    String message() default "time elapsed:";
}
