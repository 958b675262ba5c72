/*
 * Holds two public strings, firstValue and secondValue, with no behavior.
 */
package app.model;

public class TextPair {
    public String firstValue;

    public String secondValue;

}
