/*
 * Abstract base for single-variable updates. Each subclass sets type and variable in its
 * constructor and writes its effect into next. Each prints itself with names, or with x plus index
 * when the list is null, and either adjusts cv or throws.
 */
package soldania.parser.update;

import soldania.State;

import java.util.ArrayList;

public abstract class Update {

    public enum UpdateType{
        INC,
        DEC,
        PLUS,
        MINUS,
        TIMES,
        DIVIDE,
        ASSIGNMENT
    }

    public UpdateType type;
    public int variable;

    abstract public void apply(State current, State next );

    abstract public String toString(ArrayList<String> indexToVar);

    abstract public void applyToChangeVector(int cv[]) throws Exception;
}
