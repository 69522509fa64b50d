/*
 * Holds a mutable set of solver settings: mostly enum-typed switches, plus four doubles and one
 * int. Each setting has a getter that returns it as a raw Enum or a primitive, and a setter typed
 * to the exact enum. Callers start from either the plain constructor or getDefaultOptions(), which
 * changes some of the field initializers. Enum fields can also be set by ordinal through
 * setEnumFieldByValue, which resolves the name to a private field by reflection. equals, hashCode
 * and toString all cover the same twenty fields, so two instances compare by value.
 */
package calmenix;

import java.lang.reflect.Field;

public class CalmenixOptions {
	/**
	 * Builds a fresh instance on each call, so callers may change it without affecting others.
	 * Compared with the plain constructor, only four fields end up different: equil becomes YES,
	 * colPerm becomes COLAMD, diagPivotThresh becomes 1.0 and printStat becomes YES. The other
	 * assignments repeat the initializer values. rowPerm, the three later flags and all ILU
	 * settings keep their initializer values.
	 */
	public static CalmenixOptions getDefaultOptions() {
		CalmenixOptions options = new CalmenixOptions();
		options.fact = Enums.FactT.DOFACT;
		options.equil = Enums.YesNoT.YES;
		options.colPerm = Enums.ColpermT.COLAMD;
		options.diagPivotThresh = 1.0;
		options.trans = Enums.TransT.NOTRANS;
		options.iterRefine = Enums.IterRefineT.NOREFINE;
		options.symmetricMode = Enums.YesNoT.NO;
		options.pivotGrowth = Enums.YesNoT.NO;
		options.conditionNumber = Enums.YesNoT.NO;
		options.printStat = Enums.YesNoT.YES;
		return options;
	}

	/**
	 * Leaves every field at its declared initializer. The result is not equal to
	 * getDefaultOptions(); for example, equil is NO here and YES there.
	 */
	public CalmenixOptions() {
	}

	/**
	 * These initializers are what `new CalmenixOptions()` yields. getDefaultOptions() overrides
	 * some of them afterwards.
	 */
	private Enums.FactT fact = Enums.FactT.DOFACT;
	private Enums.YesNoT equil = Enums.YesNoT.NO;
	private Enums.ColpermT colPerm = Enums.ColpermT.NATURAL;
	private Enums.TransT trans = Enums.TransT.NOTRANS;
	private Enums.IterRefineT iterRefine = Enums.IterRefineT.NOREFINE;
	private double diagPivotThresh = 0.0;
	private Enums.YesNoT pivotGrowth = Enums.YesNoT.NO;
	private Enums.YesNoT conditionNumber = Enums.YesNoT.NO;
	private Enums.RowpermT rowPerm = Enums.RowpermT.NOROWPERM;
	private Enums.YesNoT symmetricMode = Enums.YesNoT.NO;
	private Enums.YesNoT printStat = Enums.YesNoT.NO;

	/**
	 * These three flags start at NO and are left unchanged by getDefaultOptions().
	 */
	private Enums.YesNoT replaceTinyPivot = Enums.YesNoT.NO;
	private Enums.YesNoT solveInitialized = Enums.YesNoT.NO;
	private Enums.YesNoT refineInitialized = Enums.YesNoT.NO;

	/**
	 * The four numeric ILU settings start at zero. getDefaultOptions() does not touch them, and no
	 * setter checks their range.
	 */
	private double iluDropTol = 0.0;
	private double iluFillTol = 0.0;
	private double iluFillFactor = 0.0;
	private int iluDropRule = 0;
	private Enums.NormT iluNorm = Enums.NormT.ONE_NORM;
	private Enums.MiluT iluMilu = Enums.MiluT.SILU;

	/**
	 * @return the fact
	 */
	public Enum getFact() {
		// Like the other enum getters, this returns the raw Enum type while the setter takes the
		// specific enum, so the type is enforced only on write and readers must cast to
		// Enums.FactT.
		return fact;
	}

