/*
 * Adds an expression's value to one variable, either in a next state or in cv, and prints the
 * update with "+=".
 */
package soldania.parser.update;

import soldania.State;
import soldania.parser.expression.Expression;

import java.util.ArrayList;

public class Plus extends Update {

    public Expression expression;

    public Plus(int variable, Expression expression) {
        this.variable = variable;
        this.expression = expression;
        this.type = UpdateType.PLUS;
    }

    @Override
    public void apply(State current, State next) {
        // Adds to the value already in next, so earlier updates to this variable in next are kept.
        next.var[ variable ] += expression.evaluate( current, next );
    }

    @Override
    public String toString(ArrayList<String> indexToVar){
        if( indexToVar == null){
            return "x"+variable+"' += "+expression.toString();
        }
        return indexToVar.get(variable)+"' += "+expression.toString(indexToVar);
    }


    @Override
    public void applyToChangeVector(int cv[]) throws Exception {
        // The expression is evaluated with both states null, so only an expression that needs no
        // state works here. With a constant 2, cv at this variable rises by 2.
        cv[ variable ] += expression.evaluate( null, null );
    }
}
