package calmenix;

/**
 * The shown calls use SLU_D, which matches the double arrays they pass.
 */
public enum Dtype_t {

	SLU_S, /* single */
	SLU_D, /* double */
	SLU_C, /* single complex */
	SLU_Z; /* double complex */
}
