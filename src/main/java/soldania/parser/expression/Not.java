/*
 * Logical negation node: evaluation returns 1 when the inner value is 0 and 0 for any nonzero
 * value, printing prefixes !, and polynomial conversion always throws.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Not extends Expression {
    public Expression inner;

    @Override
    public double evaluate(State current, State next) {
        // Any nonzero value, including negatives and NaN, counts as true and gives 0. For example,
        // an inner value of 0 gives 1.
        return inner.evaluate(current, next)!=0 ? 0 : 1;
    }

    public Not(Expression i)
    {
        type=ExpressionType.NOT;
        inner=i;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "!"+inner.toString(indexToVar);
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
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
        return new Not(inner.clone());
    }
}
