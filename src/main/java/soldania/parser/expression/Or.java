/*
 * Logical disjunction node: evaluation returns 0 only when both operands are 0 and returns 1
 * otherwise, printing uses |, and polynomial conversion always throws.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Or extends Expression{
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        // Right is evaluated only when left is 0, because && short-circuits. Left 0 with right 0.3
        // gives 1, and left 0 with right 0 gives 0.
        return left.evaluate(current, next)==0 && right.evaluate(current, next)==0 ? 0 : 1;
    }

    public Or(Expression l, Expression r)
    {
        type=ExpressionType.OR;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" | "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }
    @Override
    public void substituteVariable(int which, Expression by)
    {
        // The same by instance is put at each matching Variable child, and primed and unprimed
        // occurrences alike are replaced.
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
        return new Or(left.clone(), right.clone());
    }
}
