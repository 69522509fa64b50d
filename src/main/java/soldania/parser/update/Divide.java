/*
 * Divides one variable of the next state by an expression's value and prints the update with "/=".
 * It has no change-vector form, so that call always throws.
 */
package soldania.parser.update;

import soldania.State;
import soldania.parser.expression.Expression;

import java.util.ArrayList;

public class Divide extends Update{

    public Expression expression;

    public Divide( int variable, Expression expression) {
        this.variable = variable;
        this.expression = expression;
        this.type = UpdateType.DIVIDE;
    }

    @Override
    public void apply(State current, State next) {
        // Divides the value already in next, not the one in current, so earlier updates to this
        // variable in next feed into the quotient. The expression is handed both states.
        next.var[ variable ] /= expression.evaluate( current, next );
    }

    @Override
    public String toString(ArrayList<String> indexToVar){
        if( indexToVar == null){
            return "x"+variable+"' /= "+expression.toString();
        }
        return indexToVar.get(variable)+"' /= "+expression.toString(indexToVar);
    }


    @Override
    public void applyToChangeVector(int cv[]) throws Exception {
        // Always throws, naming the type.
        throw new Exception("Update.applyToChangeVector : Unsupported for "+type+".");
    }
}
