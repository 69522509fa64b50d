/*
 * Constant true node: evaluation always returns 1, printing gives TRUE, substitution does nothing
 * because it holds no variables, and polynomial conversion throws.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class True extends Expression {

    @Override
    public double evaluate(State current, State next) {
        return 1;
    }

    public True()
    {
        type=ExpressionType.TRUE;
    }

    @Override
    public String toString(ArrayList<String> indexToVar) {
        return "TRUE";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    /**
     * The node has no children, so substitution leaves it unchanged.
     */
    @Override
    public void substituteVariable(int which, Expression by)
    {
    }

    @Override
    public Expression clone()
    {
        // Each clone is a fresh node, since the class carries no state beyond its type.
        return new True();
    }
}
