/*
 * Tests build plate folders in a temporary directory, each holding a tracker file and a reversal
 * folder per stimulation type. They then run PlateStimData, GroupData and Main and compare the
 * written lines or the calculated arrays with fixed values. The helpers create those files, read
 * outputs back, and call load before calculate, the same order Main uses.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AnalysisTest{

	//TIME, THEN ONE COLUMN PER STIMULATION TYPE: TYPE 1 AT 1.0 AND 2.5, TYPE 2 AT 2.0
	static final String TRACK = "0.5 0 0\n1.0 1 0\n1.5 0 0\n2.0 0 1\n2.5 1 0\n";

	@TempDir
	File dir;

	/**
	 * Calling this twice with one name and two types adds a second rev folder to the same plate,
	 * as the Main test does.
	 */
	static File plate(File group, String name, String track, int stimType, String revs) throws IOException{
		File plate = new File(group, name);
		new File(plate, stimType+"rev").mkdirs();
		Files.writeString(new File(plate, "track.dat").toPath(), track);
		Files.writeString(new File(plate, stimType+"rev/r.dat").toPath(), revs);
		return plate;
	}

	static List<String> lines(File folder, String name) throws IOException{
		return Files.readAllLines(new File(folder, name).toPath());
	}

	static PlateStimData loaded(File folder, int plateNum, int stimType) throws IOException{
		PlateStimData p = new PlateStimData(folder, plateNum, stimType);
		p.load();
		p.calculate();
		return p;
	}

	@Test
	void plateWritesDataAndSummary() throws IOException{
		// Type 1 fires at 1.0 and 2.5, whose preceding records are 0.5 and 2.0. w1 and w2 are
		// reversals, w3 with 0 is a non-response and w4 with a negative value is a rejection.
		File a = plate(dir, "plateA", TRACK, 1, "w1 0.5 2.0 a\nw2 0.5 4.0 a\nw3 0.5 0 a\nw4 2.0 -1 a\nw5 2.0 5 a\n");
		loaded(a, 1, 1).write();
		//A SECOND RUN SKIPS THE WRITTEN FILES
		loaded(a, 1, 1).write();
		assertEquals(List.of("stimNum Time plateNum plateName wormID Rdist",
				"1 1.0 1 plateA w1 2.0", "1 1.0 1 plateA w2 4.0", "2 2.5 1 plateA w5 5.0"), lines(a, "1data.dat"));
		// Stimulus 1: Rprob 2/3, mean of 2 and 4 is 3.0, sd sqrt(2), se sqrt(2)/sqrt(2)=1.0.
		// Stimulus 2: Rprob 1/1 leaves out the rejection, and one value gives NaN sd. Each row
		// ends with a space.
		assertEquals(List.of("stimNum Time numReject numNoResponse numReversal Rprob Rdist sd se",
				"1 1.0 0 1 2 0.6666666666666666 3.0 1.4142135623730951 1.0 ",
				"2 2.5 1 0 1 1.0 5.0 NaN NaN "), lines(a, "1summary.dat"));
	}

	@Test
	void recordsMatchByColumnWindowAndSign() throws IOException{
		//STIMULATION TYPE 2 AT 2.0, PRECEDING RECORD AT 1.5: ONLY TIMES WITHIN 1.5 +- 0.01 COUNT
		//LAST LINES WITHOUT NEWLINE, AND A COPY OF THE TRACKER FILE
		File a = plate(dir, "plateA", TRACK.trim(), 2, "a 1.495 -3 x\nb 1.505 0 x\nc 1.5 5 x\nd 1.48 7 x\ne 2.0 7");
		// The assertions still expect a single stimulus, so this copy adds no stimulus times.
		Files.writeString(new File(a, "copy.dat").toPath(), TRACK);
		PlateStimData p = loaded(a, 1, 2);
		assertArrayEquals(new double[][]{{2.0}, {1.5}}, p.stimTime);
		assertArrayEquals(new int[]{1}, p.numReject);
		assertArrayEquals(new int[]{1}, p.numNoResponse);
		assertArrayEquals(new int[]{1}, p.numReversal);
		assertArrayEquals(new String[][]{{"c"}}, p.id);
		assertArrayEquals(new double[][]{{5.0}}, p.data);
	}

	@Test
	void groupPoolsPlatesInOrder() throws IOException{
		PlateStimData a = loaded(plate(dir, "plateA", TRACK, 1, "w1 0.5 2.0 a\nw3 0.5 0 a\nw5 2.0 5 a\n"), 1, 1);
		// Plate B fires type 1 at 1.5 and 3.5, so the group times are (1.0+1.5)/2=1.25 and
		// (2.5+3.5)/2=3.0.
		PlateStimData b = loaded(plate(dir, "plateB", "0.5 0 0\n1.5 1 0\n2.0 0 0\n3.5 1 0\n", 1,
				"w2 0.5 4.0 a\nw4 2.0 -1 a\n"), 2, 1);
		GroupData g = new GroupData(dir, new PlateStimData[]{a, b});
		g.load();
		g.calculate();
		g.write();
		assertEquals(List.of("stimNum Time plateNum plateName wormID Rdist",
				"1 1.25 1 plateA w1 2.0", "1 1.25 2 plateB w2 4.0", "2 3.0 1 plateA w5 5.0"), lines(dir, "1data.dat"));
		assertEquals(List.of("stimNum Time numReject numNoResponse numReversal Rprob Rdist sd se",
				"1 1.25 0 1 2 0.6666666666666666 3.0 1.4142135623730951 1.0 ",
				"2 3.0 1 0 1 1.0 5.0 NaN NaN "), lines(dir, "1summary.dat"));
	}

	@Test
	void mainAnalysesEveryPlateAndTheGroupForEachStimType() throws IOException{
		// notes.txt is not a directory and must be skipped. Plates are made with b first, and
		// sorting must still make a plate 1.
		Files.writeString(new File(dir, "notes.txt").toPath(), "not a plate");
		plate(dir, "b", TRACK, 1, "w2 0.5 4.0 a\n");
		plate(dir, "b", TRACK, 2, "w6 1.5 0 a\n");
		plate(dir, "a", TRACK, 1, "w1 0.5 2.0 a\n");
		File a = plate(dir, "a", TRACK, 2, "w5 1.5 6.0 a\n");
		Main.main(new String[]{dir.getPath(), "1", "2"});
		for (String folder : new String[]{"a", "b", "."}){
			for (String name : new String[]{"1data.dat", "1summary.dat", "2data.dat", "2summary.dat"}){
				assertEquals(true, new File(new File(dir, folder), name).isFile(), folder+"/"+name);
			}
		}
		assertEquals(List.of("stimNum Time plateNum plateName wormID Rdist", "1 2.0 1 a w5 6.0"), lines(a, "2data.dat"));
		assertEquals(List.of("stimNum Time plateNum plateName wormID Rdist",
				"1 1.0 1 a w1 2.0", "1 1.0 2 b w2 4.0"), lines(dir, "1data.dat"));
		// Type 2 pools a reversal of 6.0 from a and a non-response from b, giving Rprob 0.5.
		assertEquals("1 2.0 0 1 1 0.5 6.0 NaN NaN ", lines(dir, "2summary.dat").get(1));
	}

	@Test
	void mainPrintsUsageWithoutStimType(){
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try{
			Main.main(new String[]{dir.getPath()});
		} catch (IOException e){
			throw new AssertionError(e);
		} finally{
			System.setOut(stdout);
		}
		assertEquals("Usage: java -cp target/classes Main <groupFolder> <stimType>..."+System.lineSeparator(), captured.toString());
		// Usage returns before anything is read or written, so the folder stays empty.
		assertArrayEquals(new String[0], dir.list());
	}

}
