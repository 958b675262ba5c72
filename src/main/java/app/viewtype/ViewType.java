/*
 * Lists three view modes, each carrying an int from 0 to 2 that getValue returns.
 */
package app.viewtype;

public enum ViewType {
    GRIDVIEW(0),
    FOCUSVIEW(1),
    BRANDVIEW(2);


    private final int value;

    ViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
