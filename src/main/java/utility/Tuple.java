package utility;

/**
 * Identifica una coppia di tuple del dataset: i due indici di riga e la loro somma.
 */
public class Tuple {
    private Object indiceI;
    private Object indiceJ;
    private int somma;

    public Tuple(Object indiceI, Object indiceJ, int somma) {
        this.indiceI = indiceI;
        this.indiceJ = indiceJ;
        this.somma = somma;
    }

    @Override
    public String toString() {
        // Printed as (i,j), e.g. (0,1), the form the createMatrix rows in the tests expect.
        return "(" + indiceI + "," + indiceJ + ")";
    }
}
