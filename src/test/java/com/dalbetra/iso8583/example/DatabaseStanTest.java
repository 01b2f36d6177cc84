/*
 * Checks STAN generation against a database sequence. The first test builds a context with the
 * Progressive generator, confirms the repository hands out a positive id, and expects two
 * generated STANs to be consecutive numbers. The second test points the Everest generator at a
 * port where nothing listens and expects an empty STAN instead of an exception.
 */
package com.dalbetra.iso8583.example;

import com.dalbetra.iso8583.CbsFixture;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.repositories.SequenceDataRepository;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** STANs from the MariaDB sequence (conf/schema.sql) through the Spring-built repository. */
class DatabaseStanTest {

    @Test
    void generatorGivesSuccessiveValuesOfTheSequence() throws Exception {
        try (AnnotationConfigApplicationContext context = CbsFixture.context(8583,
                "stan.generator=com.dalbetra.iso8583.ProgressiveSTANGenerator")) {
            ISTANGenerator generator = context.getBean(ISTANGenerator.class);
            assertTrue(context.getBean(SequenceDataRepository.class).getNextStanId() > 0);
            long first = Long.parseLong(generator.generateSTAN());
            long second = Long.parseLong(generator.generateSTAN());
            // Two calls in a row must give consecutive values, such as 41 then 42, which holds
            // only while nothing else draws from the sequence between them.
            assertEquals(first + 1, second);
        }
    }

    @Test
    void unreachableDatabaseGivesAnEmptyStan() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket at the end of
        // the block leaves a port with no listener, so the database connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        try (AnnotationConfigApplicationContext context = CbsFixture.context(8583,
                "stan.generator=com.dalbetra.iso8583.EverestSTANGenerator", "db.port=" + closedPort)) {
            // The generator is expected to answer an unreachable database with an empty string
            // rather than by throwing.
            assertEquals("", context.getBean(ISTANGenerator.class).generateSTAN());
        }
    }
}
