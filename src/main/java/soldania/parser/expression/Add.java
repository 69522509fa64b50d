/*
 * Binary sum node of the expression tree. Evaluation adds both operands' values, and printing
 * wraps them in parentheses. Polynomial conversion adds the operands' polynomials, so it works
 * only when both sides convert.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Add extends Expression {
    public Expression left;
    public Expression right;

    @Override
    public double evaluate(State current, State next) {
        return left.evaluate(current, next) + right.evaluate(current, next);
    }

    public Add(Expression l, Expression r)
    {
        type=ExpressionType.ADD;
        left=l;
        right=r;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "("+left.toString(indexToVar)+" + "+ right.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        // If either operand cannot become a polynomial, such as a comparison, its toPolynomial
        // throws and the exception passes straight out.
        return Polynomial.add(left.toPolynomial(nrVariables), right.toPolynomial(nrVariables));
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // A direct Variable child with index which is swapped for by, whatever its primed flag.
        // Any other child is searched recursively, because a Variable node cannot replace itself.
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
        return new Add(left.clone(), right.clone());
    }
}
