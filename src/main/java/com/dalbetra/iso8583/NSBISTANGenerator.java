/*
 * Issues STANs as decimal strings from the repository's next STAN id, pausing 100 ms before each
 * fetch and logging each call.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.repositories.SequenceDataRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NSBISTANGenerator implements ISTANGenerator {
    private static final Logger log = LoggerFactory.getLogger(NSBISTANGenerator.class);
    private final SequenceDataRepository sequenceDataRepository;

    public NSBISTANGenerator(SequenceDataRepository sequenceDataRepository) {
        this.sequenceDataRepository = sequenceDataRepository;
    }

    @Override
    public String generateSTAN() {
        // Calls on one instance run one at a time, and each sleeps 100 ms while holding the lock,
        // so one instance hands out at most about ten STANs per second.
        synchronized (this) {
            try {
                log.info("NSBI stan generator using Sequence id ");
                Thread.sleep(100);
                return String.valueOf(sequenceDataRepository.getNextStanId());
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.info("NSBI generateStan, {}",e.getMessage());
            }
            // Any failure, including the sleep being interrupted, yields an empty STAN instead of
            // an exception; an interrupt is kept on the thread.
            return "";
        }
    }
}
