/*
 * Difference node: evaluation subtracts right's value from left's, printing gives a parenthesised
 * infix form, and polynomial conversion adds left's polynomial to the negation of right's.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Sub extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        return left.evaluate(current, next) - right.evaluate(current, next);
    }

    public Sub(Expression l, Expression r)
    {
        type=ExpressionType.SUB;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" - "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        // Subtraction is built as left plus Neg(right), so x - 2 becomes x + (-2). The temporary
        // Neg wraps right without copying it.
        return Polynomial.add(left.toPolynomial(nrVariables), new Neg(right).toPolynomial(nrVariables));
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // A matching Variable child is replaced by the shared by object, and other children are
        // searched recursively.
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
        return new Sub(left.clone(), right.clone());
    }
}
