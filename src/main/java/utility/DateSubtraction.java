package utility;

import java.util.Date;

public class DateSubtraction implements Subtraction {

    /**
     * The product, 86,400,000, fits in an int; dividing by this double keeps the fraction for
     * rounding.
     */
    private static final double MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    @Override
    public int subtracion(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return -1;
        }
        // Distance in whole days; rounding absorbs a daylight-saving hour between the two dates.
        return (int) Math.round(Math.abs(((Date) o1).getTime() - ((Date) o2).getTime()) / MILLIS_PER_DAY);
    }
}
