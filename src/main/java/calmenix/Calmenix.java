/*
 * Declares the JNI entry points to the native SuperLU wrapper. Native structures are passed around
 * as int handles: create methods return them, dgssv and the conversion methods use them, and the
 * matching destroy and free methods release them. Callers own each handle and must free it with
 * the destroy method that fits its kind.
 */
package calmenix;

/**
 *    Java interface for the SuperLU solver using JNI
 *
 */

public class Calmenix {

    static {
        // Runs once when the class is first used; if superlujni cannot be found on
        // java.library.path, class setup fails before any native method can run.
        System.loadLibrary("superlujni");
        System.out.println("superlujni library loaded");
    }

    /**
     * Builds a compressed-column matrix from values a, row indices asub and column starts xa, and
     * returns a handle to it.
     */
    public native int dCreateCompColMatrix(int m, int n, int nnz, double[] a,
                                           int[] asub, int[] xa, Stype_t stype, Dtype_t dtype, Mtype_t mtype);

    public native int dCreateDenseMatrix(int m, int n, double[] rhs, int lrhs,
                                         Stype_t stype, Dtype_t dtype, Mtype_t mtype);

    public native int convertToPointer(CalmenixOptions options);

    public native int statInit();

    /**
     * L, U and info are one-element arrays that act as output parameters; on return, L and U hold
     * handles to the factors.
     */
    public native int dgssv(int options, int A_pt, int[] perm_c, int[] perm_r,
                            int[] L, int[] U, int B, int stat, int[] info);

    public native int dPrintCompColMatrix(String s, int A_pt);

    public native int dPrintSuperNodeMatrix(String s, int A_pt);

    public native int dPrintDenseMatrix(String s, int B_pt);

    public native int optionsSetColPerm(int options, int colPerm);

    public native int getDefaultOptions();

    public native int optionsToJava(int options, CalmenixOptions result);

    public native int optionsFromJava(CalmenixOptions javaOptions, int result);

    /**
     * Convert dense Pointer to Java matrix
     *
     * @param B_pt pointer to the c matrix
     * @param B    resulting Java matrix (contiguously in memory) 1-dimensional
     */
    public native int dDenseMatrixToJava(int B_pt, double[] B);

    public native int destroyCompColMatrix(int A_pt);

    public native int destroySuperMatrixStore(int B_pt);

    public native int destroySuperNodeMatrix(int L_pt);

    public native int statFree(int stat_pt);

    public native int test1();

}
