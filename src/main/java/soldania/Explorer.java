/*
 * Interface giving the transitions out of a state and a getNrVariables count.
 */
package soldania;

import java.util.LinkedList;

public interface Explorer
{
	LinkedList<Transition> explore(State state);

	int getNrVariables();
}
