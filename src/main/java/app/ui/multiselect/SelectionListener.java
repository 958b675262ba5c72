/*
 * Empty marker interface, implemented by MultiSelectDialog so it can be stored as a
 * MultiSelectAdapter listener.
 */
package app.ui.multiselect;

public interface SelectionListener {

}
