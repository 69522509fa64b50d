/*
 * Strict less-than test node: evaluation gives 1 when left's value is below right's and 0
 * otherwise, printing uses <, and polynomial conversion always throws.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Less extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        // The comparison is strict: 1 against 2 gives 1, 2 against 2 gives 0, and any NaN operand
        // gives 0.
        return left.evaluate(current, next)<right.evaluate(current, next) ? 1 : 0;
    }

    public Less(Expression l, Expression r)
    {
        type=ExpressionType.LESS;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" < "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // Only direct Variable children with index which are swapped. The swapped-in by is not
        // searched again, so a by that contains that variable is not rewritten.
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
        return new Less(left.clone(), right.clone());
    }
}
