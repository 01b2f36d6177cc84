/*
 * Issues STANs as decimal strings from the repository's next STAN id, with no pause, logging each
 * value.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.repositories.SequenceDataRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PrabhuSTANGenerator implements ISTANGenerator {
    private static final Logger log = LoggerFactory.getLogger(PrabhuSTANGenerator.class);
    private final SequenceDataRepository sequenceDataRepository;

    @Autowired
    public PrabhuSTANGenerator(SequenceDataRepository sequenceDataRepository) {
        this.sequenceDataRepository = sequenceDataRepository;
    }

    @Override
    public String generateSTAN() {
        // The instance lock makes concurrent calls on one generator fetch ids one at a time.
        synchronized (this) {
            try {
                String s = String.valueOf(sequenceDataRepository.getNextStanId());
                log.info("STAN: {}", s);
                return s;
            } catch (Exception e) {
                // The interrupt flag is set again only after an InterruptedException.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.info("Prabhu generateStan, {}", e.getMessage());
            }
            // Any repository failure yields an empty STAN rather than an exception.
            return "";
        }
    }
}
