package calmenix;

/**
 * Both A and B are created as SLU_GE, general matrices.
 */
public enum Mtype_t {

	SLU_GE, /* general */
	SLU_TRLU, /* lower triangular, unit diagonal */
	SLU_TRUU, /* upper triangular, unit diagonal */
	SLU_TRL, /* lower triangular */
	SLU_TRU, /* upper triangular */
	SLU_SYL,
	SLU_SYU, /* symmetric, store one side */
	SLU_HEL,
	SLU_HEU; /* Hermitian, store one side */

}
