/*
 * Runs in one of two modes chosen by the arguments: "-e model" exports a model and exits, while
 * otherwise the program loads a configuration file found beside its own code, builds a Lyapunov
 * object for the chosen function type and computes the steady state region. With exactly three
 * arguments only the window chain is saved; with more, bounds are computed and four plots are
 * drawn. The configuration is loaded before the argument count is checked.
 */
package soldania;

import soldania.parser.Model;

import java.net.URISyntaxException;

/**
 * Soldania main class.
 */
public class Soldania {

	public static final String version = "0.3.3";				// version number

	public static final String date = "09-22-2010";	// date of last change

	public static void main(String[] args) {
		// print welcome screen
		System.out.println("Soldania " + version + " (" + date + ")");
		System.out.println("(c) Jane Roe, 2010, EMail: jane.roe@university.example");
		System.out.println("    Example University");
		System.out.println();

		// Export mode runs before any configuration is read, so it works without a config file.
		// The output name drops the last four characters and appends ".sm", e.g. "net.tcm" becomes
		// "net.sm".
		if (args.length == 2 && args[0].equalsIgnoreCase("-e")) {
			String modelFile = args[1];
			String prismFile = args[1].substring(0, args[1].length() - 4) + ".sm";
			try {
				Model model = new Model();
				model.load(modelFile);
				model.exportToPrism(prismFile);

				System.out.println("Model successfully exported to Infamy.");
			} catch (Exception e) {
				System.out.println("Failed to export model " + modelFile + ".");
				System.out.println(e.getMessage());
				System.exit(-1);
			}

			System.exit(0);
		}

		// load config file

		String configPath = null;

		try {
			// Location of the running code: the jar file, or the class directory when run
			// unpacked.
			configPath = Soldania.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
		} catch (URISyntaxException e) {
			System.out.println("Error: Can not determine root directory.");
			System.exit(-1);
		}

		// A jar "soldania.jar" maps to "soldania.config" beside it; a directory gets
		// "soldania.config" appended.
		if (configPath.endsWith(".jar")) {
			configPath = configPath.substring(0, configPath.length() - 4) + ".config";
		} else {
			configPath += "soldania.config";
		}

		Configuration config = new Configuration();

		try {
			config.load(configPath);
			System.out.println("Configuration loaded: " + config);
		} catch (Exception e) {
			System.out.println("Error: Can not parse soldania.config [by path " + configPath + "]");
			System.exit(-1);
		}

		// parse command line
		if (args.length < 3) {
			// Reached only after the configuration loaded, so a missing config file stops the
			// program before this usage text can appear.
			System.out.println("Usage: soldania model.tcm {L1|L2|L3|USER} epsilon [var1 [var2] {GRAY|COLOR}]");
			System.out.println("or (Infamy Export): soldania -e model.tcm");
			System.exit(0);
		}

		String modelFile = args[0];

		Lyapunov.LyapunovFunction lyapunovf = null;

		if (args[1].equalsIgnoreCase("L1")) {
			lyapunovf = Lyapunov.LyapunovFunction.LF_L1_NORM;
		} else if (args[1].equalsIgnoreCase("L2")) {
			lyapunovf = Lyapunov.LyapunovFunction.LF_SQUARED_L2_NORM;
		} else if (args[1].equalsIgnoreCase("L3")) {
			lyapunovf = Lyapunov.LyapunovFunction.LF_CUBIC_L3_NORM;
		} else if (args[1].equalsIgnoreCase("USER")) {
			lyapunovf = Lyapunov.LyapunovFunction.LF_USER;
		} else {
			// Exits here, so lyapunovf is never null past this point.
			System.out.println("Unknown Lyapunov function type \"" + args[1]
					+ "\", expected L1, L2, L3 or USER.");
			System.exit(-1);
		}

		// A non-numeric epsilon throws NumberFormatException outside any try block, ending the
		// program.
		double epsilon = Double.parseDouble(args[2]);

		String var1 = null, var2 = null;
		boolean twod = false;
		boolean gray = false;

		// The palette is always the last argument. With four arguments, args[3] serves as both
		// var1 and palette; five give var1 and palette; six or more add var2 = args[4] and switch
		// to 2D plots.
		if (args.length > 3) {
			var1 = args[3];

			if (args.length > 5) {
				var2 = args[4];
				twod = true;
			}

			if (args[args.length - 1].equalsIgnoreCase("GRAY")) {
				gray = true;
			} else if (args[args.length - 1].equalsIgnoreCase("COLOR")) {
				gray = false;
			} else {
				System.out.println("Unknown palette \"" + args[args.length - 1]
						+ "\", expected GRAY or COLOR.");
				System.exit(-1);
			}
		}

		// load model
		try {
			Model model = new Model();
			model.load(modelFile);
			// Drops a four-character extension, so "net.tcm" yields "net.dat", "net_min.ps" and so
			// on.
			String modelName = modelFile.substring(0, modelFile.length() - 4);

			Lyapunov lyapunov = new Lyapunov(config, model, lyapunovf);

			// compute steady state region
			long start = System.currentTimeMillis();

			// Exactly three arguments selects window-only mode. The region method then saves the
			// uniformized chain under "net.dtmc" and returns before computing bounds.
			lyapunov.computeSteadyStateRegion(epsilon, modelName + ".dat", args.length == 3);
			
			long end = System.currentTimeMillis();
			long rtime = end - start;

			System.out.println();
			System.out.println("Total runtime : " + rtime + " msec");
			System.out.println();

			if(args.length == 3){
				System.exit(0);
			}
			
			if (twod) {
				Plotter.plot(config, lyapunov, model, modelName + "_min.ps", var1, var2, Plotter.PlotType.PLOT_MIN, gray);
				Plotter.plot(config, lyapunov, model, modelName + "_max.ps", var1, var2, Plotter.PlotType.PLOT_MAX, gray);
				Plotter.plot(config, lyapunov, model, modelName + "_diff.ps", var1, var2, Plotter.PlotType.PLOT_DIFF, gray);
				Plotter.plot(config, lyapunov, model, modelName + "_win.ps", var1, var2, Plotter.PlotType.PLOT_WINDOW, gray);
			} else {
				// 1D plots take no palette, so gray is unused here.
				Plotter.plot(config, lyapunov, model, modelName + "_min.ps", var1, Plotter.PlotType.PLOT_MIN);
				Plotter.plot(config, lyapunov, model, modelName + "_max.ps", var1, Plotter.PlotType.PLOT_MAX);
				Plotter.plot(config, lyapunov, model, modelName + "_diff.ps", var1, Plotter.PlotType.PLOT_DIFF);
				Plotter.plot(config, lyapunov, model, modelName + "_win.ps", var1, Plotter.PlotType.PLOT_WINDOW);
			}
		} catch (Exception e) {
			System.out.println();
			System.out.println("******************** ERROR ********************");
			// Errors are printed to standard output and main returns normally, without a nonzero
			// exit status.
			e.printStackTrace(System.out);
		}
	}
}
