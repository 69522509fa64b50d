package calmenix;

/**
 * A is built as SLU_NC and B as SLU_DN, matching the column-wise arrays prepared in CallablePartB.
 */
public enum Stype_t {

	SLU_NC, /* column-wise, no supernode */
	SLU_NCP, /* column-wise, column-permuted, no supernode */
	SLU_NR, /* row-wize, no supernode */
	SLU_SC, /* column-wise, supernode */
	SLU_SCP, /* supernode, column-wise, permuted */
	SLU_SR, /* row-wise, supernode */
	SLU_DN, /* Fortran style column-wise storage for
	 	 * dense matrix
	 	 */
	SLU_NR_loc; /* distributed compressed row format */
}
