/*
 * Pools the per-stimulation results of several plates into one group, recomputes the statistics
 * over the pooled values and writes two space-separated tables into the group folder. The caller
 * builds it from plates that are already loaded and calculated, then calls load, calculate and
 * write in that order, because each step reads arrays the previous one fills. The stimulation
 * count and stimType come from the first plate, and every other plate is indexed with that same
 * count.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class GroupData {

	File folder;
	String groupName;
	int stimType;
	
	/**
	 * Stimulation times averaged over the plates, one entry per stimulation.
	 */
	double[] stimTime;
	int[][] plateNum; //rows correspond to stimulation and column for individual reversal event
	String[][] plateName;
	String[][] id;
	double[][] data;
	
	int[] numReject;
	int[] numNoResponse;
	int[] numReversal;
	double[] Rprob;
	double[][] Rdist;//average, standard deviation, standard error
	
	PlateStimData[] plates;
	
	public GroupData (File groupFolder, PlateStimData[] plateData){
		folder = groupFolder;
		groupName = folder.getName();
		// plateData needs at least one plate; its first entry sets the stim type for the whole
		// group.
		stimType = plateData[0].stimType;
		plates = plateData;
	}
	
	public void load(){
		
		//AVERAGE STIMULATION TIMES BETWEEN PLATES
		stimTime = new double[plates[0].stimTime[0].length];
		for (int i = 0; i < stimTime.length; i++){
			stimTime[i] = 0.0;
			for (int j = 0; j < plates.length; j++){
				// Only row 0 of each plate's stimTime, the stimulation time itself, is averaged;
				// plate times 10.0 and 10.4 give 10.2.
				stimTime[i] = stimTime[i] + plates[j].stimTime[0][i];
			}
			stimTime[i] = stimTime[i]/plates.length;
		}
		
		//REJECT/NO RESPONSE/REVERSAL
		numReject = new int[stimTime.length];
		for (int i = 0; i < stimTime.length; i++){
			numReject[i] = 0;
			for (int j = 0; j < plates.length; j++){
				numReject[i] = numReject[i] + plates[j].numReject[i];
			}
		}
		
		numNoResponse = new int[stimTime.length];
		for (int i = 0; i < stimTime.length; i++){
			numNoResponse[i] = 0;
			for (int j = 0; j < plates.length; j++){
				numNoResponse[i] = numNoResponse[i] + plates[j].numNoResponse[i];
			}
		}
		
		numReversal = new int[stimTime.length];
		for (int i = 0; i < stimTime.length; i++){
			numReversal[i] = 0;
			for (int j = 0; j < plates.length; j++){
				numReversal[i] = numReversal[i] + plates[j].numReversal[i];
			}
		}
		
		//REVERSALS AND WORM IDS AND PLATE NUMBERS
		plateNum = new int[stimTime.length][];
		plateName = new String[stimTime.length][];
		id = new String[stimTime.length][];
		data = new double[stimTime.length][];
		
		for (int i = 0; i < stimTime.length; i++){
			// Each row is sized by the pooled reversal count so the plates' entries fit end to
			// end.
			plateNum[i] = new int[numReversal[i]];
			plateName[i] = new String[numReversal[i]];
			id[i] = new String[numReversal[i]];
			data[i] = new double[numReversal[i]];
		
			// platesum marks where the current plate's block starts in the row; with 2 reversals
			// on plate A and 3 on plate B, A fills slots 0-1 and B fills slots 2-4.
			int platesum = 0;			
			for (int j = 0; j < plates.length; j++){	
				for(int k = 0; k < plates[j].numReversal[i]; k++){
					plateNum[i][platesum + k] = plates[j].plateNum;
					plateName[i][platesum + k] = plates[j].plateName;
					id[i][platesum + k] = plates[j].id[i][k];
					data[i][platesum + k] = plates[j].data[i][k];
				}
				platesum = platesum + plates[j].numReversal[i];
			}
		}
		
	}

	public void calculate(){
		
		Rprob = new double[stimTime.length];
		Rdist = new double[stimTime.length][3];
		
		for(int i = 0; i < stimTime.length; i++){
			//Reversal Probability
			Rprob[i] = numReversal[i]/(double)(numReversal[i] + numNoResponse[i]);
			//Average, standard deviation, standard error
			double sum = 0;
			for (int j = 0; j < data[i].length; j++){
				sum = sum + data[i][j];
			}
			Rdist[i][0] = sum/data[i].length;
			double sqdiffsum = 0;
			for (int j = 0; j < data[i].length; j++){
				sqdiffsum = sqdiffsum + Math.pow((Rdist[i][0]-data[i][j]),2);
			}
			// Sample standard deviation with n-1; for values 2 and 4 the mean is 3, the squared
			// differences sum to 2, sd is about 1.414 and se is 1.
			Rdist[i][1] = Math.sqrt(sqdiffsum/(data[i].length-1));
			Rdist[i][2] = Rdist[i][1]/Math.sqrt(data[i].length);
		}
		
	}

	public void write() throws IOException{
		PrintWriter out = null;
		try{
			// The name starts with stimType, e.g. 2data.dat; PlateStimData.countStims skips names
			// of this form when it looks for tracker files.
			out = new PrintWriter(new FileWriter(folder.getAbsolutePath()+"/"+stimType+"data.dat"));
			out.println("stimNum Time plateNum plateName wormID Rdist");
			for(int i = 0; i < data.length; i++){
				for(int j = 0; j < data[i].length; j++){
					out.print(i+1+" ");
					out.print(stimTime[i]+" ");
					out.print(plateNum[i][j]+" ");
					out.print(plateName[i][j]+" ");
					out.print(id[i][j]+" ");
					out.println(data[i][j]);
				}
			}
		} finally{
			 if (out != null) out.close();
		}
		// out is reused here; the first writer was already closed by the finally block above.
		try{	
			out = new PrintWriter(new FileWriter(folder.getAbsolutePath()+"/"+stimType+"summary.dat"));
			out.println("stimNum Time numReject numNoResponse numReversal Rprob Rdist sd se");
			for(int i = 0; i < data.length; i++){
				out.print(i+1+" ");
				out.print(stimTime[i]+" ");
				out.print(numReject[i]+" ");
				out.print(numNoResponse[i]+" ");
				out.print(numReversal[i]+" ");
				out.print(Rprob[i]+" ");
				out.print(Rdist[i][0]+" ");
				out.print(Rdist[i][1]+" ");
				out.println(Rdist[i][2]+" ");
			}
		} finally{
			 if (out != null) out.close();
		}
	}

}
