/*
 * Builds a difference matrix from a CSV dataset: for every unordered pair of rows it measures a
 * per-column distance, caps distances above a per-column threshold, and keeps one row per distinct
 * distance pattern. executeDomino derives the thresholds from Threshold statistics, loads the rows
 * with loadDF, runs the pair loop and hands the collected rows to MatrixCSVWriter. main reads the
 * settings from the arguments and adds the peak memory used to the log. loadDF and
 * alternativeLoadDF fill the static typesColumn, which checkTypes reads, so one of them must run
 * before checkTypes or createMatrix. The other methods are string-distance helpers and console
 * diagnostics.
 */
import com.opencsv.CSVReader;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import joinery.DataFrame;

import org.apache.commons.lang3.StringUtils;
import org.mapdb.SortedTableMap;

import utility.DateSubtraction;
import utility.IntAbsoluteSubtraction;
import utility.MatrixCSVWriter;
import utility.QGram;
import utility.RFD;
import utility.StringSubtraction;
import utility.Subtraction;
import utility.Threshold;
import utility.Tuple;

/**
 * All members are static, and typesColumn is the only field that changes.
 */
public class PrepareMatrixBatch implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Java class of each column's values, indexed by column and taken from the rows left after
	 * dropna; each loader call overwrites it.
	 */
	private static List<Class<?>> typesColumn;

	/**
	 * 
	 * @param args          nell'ordine: nome del dataset, presenza dell'header,
	 *                      separatore di colonna, valore nullo, conversione
	 *                      relativa, threshold massima (0 = calcolata), uso di
	 *                      levenshtein al posto di QGram
	 */
	public static void main(String[] args) 

	{
		String fileName = args[0];
		String curDir = System.getProperty("user.dir");

		try {
			long memoryConsumption = 0;

			List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();

			File file = new File(curDir + "/datasets/" + fileName);

			// Drops the last four characters to remove a three-letter extension, e.g. "iris.csv"
			// gives "iris".
			String baseName = file.getName().substring(0, file.getName().length() - 4);

			Calendar cal = Calendar.getInstance();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(cal.getTime());
			// If the Domino/log directory is missing, this throws an IOException, which the catch
			// below reports as the dataset not being found.
			FileWriter logWriter = new FileWriter(curDir + "/Domino/log/" + baseName + "_CreateMatrix_" + timeStamp + ".txt");

			// Argument order: 1 header flag, 2 separator, 3 null marker, 4 relative (log)
			// conversion, 5 fixed threshold (0 = computed), 6 Levenshtein instead of QGram.
			executeDomino(file, Boolean.parseBoolean(args[1]), args[2], args[3], Boolean.parseBoolean(args[4]),
					Integer.parseInt(args[5]), Boolean.parseBoolean(args[6]), logWriter);

			// Adds the peaks of every heap and non-heap pool; the pools may peak at different
			// moments, so the sum can exceed the real simultaneous usage.
			for (MemoryPoolMXBean pool : pools) {
				MemoryUsage peak = pool.getPeakUsage();
				memoryConsumption += peak.getUsed();
			}

			// Integer division truncates to whole megabytes, e.g. 1,572,864 bytes prints as 1 MB.
			memoryConsumption /= (1024 * 1024);
			System.out.println("Memory Consumption: " + memoryConsumption + "MB\n\n");
			logWriter.append("Memory Consumption: " + memoryConsumption + "MB");
			logWriter.flush();
			logWriter.close();

		} catch (IOException e1) {
			System.out.println("File " + fileName + " not found!\n\n");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			System.err.println("Exception in agent: " + t);
		}

	}

	/**
	 * Per-pair distances are stored as signed bytes, so every threshold is clamped to at most 126
	 * before the loop, and "over threshold" can be written as threshold + 1 ≤ 127.
	 */
	public static void executeDomino(File f, boolean header, String separator, String nullValue, boolean rel,
			int maxThr, boolean lev, FileWriter logWriter) throws IOException, ClassNotFoundException, NoSuchMethodException,
			SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {

		// serve per la stampa dei numeri con i punti ogni 3 cifre
		DecimalFormat decimalFormatLocalIT = (DecimalFormat) DecimalFormat.getInstance(Locale.ITALY);

		// Collects everything printed so it can be written to logWriter in one append at the end;
		// if an exception escapes first, none of it reaches the log.
		String logFile = "";

		Threshold th = null;
		String fileName = f.getCanonicalPath();

		if (maxThr == 0)
			th = new Threshold(fileName, separator, header, nullValue, true);
		else
			th = new Threshold(fileName, separator, header, nullValue, false);

		String[] colNames = th.getColNames(header);
		// One threshold per column, indexed like th.getTypes(z).
		double[] thresholds = th.calcolaStats(header, true);

		// serve a sapere se un valore è da scalare o no
		byte[] denominators = new byte[thresholds.length];

		System.out.println("DATASET: " + f.getName());
		logFile = logFile.concat("DATASET: " + f.getName() + "\n");

		System.out.println("number of rows: " + th.getNumRows());
		logFile = logFile.concat("number of rows: " + th.getNumRows() + "\n");

		System.out.println("number of columns: " + th.getNumCols() + "\n");
		logFile = logFile.concat("number of columns: " + th.getNumCols() + "\n\n");

		System.out.print("THRESHOLDS = [");

		logFile = logFile.concat("THRESHOLDS = [");


		for (int z = 0; z < th.getNumCols(); z++) {

			// A fixed maxThr replaces every column's threshold and skips the type scaling and log
			// conversion, so denominators stays all 0.
			if (maxThr > 0)
				thresholds[z] = maxThr;
			else {

				// Example for an 'L' column with a computed value of 1600: /100 gives 16, halving
				// gives 8, and with rel it becomes 100 + log2(8) = 103 with denominators 1. An 'S'
				// column at 40 halves to 20 and is capped at 15; with rel that becomes about
				// 103.91.
				if (th.getTypes(z) == 'L' || th.getTypes(z) == 'J') {
					thresholds[z] /= 100;
				} else if (th.getTypes(z) == 'G' || th.getTypes(z) == 'H') {
					thresholds[z] /= 10;
				}

				if (thresholds[z] > 1) {
					thresholds[z] /= 2;
				}

				if (th.getTypes(z) == 'S') {
					if (thresholds[z] > 15)
						thresholds[z] = 15;
				}

				// con la conversione relativa le soglie da 8 in su diventano 100 + log2 della soglia
				if (rel) {
					if (thresholds[z] >= 8) {
						thresholds[z] = 100 + log(thresholds[z]);
						denominators[z] = 1;
					} else
						denominators[z] = 0;
				}

			}

			// Rounding to two decimals is only for display; the stored threshold keeps full
			// precision.
			double rounded = (double) Math.round(thresholds[z] * 100) / 100;

			if (z == th.getNumCols() - 1) {
				System.out.println(rounded + "]");
				logFile = logFile.concat(rounded + "]" + "\n");

			} else {
				System.out.print(rounded + ",");
				logFile = logFile.concat(rounded + ",");
			}
		}

		// Runs after printing, so the printed values can differ from those used. A threshold below
		// 1 is raised to 1 unless the column's max equals its min, so a constant column can keep a
		// threshold of 0.
		for (int zz = 0; zz < th.getNumCols(); zz++) {

			if (thresholds[zz] > 126) {
				thresholds[zz] = 126;
			} else if (thresholds[zz] < 1 && !th.getMax(zz).equals(th.getMin(zz))) {
				thresholds[zz] = 1;
			}
		}

		// A row limit of 0 keeps every row; this call also fills typesColumn, which checkTypes
		// needs in the loop.
		DataFrame<Object> dataset = loadDF(fileName, separator, nullValue, header, 0);

		int colNumber = dataset.size();
		int rowNumber = dataset.length();

		// Computed in long: 100,000 rows give 4,999,950,000 pairs, which is beyond int.
		long n = ((long) rowNumber) * (rowNumber - 1) / 2;

		boolean checkDuplicati = true;

		System.out.println("Number of tuple pairs: " + n + "\n");
		logFile = logFile.concat("Number of tuple pairs: " + n + "\n\n");

		// Used as a holder of four counters that the timer thread prints: height holds the pair
		// count, x the rows kept, y the skipped pairs and width the duplicates.
		Rectangle debug = new Rectangle();
		long start = System.currentTimeMillis();

		GregorianCalendar g = new GregorianCalendar();
		System.out.println(
				"Start: " + g.get(GregorianCalendar.HOUR) + ":" + g.get(GregorianCalendar.MINUTE) + ":" + g.get(GregorianCalendar.SECOND));
		logFile = logFile.concat("Start: " + g.get(GregorianCalendar.HOUR) + ":" + g.get(GregorianCalendar.MINUTE) + ":"
				+ g.get(GregorianCalendar.SECOND) + "\n");

		// One semicolon-separated row of byte distances per distinct pattern that is kept.
		ObjectArrayList<String> diffMatrix = new ObjectArrayList<String>();

		// Maps each pattern string to the number of pairs that produced it.
		Object2IntOpenHashMap<String> mappaHash = new Object2IntOpenHashMap<String>();

		long key = 0;

		class MyTimerTask extends TimerTask {
			public void run() {
				System.out.println("Map Size:" + decimalFormatLocalIT.format(mappaHash.size()));
				System.out.print("Size dataset: " + decimalFormatLocalIT.format(debug.height));
				System.out.println("      keys:" + decimalFormatLocalIT.format(debug.x) + " skipped "
						+ decimalFormatLocalIT.format(debug.y) + "     duplicated: "
						+ decimalFormatLocalIT.format(debug.width));
			}
		}

		TimerTask timerTask = new MyTimerTask();

		int report = 5000;

		// A daemon timer, so it does not keep the JVM alive; it prints progress every 5000 ms
		// until cancelled.
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(timerTask, 0, report);

		// value is reused for every pair; max keeps each column's largest distance that stayed
		// within its threshold.
		byte[] value = new byte[colNumber];
		byte[] max = new byte[colNumber];

		int d = 0;
		int skipped = 0;

		int count = 0;

		debug.height = (int) n;
		System.out.print("Preprocessing");
		logFile = logFile.concat("\nPreprocessing");

		for (int ikey = 0; ikey < rowNumber; ikey++) {
			if (ikey % 256 == 0) {
				System.out.print(".");
				logFile = logFile.concat(".");

			}

			// j starts after i, so each unordered pair is visited once and no row is compared with
			// itself.
			for (int jkey = ikey + 1; jkey < rowNumber; jkey++) {
				debug.x = (int) key;
				debug.y = skipped;
				debug.width = d;

				count = 0;
				String o = "";

				// ciclo interno per ogni i iterazione del ciclo
				for (int z1 = 0; z1 < colNumber; z1++) {

					int subReturn = 0;

					// A null on either side counts as over the threshold further down.
					if (dataset.get(ikey, z1) == null || dataset.get(jkey, z1) == null)
						subReturn = -1;
					else if (th.getTypes(z1) == 'B') {

						String firstElement = "";
						String secondElement = "";

						try {
							firstElement = (String) dataset.get(ikey, z1);
						} catch (ClassCastException e) {
							firstElement = dataset.get(ikey, z1) + "";
						}

						try {
							secondElement = (String) dataset.get(jkey, z1);
						} catch (ClassCastException e) {
							secondElement = dataset.get(jkey, z1) + "";
						}

						// The distance is 0 when the text forms are equal and 1 otherwise.
						if (!(firstElement.equals(secondElement)))
							subReturn = 1;

					} else if (th.getTypes(z1) == 'S') {
						// Cells loaded as Date or Boolean are compared by their text, as in the 'B' branch.

						if (denominators[z1] == 1) {
							// Turns the log-scale threshold back into a length bound, e.g. 103.91
							// gives (int)3.91 = 3 and a bound of 2^3 = 8.
							double soglia = Math.pow(2, (int) (thresholds[z1] - 100));

							if (lev)
								subReturn = levenshtein3(dataset.get(ikey, z1) + "", dataset.get(jkey, z1) + "", soglia);

							else {
								// absolute distance using QGram

								QGram q = new QGram(2);
								String firstElement = dataset.get(ikey, z1) + "";
								String secondElement = dataset.get(jkey, z1) + "";

								// A length difference larger than the bound is treated as over the
								// threshold without computing the q-gram distance.
								if (Math.abs(firstElement.length() - secondElement.length()) > soglia)
									subReturn = -1;

								else
									subReturn = (int) Math.round(q.distance(firstElement, secondElement, soglia));
							}

						} else {

							if (lev)
								subReturn = levenshtein3(dataset.get(ikey, z1) + "", dataset.get(jkey, z1) + "", thresholds[z1]);

							else {
							
								// absolute distance using QGram

								QGram q = new QGram(2);
								String firstElement = dataset.get(ikey, z1) + "";
								String secondElement = dataset.get(jkey, z1) + "";

								if (Math.abs(firstElement.length() - secondElement.length()) > thresholds[z1])
									subReturn = -1;

								else
									subReturn = (int) Math
											.round(q.distance(firstElement, secondElement, thresholds[z1]));
							}

						}

						// se il subreturn è diverso da -1 e maggiore/uguale di 8 e il termine di paragone va scalato
						// lo scalo
						if (subReturn != -1 && subReturn >= 8 && denominators[z1] == 1) {
							// Puts the distance on the threshold's log scale, e.g. 12 gives
							// (int)3.58 + 100 = 103, which is within a threshold of 103.91.
							subReturn = (int) log(subReturn) + 100;
						}			

					} else if (th.getTypes(z1) == 'C') {

						// The cells must be non-empty Strings; an empty one makes charAt throw.
						String s1 = (String) dataset.get(ikey, z1);
						String s2 = (String) dataset.get(jkey, z1);
						char c1 = Character.toLowerCase(s1.charAt(0));
						char c2 = Character.toLowerCase(s2.charAt(0));
						// Difference of the lower-cased first characters' codes, e.g. 'a' and 'D'
						// give 'a' - 'd' in absolute value, 3.
						subReturn = Math.abs(c1 - c2);
						
						if (subReturn != -1 && subReturn >= 8 && denominators[z1] == 1) {
							subReturn = (int) log(subReturn) + 100;
						}			
						
					} else if (th.getTypes(z1) == 'F' || th.getTypes(z1) == 'J' || th.getTypes(z1) == 'G') {

						Object s1 = dataset.get(ikey, z1);
						Object s2 = dataset.get(jkey, z1);
						
						try {
							// Difference times 10, rounded: 3.25 and 1.0 give 22.5, which rounds
							// to 23. Non-Double cells are retried as Long.
							subReturn = (int) Math.abs(
									Math.round((((Double) s1).doubleValue() - ((Double) s2).doubleValue()) * 10));
						} catch (ClassCastException e) {
							subReturn = (int) Math.abs(Math.round((((Long) s1).longValue() - ((Long) s2).longValue()) * 10));
						}

						// Integer division: the 23 above becomes 0 for 'J' and 2 for 'G', matching
						// the /100 and /10 applied to their thresholds.
						if (th.getTypes(z1) == 'J')
							subReturn /= 100;
						else if (th.getTypes(z1) == 'G')
							subReturn /= 10;

						if (subReturn != -1 && subReturn >= 8 && denominators[z1] == 1) {
							// Unlike the other branches, this one rounds the logarithm, e.g. 12
							// gives round(3.58) + 100 = 104 instead of 103.
							subReturn = (int) Math.round(log(subReturn)) + 100;
						}

					} else {

						// The Subtraction is picked from the Java class recorded in typesColumn,
						// not from the Threshold type code.
						Subtraction sub = checkTypes(z1);
						subReturn = sub.subtracion(dataset.get(ikey, z1), dataset.get(jkey, z1));
						
						
						if (th.getTypes(z1) == 'L') {
							subReturn = subReturn / 100;
						} else if (th.getTypes(z1) == 'H') {
							subReturn = subReturn / 10;
						}

						// se il subreturn è diverso da -1 e maggiore/uguale di 8 e il termine di paragone va scalato
						// lo scalo
						if (subReturn != -1 && subReturn >= 8 && denominators[z1] == 1) {
							subReturn = (int) log(subReturn) + 100;
						}			

					}

					// The byte cast truncates, e.g. a threshold of 103.91 stores 104, which is
					// still greater than the threshold.
					if (subReturn == -1) {
						value[z1] = (byte) (thresholds[z1] + 1);
					} else if (subReturn >= 127) {
						value[z1] = (byte) (thresholds[z1] + 1);
					} else {
						value[z1] = (byte) subReturn;
					}

					// modifica per thresholding
					if (value[z1] > thresholds[z1]) {
						o = o + "*,";

						// qualsiasi valore < thresholds sarà sicuramente minore del '*'
						value[z1] = (byte) (thresholds[z1] + 1);
						count++;
					} else {

						// The pattern uses commas and a trailing comma and only serves as the map
						// key; the stored row uses semicolons.
						o = o + Integer.toString(value[z1]) + ",";

						if (max[z1] < value[z1]) {
							max[z1] = value[z1];
						}
					}

				}

				// A pair is dropped when all columns, or all but one, are over the threshold, e.g.
				// 4 stars out of 5 columns. It goes neither into the map nor into the matrix.
				if (count >= colNumber - 1) {
					skipped++;
				}else if (!checkDuplicati) {

					// scrive all'interno dell'array
					// non stampa il cambio riga finale
					String row = "";
					for (int i = 0; i < colNumber; i++)
						row = (row.concat(value[i] + ";"));
					row = row.substring(0, row.length() - 1);
					diffMatrix.add(row);
					key++;

				} else if (mappaHash.containsKey(o)) {
					d++;

					int val;

					// se la differenza è già presente ne incrementa il contatore
					val = mappaHash.getInt(o);
					val++;
					mappaHash.replace(o, val);

				} else {
					// Over-threshold cells are written as threshold + 1, e.g. values 3 and 104
					// give the row "3;104".
					inserisciGenerali(mappaHash, o);

					// scrive all'interno dell'array
					// non stampa il cambio riga finale
					String row = "";
					for (int i = 0; i < colNumber; i++)
						row = (row.concat(value[i] + ";"));
					row = row.substring(0, row.length() - 1);
					diffMatrix.add(row);
					key++;

				}

			}
		}
		
		// Stops the progress printing before the final counts are reported.
		timer.cancel();
		System.gc();

		long end = System.currentTimeMillis();

		long elapsedTime = end - start;
		System.out.println("Time for the creation of the matrix: " + elapsedTime + "msec");
		logFile = logFile.concat("\n\nTime for the creation of the matrix: " + elapsedTime + "msec\n");

		System.out.print("Matrix Rows " + decimalFormatLocalIT.format(key));
		System.out.print("   Duplicated " + decimalFormatLocalIT.format(d));
		System.out.println("    Skipped " + decimalFormatLocalIT.format(skipped));
		System.out.println(
				"fastutil.hashmap size " + decimalFormatLocalIT.format(mappaHash.size()));

		logFile = logFile.concat("Matrix Rows " + decimalFormatLocalIT.format(key) + "    Duplicated "
				+ decimalFormatLocalIT.format(d) + "    Skipped " + decimalFormatLocalIT.format(skipped) + "\n"
				+ "fastutil.hashmap size " + decimalFormatLocalIT.format(mappaHash.size()) + "\n");

		// Elapsed time in seconds:
		end = System.currentTimeMillis();
		// Integer division gives whole seconds, measured from the same start as the millisecond
		// figure.
		elapsedTime = (end - start) / 1000;
		System.out.println(elapsedTime + " seconds");
		logFile = logFile.concat(elapsedTime + " seconds" + "\n");

		System.out.print("Writing....");
		logFile = logFile.concat("Writing....\n");

		String curDir = System.getProperty("user.dir");
		String fileOutput = "";

		if (rel)
			fileOutput = curDir + "/datasets/matrices/approx/matrix_" + f.getName();
		else if (maxThr > 0)
			fileOutput = curDir + "/datasets/matrices/" + maxThr+"/matrix_" + f.getName();
		else
			fileOutput = curDir + "/datasets/matrices/complete/matrix_" + f.getName();

		// manda alla scrittura sequenziale di matrix.csv
		new MatrixCSVWriter(colNames, diffMatrix, fileOutput);
		// The caller still has to flush and close logWriter.
		logWriter.append(logFile);

	}

	/**
	 * Repeats executeDomino's threshold derivation and clamping and prints the thresholds to the
	 * console only; it loads no rows and builds no matrix.
	 */
	public static void executeDominoPrep(File f, boolean header, String separator, String nullValue, boolean rel,
			int maxThr, boolean lev) throws IOException, ClassNotFoundException, NoSuchMethodException,
			SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {

		Threshold th = null;
		String fileName = f.getCanonicalPath();

		if (maxThr == 0)
			th = new Threshold(fileName, separator, header, nullValue, true);
		else
			th = new Threshold(fileName, separator, header, nullValue, false);

		double[] thresholds = th.calcolaStats(header, true);

		// serve a sapere se un valore è da scalare o no
		byte[] denominators = new byte[thresholds.length];

		System.out.println("DATASET: " + f.getName());
		System.out.println("number of rows: " + th.getNumRows());

		System.out.println("number of columns: " + th.getNumCols() + "\n");
		System.out.print("THRESHOLDS = [");

		for (int z = 0; z < th.getNumCols(); z++) {

			if (maxThr > 0)
				thresholds[z] = maxThr;
			else {

				if (th.getTypes(z) == 'L' || th.getTypes(z) == 'J') {
					thresholds[z] /= 100;
				} else if (th.getTypes(z) == 'G' || th.getTypes(z) == 'H') {
					thresholds[z] /= 10;
				}

				if (thresholds[z] > 1) {
					thresholds[z] /= 2;
				}

				if (th.getTypes(z) == 'S') {
					if (thresholds[z] > 15)
						thresholds[z] = 15;

				}

				// con la conversione relativa le soglie da 8 in su diventano 100 + log2 della soglia
				if (rel) {
					if (thresholds[z] >= 8) {
						thresholds[z] = 100 + log(thresholds[z]);
						denominators[z] = 1;
					} else
						denominators[z] = 0;
				}

			}

			double rounded = (double) Math.round(thresholds[z] * 100) / 100;

			if (z == th.getNumCols() - 1) {
				System.out.println(rounded + "]");

			} else {
				System.out.print(rounded + ",");
			}
		}

		for (int zz = 0; zz < th.getNumCols(); zz++) {

			if (thresholds[zz] > 126) {
				thresholds[zz] = 126;
			} else if (thresholds[zz] < 1 && !th.getMax(zz).equals(th.getMin(zz))) {
				thresholds[zz] = 1;
			}
		}

	}

	/**
	 * put replaces any existing count with 1, so it is called only for patterns not yet in the
	 * map.
	 */
	private static void inserisciGenerali(Object2IntOpenHashMap<String> mappaHash, String o) {

		mappaHash.put(o, 1);

	}

	/**
	 * Even positions hold Byte distances and odd positions other data; returns the even ones
	 * joined by ";", with -1 written as 100, e.g. [2, 7L, -1, 0L] gives "2;100". Fewer than two
	 * entries make the final substring throw.
	 */
	private static String ottieniInteraTupla(Object[] tupla, int j) {
		String result = "";

		for (int i = 0; i < tupla.length / 2; i++) {
			if ((Byte) tupla[2 * i] == -1)
				result += 100 + ";";
			else
				result += tupla[2 * i] + ";";
		}

		result = result.substring(0, result.length() - 1);

		return result;
	}

	/**
	 * Prints the index and type of every parameter of each declared constructor of the named
	 * class; constructors with no parameters print nothing.
	 */
	public static void costruttori(String a) {
		try {
			Class<?> c = Class.forName(a);
			Constructor[] allConstructors = c.getDeclaredConstructors();
			for (Constructor ctor : allConstructors) {

				Class[] pType = ctor.getParameterTypes();

				for (int i = 0; i < pType.length; i++) {
					System.out.println(i + " " + pType[i]);
				}
			}
		} catch (ClassNotFoundException x) {
			x.printStackTrace();
		}
	}

	/**
	 * Reads the CSV with opencsv instead of joinery's reader and can rewrite chosen date columns
	 * before the types are inferred.
	 */
	public static DataFrame<Object> alternativeLoadDF(String nameCSV, char separator, String naString, boolean hasHeader, String dateFormat, 
			ObjectArrayList<Integer> colDate) throws IOException, ParseException {

		CSVReader reader = new CSVReader(new FileReader(nameCSV), separator);
		String[] nextLine;
		DataFrame<Object> df;

		if (hasHeader)
			df = new DataFrame<Object>(Arrays.asList(reader.readNext()));
		else
			df = new DataFrame<Object>();

		while ((nextLine = reader.readNext()) != null) {
			
			
			// The list is backed by the array, so replaceAll and set can change elements but not
			// the row's length.
			List<String> riga = Arrays.asList(nextLine);			
			
			Collections.replaceAll(riga, naString, null);	
			
			// riporta le date delle colonne indicate al formato yyyy/MM/dd
			if (colDate.get(0) != -1 && dateFormat != null && !dateFormat.equals("yyyy/MM/dd")) {
				for (int i = 0; i < colDate.size(); i++) {
					
					String value = riga.get(colDate.get(i));

					if (value != null) {
						// Parses with English month and day names, then re-formats the same Date
						// as yyyy/MM/dd.
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
						Date d = sdf.parse(value);
						sdf.applyPattern("yyyy/MM/dd");					
						String newDateString = sdf.format(d);
						riga.set(colDate.get(i), newDateString);
					}

				}
			}	
			
			df.append(riga);
			}
		// convert infers column types from the text, and the classes recorded in typesColumn come
		// from the rows without nulls.
		df = df.convert();
		typesColumn = df.dropna().types();
		
		reader.close();
		
		return df;
	

	}

	/**
	 * Keeps the first righeTaglio rows, e.g. 200 out of 1000 gives rows 0 to 199; 0 or a value
	 * above the row count keeps all of them.
	 */
	public static DataFrame<Object> loadDF(String nameCSV, String separator, String naString, boolean hasHeader,
			int righeTaglio) throws IOException {
		DataFrame<Object> df;

		df = DataFrame.readCsv(nameCSV, separator, naString, hasHeader);

		if (righeTaglio == 0 || righeTaglio > df.length())
			righeTaglio = df.length();

		
		df = df.slice(0, righeTaglio);
		typesColumn = df.dropna().types();
		
		return df;
	}

	/**
	 * Builds every pair's distances in a DataFrame instead of a byte matrix: a -1 from the
	 * subtraction becomes Integer.MAX_VALUE, and the last column holds a Tuple of both index
	 * labels and i + j.
	 */
	public static DataFrame<Object> createMatrix(DataFrame<Object> df) {
		long timerInizio = System.currentTimeMillis();
		Object[] indiciValidi = df.index().toArray();

		int colNumber = df.size();
		int rowNumber = df.length();

		// contiene la matrice delle differenze tra le tuple
		DataFrame<Object> distanceMatrix = df.dropna();
		distanceMatrix = distanceMatrix.slice(0, 0);
		distanceMatrix = distanceMatrix.add("Id");

		for (int i = 0; i < rowNumber; i++) {
			for (int j = i + 1; j < rowNumber; j++) {
				ObjectArrayList<Object> list = new ObjectArrayList<Object>();

				// ciclo interno per ogni i iterazione del ciclo
				for (int x = 0; x < colNumber; x++) {
					Subtraction sub = checkTypes(x);
					int subReturn = sub.subtracion(df.get(i, x), df.get(j, x));
					if (subReturn == -1)
						list.add(Integer.MAX_VALUE);
					else
						list.add(subReturn);
				}
				list.add(new Tuple(indiciValidi[i], indiciValidi[j], i + j));

				distanceMatrix.append(list);

			}
		}
		long timerFine = System.currentTimeMillis();

		System.out.println("Tempo impiegato per Distance Matrix: " + (timerFine - timerInizio));

		return distanceMatrix;
	}

	/**
	 * "String" maps to StringSubtraction, "Date" to DateSubtraction, and any other class name,
	 * such as Long or Double, to IntAbsoluteSubtraction. A new instance is made on each call.
	 */
	private static Subtraction checkTypes(int indiceColonna) {
		// classe di appartenenza popolata da loadDF
		Class<?> classType = typesColumn.get(indiceColonna);
		Subtraction sottrazione = null;
		switch (classType.getSimpleName()) {
		case "String":
			sottrazione = new StringSubtraction();
			break;

		case "Date":
			sottrazione = new DateSubtraction();
			break;

		default:
			sottrazione = new IntAbsoluteSubtraction();
		}
		return sottrazione;
	}

	/**
	 * Edit distance computed row by row with two arrays of length |lhs| + 1. Null input gives -1,
	 * and arguments that are not CharSequences throw ClassCastException.
	 */
	public static int levenshtein(Object firstElement, Object secondElement, double threshold) {

		if (firstElement == null || secondElement == null)
			return -1;
		
		
		CharSequence lhs = (CharSequence) firstElement;
		CharSequence rhs = (CharSequence) secondElement;
		
		

		int len0 = lhs.length() + 1;
		int len1 = rhs.length() + 1;
		
		

		// the array of distances
		int[] cost = new int[len0];
		int[] newcost = new int[len0];

		// initial cost of skipping prefix in String s0
		for (int i = 0; i < len0; i++)
			cost[i] = i;

		// dynamically computing the array of distances

		// transformation cost for each letter in s1
		for (int j = 1; j < len1; j++) {
			// initial cost of skipping prefix in String s1
			newcost[0] = j;
			// Row minima never decrease from one row to the next, so once a row's minimum exceeds
			// the threshold the final distance will too. The early result is that minimum, which
			// is over the threshold but can be below the true distance.
			int minimo = j;

			// transformation cost for each letter in s0
			for (int i = 1; i < len0; i++) {
				// matching current letters in both strings
				int match = (lhs.charAt(i - 1) == rhs.charAt(j - 1)) ? 0 : 1;

				// computing cost for each transformation
				int cost_replace = cost[i - 1] + match;
				int cost_insert = cost[i] + 1;
				int cost_delete = newcost[i - 1] + 1;

				// keep minimum cost
				newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
				minimo = Math.min(minimo, newcost[i]);
			}

			//threshold levenshtein: stops once every cell of the row is past the threshold
			if (minimo > threshold)
				return minimo;

			// swap cost/newcost arrays
			int[] swap = cost;
			cost = newcost;
			newcost = swap;
		}

		// the distance is the cost for transforming all letters in both strings
		return cost[len0 - 1];
	}
	
	
	/**
	 * Same computation as levenshtein, with console tracing of the inputs and of the early exit.
	 */
	public static int levenshtein2(Object firstElement, Object secondElement, double threshold) {

		if (firstElement == null || secondElement == null)
			return -1;
		
		
		CharSequence lhs = (CharSequence) firstElement;
		CharSequence rhs = (CharSequence) secondElement;
		
		System.out.println("LHS "+lhs+" e RHS "+rhs+ " per thr "+threshold);
		
		int len0 = lhs.length() + 1;
		int len1 = rhs.length() + 1;
		
		// the array of distances
		int[] cost = new int[len0];
		int[] newcost = new int[len0];

		// initial cost of skipping prefix in String s0
		for (int i = 0; i < len0; i++)
			cost[i] = i;

		// dynamically computing the array of distances

		// transformation cost for each letter in s1
		for (int j = 1; j < len1; j++) {
			// initial cost of skipping prefix in String s1
			newcost[0] = j;
			int minimo = j;

			// transformation cost for each letter in s0
			for (int i = 1; i < len0; i++) {
				// matching current letters in both strings
				int match = (lhs.charAt(i - 1) == rhs.charAt(j - 1)) ? 0 : 1;

				// computing cost for each transformation
				int cost_replace = cost[i - 1] + match;
				int cost_insert = cost[i] + 1;
				int cost_delete = newcost[i - 1] + 1;

				// keep minimum cost
				newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
				minimo = Math.min(minimo, newcost[i]);
			}

			//threshold levenshtein: stops once every cell of the row is past the threshold
			if (minimo > threshold) {
				System.out.println("per " + j + " tutti i costi, minimo " + minimo + ", sono maggiori della threshold");
				return minimo;
			}

			// swap cost/newcost arrays
			int[] swap = cost;
			cost = newcost;
			newcost = swap;
		}

		// the distance is the cost for transforming all letters in both strings
		return cost[len0 - 1];
	}

	public static int levenshtein3(Object firstElement, Object secondElement, double threshold) {

		// Casting null is allowed, so these casts come before the null check without failing.
		CharSequence lhs = (CharSequence) firstElement;
		CharSequence rhs = (CharSequence) secondElement;
		// The threshold is truncated, e.g. 15.0 gives 15 and 2.7 gives 2.
		int thr = (int)threshold;	
		
		// Both over-limit cases return -1: a length difference above thr, or, from commons-lang3's
		// bounded distance, a distance above thr.
		if (firstElement == null || secondElement == null)
			return -1;
		else if (Math.abs(lhs.length()-rhs.length()) > thr)
			return -1;
		else return StringUtils.getLevenshteinDistance(firstElement.toString(), secondElement.toString(), thr);
	
	}

	/**
	 * Base-2 logarithm, e.g. 8 gives 3 and 12 about 3.585.
	 */
	public static double log(double value) {
		return Math.log(value) / Math.log(2);
	}

	/**
	 * Follows a chain of keys through the map, printing each tuple's pattern. The entry at
	 * position 2j+1 is the next key, and 0 ends the chain after that tuple is printed. Every key
	 * on the chain must be present in the map.
	 */
	public static ArrayList<RFD> zeroTreatment(long elemento, int j, SortedTableMap<Long, Object[]> map) {

		ArrayList<RFD> zeroRFDs = new ArrayList<RFD>();
		long index = -1;

		Object[] tupla;

		while (index != 0) {
			tupla = map.get(elemento);

			index = (Long) tupla[2 * j + 1];
			String LHSpattern = ottieniInteraTupla(tupla, j);

			System.out.print(" PATTERN: " + LHSpattern);

			if (index != 0) {
				elemento = index;
				System.out.println("Elemento: " + elemento);
			}

		}
		return zeroRFDs;

	}

}
