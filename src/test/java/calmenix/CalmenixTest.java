/*
 * Checks the Java side of the native SuperLU binding against small hand-worked cases. Default
 * options read back from native code must equal the Java defaults, and options sent into native
 * code must read back unchanged. dgssv must solve a 2x2 system and report a singular one. The
 * bound and border files must read back what was saved. Each test makes its own Calmenix and
 * writes any files into a per-test temporary folder.
 */
package calmenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JNI library superlujni and the files the child solver shares.
 */
public class CalmenixTest
{
	/**
	 * A fresh folder is made before each test and deleted after it, so the .bp, .sludat and bad
	 * files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void nativeDefaultOptionsEqualJavaDefaults()
	{
		Calmenix calmenix = new Calmenix();
		CalmenixOptions result = new CalmenixOptions();
		// getDefaultOptions yields an int handle to native options; optionsToJava copies their
		// fields into result, which equals then compares field by field with the Java defaults.
		calmenix.optionsToJava(calmenix.getDefaultOptions(), result);
		assertEquals(CalmenixOptions.getDefaultOptions(), result);
	}

	@Test
	public void optionsSurviveTheTripThroughNativeCode()
	{
		Calmenix calmenix = new Calmenix();
		CalmenixOptions options = new CalmenixOptions();
		// Values away from the defaults in three enums and two numbers, so a field lost or swapped
		// on the way through native code makes equals fail.
		options.setColPerm(Enums.ColpermT.MMD_AT_PLUS_A);
		options.setRowPerm(Enums.RowpermT.LargeDiag_MC64);
		options.setIluMilu(Enums.MiluT.SMILU_3);
		options.setDiagPivotThresh(0.25);
		options.setIluDropRule(7);
		CalmenixOptions result = new CalmenixOptions();
		int handle = calmenix.convertToPointer(options);
		calmenix.optionsToJava(handle, result);
		assertEquals(options, result);

		// The enum crosses as its ordinal, which is why Enums keeps SuperLU's constant order; the
		// handle is changed in place and read again.
		calmenix.optionsSetColPerm(handle, Enums.ColpermT.COLAMD.ordinal());
		calmenix.optionsToJava(handle, result);
		assertEquals(Enums.ColpermT.COLAMD, result.getColPerm());
	}

	@Test
	public void dgssvSolvesAndReportsSingularity()
	{
		Calmenix calmenix = new Calmenix();
		assertEquals(0, calmenix.test1());

		// [[2, 0], [1, 4]] x = (2, 9) gives x = (1, 2); column-wise storage
		int A = calmenix.dCreateCompColMatrix(2, 2, 3, new double[] { 2, 1, 4 }, new int[] { 0, 1, 1 },
				new int[] { 0, 2, 3 }, Stype_t.SLU_NC, Dtype_t.SLU_D, Mtype_t.SLU_GE);
		// colptr {0, 2, 3} puts 2 and 1 (rows 0 and 1) in column 0 and 4 (row 1) in column 1;
		// dgssv overwrites B's values with the solution, which is why x is read from B afterwards.
		int B = calmenix.dCreateDenseMatrix(2, 1, new double[] { 2, 9 }, 2, Stype_t.SLU_DN, Dtype_t.SLU_D,
				Mtype_t.SLU_GE);
		// One-element arrays act as out parameters for the L and U handles and the status; info
		// starts at -1, so a call that never sets it fails the check.
		int[] L = new int[1], U = new int[1], info = { -1 };
		int stat = calmenix.statInit();
		// The two int[2] arrays receive the column and row permutations, one entry per column and
		// per row.
		calmenix.dgssv(calmenix.getDefaultOptions(), A, new int[2], new int[2], L, U, B, stat, info);
		assertEquals(0, info[0]);
		double[] x = new double[2];
		calmenix.dDenseMatrixToJava(B, x);
		assertArrayEquals(new double[] { 1, 2 }, x, 1e-12);
		calmenix.destroySuperNodeMatrix(L[0]);
		calmenix.destroyCompColMatrix(U[0]);
		calmenix.destroyCompColMatrix(A);
		calmenix.destroySuperMatrixStore(B);

		// [[1, 2], [2, 4]] is singular at the second pivot: info names it (1-based). An empty
		// column would make SuperLU read past the column's row indices.
		A = calmenix.dCreateCompColMatrix(2, 2, 4, new double[] { 1, 2, 2, 4 }, new int[] { 0, 1, 0, 1 },
				new int[] { 0, 2, 4 }, Stype_t.SLU_NC, Dtype_t.SLU_D, Mtype_t.SLU_GE);
		B = calmenix.dCreateDenseMatrix(2, 1, new double[] { 2, 9 }, 2, Stype_t.SLU_DN, Dtype_t.SLU_D, Mtype_t.SLU_GE);
		calmenix.dgssv(calmenix.getDefaultOptions(), A, new int[2], new int[2], L, U, B, stat, info);
		// The second column (2, 4) is twice the first (1, 2), so after elimination with the first
		// column the second pivot is exactly zero.
		assertEquals(2, info[0]);
		calmenix.statFree(stat);
	}

	@Test
	public void boundsAndBorderFilesRoundTrip() throws Exception
	{
		BoundProbability bp = new BoundProbability();
		bp.pMin = new double[] { 0.1, 0.25 };
		bp.pMax = new double[] { 0.2, 0.5 };
		String file = new File(tmp.getRoot(), "x.bp").getPath();
		bp.save(file);
		BoundProbability loaded = new BoundProbability();
		loaded.load(file);
		// Tolerance 0: the saved text must bring back each double exactly.
		assertArrayEquals(bp.pMin, loaded.pMin, 0);
		assertArrayEquals(bp.pMax, loaded.pMax, 0);

		Sludat sludat = new Sludat();
		sludat.Nrhs = new int[] { 4, 6, 10 };
		file = new File(tmp.getRoot(), "x.sludat").getPath();
		sludat.saveSLUDAT(file);
		Sludat read = new Sludat();
		read.loadSLUDAT(file);
		assertArrayEquals(sludat.Nrhs, read.Nrhs);

		File bad = tmp.newFile("bad.bp");
		Files.writeString(bad.toPath(), "STATES 1\n0.1 x\n");
		try
		{
			loaded.load(bad.getPath());
			fail("loaded a bad bound");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Line 2- Expected <pMin[i]> <pMax[i]>"));
		}
	}
}
