/*
 * Logical conjunction node that evaluates to 1 when both operands are nonzero and to 0 otherwise,
 * so any nonzero double counts as true.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class And extends Expression {
    public Expression left;
    public Expression right;

    public And(Expression l, Expression r)
    {
        type=ExpressionType.AND;
        left=l;
        right=r;
    }
    @Override
    public double evaluate(State current, State next) {
        // The && short-circuits, so right is not evaluated when left gives 0. For example, left
        // 0.5 and right -2 give 1.
        if (left.evaluate(current, next)!=0 && right.evaluate(current, next)!=0) return 1;
        else return 0;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" & "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        // Logical results have no polynomial form, so conversion always throws, and any arithmetic
        // node above this one fails too.
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // The same by object, not a copy, is placed at each matching Variable child, and the
        // primed flag is not compared.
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
        return new And(left.clone(), right.clone());
    }
}
