package utility;

import static org.junit.Assert.assertEquals;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;
import org.mapdb.Serializer;
import org.mapdb.SortedTableMap;
import org.mapdb.serializer.GroupSerializer;
import org.mapdb.volume.ByteArrayVol;

public class RFDTest {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void confidenceCountsEachTupleOnceWithMultiDigitLevels() {
		// byte level per column, then the id of the next tuple in that column's level (0 ends)
		TreeMap<Long, Object[]> tuple = new TreeMap<Long, Object[]>();
		// Tuple 1 has two-digit levels 11 and 12; in column C it links to tuple 2, which links to
		// tuple 3.
		tuple.put(1L, new Object[] { (byte) 11, 0L, (byte) 12, 0L, (byte) 0, 2L });
		tuple.put(2L, new Object[] { (byte) 0, 0L, (byte) 0, 0L, (byte) 0, 3L });
		tuple.put(3L, new Object[] { (byte) 1, 0L, (byte) 0, 0L, (byte) 0, 0L });
		// The sorted table lives in a byte array in memory, so no file is written.
		SortedTableMap<Long, Object[]> map = SortedTableMap
				.create(new ByteArrayVol(), Serializer.LONG, (GroupSerializer<Object[]>) (GroupSerializer) Serializer.JAVA)
				.createFrom(tuple);

		Object2IntOpenHashMap<String> mappaHash = new Object2IntOpenHashMap<String>();
		// Keys are the byte levels, each followed by a comma; the values add up to the support.
		mappaHash.put("11,12,0,", 4);
		mappaHash.put("0,0,0,", 2);

		// head tuple of each level of column C: level 0 starts at tuple 1
		ArrayList<ArrayList<Long>> vettoreColonna = new ArrayList<ArrayList<Long>>();
		vettoreColonna.add(new ArrayList<Long>());
		vettoreColonna.add(new ArrayList<Long>());
		vettoreColonna.add(new ArrayList<Long>(Arrays.asList(1L)));

		String[] colNames = { "A", "B", "C" };
		double[] thresholds = { 12, 12, 12 };
		RFD rfd = new RFD(new ConstrainedAttribute[] { new ConstrainedAttribute("A", 0, 11), new ConstrainedAttribute("B", 1, 12) },
				new ConstrainedAttribute("C", 2, 0));

		// supXY = supY = 4 + 2: tuple 3's pattern is absent and the RHS field is found past two-digit levels
		rfd.setCc(map, mappaHash, vettoreColonna, colNames, thresholds);
		assertEquals(1.0, rfd.getCc(), 0);

		// Resetting to 0 makes the second assertion check the value setCc2 computes, not the
		// earlier one.
		rfd.setCc(0);
		rfd.setCc2(map, mappaHash, vettoreColonna, colNames, thresholds, new byte[3], new char[] { 'I', 'I', 'I' });
		assertEquals(1.0, rfd.getCc(), 0);
	}
}