	/**
	 * @param fact
	 *            the fact to set
	 */
	public void setFact(Enums.FactT fact) {
		// No null check is made here or in any other setter; a null value is accepted and later
		// handled by equals, hashCode and toString.
		this.fact = fact;
	}

	/**
	 * @return the equil
	 */
	public Enum getEquil() {
		return equil;
	}

	/**
	 * @param equil
	 *            the equil to set
	 */
	public void setEquil(Enums.YesNoT equil) {
		this.equil = equil;
	}

	/**
	 * @return the colPerm
	 */
	public Enum getColPerm() {
		return colPerm;
	}

	/**
	 * @param colPerm
	 *            the colPerm to set
	 */
	public void setColPerm(Enums.ColpermT colPerm) {
		this.colPerm = colPerm;
	}

	/**
	 * @return the trans
	 */
	public Enum getTrans() {
		return trans;
	}

	/**
	 * @param trans
	 *            the trans to set
	 */
	public void setTrans(Enums.TransT trans) {
		this.trans = trans;
	}

	/**
	 * @return the iterRefine
	 */
	public Enum getIterRefine() {
		return iterRefine;
	}

	/**
	 * @param iterRefine
	 *            the iterRefine to set
	 */
	public void setIterRefine(Enums.IterRefineT iterRefine) {
		this.iterRefine = iterRefine;
	}

	/**
	 * @return the diagPivotThresh
	 */
	public double getDiagPivotThresh() {
		return diagPivotThresh;
	}

	/**
	 * @param diagPivotThresh
	 *            the diagPivotThresh to set
	 */
	public void setDiagPivotThresh(double diagPivotThresh) {
		// Any double is stored as given, including negative values and NaN.
		this.diagPivotThresh = diagPivotThresh;
	}

	/**
	 * @return the pivotGrowth
	 */
	public Enum getPivotGrowth() {
		return pivotGrowth;
	}

	/**
	 * @param pivotGrowth
	 *            the pivotGrowth to set
	 */
	public void setPivotGrowth(Enums.YesNoT pivotGrowth) {
		this.pivotGrowth = pivotGrowth;
	}

	/**
	 * @return the conditionNumber
	 */
	public Enum getConditionNumber() {
		return conditionNumber;
	}

	/**
	 * @param conditionNumber
	 *            the conditionNumber to set
	 */
	public void setConditionNumber(Enums.YesNoT conditionNumber) {
		this.conditionNumber = conditionNumber;
	}

	/**
	 * @return the rowPerm
	 */
	public Enum getRowPerm() {
		return rowPerm;
	}

	/**
	 * @param rowPerm
	 *            the rowPerm to set
	 */
	public void setRowPerm(Enums.RowpermT rowPerm) {
		this.rowPerm = rowPerm;
	}

	/**
	 * @return the symmetricMode
	 */
	public Enum getSymmetricMode() {
		return symmetricMode;
	}

	/**
	 * @param symmetricMode
	 *            the symmetricMode to set
	 */
	public void setSymmetricMode(Enums.YesNoT symmetricMode) {
		this.symmetricMode = symmetricMode;
	}

	/**
	 * @return the printStat
	 */
	public Enum getPrintStat() {
		return printStat;
	}

	/**
	 * @param printStat
	 *            the printStat to set
	 */
	public void setPrintStat(Enums.YesNoT printStat) {
		this.printStat = printStat;
	}

	/**
	 * @return the replaceTinyPivot
	 */
	public Enum getReplaceTinyPivot() {
		return replaceTinyPivot;
	}

	/**
	 * @param replaceTinyPivot
	 *            the replaceTinyPivot to set
	 */
	public void setReplaceTinyPivot(Enums.YesNoT replaceTinyPivot) {
		this.replaceTinyPivot = replaceTinyPivot;
	}

	/**
	 * @return the solveInitialized
	 */
	public Enum getSolveInitialized() {
		return solveInitialized;
	}

