package calmenix;

/**
 * Mirrors the fields of CalmeNix's CalmeNixStat_t statistics structure.
 */
public class CalmeNixStat_t {

	/* Instance Variables: */
	private int panelHisto;
	private double utime;
	private float[] opt;

	private int TinyPivots;
	private int RefineSteps;
	private int expansions;
}
