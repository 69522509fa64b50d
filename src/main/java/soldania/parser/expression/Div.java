/*
 * Quotient node: evaluation divides left's value by right's, printing gives a parenthesised infix
 * form, and polynomial conversion is refused.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Div extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        // This is plain double division, so a zero divisor gives an infinity or NaN instead of an
        // exception: 1/0 is Infinity and 0/0 is NaN.
        return left.evaluate(current, next) / right.evaluate(current, next);
    }

    public Div(Expression l, Expression r)
    {
        type=ExpressionType.DIV;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" / "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        // A quotient is not a polynomial in general, so this always throws, even when right is a
        // constant.
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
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
        return new Div(left.clone(), right.clone());
    }
}
