package calmenix;

/**
 * SuperLU's option enums (superlu_enum_consts.h): constants in the same order, since their
 * ordinals are handed to the native code.
 */
public class Enums {

	public enum FactT { DOFACT, SamePattern, SamePattern_SameRowPerm, FACTORED }

	public enum YesNoT { NO, YES }

	public enum ColpermT { NATURAL, MMD_ATA, MMD_AT_PLUS_A, COLAMD, METIS_AT_PLUS_A, PARMETIS, ZOLTAN, MY_PERMC }

	public enum TransT { NOTRANS, TRANS, CONJ }

	public enum IterRefineT { NOREFINE, SLU_SINGLE, SLU_DOUBLE, SLU_EXTRA }

	public enum RowpermT { NOROWPERM, LargeDiag_MC64, LargeDiag_HWPM, MY_PERMR }

	public enum NormT { ONE_NORM, TWO_NORM, INF_NORM }

	public enum MiluT { SILU, SMILU_1, SMILU_2, SMILU_3 }
}
