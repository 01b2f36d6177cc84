/*
 * Runs three main methods with System.out redirected into a buffer and checks that each printed an
 * expected fragment, so these programs are tested only through what they print.
 */
package com.dalbetra.iso8583.util;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The small programs run from conf/ and print their results. */
class SmallProgramsTest {

    static String output(Runnable program) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            program.run();
        } finally {
            // Restoring in finally keeps later tests printing to the real console even when a
            // program throws.
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    void miniStatementUtilAndTestProgramsPrint() {
        String statement = output(() -> MiniStatementGenerator.main(new String[0]));
        // Passing the captured text as the failure message means a miss shows everything the
        // program printed.
        assertTrue(statement.contains("txParticular=Cash Depos, txType=+, txAmount=50000.0"), statement);
        String util = output(() -> Util.main(new String[0]));
        assertTrue(util.startsWith("524"), util);
        String test = output(() -> com.dalbetra.iso8583.test.Test.main(new String[0]));
        assertTrue(test.contains("valueForfield37 length >>> 12"), test);
    }
}
