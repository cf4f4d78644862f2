/*
 * Holds shared integer values and instance methods that each print one fixed digit and a line
 * break to standard output.
 */
package smail.com.galnovel2.config;

public class NumberPrinter {

    /**
     * These statics are not final, so any class can reassign them at runtime, and every later read
     * sees the new value.
     */
    public static int seven = 7;
    public static int nineteen = 19;
    public static int twentyEight = 28;
    public static int twentySeven = 27;
    public static int fiftyEight = 58;
    public static int fortyNine  = 49;
    public static int fortyEight = 48;
    public static int thirtySix = 36;
    public static int fiftyFour = 54;

    /**
     * Each print method reads no instance state but still needs an object to be called on.
     */
    public void printTwo() {
        System.out.println(2);
    }

    public void printFour() {
        System.out.println(4);
    }

    public void printFive() {
        System.out.println(5);
    }

    public void printThree() {
        System.out.println(3);
    }

    public void printZero() {
        System.out.println(0);
    }

    public void printOne() {
        System.out.println(1);
    }

    public void printSix() {
        System.out.println(6);
    }
}
