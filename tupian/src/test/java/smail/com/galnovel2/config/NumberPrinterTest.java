/*
 * Checks that NumberPrinter's seven print methods, called in order from printZero to printSix,
 * write the digits 0 through 6. System.out is swapped for an in-memory stream during the calls,
 * and the captured text is then compared with the expected digits.
 */
package smail.com.galnovel2.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class NumberPrinterTest {
    @Test
    public void eachMethodPrintsItsDigit() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer at once.
        System.setOut(new PrintStream(buffer, true));
        try {
            NumberPrinter printer = new NumberPrinter();
            printer.printZero();
            printer.printOne();
            printer.printTwo();
            printer.printThree();
            printer.printFour();
            printer.printFive();
            printer.printSix();
        } finally {
            // Restored in finally so later tests still print to the console even if a print method
            // throws.
            System.setOut(out);
        }
        // Whitespace is stripped, so the check passes whether each method ends its digit with a
        // newline or not.
        assertEquals("0123456", buffer.toString().replaceAll("\\s", ""));
    }
}
