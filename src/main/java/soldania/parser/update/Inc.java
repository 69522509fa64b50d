/*
 * Raises one variable by one, both in a next state and in cv. It prints as the name, or x plus
 * index, followed by a prime and "++".
 */
package soldania.parser.update;

import soldania.State;

import java.util.ArrayList;

public class Inc extends Update{

    public Inc(int variable ){
        this.type = UpdateType.INC;
        this.variable = variable;
    }

    @Override
    public void apply(State current, State next){
        // Works on the value already in next, so it stacks on earlier updates to this variable.
        next.var[variable]++;
    }

    @Override
    public String toString(ArrayList<String> indexToVar){
        if( indexToVar == null){
            return "x"+variable+"'++";
        }
        return indexToVar.get(variable)+"'++";
    }

    @Override
    public void applyToChangeVector(int cv[]){
        cv[ variable ]++;
    }
}
