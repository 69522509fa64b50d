/*
 * Multiplies one variable of the next state by an expression's value and prints the update with
 * "*=". It has no change-vector form, so that call always throws.
 */
package soldania.parser.update;

import soldania.State;
import soldania.parser.expression.Expression;

import java.util.ArrayList;

public class Times extends Update{

    public Expression expression;

    public Times( int variable, Expression expression) {
        this.variable = variable;
        this.expression = expression;
        this.type = UpdateType.TIMES;
    }

    @Override
    public void apply(State current, State next) {
        // Multiplies the value already in next, so earlier updates to this variable in next feed
        // into the product.
        next.var[ variable ] *= expression.evaluate( current, next );
    }

    @Override
    public String toString(ArrayList<String> indexToVar){
        if( indexToVar == null){
            return "x"+variable+"' *= "+expression.toString(indexToVar);
        }
        return indexToVar.get(variable)+"' *= "+expression.toString(indexToVar);
    }


    @Override
    public void applyToChangeVector(int cv[]) throws Exception {
        // Always throws, naming the type.
        throw new Exception("Update.applyToChangeVector : Unsupported for "+type+".");
    }
}
