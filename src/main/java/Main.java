import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the analysis: every subfolder of the group folder is a plate, taken in name order. All
 * plates and the group are loaded for every stimulation type before any result is written.
 */
public class Main{

	public static void main(String[] args) throws IOException{
		if (args.length < 2){
			System.out.println("Usage: java -cp target/classes Main <groupFolder> <stimType>...");
			return;
		}
		File groupFolder = new File(args[0]);
		
		//FIND PLATES
		File[] files = groupFolder.listFiles();
		Arrays.sort(files);
		ArrayList<File> plateFolders = new ArrayList<File>();
		for (File f : files){
			if (f.isDirectory()){
				plateFolders.add(f);
			}
		}
		
		//LOAD AND CALCULATE
		PlateStimData[][] plates = new PlateStimData[args.length-1][plateFolders.size()];
		GroupData[] groups = new GroupData[args.length-1];
		for (int s = 0; s < groups.length; s++){
			for (int i = 0; i < plates[s].length; i++){
				plates[s][i] = new PlateStimData(plateFolders.get(i), i+1, Integer.parseInt(args[s+1]));
				plates[s][i].load();
				plates[s][i].calculate();
			}
			groups[s] = new GroupData(groupFolder, plates[s]);
			groups[s].load();
			groups[s].calculate();
		}
		
		//WRITE RESULTS
		for (int s = 0; s < groups.length; s++){
			for (int i = 0; i < plates[s].length; i++){
				plates[s][i].write();
			}
			groups[s].write();
		}
	}

}
