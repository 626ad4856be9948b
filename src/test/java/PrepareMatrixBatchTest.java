/*
 * Tests for PrepareMatrixBatch: the difference-matrix CSV that executeDomino writes in each mode,
 * the column types and thresholds that executeDominoPrep prints, the pairwise matrix built from
 * either loader, and the thresholded Levenshtein functions. Each test writes small CSV files into
 * a temporary folder. Before each test, user.dir is pointed at that folder, so the matrices land
 * there and can be read back; afterwards it is restored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import joinery.DataFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrepareMatrixBatchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String userDir;

	@Before
	public void moveUserDir() {
		// executeDomino writes under user.dir/datasets/matrices
		userDir = System.getProperty("user.dir");
		// Pointing user.dir at the per-test folder keeps output from different tests apart.
		System.setProperty("user.dir", folder.getRoot().getPath());
	}

	@After
	public void restoreUserDir() {
		// Restoring the saved value stops later tests from writing into a folder that has been
		// deleted.
		System.setProperty("user.dir", userDir);
	}

	/**
	 * Writes each line as one row of the file, the first line being the header when the loader is
	 * told there is one.
	 */
	private File csv(String name, String... lines) throws IOException {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	/**
	 * Runs executeDomino with a header, ',' as separator and '?' as the null marker, then returns
	 * the matrix lines it wrote. The log writer is closed before the file is read.
	 */
	private List<String> matrix(File csv, boolean rel, int maxThr, boolean lev, String outFolder) throws Exception {
		try (FileWriter log = new FileWriter(new File(folder.getRoot(), "log.txt"))) {
			PrepareMatrixBatch.executeDomino(csv, true, ",", "?", rel, maxThr, lev, log);
		}
		// The tests pass outFolder as the subfolder each mode is expected to write to: complete,
		// approx or the max threshold as text.
		return Files.readAllLines(new File(folder.getRoot(), "datasets/matrices/" + outFolder + "/matrix_" + csv.getName()).toPath());
	}

	/**
	 * Header plus four data rows, so at most six row pairs.
	 */
	private static final String[] PEOPLE = { "name,age,grade", "Mario,30,a", "Maria,31,b", "Marco,70,a", "Anna,38,b" };

	@Test
	public void executeDominoWritesTheMatrixOfEachMode() throws Exception {
		File people = csv("people.csv", PEOPLE);

		// thresholds 2.03, 8.16 and 1 (0.5 raised to 1); a distance past one is stored as threshold + 1
		assertEquals(Arrays.asList("name;age;grade", "1;1;1", "1;9;0", "3;8;1", "2;9;1", "3;7;0"),
				matrix(people, false, 0, true, "complete"));
		// relative: the age threshold becomes 100 + log2(8.16) and the age distance 8 becomes 103
		assertEquals(Arrays.asList("name;age;grade", "2;1;1", "3;103;1", "3;7;0"), matrix(people, true, 0, false, "approx"));
		// every threshold 8: q-grams Mario/Maria 2, Mario/Marco 4, Mario/Anna 7; an age past 8 is stored as 9
		assertEquals(Arrays.asList("name;age;grade", "2;1;1", "4;9;0", "7;8;1", "4;9;1", "7;7;0", "7;9;1"),
				matrix(people, false, 8, false, "8"));
	}

	@Test
	public void executeDominoComparesDateAndBooleanCellsByTheirText() throws Exception {
		File events = csv("events.csv", "day,ok,n", "2020-01-05,true,1", "2020-01-06,false,2", "2020-01-05,true,9");
		// "Sun Jan 05 ..." and "Mon Jan 06 ..." are 3 edits apart, "true" and "false" 4
		assertEquals(Arrays.asList("day;ok;n", "3;4;1", "0;0;4"), matrix(events, false, 3, true, "3"));
		// Same data with the Levenshtein flag off: only the pair of the first and third events is
		// expected.
		assertEquals(Arrays.asList("day;ok;n", "0;0;4"), matrix(events, false, 3, false, "3"));
	}

	@Test
	public void executeDominoPrepPrintsTypesAndThresholds() throws Exception {
		File people = csv("people.csv", PEOPLE);
		// a null in the first row sends the later rows through type resolution
		File gaps = csv("gaps.csv", "a,b", "?,1", "2,3", "4,5");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush makes every println reach the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			PrepareMatrixBatch.executeDominoPrep(people, true, ",", "?", false, 0, true);
			PrepareMatrixBatch.executeDominoPrep(gaps, true, ",", "?", false, 0, true);
		} finally {
			// Runs even if a call throws, so the console is always restored.
			System.setOut(console);
		}
		String printed = out.toString();
		assertTrue(printed, printed.matches("(?s).*Label:name\t Mean: [^\t]*\t Type:S.*"));
		assertTrue(printed, printed.matches("(?s).*Label:age\t Mean: [^\t]*\t Type:I.*"));
		assertTrue(printed, printed.matches("(?s).*Label:grade\t Mean: [^\t]*\t Type:C.*"));
		assertTrue(printed, printed.matches("(?s).*Label:b\t Mean: [^\t]*\t Type:I.*"));
		// every data row counts, the first one included
		assertTrue(printed, printed.contains("number of rows: 4"));
		assertTrue(printed, printed.contains("THRESHOLDS = [2.03,8.16,0.5]"));
	}

	/**
	 * Collects the frame's rows into one list so a whole matrix is compared as a single string;
	 * the last cell of each row is the pair label "(i,j)".
	 */
	private static String rows(DataFrame<Object> m) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int i = 0; i < m.length(); i++)
			rows.add(m.row(i));
		return rows.toString();
	}

	@Test
	public void createMatrixComparesEveryPairOfLoadedRows() throws Exception {
		// edit distance of the names, |n1 - n2| (null: Integer.MAX_VALUE), days between the dates
		String expected = "[[1, 8, 3, (0,1)], [5, 2147483647, 10, (0,2)], [4, 2147483647, 7, (1,2)]]";

		File f = csv("mixed.csv", "name,n,day", "Mario,3,2020-01-05", "Maria,-5,2020-01-08", "Anna,?,2020-01-15");
		// Worked values: |3 - (-5)| = 8, and 2020-01-05 to 2020-01-15 is 10 days.
		assertEquals(expected, rows(PrepareMatrixBatch.createMatrix(PrepareMatrixBatch.loadDF(f.getPath(), ",", "?", true, 0))));

		File g = csv("mixed2.csv", "Mario,3,05/01/2020", "Maria,-5,08/01/2020", "Anna,?,15/01/2020");
		ObjectArrayList<Integer> dates = new ObjectArrayList<Integer>();
		dates.add(2);
		// The header-less file with dd/MM/yyyy dates, column 2 declared as a date, must give the
		// same matrix as the first loader.
		assertEquals(expected, rows(PrepareMatrixBatch.createMatrix(
				PrepareMatrixBatch.alternativeLoadDF(g.getPath(), ',', "?", false, "dd/MM/yyyy", dates))));
	}

	@Test
	public void levenshteinStopsOnlyWhenTheWholeRowIsPastTheThreshold() {
		assertEquals(0, PrepareMatrixBatch.levenshtein("abc", "abc", 0));
		assertEquals(0, PrepareMatrixBatch.levenshtein2("abc", "abc", 1));
		// A distance of 3 is not past the threshold 3, so the full distance comes back.
		assertEquals(3, PrepareMatrixBatch.levenshtein("kitten", "sitting", 3));
		// every cell of the first row is past 0
		assertEquals(1, PrepareMatrixBatch.levenshtein("abc", "xyz", 0));
	}
}
