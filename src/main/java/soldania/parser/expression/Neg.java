/*
 * Unary negation node: evaluation negates the inner value, printing prefixes -(...), and
 * polynomial conversion flips the sign of every monomial coefficient in the inner polynomial.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Monomial;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Neg extends Expression {
    public Expression inner;

    @Override
    public double evaluate(State current, State next) {
        return -inner.evaluate(current, next);
    }

    @Override
    public String toString(ArrayList<String> indexToVar) {
        return "-(" + inner.toString(indexToVar) +")";
    }

    public Neg(Expression i) {
        inner=i;
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        // The polynomial built for inner is changed in place, so 3*x becomes -3*x. Sub relies on
        // this by wrapping its right operand in a Neg.
        Polynomial p=inner.toPolynomial(nrVariables);
        for (Monomial m : p.monomials)
        {
            m.coefficient*=-1;
        }
        return p;
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        if (inner.type==ExpressionType.VARIABLE && ((Variable)inner).variable==which)
            inner=by;
        else
            inner.substituteVariable(which, by);
    }

    @Override
    public Expression clone()
    {
        return new Neg(inner.clone());
    }
}
