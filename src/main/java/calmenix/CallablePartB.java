/*
 * Computes per-state probability bounds for a set of border states by solving one sparse linear
 * system through the native SuperLU bindings, either in this JVM or in a child JVM. call either
 * hands off to separateJvmCall, or builds a compressed matrix, one right-hand side per entry of
 * Nrhs, solves them all at once, and reduces each normalized solution column into min and max
 * arrays. In the separate mode the parent writes the matrix and Nrhs to files. main in a child
 * process reads them, runs call in-process, and writes a .bp answer and then a .done marker, which
 * the parent checks before loading the answer.
 */
package calmenix;

import soldania.SparseMatrix;
import soldania.SparseMatrixEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import util.KeyGenerator;
import util.StreamUtil;

/**
 * Callable class which runs method to calculate the bound
 * probability, by default in a separate JVM.
 *
 */
public class CallablePartB implements Callable<BoundProbability> {

	/**
	 * Job label: part of the temp file names in separate mode and printed in the timing line.
	 */
	private String name;
	private SparseMatrix matrix;
	/**
	 * Border state indices; each one becomes a right-hand side column with -1 at that state's row,
	 * so each must lie in 0..numStates-1.
	 */
	private int[] Nrhs;
	public boolean debug = false;
	/**
	 * When true, call runs the solve in a child JVM instead of in this process.
	 */
	public boolean separateJvmMode = true;
	/**
	 * Controls only whether call frees the native matrices, factors and statistics after reading
	 * the solution.
	 */
	private boolean destroyNeeded = true;

	public CallablePartB(String name, SparseMatrix matrix, int[] Nrhs) {
		this.name = name;
		this.matrix = matrix;
		this.Nrhs = Nrhs;
	}

	/**
	 * Copies a child process stream into a local print stream on its own thread, so the child does
	 * not block on a full output pipe.
	 */
	private static class RedirectStreamRunnable implements Runnable {

		private InputStream inputStream;
		private PrintStream printStream;

		public RedirectStreamRunnable(InputStream inputStream, PrintStream printStream) {
			this.inputStream = inputStream;
			this.printStream = printStream;
		}

