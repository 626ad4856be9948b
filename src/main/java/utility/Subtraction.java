/*
 * Contract for computing an int distance between two arbitrary objects.
 */
package utility;

public interface Subtraction {
    public int subtracion(Object o1, Object o2);
}
