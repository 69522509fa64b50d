/*
 * Product node: evaluation multiplies both operands' values, printing gives a parenthesised infix
 * form, and polynomial conversion multiplies the operands' polynomials.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Mul extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        return left.evaluate(current, next) * right.evaluate(current, next);
    }

    public Mul(Expression l, Expression r)
    {
        type=ExpressionType.MUL;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" * "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        // Both operands must convert. A comparison, logical, Div or Pow operand makes its
        // toPolynomial throw, and the exception propagates.
        return Polynomial.mul(left.toPolynomial(nrVariables), right.toPolynomial(nrVariables));
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // A Variable child matching which is replaced by the same by object in each place, not by
        // a copy.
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
        // Makes a deep copy by cloning both operands recursively.
        return new Mul(left.clone(), right.clone());
    }
}
