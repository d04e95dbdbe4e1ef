// Stand-in for the UI library's value holder: carries one value to a listener.
package ui;

public final class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
