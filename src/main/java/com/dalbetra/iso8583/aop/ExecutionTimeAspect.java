/*
 * Times each call to a method marked with the execution-time annotation and logs the stopwatch
 * summary at the level that annotation names. The annotation's message labels the timed task, and
 * the declaring class's simple name plus the method name label the stopwatch itself.
 */
package com.dalbetra.iso8583.aop;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

@Aspect
public class ExecutionTimeAspect {

    private static final Logger log = LoggerFactory.getLogger(ExecutionTimeAspect.class);

    private final String MESSAGE_FORMAT = "***** {} ***** | {}";

    @Around("@annotation(com.dalbetra.iso8583.aop.LogExecutionTime)")
    public Object logExecutionTime(ProceedingJoinPoint joinPoint) throws Throwable {

        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        String className = method.getDeclaringClass().getSimpleName();

        LogExecutionTime logExecutionTimeAnnotation = method.getAnnotation(LogExecutionTime.class);
        Level logLevel = logExecutionTimeAnnotation.level();
        String message = logExecutionTimeAnnotation.message();

        StopWatch stopWatch = new StopWatch(className + "->" + method.getName());
        stopWatch.start(message);

        // If the wrapped method throws, the exception propagates before the stopwatch stops, so
        // nothing is logged for a failed call.
        Object result = joinPoint.proceed();

        stopWatch.stop();

        // The switch covers all five logging levels, and the summary is built only inside the
        // branch that is taken.
        switch (logLevel) {
            case DEBUG -> log.debug(stopWatch.prettyPrint());
            case INFO -> log.info(stopWatch.prettyPrint());
            case ERROR -> log.error(stopWatch.prettyPrint());
            case WARN -> log.warn(stopWatch.prettyPrint());
            case TRACE -> log.trace(stopWatch.prettyPrint());
        }

        return result;
    }
}
