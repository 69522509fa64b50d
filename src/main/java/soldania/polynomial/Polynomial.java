/*
 * Represents a sum of Monomial terms that share one dimension. Addition, multiplication,
 * derivatives and projection each build a new term list and pass it through simplify. That step
 * sorts the terms by powers, merges like terms, drops zero coefficients and swaps in copies of the
 * kept terms. scale and isConstantNeqZero change this polynomial itself. The limit checks read
 * only the highest power of each variable.
 */
package soldania.polynomial;

import soldania.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class Polynomial {
    public Vector<Monomial> monomials = new Vector<Monomial>();

    /**
     * Sort the monomials, merge equal powers and drop zero coefficients
     */
    public void simplify() {
        // Sorting by powers alone is what lets the loop below find every like term right after the
        // first one.
        Collections.sort(monomials);
        Vector<Monomial> old = monomials;
        monomials = new Vector<Monomial>();
        // For example, 2x^2 + 3x - 2x^2 sorts to 2x^2, -2x^2, 3x. The x^2 pair merges to zero, and
        // the removal below leaves 3x.
        for (Monomial m : old) {
            Monomial last = null;
            if (!monomials.isEmpty()) {
                last = monomials.lastElement();
            }
            if (last != null && last.compareTo(m) == 0) {
                // Adds into the copy already kept, so the given Monomial objects stay unchanged.
                last.coefficient += m.coefficient;
            } else {
                // A zero-coefficient term that opens a group is skipped, so the next like term
                // starts the entry instead.
                if (m.coefficient != 0) {
                    monomials.add(m.clone());
                }
            }
        }
        // Like terms that cancel leave a zero coefficient behind.
        monomials.removeIf(m -> m.coefficient == 0);
    }

    public static Polynomial add(Polynomial p, Polynomial q) {
        Polynomial r = new Polynomial();
        // simplify copies the Monomial objects of p and q, so p and q stay unchanged.
        r.monomials.addAll(p.monomials);
        r.monomials.addAll(q.monomials);
        r.simplify();
        return r;
    }

    /**
     * Every pair of terms is multiplied, and then like terms merge. For example, (x + 1)(x - 1)
     * gives x^2, -x, x, -1, which simplifies to x^2 - 1. An empty factor gives an empty
     * polynomial.
     */
    public static Polynomial mul(Polynomial p, Polynomial q) {
        Polynomial r = new Polynomial();
        for (Monomial mp : p.monomials) {
            for (Monomial mq : q.monomials) {
                r.monomials.add(Monomial.mul(mp, mq));
            }
        }
        r.simplify();
        return r;
    }

    /**
     * Changes the coefficients of the held terms in place without simplifying. Scaling by 0 leaves
     * zero terms until the next simplify.
     */
    public void scale(double s) {
        for (Monomial m : monomials) {
            m.coefficient *= s;
        }
    }

    @Override
    public String toString() {
        return toString(null);
    }

    /**
     * With no terms the result is "0.0". Terms are joined with " + ", so a negative term prints as
     * "+ -2.0...".
     */
    public String toString(ArrayList<String> indexToVar) {

        if( monomials.size() == 0)
            return "0.0";

        String rep = "";
        boolean first = true;
        for (Monomial m : monomials) {
            if (!first) {
                rep += " + ";
            }
            rep += m.toString(indexToVar);
            first = false;
        }
        return rep;
    }

    /**
     * Sums the value of each term, and returns 0.0 when there are no terms.
     */
    public double evaluate(State state) {
        double ret = 0.0;
        for (Monomial m : monomials) {
            ret += m.evaluate(state);
        }
        return ret;
    }

    public double evaluate(double[] x) {
        double ret = 0.0;
        for (Monomial m : monomials) {
            ret += m.evaluate(x);
        }
        return ret;
    }

    /**
     * Compute the partial derivative, with respect to a variable
     */
    public Polynomial partialDerivative(int variable) {
        Polynomial derivative = new Polynomial();

        for (Monomial m : monomials) {
            if (m.powers[variable] > 0) {
                Monomial dmonomial = m.clone();
                dmonomial.coefficient *= m.powers[variable];
                dmonomial.powers[variable]--;
                derivative.monomials.add(dmonomial);
            }
        }

        derivative.simplify();

        return derivative;
    }

    /**
     * Keeps only the terms where the variable has power 0, which is the value with that variable
     * set to zero. For example, x0^2 + x0*x1 + 5 with which = 1 gives x0^2 + 5.
     */
    public Polynomial projectToPlane(int which) {
        Polynomial projected = new Polynomial();
        for (Monomial m : monomials) {
            if (m.powers[which] == 0) {
                projected.monomials.add(m);
            }
        }
        projected.simplify();
        return projected;
    }

    /**
     * Finds the highest power of the variable. Returns false if that power is 0 or less. Otherwise
     * returns true only when no term at that power has a positive coefficient. For example, -2x^3
     * + 5x^2 has top power 3 with -2, so the result is true. Powers of other variables are not
     * checked.
     */
    public boolean negativeLimit(int variable) {
        int maxPower = 0;
        for (Monomial m : monomials) {
            if (m.powers[variable] > maxPower)
                maxPower = m.powers[variable];
        }

        if (maxPower == 0)
            return false;

        for (Monomial m : monomials) {
            if (m.powers[variable] == maxPower) {
                if (m.coefficient > 0)
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns the first index below nrVariables for which negativeLimit is false, or -1 when it
     * holds for every index.
     */
    public int divergesToMinusInfinity(int nrVariables) {
        for (int i = 0; i < nrVariables; i++) {
            if (!negativeLimit(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Check if that polynomial is a constant != 0
     */
    public boolean isConstantNeqZero() {
        simplify();
        if (monomials.size() != 1)
            return false;
        Monomial m = monomials.firstElement();
        for (int p = 0; p < m.powers.length; p++)
            if (m.powers[p] > 0)
                return false;
        return m.coefficient != 0;
    }

    @Override
    public Polynomial clone() {
        Polynomial p = new Polynomial();
        p.monomials = new Vector<Monomial>();
        // simplify replaces the shared Monomial objects by copies.
        for (Monomial m : monomials)
            p.monomials.add(m);
        p.simplify();
        return p;
    }
}