		@Override
		public void run() {
			try {
				StreamUtil.redirectStream(inputStream, printStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In separate mode nothing below runs in this process; the result comes back through the .bp
	 * file.
	 */
	@Override
	public BoundProbability call() throws Exception {
		if (separateJvmMode) {
			return separateJvmCall();
		}

		long time1 = System.currentTimeMillis();

		Calmenix calmenix = new Calmenix();

		// The system is square: rows and columns both equal the number of states.
		int n, m = n = this.matrix.getNumStates();
		int nnz = calcNonZeroEntries(this.matrix);

		double[] a = new double[nnz];
		int[] asub = new int[nnz];
		// Start offsets of the compressed columns, one per state plus a closing entry that equals
		// nnz.
		int[] xa = new int[n + 1];

		int iRow = 0, iNonZero = 0, iA = 0;
		xa[0] = 0;
		// Needs nonZeros sorted by row. Each pass takes the run of entries for iRow and ends it
		// with the diagonal, so source row r becomes compressed column r. Example with two states,
		// entries (0,1,0.5), (1,0,0.3) and diagonal [0.5, 0.7]: a = [0.5, -0.5, 0.3, -0.3], asub =
		// [1, 0, 0, 1], xa = [0, 2, 4].
		while (iRow < n) {

			// fill non-diagonal elements
			for (; iNonZero < matrix.nonZeros.size(); ++iNonZero) {
				SparseMatrixEntry entry = matrix.nonZeros.get(iNonZero);
				if (entry.row != iRow)
					break;
				// Entries with a negative column are left out here and also in calcNonZeroEntries,
				// so the two counts stay equal.
				if (entry.col < 0)
					continue; // border!
				a[iA] = entry.val;
				asub[iA] = entry.col;
				++iA;
			}

			// fill diagonal element (diagonal case: row == col), diagonal value minus one
			a[iA] = this.matrix.diagonal[iRow] - 1;
			asub[iA] = iRow;
			// update iterator
			++iA;
			// go to the next row
			++iRow;
			// and remember start of its column values
			xa[iRow] = iA;
		}
		// closing element of the column starts array
		xa[iRow] = iA;

		// A mismatch means some entries were not used by the row walk, for example when nonZeros
		// is not sorted by row.
		if (iA != nnz) {
			throw new RuntimeException();
		}

		// Because entries are grouped by source row but passed in column-compressed form, the
		// solver sees the transpose of the stored matrix, with one subtracted from each diagonal
		// entry.
		int A_pt = calmenix.dCreateCompColMatrix(m, n, nnz, a, asub, xa,
				Stype_t.SLU_NC, Dtype_t.SLU_D, Mtype_t.SLU_GE);

		int nrhs = n;

		if (this.debug) {
			System.out.println("Trying to allocate matrix B: m*nrhs? = " + m
					+ "*" + nrhs + "=" + (m * nrhs));
		}
		// Column-major dense block, m rows by one column per border state, all zero except the -1
		// entries set below.
		double[] rhs = new double[m * this.Nrhs.length];

		// set -1 entries in B matrix
		for (int i = 0; i < this.Nrhs.length; i++) {
			// nrhs equals m here, so column i starts at i*m. With m = 5 and Nrhs = {2, 4}, indices
			// 2 and 9 are set to -1.
			rhs[i * nrhs + this.Nrhs[i]] = -1;
		}

		int B_pt = calmenix.dCreateDenseMatrix(m, this.Nrhs.length, rhs, m,
				Stype_t.SLU_DN, Dtype_t.SLU_D, Mtype_t.SLU_GE);

		int[] perm_r = new int[m];
		int[] perm_c = new int[n];

		int refOptions;

		refOptions = calmenix.getDefaultOptions();
		// Natural ordering keeps the column order as built, with no fill-reducing permutation.
		calmenix.optionsSetColPerm(refOptions, Enums.ColpermT.NATURAL.ordinal());

		int statPointer = calmenix.statInit();

		int[] refL = new int[1];
		int[] refU = new int[1];
		int[] infoHolder = new int[1];

		// The factors come back through refL and refU, the status through infoHolder, and the
		// solutions are written into B_pt in place of the right-hand sides.
		calmenix.dgssv(refOptions, A_pt, perm_c, perm_r, refL, refU, B_pt,
				statPointer, infoHolder);

		if (this.debug)
			System.out.println("Call dgssv is done from Java code.");
		// A nonzero info means the factorization failed, so B holds no solution.
		if (infoHolder[0] != 0)
			throw new Exception("dgssv failed with info = " + infoHolder[0]);

		// Same column-major layout as rhs, now holding one solution column per border state.
		double[] Bjava = new double[rhs.length];
		calmenix.dDenseMatrixToJava(B_pt, Bjava);

		// Bjava[i * N + j] - contains entry of the i-th right-hand side
		// for the j-th state.

		int N = this.matrix.getNumStates();
		double[] pMin = new double[N];
		// The starting values 2 and -1 lie outside [0, 1], so the first normalized column always
		// replaces them.
		Arrays.fill(pMin, 2.0);

		double[] pMax = new double[N];
		Arrays.fill(pMax, -1.0);

		// Bjava.length / N is the number of border states. Each column is divided by its own sum,
		// so it adds up to one. For example [1, 3] becomes [0.25, 0.75], which then widens the
		// per-state min and max.
		for (int i = 0; i < Bjava.length / N; i++) {
			double sum = 0;
			for (int j = 0; j < N; j++)
				sum += Bjava[i * N + j];
			for (int j = 0; j < N; j++) {
				pMin[j] = Math.min(pMin[j], Bjava[i * N + j] / sum);
				pMax[j] = Math.max(pMax[j], Bjava[i * N + j] / sum);
			}
		}

		// The in-process path from main and the jobs from CourtoisSemalCalmenix both clear this
		// flag, so in those runs the native storage is not freed here.
		if (destroyNeeded) {
			calmenix.destroyCompColMatrix(A_pt);
			calmenix.destroySuperMatrixStore(B_pt);

			calmenix.destroySuperNodeMatrix(refL[0]);
			calmenix.destroyCompColMatrix(refU[0]);
			calmenix.statFree(statPointer);

			if (this.debug)
				System.out.println("Deallocate storage done.");
		}

		// put to bounds probabilities
		BoundProbability answer = new BoundProbability();
		answer.pMax = pMax;
		answer.pMin = pMin;

		long time2 = System.currentTimeMillis();

		System.out.printf("Job [name=%s, n=%d, Nrhs.len=%d] time = %.3f sec.\n",
				this.name, n, this.Nrhs.length, (time2-time1)/1000.0);

		return answer;
	}

	private BoundProbability separateJvmCall() throws Exception {
		// The random key keeps file names apart when jobs with the same name run at the same time.
		String key = KeyGenerator.generateKey();
		String id = this.name + "_" + key;

		// Location of this class's code: a jar file or a class directory. It is reused as the
		// child's classpath and decides where the temp directory goes.
		File classpath = new File(CallablePartB.class.getProtectionDomain().getCodeSource().getLocation().toURI());

		File rootDir;
		if (classpath.getName().endsWith(".jar")) {
			rootDir = classpath.getParentFile();
		} else {
			rootDir = classpath;
		}

		File directory = new File(rootDir, "calmenix-temp");
		// The return value is not checked; if the directory is missing, writing the input files
		// fails instead.
		directory.mkdirs();

		List<String> files = prepareInputFiles(new File(directory, id).getAbsolutePath());

		String javaLibraryPath = System.getProperty("java.library.path");
		// The child gets the same native library path and classpath, so it can load superlujni and
		// run main with the id and the absolute directory.
		String[] command = { "java", "-Djava.library.path=" + javaLibraryPath,
				"-cp", classpath.getAbsolutePath(),
				"calmenix.CallablePartB",
				"-id", id,
				"-d", directory.getAbsolutePath() };

		System.out.println("Command: " + String.join(" ", command));

		Process process = Runtime.getRuntime().exec(command);
		// Both output and error streams are drained at the same time; an unread pipe could stall
		// the child before it exits.
		Thread th = new Thread(new RedirectStreamRunnable(process.getInputStream(), System.out));
		Thread thErr = new Thread(new RedirectStreamRunnable(process.getErrorStream(), System.err));
		th.start();
		thErr.start();

		// A zero exit code is not enough: the .done marker must also exist, and main creates it
		// only after the .bp file is saved.
		int value = process.waitFor();

		if (value == 0) {
			th.join();
			thErr.join();

			File doneFile = new File(directory, id + ".done");

			if (!doneFile.exists()) {
				throw new Exception("Done file is not found: " + doneFile.getAbsolutePath());
			}

			files.add(doneFile.getAbsolutePath());

			File answerFile = new File(directory, id + ".bp");

			// The answer is loaded before the temp files are deleted, so a failed load keeps the
			// inputs and outputs on disk.
			if (answerFile.exists()) {
				files.add(answerFile.getAbsolutePath());

				BoundProbability bp = new BoundProbability();
				bp.load(answerFile.getAbsolutePath());

				// Files are deleted only on success. On any failure they stay in calmenix-temp.
				for (String file : files) {
					new File(file).delete();
				}
				return bp;
			} else {
				throw new Exception("Answer file does not exist: " + answerFile.getAbsolutePath());
			}
		}
		// A non-zero exit leaves all temp files in place and only prints the code before throwing.
		System.out.println("Returned value is : " + value);
		throw new Exception("Error while starting/running separate JVM");
	}

	/**
	 * Writes the matrix as <id>.tra and the border states as <id>.sludat. The paths are returned
	 * so the caller can delete them later together with the outputs.
	 */
	private List<String> prepareInputFiles(String id) throws Exception {
		List<String> listFiles = new ArrayList<String>();

		String name = id + ".tra";
		this.matrix.save(name);
		listFiles.add(name);

		Sludat sludat = new Sludat();
		sludat.Nrhs = this.Nrhs;
		name = id + ".sludat";
		sludat.saveSLUDAT(name);
		listFiles.add(name);

		return listFiles;
	}

	/**
	 * Counts stored entries with a non-negative column plus one diagonal slot per state. This
	 * matches the size filled by call, which always adds a diagonal entry even for a zero
	 * diagonal.
	 */
	public static int calcNonZeroEntries(SparseMatrix matrix) {
		int count = 0;
		int N = matrix.getNumStates();
		for (int iNonZero = 0; iNonZero < matrix.nonZeros.size(); ++iNonZero) {
			SparseMatrixEntry entry = matrix.nonZeros.get(iNonZero);
			if (entry.col < 0)
				continue; // border!
			++count;
		}
		// care of diagonals
		count += N;
		return count;
	}

	/**
	 * Child-process entry point for separateJvmCall. Without an id it does nothing; otherwise it
	 * solves in-process and writes <id>.bp and then <id>.done.
	 */
	public static void main(String[] args) throws Exception {
		PrintWriter pw = new PrintWriter(System.out);

		if (args.length < 1) {
			pw.println("usage: " + CallablePartB.class.getName() + " -id <id> [-d <directory_name>] [-debug]");
			pw.println("\n\t\tDescription of I/O:");
			pw.println("\t input  files : <id>.tra, <id>.sludat : should be present");
			pw.println("\t output files : <id>.bp (in the same directory)");
			pw.println("\t              : <id>.done (in the same directory) [boolean indicator]");
			pw.println("\n\t developer: Jane Doe, Example University, 2010, jdoe@university.example");
			pw.flush();
			return;
		}
		String id = null;
		String directory = null;
		boolean debug = false;

		for (int i = 0; i < args.length; i++) {
			String command = args[i];
			// A bare "-" or an argument without a leading minus ends the run after printing a
			// message, with exit code zero.
			if (command.length() <= 1 || !command.startsWith("-")) {
				pw.println("ERR. Invalid command format: '" + command + "'. "
						+ "Command should begin with minus-char. Please read help instructions.");
				pw.flush();
				return;
			}

			command = command.substring(1);

			if (command.equals("id")) {
				// -id and -d take the next argument as their value; if either is the last
				// argument, the index runs past the end of args.
				id = args[++i];
			} else if (command.equals("d")) {
				directory = args[++i];
			} else if (command.equals("debug")) {
				debug = true;
			} else {
				pw.println("ERR. Unknown command: " + command);
				pw.flush();
				return;
			}
		}

		if (id != null) {
			String prefixPath = directory == null ? "" : directory + File.separatorChar;

			SparseMatrix matrix = new SparseMatrix();
			matrix.loadTRA(prefixPath + id + ".tra");

			Sludat sludat = new Sludat();
			sludat.loadSLUDAT(prefixPath + id + ".sludat");

			// The name is null, so the timing line in call prints it as null.
			CallablePartB callablePartB = new CallablePartB(null, matrix, sludat.Nrhs);
			callablePartB.separateJvmMode = false;
			callablePartB.debug = debug;
			callablePartB.destroyNeeded = false;

			BoundProbability bp = callablePartB.call();
			// The answer is saved before the marker exists, so a parent that sees .done can read a
			// complete .bp.
			bp.save(prefixPath + id + ".bp");

			File doneFile = new File(prefixPath + id + ".done");
			// A stale marker from an earlier run is removed first, so the new one can only come
			// from this run.
			if (doneFile.exists()) {
				System.out.println("File " + doneFile + " exists! Deleting..");
				doneFile.delete();
				if (doneFile.exists()) {
					throw new Exception("File " + doneFile + " cannot be deleted!");
				} else {
					System.out.println("File " + doneFile + " deleted.");
				}
			}

			// createNewFile returns false if the file already exists; the exists check right after
			// turns a failed creation into an exception.
			doneFile.createNewFile();
			if (!doneFile.exists()) {
				throw new Exception("File " + doneFile + " cannot be created!");
			}
		}
	}

	/**
	 * Read and write access to the flag that decides whether call frees native storage.
	 */
	public boolean isDestroyNeeded() {
		return destroyNeeded;
	}

	public void setDestroyNeeded(boolean destroyNeeded) {
		this.destroyNeeded = destroyNeeded;
	}
}
