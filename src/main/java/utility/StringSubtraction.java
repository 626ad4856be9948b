package utility;

import org.apache.commons.lang3.StringUtils;

/**
 * Values are compared through toString, so any non-null type can be measured.
 */
public class StringSubtraction implements Subtraction {

    @Override
    public int subtracion(Object o1, Object o2) {
        // A null on either side yields -1, as in IntAbsoluteSubtraction.
        if (o1 == null || o2 == null) {
            return -1;
        }
        // Edit (Levenshtein) distance of the two values' text.
        return StringUtils.getLevenshteinDistance(o1.toString(), o2.toString());
    }
}
