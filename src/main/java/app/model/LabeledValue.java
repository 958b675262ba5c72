/*
 * Pairs a display name with a value string and an order; the two-argument constructor leaves order
 * at 0.
 */
package app.model;

public class LabeledValue {

    public String name;
    public int order;

    public LabeledValue(String name, String key, int order) {
        this.name = name;
        this.value = key;
        this.order = order;
    }

    public String value;

    public LabeledValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
