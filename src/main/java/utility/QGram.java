package utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Distanza q-gram: somma, su ogni q-gram, della differenza dei conteggi nelle due stringhe.
 */
public class QGram {
    private int q;

    public QGram(int q) {
        this.q = q;
    }

    /**
     * Returns the q-gram distance, e.g. 2 for "Mario" and "Maria" with q = 2. Like levenshtein, it
     * stops once the sum is past the threshold and returns that partial sum.
     */
    public double distance(String s1, String s2, double threshold) {
        Map<String, Integer> conteggi = new HashMap<>();
        // A string shorter than q yields no q-grams and so adds nothing to the counts.
        for (int i = 0; i + q <= s1.length(); i++)
            conteggi.merge(s1.substring(i, i + q), 1, Integer::sum);
        for (int i = 0; i + q <= s2.length(); i++)
            conteggi.merge(s2.substring(i, i + q), -1, Integer::sum);

        double somma = 0;
        // HashMap order is unspecified, so a stopped sum may vary, but it always exceeds the
        // threshold.
        for (int conteggio : conteggi.values()) {
            somma += Math.abs(conteggio);
            if (somma > threshold)
                return somma;
        }
        return somma;
    }
}