	/**
	 * @param solveInitialized
	 *            the solveInitialized to set
	 */
	public void setSolveInitialized(Enums.YesNoT solveInitialized) {
		this.solveInitialized = solveInitialized;
	}

	/**
	 * @return the refineInitialized
	 */
	public Enum getRefineInitialized() {
		return refineInitialized;
	}

	/**
	 * @param refineInitialized
	 *            the refineInitialized to set
	 */
	public void setRefineInitialized(Enums.YesNoT refineInitialized) {
		this.refineInitialized = refineInitialized;
	}

	/**
	 * @return the iluDropTol
	 */
	public double getIluDropTol() {
		return iluDropTol;
	}

	/**
	 * @param iluDropTol
	 *            the iluDropTol to set
	 */
	public void setIluDropTol(double iluDropTol) {
		this.iluDropTol = iluDropTol;
	}

	/**
	 * @return the iluFillTol
	 */
	public double getIluFillTol() {
		return iluFillTol;
	}

	/**
	 * @param iluFillTol
	 *            the iluFillTol to set
	 */
	public void setIluFillTol(double iluFillTol) {
		this.iluFillTol = iluFillTol;
	}

	/**
	 * @return the iluFillFactor
	 */
	public double getIluFillFactor() {
		return iluFillFactor;
	}

	/**
	 * @param iluFillFactor
	 *            the iluFillFactor to set
	 */
	public void setIluFillFactor(double iluFillFactor) {
		this.iluFillFactor = iluFillFactor;
	}

	/**
	 * @return the iluDropRule
	 */
	public int getIluDropRule() {
		return iluDropRule;
	}

	/**
	 * @param iluDropRule
	 *            the iluDropRule to set
	 */
	public void setIluDropRule(int iluDropRule) {
		// Stored as a plain int with no validation.
		this.iluDropRule = iluDropRule;
	}

	/**
	 * @return the iluNorm
	 */
	public Enum getIluNorm() {
		return iluNorm;
	}

	/**
	 * @param iluNorm
	 *            the iluNorm to set
	 */
	public void setIluNorm(Enums.NormT iluNorm) {
		this.iluNorm = iluNorm;
	}

	/**
	 * @return the iluMilu
	 */
	public Enum getIluMilu() {
		return iluMilu;
	}

	/**
	 * @param iluMilu
	 *            the iluMilu to set
	 */
	public void setIluMilu(Enums.MiluT iluMilu) {
		this.iluMilu = iluMilu;
	}

