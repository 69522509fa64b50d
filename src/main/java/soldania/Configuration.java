/*
 * Holds run settings and fills them from a text file whose meaningful lines come in a fixed order:
 * home path, tmp path, gnuplot path, precision, courtoisSemalImpl, memory limit, thread count.
 */
package soldania;

import java.io.BufferedReader;
import java.io.FileReader;

import util.NumberUtil;

public class Configuration
{
	public static final String ITERATIVE = "ITERATIVE";
	public static final String CALMENIX = "CALMENIX";
	
	public String tmpPath = null;
	public String homPath = null;
	public String gnuplotPath = null;
	public double precision = 0.0;
	public String courtoisSemalImpl = ITERATIVE;
	public long memoryLimitCalmenixPartB = NumberUtil.parseLongInMemoryStyle("16M");

	public int countThreads = 1;

	public void load (String filename) throws Exception
	{
		FileReader filereader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(filereader);
		int index = 0;
		String s = "";
		// Blank lines and lines starting with # are skipped without advancing index, so a comment
		// line before the paths still maps correctly; fields past the end of the file keep their
		// defaults.
		while (index < 7 && s != null)
		{
			s = reader.readLine();
			if (s != null && s.length() > 0 && s.charAt(0) != '#')
			{
				switch (index)
				{
					case 0: homPath = s; break;
					case 1: tmpPath = s; break;
					case 2: gnuplotPath = s; break;
					// A value that does not parse makes load throw.
					case 3: precision = Double.parseDouble(s); break;
					// Trimmed so trailing spaces still match ITERATIVE or CALMENIX.
					case 4: courtoisSemalImpl = s.trim(); break;
					case 5: memoryLimitCalmenixPartB = NumberUtil.parseLongInMemoryStyle(s.trim()); break;
					case 6: countThreads = Integer.parseInt(s); break;
					default:
						throw new RuntimeException("Too many lines in config. Current line cannot be handled: "+s);
				}
				index++;
			}
		}
		reader.close();
		

	}
	
	@Override
	public String toString()
	{
		return "Configuration [countThreads=" + countThreads + ", courtoisSemalImpl=" + courtoisSemalImpl + ", gnuplotPath=" + gnuplotPath + ", homPath=" + homPath + ", memoryLimitCalmenixPartB=" + memoryLimitCalmenixPartB
				+ ", precision=" + precision + ", tmpPath=" + tmpPath + "]";
	}
}
