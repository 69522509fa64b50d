/*
 * Holds one parsed command: a guard, a propensity expression and the ordered updates applied when
 * the guard holds. It can render itself with variable names and derive a per-variable change
 * vector.
 */
package soldania.parser;

import soldania.parser.expression.Expression;
import soldania.parser.update.Update;

import java.util.ArrayList;
import java.util.LinkedList;

public class GuardedCommand
{
	public Expression guardExpression;
	public Expression propensityExpression;
	public LinkedList<Update> updateCommands;

	public GuardedCommand( Expression guardExpression, Expression propensityExpression,
			LinkedList<Update> updateCommands)
	{
		this.guardExpression = guardExpression;
		this.propensityExpression = propensityExpression;
		this.updateCommands = updateCommands;
	}

	/**
	 * Renders as "guard |- propensity -> u1, u2;".
	 */
	public String toString(ArrayList<String> indexToVar)
	{
		String gc = "";
		gc += guardExpression.toString(indexToVar);
		gc += " |- ";
		gc += propensityExpression.toString(indexToVar);
		gc += " -> ";
		
		boolean first = true;
		for (Update update : updateCommands)
		{
			if (!first)
			{
				gc += ", ";
			}
			gc +=update.toString(indexToVar);

			first = false;
		}

		gc += ";";
		
		return gc;
	}

	public int[] getChangeVector(int nrVariables) throws Exception
	{
		// Starts as all zeros, one slot per variable, and each update records its effect in it in
		// list order.
		int[] cv = new int[nrVariables];
		
		for(Update update: updateCommands)
			update.applyToChangeVector(cv);

		return cv;
	}
}
