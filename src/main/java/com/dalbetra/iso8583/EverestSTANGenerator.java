package com.dalbetra.iso8583;

import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.repositories.SequenceDataRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Issues trace numbers taken from a database-backed sequence.
 */
public class EverestSTANGenerator implements ISTANGenerator {

    private static final Logger log = LoggerFactory.getLogger(EverestSTANGenerator.class);

    private final SequenceDataRepository sequenceDataRepository;

    @Autowired
    public EverestSTANGenerator(SequenceDataRepository sequenceDataRepository) {
        this.sequenceDataRepository = sequenceDataRepository;
    }

    @Override
    public String generateSTAN() {
        // Only one thread per instance fetches a value at a time. The 100 ms sleep happens inside
        // the lock, so callers are limited to about 10 numbers per second.
        synchronized (this) {
            try {
                log.info("Everest stan generator using Sequence id ");
                Thread.sleep(100);
                return String.valueOf(sequenceDataRepository.getNextStanId());
            } catch (Exception ex) {
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.info("Everest generateStan, {}", ex.getMessage());
            }
            // Reached only when the sleep or the repository call throws. In that case the caller
            // receives an empty string rather than an exception; an interrupt is kept on the thread.
            return "";
        }
    }

}