	/**
	 * Sets an enum field from its ordinal: the name chooses the enum type and value indexes that
	 * type's values() array. For example, ("trans", 0) stores the first declared TransT constant.
	 * The name must match a field name exactly and is case-sensitive. A negative or too-large
	 * value raises ArrayIndexOutOfBoundsException from the lookup, before the try block, so it is
	 * not wrapped.
	 */
	public void setEnumFieldByValue(String fieldName, int value) {
		if (fieldName == null) {
			throw new NullPointerException("fieldName is null");
		}
		Enum valueE = null;
		// The enum type is chosen here, before reflection, so the ordinal is checked against the
		// right values() array and an unknown name fails early.
		if (fieldName.equals("fact")) {
			valueE = Enums.FactT.values()[value];
		} else if (fieldName.equals("equil") || fieldName.equals("pivotGrowth") || fieldName.equals("conditionNumber")
				|| fieldName.equals("symmetricMode") || fieldName.equals("printStat")
				|| fieldName.equals("replaceTinyPivot") || fieldName.equals("solveInitialized")
				|| fieldName.equals("refineInitialized")) {
			// Eight fields share YesNoT, so each of them takes the same ordinal range.
			valueE = Enums.YesNoT.values()[value];
		} else if (fieldName.equals("colPerm")) {
			valueE = Enums.ColpermT.values()[value];
		} else if (fieldName.equals("trans")) {
			valueE = Enums.TransT.values()[value];
		} else if (fieldName.equals("iterRefine")) {
			valueE = Enums.IterRefineT.values()[value];
		} else if (fieldName.equals("rowPerm")) {
			valueE = Enums.RowpermT.values()[value];
		} else if (fieldName.equals("iluNorm")) {
			valueE = Enums.NormT.values()[value];
		} else if (fieldName.equals("iluMilu")) {
			valueE = Enums.MiluT.values()[value];
		} else {
			// Names of the double and int settings also land here, because only enum-typed fields
			// can be set by this method.
			throw new RuntimeException("Unknown field: " + fieldName);
		}

		Field field;
		try {
			// getClass() is the runtime class, so the lookup searches that class's own declared
			// fields.
			field = getClass().getDeclaredField(fieldName);
			if (field == null) {
				throw new RuntimeException("Field with name " + fieldName + " not found.");
			}

			// The field is private, but set succeeds without setAccessible because the call comes
			// from the declaring class. Any reflective exception is rethrown wrapped in a
			// RuntimeException.
			field.set(this, valueE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Folds every field, in alphabetical order, into the usual multiply-by-31 hash; a null enum
	 * contributes 0. Enum hashCode is the identity hash, so the result can differ between JVM runs
	 * and should not be persisted.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((colPerm == null) ? 0 : colPerm.hashCode());
		result = prime * result + ((conditionNumber == null) ? 0 : conditionNumber.hashCode());
		long temp;
		// Mixes the 64-bit pattern into an int by XORing its high and low halves. For 1.0 the bits
		// are 0x3FF0000000000000, the XOR gives 0x3FF000003FF00000, and the int cast keeps
		// 0x3FF00000.
		temp = Double.doubleToLongBits(diagPivotThresh);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((equil == null) ? 0 : equil.hashCode());
		result = prime * result + ((fact == null) ? 0 : fact.hashCode());
		// The int is added directly, so a drop rule of 0 and 1 differ by exactly 1 in this step.
		result = prime * result + iluDropRule;
		temp = Double.doubleToLongBits(iluDropTol);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(iluFillFactor);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(iluFillTol);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((iluMilu == null) ? 0 : iluMilu.hashCode());
		result = prime * result + ((iluNorm == null) ? 0 : iluNorm.hashCode());
		result = prime * result + ((iterRefine == null) ? 0 : iterRefine.hashCode());
		result = prime * result + ((pivotGrowth == null) ? 0 : pivotGrowth.hashCode());
		result = prime * result + ((printStat == null) ? 0 : printStat.hashCode());
		result = prime * result + ((refineInitialized == null) ? 0 : refineInitialized.hashCode());
		result = prime * result + ((replaceTinyPivot == null) ? 0 : replaceTinyPivot.hashCode());
		result = prime * result + ((rowPerm == null) ? 0 : rowPerm.hashCode());
		result = prime * result + ((solveInitialized == null) ? 0 : solveInitialized.hashCode());
		result = prime * result + ((symmetricMode == null) ? 0 : symmetricMode.hashCode());
		result = prime * result + ((trans == null) ? 0 : trans.hashCode());
		return result;
	}

	/**
	 * Checks the same fields as hashCode in the same order, returning false at the first mismatch.
	 * This keeps equal objects with equal hashes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a CalmenixOptions, even with
		// identical fields.
		if (getClass() != obj.getClass())
			return false;
		// The cast cannot fail because the exact-class check above already passed.
		CalmenixOptions other = (CalmenixOptions) obj;
		// This null-safe pattern treats two nulls as equal. For enum constants, equals is
		// identity, so a non-null field matches only the same constant.
		if (colPerm == null) {
			if (other.colPerm != null)
				return false;
		} else if (!colPerm.equals(other.colPerm))
			return false;
		if (conditionNumber == null) {
			if (other.conditionNumber != null)
				return false;
		} else if (!conditionNumber.equals(other.conditionNumber))
			return false;
		// Comparing bit patterns rather than using == makes NaN equal to NaN and makes 0.0 differ
		// from -0.0. Both rules agree with how hashCode treats doubles.
		if (Double.doubleToLongBits(diagPivotThresh) != Double.doubleToLongBits(other.diagPivotThresh))
			return false;
		if (equil == null) {
			if (other.equil != null)
				return false;
		} else if (!equil.equals(other.equil))
			return false;
		if (fact == null) {
			if (other.fact != null)
				return false;
		} else if (!fact.equals(other.fact))
			return false;
		// A primitive int, so plain comparison is enough.
		if (iluDropRule != other.iluDropRule)
			return false;
		if (Double.doubleToLongBits(iluDropTol) != Double.doubleToLongBits(other.iluDropTol))
			return false;
		if (Double.doubleToLongBits(iluFillFactor) != Double.doubleToLongBits(other.iluFillFactor))
			return false;
		if (Double.doubleToLongBits(iluFillTol) != Double.doubleToLongBits(other.iluFillTol))
			return false;
		if (iluMilu == null) {
			if (other.iluMilu != null)
				return false;
		} else if (!iluMilu.equals(other.iluMilu))
			return false;
		if (iluNorm == null) {
			if (other.iluNorm != null)
				return false;
		} else if (!iluNorm.equals(other.iluNorm))
			return false;
		if (iterRefine == null) {
			if (other.iterRefine != null)
				return false;
		} else if (!iterRefine.equals(other.iterRefine))
			return false;
		if (pivotGrowth == null) {
			if (other.pivotGrowth != null)
				return false;
		} else if (!pivotGrowth.equals(other.pivotGrowth))
			return false;
		if (printStat == null) {
			if (other.printStat != null)
				return false;
		} else if (!printStat.equals(other.printStat))
			return false;
		if (refineInitialized == null) {
			if (other.refineInitialized != null)
				return false;
		} else if (!refineInitialized.equals(other.refineInitialized))
			return false;
		if (replaceTinyPivot == null) {
			if (other.replaceTinyPivot != null)
				return false;
		} else if (!replaceTinyPivot.equals(other.replaceTinyPivot))
			return false;
		if (rowPerm == null) {
			if (other.rowPerm != null)
				return false;
		} else if (!rowPerm.equals(other.rowPerm))
			return false;
		if (solveInitialized == null) {
			if (other.solveInitialized != null)
				return false;
		} else if (!solveInitialized.equals(other.solveInitialized))
			return false;
		if (symmetricMode == null) {
			if (other.symmetricMode != null)
				return false;
		} else if (!symmetricMode.equals(other.symmetricMode))
			return false;
		if (trans == null) {
			if (other.trans != null)
				return false;
		} else if (!trans.equals(other.trans))
			return false;
		// Reached only when all twenty fields matched.
		return true;
	}

	/**
	 * Lists all twenty fields in the same alphabetical order as hashCode. Null fields print as
	 * "null", and doubles use Double.toString, so 1.0 shows as "1.0".
	 */
	@Override
	public String toString() {
		return "CalmenixOptions [colPerm=" + colPerm + ", conditionNumber=" + conditionNumber + ", diagPivotThresh="
				+ diagPivotThresh + ", equil=" + equil + ", fact=" + fact + ", iluDropRule=" + iluDropRule
				+ ", iluDropTol=" + iluDropTol + ", iluFillFactor=" + iluFillFactor + ", iluFillTol=" + iluFillTol
				+ ", iluMilu=" + iluMilu + ", iluNorm=" + iluNorm + ", iterRefine=" + iterRefine + ", pivotGrowth="
				+ pivotGrowth + ", printStat=" + printStat + ", refineInitialized=" + refineInitialized
				+ ", replaceTinyPivot=" + replaceTinyPivot + ", rowPerm=" + rowPerm + ", solveInitialized="
				+ solveInitialized + ", symmetricMode=" + symmetricMode + ", trans=" + trans + "]";
	}

}
