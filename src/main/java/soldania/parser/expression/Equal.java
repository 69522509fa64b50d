/*
 * Equality test node: evaluation compares both operands' doubles exactly and returns 1 or 0,
 * printing uses ==, and polynomial conversion always throws.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Equal  extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        // The comparison is exact with no tolerance, so 0.1+0.2 against 0.3 gives 0, and a NaN on
        // either side also gives 0.
        return left.evaluate(current, next) == right.evaluate(current, next) ? 1 : 0;
    }

    public Equal(Expression l, Expression r)
    {
        type=ExpressionType.EQUAL;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" == "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // Matching Variable children are replaced in place by the shared by object. Other children
        // are walked recursively, and each side is handled independently.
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
        return new Equal(left.clone(), right.clone());
    }
}
