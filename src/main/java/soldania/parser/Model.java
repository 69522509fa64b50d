/*
 * Holds a parsed model and uses it to generate CTMC transitions and PRISM text. load reads the
 * whole file into one string, lets Parser fill this object's variables, constants, defines,
 * invariants and commands, then records the file name. explore turns each command whose guard is
 * nonzero in a state into one transition. exportToPrism writes each command as an unguarded PRISM
 * command built from its propensity polynomial and change vector. Positions in indexToVar are the
 * indices used by change vectors and by isBool.
 */
package soldania.parser;

import soldania.Explorer;
import soldania.State;
import soldania.Transition;
import soldania.parser.expression.Expression;
import soldania.parser.update.Update;
import soldania.polynomial.Polynomial;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class Model implements Explorer
{
	/**
	 * True at index i when variable i is exported as [0..1].
	 */
	public ArrayList<Boolean> isBool = new ArrayList<Boolean>();
	public ArrayList<String> indexToVar = new ArrayList<String>();
	/**
	 * Inverse of indexToVar.
	 */
	public HashMap<String, Integer> varToIndex = new HashMap<String, Integer>();
	public HashMap<String, Double> constants =  new HashMap<String, Double>();
	public HashMap<String, Expression> defines = new HashMap<String, Expression>();
	public ArrayList<Expression> invariants = new ArrayList<Expression>();
	public Expression userLfunction = null;
	
	public ArrayList<GuardedCommand> guardedCommands = new ArrayList<GuardedCommand>();
	public String name = null;

	/**
	 * loads a model from file
	 * 
	 * @param filename
	 *            the path to the file
	 * @throws Exception
	 */
	public void load(String filename) throws Exception
	{
		File file = new File(filename);
		System.out.println("Trying to read file " + file.getAbsolutePath());

		// open the file
		FileReader filereader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(filereader);
		String line;
		String model = "";

		// read the input file
		while ((line = reader.readLine()) != null)
		{
			// A space replaces each line break so tokens on adjacent lines stay apart.
			model = model + " " + line;
		}
		reader.close();

		Parser parser = new Parser();
		parser.parse(parser.scan(model), this);
		
		// Set only after parsing returns without an exception.
		name = filename;
	}

	public LinkedList<Transition> explore(State state)
	{
		LinkedList<Transition> transitions = new LinkedList<Transition>();
		
		for(GuardedCommand guardedCommand : guardedCommands)
		{
			// A nonzero guard value counts as true.
			if(guardedCommand.guardExpression.evaluate(state, null)!=0)
			{
				double propensity = guardedCommand.propensityExpression.evaluate(state, null);
				// Each update is given the source state and this copy, and a propensity of zero
				// still produces a transition.
				State next = new State(state);

				for(Update update: guardedCommand.updateCommands)
					update.apply(state, next);

				transitions.add( new Transition(next, propensity) );
			}
		}
		
		return transitions;
	}
	
	public int getNrVariables()
	{
		return indexToVar.size(); 
	}
	
	public void print()
	{
		for (GuardedCommand gc : guardedCommands)
		{
			System.out.println(gc.toString(indexToVar));
		}
		System.out.println();
		System.out.println("Invariants :");
		for(Expression i:invariants)
			System.out.println(i);
	}
	
	public void exportToPrism(String filename) throws Exception
	{
		FileWriter outFile = new FileWriter(filename);
		PrintWriter out = new PrintWriter(outFile);

		out.println("ctmc");
		out.println();
		out.println("module single_module");

		for (int i = 0; i < indexToVar.size(); i++)
		{
			String v = indexToVar.get(i);
			out.print("  " + v + " : ");
			
			if(isBool.get(i))
				out.print("[0..1]");
			else
				out.print("int");
				
			out.println(";");
		}
		out.println();

		for (GuardedCommand c : guardedCommands)
		{
			// Guards are not exported, so every command is written as always enabled.
			out.print("[] true -> ");

			Polynomial propensity = c.propensityExpression.toPolynomial(getNrVariables());
			out.print(propensity.toString(indexToVar));
			
			out.print(" : ");

			int[] cv = c.getChangeVector(getNrVariables());
			boolean first = true;
			for (int i = 0; i < cv.length; i++)
			{
				if (cv[i] != 0)
				{
					if (!first)
					{
						out.print(" & ");
					}
					out.print("(" + indexToVar.get(i) + "' = "
							+ indexToVar.get(i));
					// Example: cv[i] = -2 for variable x prints "(x' = x - 2)", and several
					// changed variables are joined by " & ".
					if (cv[i] < 0)
					{
						out.print(" - " + -cv[i]);
					} else
					{
						out.print(" + " + cv[i]);
					}
					out.print(")");
					first = false;
				}
			}
			out.println(";");
		}
		out.println("endmodule");
		out.flush();
		outFile.close();
	}
}
