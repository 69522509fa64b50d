/*
 * Numeric constant node: evaluation returns the stored double whatever the state, printing uses
 * String.valueOf, and polynomial conversion yields a single monomial with the value as its
 * coefficient.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Monomial;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Value extends Expression{
    public double value;

    @Override
    public double evaluate(State current, State next) {
        return value;
    }

    public Value(double value)
    {
        this.type=ExpressionType.VALUE;
        this.value=value;
    }

    @Override
    public String toString(ArrayList<String> indexToVar) {
        return String.valueOf(value);
    }

    @Override
    public Polynomial toPolynomial(int nrVariables)
    {
        Polynomial p = new Polynomial();
        // A fresh Polynomial is built on each call, so a caller such as Neg may change its
        // coefficients without touching this node. For value 5 the result is the single term 5.
        Monomial m=new Monomial(nrVariables);
        m.coefficient=value;
        p.monomials.add(m);
        return p;
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
    }

    @Override
    public Expression clone()
    {
        return new Value(value);
    }
}
