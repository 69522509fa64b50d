/*
 * Holds private solver statistic fields with no methods, so nothing reads them.
 */
package calmenix;

public class SuperLUStat_t {

	/* Instance Variables: */
	private int panelHisto;
	private double utime;
	private float[] opt;

	private int TinyPivots;
	private int RefineSteps;
	private int expansions;
}
