/*
 * Power node: evaluation raises base's value to exponent's with Math.pow, printing uses a POW(base
 * , exponent) call form, and polynomial conversion always throws, even for constant exponents.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Pow extends Expression {

    public Expression base;
    public Expression exponent;

    @Override
    public double evaluate(State current, State next) {
        // Math.pow rules apply. POW(2, 3) gives 8, POW(-8, 1/3) gives NaN because the base is
        // negative and the exponent is not an integer, and any value raised to 0 gives 1.
        return Math.pow(base.evaluate(current, next), exponent.evaluate(current, next));
    }

    public Pow(Expression base, Expression exponent)
    {
        this.type=ExpressionType.POW;
        this.base=base;
        this.exponent=exponent;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        return "POW("+base.toString(indexToVar)+" , "+ exponent.toString(indexToVar)+")";
    }

    @Override
    public Polynomial toPolynomial(int nrVariables) throws Exception {
        throw new Exception("Expression.toPolynomial : "+type.toString()+" can not be used inside a polynomial.");
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
        // Base and exponent are substituted independently, each matched by variable index alone.
        if (base.type==ExpressionType.VARIABLE && ((Variable)base).variable==which)
            base =by;
        else
            base.substituteVariable(which, by);
        if (exponent.type==ExpressionType.VARIABLE && ((Variable)exponent).variable==which)
            exponent=by;
        else
            exponent.substituteVariable(which, by);
    }

    @Override
    public Expression clone()
    {
        return new Pow(base.clone(), exponent.clone());
    }
}
