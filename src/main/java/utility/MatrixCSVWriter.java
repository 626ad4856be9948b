package utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Scrive la matrice delle differenze: i nomi di colonna uniti da ';' sulla prima riga, poi una
 * riga per ogni elemento di diffMatrix (già unito da ';').
 */
public class MatrixCSVWriter {

    /**
     * Writing happens in the constructor and replaces any existing file; fileOutput needs a parent
     * directory, since getParentFile returns null otherwise.
     */
    public MatrixCSVWriter(String[] colNames, List<String> diffMatrix, String fileOutput) throws IOException {
        File file = new File(fileOutput);
        // crea la cartella di output (complete, approx o <N>) se manca
        file.getParentFile().mkdirs();

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(String.join(";", colNames) + "\n");
            for (String riga : diffMatrix)
                writer.write(riga + "\n");
        }
    }
}
