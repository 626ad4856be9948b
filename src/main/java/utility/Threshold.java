/*
 * Profiles a delimited text file column by column and turns each column's spread into a threshold.
 * The constructor reads only the header and the first data row to fix the column count and the
 * names. calcolaStats then rereads the whole file and feeds each row to calculateMinAndMax, which
 * updates the shared sums, counts, min/max and string-length histograms according to each column's
 * code in tipo. After the scan it settles the types, computes per-column means and, if enabled,
 * has calculateMSE turn them into root-mean-square deviations, which it returns. Types, min, max
 * and row count are only meaningful after calcolaStats has run, and both calls must be given the
 * same header flag.
 */
package utility;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Threshold{
    private String filename;
    /**
     * Largest value per column: a Double for cells parsed as numbers, or a String ordered by
     * compareTo. It is seeded from the first data row and widened row by row.
     */
    private Object[] maxValues;
    /**
     * Smallest value per column, kept the same way as maxValues.
     */
    private Object[] minValues;
    private String cvsSplitBy;
    /**
     * Column count, fixed by the constructor from the first data row; every per-column array here
     * is sized from it.
     */
    private int ncols;
    /**
     * Data rows counted by calcolaStats; each call adds to it without resetting it.
     */
    private int nrows;
    /**
     * Type code per column, '\0' until calcolaStats runs. 'I' means a parsed number, 'D' means a
     * value that exceeded its int truncation, 'S' means text, 'C' means text whose min and max are
     * one character each, and 'U' means only the null marker has been seen. The other letters
     * tested here (B, F, J, G, L, H) are never assigned in this class.
     */
    private char[] tipo;
    private String[] colNames;
    /**
     * Cell text treated as missing when it does not parse as a number; such cells add nothing to
     * counts, sums, min/max or deviations.
     */
    private String nullValue;
    /**
     * When false, calcolaStats skips calculateMSE and returns zeros.
     */
    private boolean calculateMSE;


    /**
     * With header true, the first line gives colNames; the following line's split length fixes
     * ncols. Otherwise the names become COL0, COL1 and so on. cvsSplitBy is a regular expression
     * for String.split, so a separator such as "|" must be escaped.
     */
    public Threshold(String fileName, String cvsSplitBy, boolean header,String nullValue, boolean computeMSE){
        filename = fileName;
        this.nullValue=nullValue;
        this.calculateMSE=computeMSE;
        BufferedReader br = null;
        String line = "";
        ncols=0;
        nrows=0;
        boolean headInserted=false;
        this.cvsSplitBy = cvsSplitBy;

        try {
            br = new BufferedReader(new FileReader(filename));
            if(header)
                if ((line = br.readLine()) != null) {
                    colNames=line.split(cvsSplitBy);
                    headInserted=true;
                }

            line = br.readLine();
            String[] col = null;
            if (line != null) {
                col = line.split(cvsSplitBy);
            }
            // Because split drops trailing empty fields, a first row such as "a,b," counts 2
            // columns, not 3.
            ncols= col.length;


            tipo=new char[ncols];
            maxValues= new Object[ncols];
            minValues= new Object[ncols];
            if(!headInserted) {
                colNames=new String[ncols];
                for(int i=0;i<ncols;i++)
                    colNames[i]="COL"+i;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed on every path; I/O errors are only printed, so a missing file
            // leaves ncols at 0 and the arrays null.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Rereads the file from the start, so header must match the constructor's flag: otherwise the
     * header is typed as data, or the first data row is skipped. The result has one entry per
     * column, or is null if an I/O error stops it first; debug prints each column's summary and
     * the thresholds.
     */
    public double[] calcolaStats(boolean header, boolean debug){
        Object2IntOpenHashMap<String> mappaHash= new Object2IntOpenHashMap<>();
        BufferedReader br = null;
        String line = "";
        int ncol=0;
        int nline=0;
        // Every parsed row is kept whole, so calculateMSE can make a second pass once the means
        // are known.
        ArrayList<Object[]> values= new ArrayList<>();
        // Becomes false when any column holds only the null marker in the first row; nothing sets
        // it back to true, so the refinement loop then runs for every later row.
        boolean checkType=true;
        double[] MSE=null;

        try {

            br = new BufferedReader(new FileReader(filename));
            line = br.readLine();
            if(header)
                line = br.readLine();

            mappaHash.put(line,0);
            nline++;
            nrows++;
            String[] col = null;
            if (line != null) {
                col = line.split(cvsSplitBy);
            }
            ncol= col.length;
            // Running sum per column: numeric values for number columns, character codes of
            // one-character cells for text columns.
            double[] somma=new double[ncol];
            // Count of cells that parsed as numbers or were non-null text; this is the divisor for
            // means and deviations.
            double[] counter=new double[ncol];
            Object[] rowValues = new Object[ncol];
            // Per text column, a histogram indexed by string length: entry k counts the cells of
            // length k.
            ArrayList<ArrayList<Integer>> lungStringhe=new ArrayList<ArrayList<Integer>>();
            // Per column, up to two distinct values as strings; once a third distinct value
            // arrives, slot 0 is overwritten with "EX-1".
            ArrayList<ArrayList<String>> numberOfValues= new ArrayList<ArrayList<String>>();


            for(int k = 0;k<ncol;k++){
                lungStringhe.add(new ArrayList<Integer>());
                numberOfValues.add(new ArrayList<String>());
            }

            // On a first call tipo is still '\0' from the constructor, so every cell takes
            // calculateMinAndMax's fallback branch: a Double if it parses, otherwise a String.
            calculateMinAndMax(col,rowValues,somma,lungStringhe,counter,numberOfValues);
            values.add(rowValues);

            // First-row type inference: a parsed cell becomes 'I', or 'D' if it exceeds its int
            // truncation (2.5 > 2 gives 'D', 3.0 stays 'I'). A text cell throws again at
            // parseDouble and lands in the catch.
            for(int i=0;i<ncol;i++){
                maxValues[i]=rowValues[i];
                minValues[i]=rowValues[i];
                try{
                    if(!(rowValues[i] instanceof Double))
                        Double.parseDouble((String) rowValues[i]);

                    tipo[i]='I';
                    if(Double.parseDouble(rowValues[i].toString())>(int)Double.parseDouble(rowValues[i].toString()))
                        tipo[i]='D';

                }catch (RuntimeException e){
                    // The null marker gives 'U', to be settled by a later row; any other text
                    // gives 'S'.
                    if(((String) rowValues[i]).equals(nullValue)){
                        checkType=false;
                        tipo[i]='U';
                    }
                    else{
                        tipo[i]='S';
                    }

                }

            }
            // Later rows are parsed with the types fixed so far, so a column typed 'I' or 'D' now
            // drops text cells, leaving null in their place.
            while ((line = br.readLine()) != null) {
                nline++;
                nrows++;
                col = line.split(cvsSplitBy);

                // A fresh array per row, because values keeps a reference to each one.
                rowValues= new Object[ncol];

                calculateMinAndMax(col,rowValues,somma,lungStringhe,counter,numberOfValues);

                values.add(rowValues);


                // Refinement only runs while checkType is false; when every column was typed from
                // the first row, an 'I' column stays 'I' even if a later row holds 4.5.
                if(!checkType)
                    for(int i=0; i<ncol;i++) {

                        // A 'U' column takes its type from the first non-null cell by the
                        // first-row rule. This works because 'U' cells go through the fallback
                        // branch, which stores a Double whenever the text parses.
                        if(tipo[i]=='U') {

                            if ((rowValues[i] instanceof Double) || (rowValues[i] instanceof Integer)) {
                                tipo[i] = 'I';
                                if(Double.parseDouble(rowValues[i].toString())>(int)Double.parseDouble(rowValues[i].toString()))
                                    tipo[i]='D';

                            }else {
                                if (((String) rowValues[i]).equals(nullValue)) {
                                    checkType = false;
                                    tipo[i]='U';
                                } else {
                                    tipo[i] = 'S';
                                }
                            }
                        }
                        else
                        if(tipo[i]=='I' && (
                                rowValues[i]!=null && !rowValues[i].equals(nullValue) && Double.parseDouble(rowValues[i].toString())>(int)Double.parseDouble(rowValues[i].toString())))
                            tipo[i]='D';


                    }



            }

            double [] media=new double[ncol];
            int tot=0;
            int distribuzione=0;
            // Numeric types average somma over counter. Other types average the string length
            // weighted by the histogram, skipping length 0, using integer division: lengths 3, 3
            // and 4 give 10/3 = 3, hence 3.0.
            for(int colonna=0;colonna<somma.length;colonna++){
                if(tipo[colonna]=='B')
                    media[colonna] = 1.0;
                else if(tipo[colonna]=='I' || tipo[colonna]=='D' || tipo[colonna]=='F' || tipo[colonna]=='J' || tipo[colonna]=='G' || tipo[colonna]=='L' || tipo[colonna]=='H')
                    media[colonna] = somma[colonna]/counter[colonna];
                else{
                    for(int k=1 ; k<lungStringhe.get(colonna).size();k++){
                        distribuzione=distribuzione+(lungStringhe.get(colonna).get(k)*k);
                        tot=tot+lungStringhe.get(colonna).get(k);
                    }
                    if(tot!=0)
                        media[colonna] = distribuzione/tot;
                    else
                        media[colonna]=0.0;
                    // tot and distribuzione are shared across columns, so they must be reset
                    // before the next text column.
                    tot=0;
                    distribuzione=0;
                    // When the compareTo-ordered min and max are both one character, the column is
                    // retyped 'C' and its mean becomes the mean character code: "a" and "c" give
                    // (97+99)/2 = 98.
                    String max=(String)maxValues[colonna];
                    String min=(String)minValues[colonna];
                    if(min.length()==1 && max.length()==min.length()) {
                        tipo[colonna] = 'C';
                        media[colonna] = somma[colonna] / counter[colonna];
                    }
                }
                DecimalFormat df = new DecimalFormat("#.##");
                if(debug)
                    System.out.println("Column: "+ colonna  +"\t Label:"+ colNames[colonna]
                        + "\t Mean: " + df.format(media[colonna]) + "\t Type:"+ tipo[colonna]+"\tminValue: "+minValues[colonna]+"\tmaxValue:"+maxValues[colonna]);
            }



            // With thresholds off, the result is an all-zero array of ncols entries.
            if (calculateMSE) {
                // The field tipo is passed in, so the 'C' retyping above carries into the
                // deviation step.
                MSE=calculateMSE(values, media, nline, tipo,counter);



                if(debug){

                    System.out.print("Thresholds: [");
                    for(int j=0; j<MSE.length;j++)
                        System.out.print(MSE[j]+",");
                    System.out.println("]");

                }
            }else MSE=new double[ncols];

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return MSE;

    }

    /**
     * Computes a per-column root-mean-square deviation from media over every data row, dividing by
     * counter. 'B' columns give 1.0, and any type not listed here leaves 0.0.
     */
    private double[] calculateMSE(ArrayList<Object[]> values, double[] media, int nline, char[] tipi, double[] counter){
        // Accumulator shared by all columns, reset at the end of each column's case.
        double sum_sq = 0;
        double[] mse=new double[ncols];
        // tipi and the field tipo are read interchangeably; calcolaStats passes the field itself,
        // so they agree.
        for(int j=0; j<ncols;j++){
            if(tipi[j]=='B'){
                mse[j] = 1.0;
                sum_sq = 0;
                continue;
            }
            // Only Double cells count, so null and unparsed cells are skipped. With 2.0 and 4.0,
            // the mean is 3, sum_sq is 2 and counter is 2, giving sqrt(1) = 1.0; a counter of 0
            // gives NaN.
            if(tipo[j]=='I' || tipo[j]=='D' || tipo[j]=='L' || tipo[j]=='H'){
                for(int i=0;i<values.size();i++){
                    if(values.get(i)[j]!=null && !values.get(i)[j].equals(nullValue) && values.get(i)[j] instanceof Double)
                        sum_sq+=Math.pow(((Double)values.get(i)[j]-media[j]),2);
                }
                mse[j]= Math.sqrt(sum_sq/ counter[j]);
                sum_sq = 0;
            }
            else if(tipi[j]=='F' || tipo[j]=='J' || tipo[j]=='G'){
                for(int i=0;i<values.size();i++){
                    if(values.get(i)[j]!=null && !values.get(i)[j].equals(nullValue) && values.get(i)[j] instanceof Double)
                        sum_sq+=Math.pow(((Double)values.get(i)[j]-media[j]),2);
                }
                // Same deviation scaled by 10, so the example above would give 10.0.
                mse[j]=Math.sqrt(sum_sq/ counter[j])*10;
                sum_sq = 0;
            }
            else if(tipi[j]=='S'){
                // The reference string is the first non-null cell whose length equals the
                // truncated mean length; with lengths 3, 3 and 4 that is the first length-3 cell.
                String selected = null;
                for(int i=0;i<values.size();i++)
                    if(values.get(i)[j]!=null && !values.get(i)[j].equals(nullValue) && media[j]==((String)values.get(i)[j]).length()) {
                        selected = (String) values.get(i)[j];
                        break;
                    }
                double dist;
                // Each non-null cell's distance to the reference comes from StringSubtraction, and
                // the threshold is the root mean square of those distances.
                Subtraction distance = new StringSubtraction();
                for(int i=0;i<values.size();i++)
                    if(values.get(i)[j]!=null && !values.get(i)[j].equals(nullValue)){
                        dist = distance.subtracion((String)values.get(i)[j],selected);
                        sum_sq+=Math.pow(dist,2);
                    }
                mse[j]=Math.sqrt(sum_sq/ counter[j]);

                // Text thresholds are capped at 10.
                if(mse[j]>10)mse[j]=10;

                sum_sq = 0;
            }
            else if(tipi[j]=='C') {
                //Stringa di un carattere
                for(int i=0;i<values.size();i++)
                    if(values.get(i)[j]!=null && !values.get(i)[j].equals(nullValue)){
                        // The character code of the first character is used, matching the mean
                        // built from somma.
                        double valore=values.get(i)[j].toString().charAt(0);
                        sum_sq+=Math.pow((valore-media[j]),2);
                    }
                mse[j]=Math.sqrt(sum_sq/ counter[j]);
                sum_sq = 0;
            }
        }
        return mse;
    }

    /**
     * Parses one split row into values and updates the running stats in place, choosing a branch
     * per cell from the current tipo. 'D', 'F' and 'I' parse as numbers, and 'S' keeps text. Any
     * other code, '\0' and 'U' included, tries a number and falls back to text. It loops over the
     * row's own length, so a shorter row leaves trailing entries null and a longer one throws
     * ArrayIndexOutOfBoundsException at tipo.
     */
    private void calculateMinAndMax(String[] line, Object[] values, double[] somma, ArrayList<ArrayList<Integer>> lungStringhe, double[] count, ArrayList<ArrayList<String>> numberOfValues) {
        for (int i = 0; i < line.length; i++) {

            if (tipo[i] == 'D' || tipo[i] == 'F' || tipo[i] == 'I') {
                // A cell that does not parse, the null marker included, is dropped by the empty
                // catch: values[i] stays null and nothing is counted.
                try {
                    double currentValue = Double.parseDouble(line[i]);
                    values[i] = currentValue;
                    somma[i] = somma[i] + currentValue;
                    count[i]++;

                    // The null-marker checks let a real value replace a min or max that holds the
                    // marker string from the first row.
                    if (maxValues[i] == null || maxValues[i].equals(nullValue) || currentValue > (double) maxValues[i])
                        maxValues[i] = currentValue;
                    if (minValues[i] == null || minValues[i].equals(nullValue) || currentValue < (double) minValues[i])
                        minValues[i] = currentValue;

                    // The first value is stored and a second distinct one is appended. A third
                    // finds size 2 with every entry different and overwrites slot 0 with "EX-1",
                    // after which the list stops changing; a repeated value also leaves it
                    // unchanged. Numbers are stored as Double text, such as "3.0".
                    if (numberOfValues.get(i).size() == 0)
                        numberOfValues.get(i).add(currentValue + "");
                    else if (!numberOfValues.get(i).get(0).equals("EX-1")) {
                        String elemValue = currentValue + "";

                        if (numberOfValues.get(i).size() != 0) {
                            int countDifferent = 0;
                            int sizeVect = numberOfValues.get(i).size();

                            for (int ki = 0; ki < sizeVect; ki++)
                                if (!numberOfValues.get(i).get(ki).equals(elemValue))
                                    countDifferent++;
                            if (sizeVect == countDifferent && sizeVect > 1)
                                numberOfValues.get(i).set(0, "EX-1");
                            else if (sizeVect == countDifferent)
                                numberOfValues.get(i).add(elemValue);
                        } else
                            numberOfValues.get(i).add(elemValue);
                    }
                } catch (RuntimeException e) {
                }

            } else if (tipo[i] == 'S') {
                // Every cell is stored, the null marker included, so calculateMSE has to skip the
                // marker again.
                String currentValue = line[i];
                values[i] = currentValue;
                if (!currentValue.equals(nullValue)) {
                    count[i]++;
                    // Only one-character cells add their character code, feeding the mean used if
                    // the column becomes 'C'.
                    if (currentValue.length() == 1)
                        somma[i] = somma[i] + currentValue.charAt(0);
                    // compareTo is lexicographic, so "10" sorts below "9".
                    if (maxValues[i] == null || maxValues[i].equals(nullValue) || currentValue.compareTo((String) maxValues[i]) > 0)
                        maxValues[i] = currentValue;

                    if (minValues[i] == null || minValues[i].equals(nullValue) || currentValue.compareTo((String) minValues[i]) < 0)
                        minValues[i] = currentValue;

                    int lunghezzaStringa = currentValue.length();
                    // Pads the histogram with zeros up to the cell's length: for "abc" on an empty
                    // list, slots 0 to 3 are added, then slot 3 becomes 1.
                    if (lunghezzaStringa >= lungStringhe.get(i).size()) {
                        for (int k = lungStringhe.get(i).size(); k <= lunghezzaStringa; k++)
                            lungStringhe.get(i).add(0);
                    }
                    lungStringhe.get(i).set(lunghezzaStringa, lungStringhe.get(i).get(lunghezzaStringa) + 1);

                    if (numberOfValues.get(i).size() == 0)
                        numberOfValues.get(i).add(currentValue + "");
                    else if (!numberOfValues.get(i).get(0).equals("EX-1")) {
                        String elemValue = currentValue;

                        if (numberOfValues.get(i).size() != 0) {
                            int countDifferent = 0;
                            int sizeVect = numberOfValues.get(i).size();

                            for (int ki = 0; ki < sizeVect; ki++)
                                if (!numberOfValues.get(i).get(ki).equals(elemValue))
                                    countDifferent++;
                            if (sizeVect == countDifferent && sizeVect > 1)
                                numberOfValues.get(i).set(0, "EX-1");
                            else if (sizeVect == countDifferent)
                                numberOfValues.get(i).add(elemValue);
                        } else
                            numberOfValues.get(i).add(elemValue);
                    }
                }

            } else {
                // Numbers are handled as in the first branch; cells that do not parse are handled
                // as text in the catch.
                try {
                    double currentValue = Double.parseDouble(line[i]);
                    values[i] = currentValue;
                    somma[i] = somma[i] + currentValue;
                    count[i]++;

                    if (maxValues[i] == null || maxValues[i].equals(nullValue) || currentValue > (double) maxValues[i])
                        maxValues[i] = currentValue;
                    if (minValues[i] == null || minValues[i].equals(nullValue) || currentValue < (double) minValues[i])
                        minValues[i] = currentValue;

                    if (numberOfValues.get(i).size() == 0)
                        numberOfValues.get(i).add(currentValue + "");
                    else if (!numberOfValues.get(i).get(0).equals("EX-1")) {
                        String elemValue = currentValue + "";

                        if (numberOfValues.get(i).size() != 0) {
                            int countDifferent = 0;
                            int sizeVect = numberOfValues.get(i).size();

                            for (int ki = 0; ki < sizeVect; ki++)
                                if (!numberOfValues.get(i).get(ki).equals(elemValue))
                                    countDifferent++;
                            if (sizeVect == countDifferent && sizeVect > 1)
                                numberOfValues.get(i).set(0, "EX-1");
                            else if (sizeVect == countDifferent)
                                numberOfValues.get(i).add(elemValue);
                        } else
                            numberOfValues.get(i).add(elemValue);
                    }
                } catch (RuntimeException e) {
                    String currentValue = line[i];
                    values[i] = currentValue;
                    if (!currentValue.equals(nullValue)) {
                        count[i]++;
                        // as in the 'S' branch, so the first row's character code is in the 'C' mean
                        if (currentValue.length() == 1)
                            somma[i] = somma[i] + currentValue.charAt(0);
                        if (maxValues[i] == null || maxValues[i].equals(nullValue) || currentValue.compareTo((String) maxValues[i]) > 0)
                            maxValues[i] = currentValue;

                        if (minValues[i] == null || minValues[i].equals(nullValue) || currentValue.compareTo((String) minValues[i]) < 0)
                            minValues[i] = currentValue;

                        int lunghezzaStringa = currentValue.length();
                        if (lunghezzaStringa >= lungStringhe.get(i).size()) {
                            for (int k = lungStringhe.get(i).size(); k <= lunghezzaStringa; k++)
                                lungStringhe.get(i).add(0);
                        }
                        lungStringhe.get(i).set(lunghezzaStringa, lungStringhe.get(i).get(lunghezzaStringa) + 1);
                        if (numberOfValues.get(i).size() == 0)
                            numberOfValues.get(i).add(currentValue + "");
                        else if (!numberOfValues.get(i).get(0).equals("EX-1")) {
                            String elemValue = currentValue + "";

                            if (numberOfValues.get(i).size() != 0) {
                                int countDifferent = 0;
                                int sizeVect = numberOfValues.get(i).size();

                                for (int ki = 0; ki < sizeVect; ki++)
                                    if (!numberOfValues.get(i).get(ki).equals(elemValue))
                                        countDifferent++;
                                if (sizeVect == countDifferent && sizeVect > 1)
                                    numberOfValues.get(i).set(0, "EX-1");
                                else if (sizeVect == countDifferent)
                                    numberOfValues.get(i).add(elemValue);
                            } else
                                numberOfValues.get(i).add(elemValue);
                        }
                    }
                }


            }

        }
    }


    /**
     * The header argument is not used; the names come from the constructor.
     */
    public String[] getColNames(boolean header){
        return colNames;
    }

    /**
     * A Double for numeric columns and a String for text columns, valid after calcolaStats.
     */
    public Object getMin(int colonna){
        return minValues[colonna];
    }

    public Object getMax(int colonna){
        return maxValues[colonna];
    }

    public int getNumCols(){
        return ncols;
    }

    /**
     * Counts the data rows, once calcolaStats has run.
     */
    public int getNumRows(){
        return nrows;
    }

    public char getTypes(int i){
        return tipo[i];
    }


    /**
     * Returns the field itself, so a caller's writes change the types the next calcolaStats pass
     * uses.
     */
    public char[] getAllTypes(){
        return tipo;
    }

}
