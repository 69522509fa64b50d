/*
 * Abstract base of the expression tree. Each subclass evaluates against a current and next State,
 * prints itself through an index-to-name list, converts to a Polynomial, substitutes variables and
 * deep-copies itself.
 */
package soldania.parser.expression;

import soldania.State;
import soldania.polynomial.Polynomial;

import java.util.ArrayList;

public abstract class Expression {
    public enum ExpressionType{ADD, SUB,MUL,DIV,VARIABLE,VALUE,NOT,AND,OR,TRUE,LESS, LEQ, GEQ, GREATER, EQUAL, NEQ, POW};
    public ExpressionType type;

    public abstract double evaluate(State current, State next);

    public abstract String toString(ArrayList<String> indexToVar);

    public abstract Polynomial toPolynomial(int nrVariables) throws Exception;

    public abstract void substituteVariable(int which, Expression by);

    @Override
    public abstract Expression clone();

}
