/*
 * Issues STANs as decimal strings from the repository's next STAN id, pausing 100 ms before each
 * fetch.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.repositories.SequenceDataRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ProgressiveSTANGenerator implements ISTANGenerator {
    private static final Logger log = LoggerFactory.getLogger(ProgressiveSTANGenerator.class);
    private final SequenceDataRepository sequenceDataRepository;

    @Autowired
    public ProgressiveSTANGenerator(SequenceDataRepository sequenceDataRepository) {
        this.sequenceDataRepository = sequenceDataRepository;
    }

    @Override
    public String generateSTAN() {
        // The sleep happens inside the instance lock, so calls on one instance are spaced at least
        // 100 ms apart, about ten per second at most.
        synchronized (this) {
            try {
                Thread.sleep(100);
                return String.valueOf(sequenceDataRepository.getNextStanId());
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.info("Progressive generateStan, {}", e.getMessage());
            }
            // Failure or interruption returns an empty STAN; an interrupt is kept on the thread.
            return "";
        }
    }
}
