/*
 * Computes the rounded absolute difference of two boxed numbers as an int, returning -1 when
 * either argument is null.
 */
package utility;

public class IntAbsoluteSubtraction implements Subtraction {

    @Override
    public int subtracion(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return -1;
        }
        // Only Integer, Long, Double and Float pass, so Short, Byte or BigDecimal throw despite
        // being Numbers.
        if (!((o1 instanceof Integer) || (o1 instanceof Long) || (o1 instanceof Double) || (o1 instanceof Float)) || !((o2 instanceof Integer) || (o2 instanceof Long) || (o2 instanceof Double) || (o2 instanceof Float))) {
            throw new IllegalArgumentException("Expected a numeric element/s");
        }
        Number n1 = (Number) o1;
        Number n2 = (Number) o2;
        // The rounded |n1 - n2|: 3 and -5 give 8.
        return (int) Math.abs(Math.round(n1.doubleValue()-n2.doubleValue()));
    }
}
