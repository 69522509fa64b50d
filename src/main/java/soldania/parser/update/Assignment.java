/*
 * Sets one variable of the next state to an expression's value, converted with an int cast. It
 * prints as the variable name, or x plus index, followed by a prime and "=". It has no
 * change-vector form.
 */
package soldania.parser.update;

import soldania.State;
import soldania.parser.expression.Expression;

import java.util.ArrayList;

public class Assignment extends Update{

    public Expression expression;

    public Assignment( int variable, Expression expression) {
        this.variable = variable;
        this.expression = expression;
        this.type = UpdateType.ASSIGNMENT;
    }

    @Override
    public void apply(State current, State next) {
        // The old value in next is overwritten rather than combined. The expression is handed both
        // the current and the next state.
        next.var[variable] = (int)expression.evaluate(current, next);
    }

    @Override
    public String toString(ArrayList<String> indexToVar){
        if( indexToVar == null){
            return "x"+variable+"' = "+expression.toString();
        }
        return indexToVar.get(variable)+"' = "+expression.toString(indexToVar);
    }

    @Override
    public void applyToChangeVector(int cv[]) throws Exception {
        throw new Exception("Update.applyToChangeVector : Unsupported for "+type+".");
    }
}
