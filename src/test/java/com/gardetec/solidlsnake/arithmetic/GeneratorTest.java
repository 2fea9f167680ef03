/*
 * Checks Generator against an independent reading of its question text. Each test builds a
 * generator for one operation index and one digit count, calls generateNext, then parses toString.
 * answerOf is the shared parser that the activity tests also use.
 */
package com.gardetec.solidlsnake.arithmetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeneratorTest {

    /** Works out the answer to a question written as "a + b", "a - b" or "a × b". */
    public static int answerOf(String question) {
        // Splitting on single spaces expects one space on each side of the sign, so "12 - 30"
        // yields 12, -, 30 and the result -18.
        String[] parts = question.split(" ");
        int first = Integer.parseInt(parts[0]);
        int second = Integer.parseInt(parts[2]);
        if (parts[1].equals("+")) return first + second;
        if (parts[1].equals("-")) return first - second;
        // A sign other than plus, minus or the multiplication sign fails the test here.
        assertEquals("\u00D7", parts[1]);
        return first * second;
    }

    @Test
    public void operandsHaveTheDigitsOfTheirRange() {
        for (int digits = 1; digits <= 3; digits++) {
            Generator generator = Generator.getInstance(new int[] { 0 }, new int[] { digits });
            for (int i = 0; i < 300; i++) {
                generator.generateNext();
                // Operation index 0 must print "a + b"; only length is checked, so with 2 digits
                // an operand of 7 or 100 fails.
                for (String operand : generator.toString().split(" \\+ ")) {
                    assertEquals(generator.toString(), digits, operand.length());
                }
            }
        }
    }

    @Test
    public void answerFollowsTheOperation() {
        String[] symbols = { "+", "-", "\u00D7" };
        for (int action = 0; action < symbols.length; action++) {
            Generator generator = Generator.getInstance(new int[] { action }, new int[] { 2 });
            generator.generateNext();
            String question = generator.toString();
            int answer = answerOf(question);
            // Indexes 0, 1 and 2 must give plus, minus and multiplication in that order.
            assertEquals(symbols[action], question.split(" ")[1]);
            assertEquals(String.valueOf(answer), generator.getAnswerAsString());
            assertTrue(generator.isCorrect(answer));
            assertFalse(generator.isCorrect(answer + 1));
        }
    }
}
