package soldania;

import java.util.Arrays;

/**
 * A state of the model: one integer value per variable, in the model's variable order.
 */
public class State
{
	public int[] var;

	public State(int nrVariables)
	{
		var = new int[nrVariables];
	}

	public State(State other)
	{
		var = other.var.clone();
	}

	/**
	 * True when any variable is negative, i.e. the state lies outside the first quadrant.
	 */
	public boolean outsideQ1()
	{
		for (int v : var)
		{
			if (v < 0)
				return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof State && Arrays.equals(var, ((State) obj).var);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(var);
	}

	@Override
	public String toString()
	{
		String rep = "";
		for (int i = 0; i < var.length; i++)
		{
			rep += (i > 0 ? " " : "") + var[i];
		}
		return rep;
	}
}
