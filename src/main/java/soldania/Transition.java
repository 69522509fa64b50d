/*
 * A successor state paired with the rate of reaching it.
 */
package soldania;

public class Transition
{
	public State to;
	public double rate;
	
	public Transition(State to, double rate)
	{
		this.to = to;
		this.rate = rate;
	}
}
