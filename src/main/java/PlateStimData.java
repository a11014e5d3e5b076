/*
 * Reads one plate's tracker records and per-worm reversal files for one stimulation column, counts
 * the responses to each stimulation, computes reversal probability and distance statistics, and
 * writes them as two tables into the plate folder. load runs countStims, countRevs and collectRevs
 * in a fixed order: the stimulation times size every later array, and the reversal counts size the
 * arrays collectRevs fills. calculate needs load first, and write needs calculate. GroupData reads
 * these arrays directly when it pools plates.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

public class PlateStimData{

	File folder;
	int plateNum;
	String plateName;
	int stimType;
	
	double[][] stimTime;//row 0 is stimulation time, row 1 is time of the preceding record
	String[][] id;
	double[][] data;
	
	int[] numReject;
	int[] numNoResponse;
	int[] numReversal;
	double[] Rprob;
	double[][] Rdist;//average, standard deviation, standard error
	
	
	public PlateStimData(File expFolder, int passPlateNum, int passStim){
		folder = expFolder;
		plateNum = passPlateNum;
		plateName = folder.getName();
		stimType = passStim;
	}

	
	/**
	 * Stores the worm name and distance of each positive-distance line by stimulation; it uses the
	 * same files, time window and sign test as countRevs, which is what lets numReversal size each
	 * row.
	 */
	public void collectRevs() throws IOException{
		
		int[] index = new int[stimTime[0].length];
		
		data = new double[stimTime[0].length][];
		id = new String[stimTime[0].length][];
		for (int i = 0; i < stimTime[0].length; i++){
			data[i] = new double[numReversal[i]];
			id[i] = new String[numReversal[i]];
			index[i] = 0;
		}

	
		// Reversal files sit in a subfolder named stimType plus rev, e.g. 2rev; each line starts
		// with a worm name, a time and a distance.
		File stimFolder = new File(folder.getAbsolutePath()+"/"+stimType+"rev");
		Scanner in=null;
		
		for(File f : stimFolder.listFiles()){
			try{ 
				in = new Scanner(new BufferedReader(new FileReader(f)));
				while(in.hasNext()){
					String worm=in.next();
					double time = in.nextDouble();
					double dist = in.nextDouble();
					for(int i = 0; i < stimTime[0].length; i++){
						// A line belongs to stimulation i when its time lies within 0.01 of the
						// record before that stimulation; a preceding time of 10.0 matches 10.005
						// but not 10.02.
						if (time > stimTime[1][i]-.01 && time < stimTime[1][i]+.01){
							if (dist > 0){
								id[i][index[i]] = worm;
								data[i][index[i]] = dist;
								index[i]++;
							}
						}
					}
					// Drops any remaining tokens on the line so the next read starts at a worm
					// name.
					if (in.hasNextLine()) in.nextLine();
				}	
			} finally {
				if (in != null) in.close();
			}
		}
	}
	
		
	public void countRevs() throws IOException{
		
		numReject = new int[stimTime[0].length];
		numNoResponse = new int[stimTime[0].length];
		numReversal = new int[stimTime[0].length];
		for (int i = 0; i < stimTime[0].length; i++){
			numReject[i] = 0;
			numNoResponse[i] = 0;
			numReversal[i] = 0;
		}

		File stimFolder = new File(folder.getAbsolutePath()+"/"+stimType+"rev");
		Scanner in=null;
		
		for(File f : stimFolder.listFiles()){
			try{ 
				in = new Scanner(new BufferedReader(new FileReader(f)));
				while(in.hasNext()){
					in.next(); // worm
					double time = in.nextDouble();
					double dist = in.nextDouble();
					for(int i = 0; i < stimTime[0].length; i++){
						if (time > stimTime[1][i]-.01 && time < stimTime[1][i]+.01){
							// Negative distance counts as a reject, positive as a reversal and
							// zero as no response.
							if (dist < 0){
								numReject[i]++;
							} else if (dist > 0){
								numReversal[i]++;
							} else{
								numNoResponse[i]++;
							}
						}
					}
					if (in.hasNextLine()) in.nextLine();
				}	
			} finally {
				if (in != null) in.close();
			}
		}
	}
	
	
	public void countStims() throws IOException{
		Scanner in = null;
		int counter = 0;
		int index = 0;
		double previousTime = 0; 
		
		for (File f : folder.listFiles()){
			// The written <stimType>data.dat and <stimType>summary.dat files are not tracker files.
			// Each tracker file is read alone; the last one read gives the stimulation times.
			if(f.getName().contains(".dat") && !f.getName().matches("\\d+(data|summary)\\.dat")){
				counter = 0;
				index = 0;
				previousTime = 0;
				try{
					in= new Scanner(new BufferedReader(new FileReader(f.getAbsolutePath())));
					
					while(in.hasNext()){
						// Counts lines whose flag is 1; skipping stimType tokens, the time plus
						// stimType-1 earlier columns, reaches the same column the second pass
						// reads after its time.
						for(int i = 0; i < stimType; i++){
							in.next();//skipping to proper stimulation type
						}
						if (in.nextInt() == 1){
							counter++;
						}
						if (in.hasNextLine()) in.nextLine();
					}
					in.close();
					
					// The arrays are sized from this file's count, so a second pass over the file
					// fills them.
					stimTime = new double[2][counter];
					in= new Scanner(new BufferedReader(new FileReader(f.getAbsolutePath())));
					
					while(in.hasNext()){
						double currentTime = in.nextDouble();
						for(int i = 0; i < stimType-1; i++){
							in.next();//skipping to proper stimulation type
						}
						if (in.nextInt() == 1){
							stimTime[0][index] = currentTime;
							// previousTime holds the time of the line before; for lines at 10.0
							// with flag 0 and 10.5 with flag 1, row 0 gets 10.5 and row 1 gets
							// 10.0. A flag on the first line pairs with 0.
							stimTime[1][index] = previousTime;
							index++;
						}
						previousTime = currentTime;
						if (in.hasNextLine()) in.nextLine();
					}
				} finally {
					if (in != null) in.close();
				}
			}
		}
	}
	
	
	public void load() throws IOException{

		//COUNT STIMULATIONS
		countStims();
		
		//COUNT REVERSALS
		countRevs();
		
		//COLLECT REVERSALS
		collectRevs();
	}
	
	
	public void calculate(){
		
		Rprob = new double[stimTime[0].length];
		Rdist = new double[stimTime[0].length][3];
		
		for(int i = 0; i < stimTime[0].length; i++){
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
			// With one reversal the divisor is 0, so sd and se become NaN; with none the mean is
			// NaN as well.
			Rdist[i][1] = Math.sqrt(sqdiffsum/(data[i].length-1));
			Rdist[i][2] = Rdist[i][1]/Math.sqrt(data[i].length);
		}
		
	}
	
	public void write() throws IOException{
		PrintWriter out = null;
		try{
			// countStims leaves names like 2data.dat out of the tracker files it reads.
			out = new PrintWriter(new FileWriter(folder.getAbsolutePath()+"/"+stimType+"data.dat"));
			out.println("stimNum Time plateNum plateName wormID Rdist");
			for(int i = 0; i < data.length; i++){
				for(int j = 0; j < data[i].length; j++){
					out.print(i+1+" ");
					out.print(stimTime[0][i]+" ");
					out.print(plateNum+" ");
					out.print(plateName+" ");
					out.print(id[i][j]+" ");
					out.println(data[i][j]);
				}
			}
		} finally{
			 if (out != null) out.close();
		}
		try{	
			out = new PrintWriter(new FileWriter(folder.getAbsolutePath()+"/"+stimType+"summary.dat"));
			out.println("stimNum Time numReject numNoResponse numReversal Rprob Rdist sd se");
			for(int i = 0; i < data.length; i++){
				out.print(i+1+" ");
				out.print(stimTime[0][i]+" ");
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
