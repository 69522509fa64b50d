/*
 * Variable reference leaf: an index into a State's var array, plus a primed flag that selects the
 * next state instead of the current one.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Monomial;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public class Variable extends Expression{
    public int variable;
    public boolean primed;

    @Override
    public double evaluate(State current, State next) {
        // With variable 2, a primed node reads next.var[2] and an unprimed one reads
        // current.var[2].
        return primed ? next.var[variable] : current.var[variable];
    }

    public Variable(int variable, boolean primed)
    {
        type=ExpressionType.VARIABLE;
        this.variable=variable;
        this.primed=primed;
    }

    @Override
    public String toString(ArrayList<String> indexToVar)
    {
        // Without a name list, the index is printed after an x, so primed index 2 prints as x2'.
        if (indexToVar==null)
            return "x"+String.valueOf(variable)+(primed?"'":"");
        return indexToVar.get(variable)+(primed?"'":"");
    }

    @Override
    public Polynomial toPolynomial(int nrVariables)
    {
        Polynomial p = new Polynomial();
        // Coefficient 1 and power 1 at this index form the term for this variable. The primed flag
        // is dropped, so x and x' convert to the same polynomial.
        Monomial m=new Monomial(nrVariables);
        m.coefficient=1;
        m.powers[variable]=1;
        p.monomials.add(m);
        return p;
    }

    @Override
    public void substituteVariable(int which, Expression by)
    {
    }

    @Override
    public Expression clone()
    {
        return new Variable(variable, primed);
    }

}
