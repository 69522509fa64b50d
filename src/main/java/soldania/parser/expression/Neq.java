/*
 * Inequality test node: evaluation returns 1 when the operands' doubles differ and 0 when they are
 * exactly equal, printing uses !=, and polynomial conversion always throws.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Neq extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        // The comparison is exact, so values that differ only by rounding give 1. A NaN on either
        // side also gives 1, because NaN is never equal to anything.
        return left.evaluate(current, next) != right.evaluate(current, next) ? 1 : 0;
    }

    public Neq(Expression l, Expression r)
    {
        type=ExpressionType.NEQ;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" != "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // Direct Variable children with index which are replaced, and other children are searched
        // recursively.
        if (left.type==ExpressionType.VARIABLE && ((Variable)left).variable==which)
            left=by;
        else
            left.substituteVariable(which, by);
        if (right.type==ExpressionType.VARIABLE && ((Variable)right).variable==which)
            right=by;
        else
            right.substituteVariable(which, by);
    }

    @Override
    public Expression clone()
    {
        return new Neq(left.clone(), right.clone());
    }
}
