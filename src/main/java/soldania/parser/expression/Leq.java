/*
 * Less-or-equal test node: evaluation returns 1 when left's value is at most right's and 0
 * otherwise, printing uses <=, and polynomial conversion always throws.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Leq  extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        // Equal values such as 4 and 4 give 1, and a NaN on either side gives 0.
        return left.evaluate(current, next)<=right.evaluate(current, next) ? 1 : 0;
    }

    public Leq(Expression l, Expression r)
    {
        type=ExpressionType.LEQ;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" <= "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // Left is handled before right, but the two are independent, so both sides get every
        // matching Variable child replaced.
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
        return new Leq(left.clone(), right.clone());
    }
}
