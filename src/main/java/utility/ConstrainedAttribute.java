package utility;

/**
 * Attributo di una RFD: nome e posizione della colonna (-1 = nessuna colonna) e la sua soglia.
 */
public class ConstrainedAttribute {
    private String nome;
    private int position;
    private double threshold;

    /**
     * No check is made: a negative position or threshold is stored as given.
     */
    public ConstrainedAttribute(String nome, int position, double threshold) {
        this.nome = nome;
        this.position = position;
        this.threshold = threshold;
    }

    public String getNome() {
        return nome;
    }

    public int getPosition() {
        return position;
    }

    public double getThreshold() {
        return threshold;
    }
}
