/*
 * Represents a coefficient times each variable raised to the power at its index. It supports
 * products, evaluation, printing and copying. The ordering compares powers only and ignores the
 * coefficient, so two terms compare equal exactly when their powers match; sorting therefore
 * places like terms next to each other. mul and compareTo read the other monomial at every index
 * of this one, so it must have at least as many powers.
 */
package soldania.polynomial;

import soldania.State;

import java.util.ArrayList;

/***
 This is a monomial, consisting of a coefficient, and an exponent for each variable
 ***/
public class Monomial implements Comparable<Monomial>{
    /**
     * power for each variable
     **/
    public int powers[];
    /**
     * coefficient
     **/
    public double coefficient = 0.0;

    public Monomial(int dim) {
        powers = new int[dim];
    }

    /**
     * Coefficients multiply and powers add index by index. For example, 2*x0^1 times 3*x0^2 gives
     * 6*x0^3.
     */
    public static Monomial mul(Monomial a, Monomial b) {
        Monomial ret = new Monomial(a.powers.length);
        ret.coefficient = a.coefficient * b.coefficient;
        for (int i = 0; i < a.powers.length; i++) {
            ret.powers[i] = a.powers[i] + b.powers[i];
        }
        return ret;
    }

    @Override
    public int compareTo(Monomial other) {
        // Higher powers sort first. At the first index where the powers differ, the larger power
        // comes earlier. For example, [2,0] comes before [1,3] because 2 > 1 returns -1.
        for (int i = 0; i < powers.length; i++) {
            if (powers[i] < other.powers[i]) {
                return 1;
            } else if (powers[i] > other.powers[i]) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return toString( null );
    }

    /**
     * Starts with the coefficient. Each nonzero power is then written as *x<i>^<p>, or, with
     * names, as the name repeated p times. For example, 3.0 with powers [2,1] and names a, b gives
     * 3.0*a*a*b.
     */
    public String toString( ArrayList<String> indexToVar){
        String rep = "";
        rep += String.valueOf(coefficient);
        if (isScalar()) {
            return rep;
        }
        for (int i = 0; i < powers.length; i++) {
            if (powers[i] != 0) {

                if( indexToVar == null){
                    rep += "*x" + i + "^" + powers[i];
                }
                else{
                    for( int j=0;j<powers[i];j++)
                        rep += "*"+indexToVar.get(i);
                }
            }
        }
        return rep;
    }

    public String powersToString() {
        String rep = "";
        for (int i = 0; i < powers.length; i++) {
            rep += powers[i] + " ";
        }
        return rep;
    }

    public boolean isScalar() {
        for (int i = 0; i < powers.length; i++) {
            if (powers[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Multiplies the coefficient by each variable raised to its power. Math.pow returns 1 for a
     * zero power, even when the value is zero, so absent variables drop out. For example, 2.0 with
     * powers [1,2] at values 3 and 2 gives 24.0.
     */
    public double evaluate(State state) {
        double ret = coefficient;
        for (int i = 0; i < powers.length; i++) {
            ret *= Math.pow(state.var[i], powers[i]);
        }
        return ret;
    }

    public double evaluate(double[] x) {
        double ret = coefficient;
        for (int i = 0; i < powers.length; i++) {
            ret *= Math.pow(x[i], powers[i]);
        }
        return ret;
    }

    @Override
    public Monomial clone() {
        Monomial m = new Monomial(powers.length);
        m.coefficient = coefficient;
        for (int i = 0; i < powers.length; i++) {
            m.powers[i] = powers[i];
        }
        return m;
    }
}
