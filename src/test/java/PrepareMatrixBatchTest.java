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
		System.setProperty("user.dir", folder.getRoot().getPath());
	}

	@After
	public void restoreUserDir() {
		System.setProperty("user.dir", userDir);
	}

	private File csv(String name, String... lines) throws IOException {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	private List<String> matrix(File csv, boolean rel, int maxThr, boolean lev, String outFolder) throws Exception {
		try (FileWriter log = new FileWriter(new File(folder.getRoot(), "log.txt"))) {
			PrepareMatrixBatch.executeDomino(csv, true, ",", "?", rel, maxThr, lev, log);
		}
		return Files.readAllLines(new File(folder.getRoot(), "datasets/matrices/" + outFolder + "/matrix_" + csv.getName()).toPath());
	}

	private static final String[] PEOPLE = { "name,age,grade", "Mario,30,a", "Maria,31,b", "Marco,70,a", "Anna,38,c" };

	@Test
	public void executeDominoWritesTheMatrixOfEachMode() throws Exception {
		File people = csv("people.csv", PEOPLE);

		assertEquals(Arrays.asList("name;age;grade", "1;1;1", "1;8;0", "2;7;1"), matrix(people, false, 0, true, "complete"));
		assertEquals(Arrays.asList("name;age;grade", "2;1;1", "2;7;1"), matrix(people, true, 0, false, "approx"));
		// every threshold 8: q-grams Mario/Maria 2, Mario/Marco 4, Mario/Anna 7; an age past 8 is stored as 9
		assertEquals(Arrays.asList("name;age;grade", "2;1;1", "4;9;0", "7;8;2", "4;9;1", "7;7;1", "7;9;2"),
				matrix(people, false, 8, false, "8"));
	}

	@Test
	public void executeDominoPrepPrintsTypesAndThresholds() throws Exception {
		File people = csv("people.csv", PEOPLE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			PrepareMatrixBatch.executeDominoPrep(people, true, ",", "?", false, 0, true);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		assertTrue(printed, printed.matches("(?s).*Label:name\t Mean: [^\t]*\t Type:S.*"));
		assertTrue(printed, printed.matches("(?s).*Label:age\t Mean: [^\t]*\t Type:I.*"));
		assertTrue(printed, printed.matches("(?s).*Label:grade\t Mean: [^\t]*\t Type:C.*"));
		assertTrue(printed, printed.contains("THRESHOLDS = [1.6,7.56,10.61]"));
	}

	private static String rows(DataFrame<Object> m) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int i = 0; i < m.length(); i++)
			rows.add(m.row(i));
		return rows.toString();
	}

	@Test
	public void createMatrixComparesEveryPairOfLoadedRows() throws Exception {
		// edit distance of the names, |n1 - n2| (null: Integer.MAX_VALUE), days between the dates
		String expected = "[[1, 2, 3, (0,1)], [5, 2147483647, 10, (0,2)], [4, 2147483647, 7, (1,2)]]";

		File f = csv("mixed.csv", "name,n,day", "Mario,3,2020-01-05", "Maria,-5,2020-01-08", "Anna,?,2020-01-15");
		assertEquals(expected, rows(PrepareMatrixBatch.createMatrix(PrepareMatrixBatch.loadDF(f.getPath(), ",", "?", true, 0))));

		File g = csv("mixed2.csv", "Mario,3,05/01/2020", "Maria,-5,08/01/2020", "Anna,?,15/01/2020");
		ObjectArrayList<Integer> dates = new ObjectArrayList<Integer>();
		dates.add(2);
		assertEquals(expected, rows(PrepareMatrixBatch.createMatrix(
				PrepareMatrixBatch.alternativeLoadDF(g.getPath(), ',', "?", false, "dd/MM/yyyy", dates))));
	}
}
