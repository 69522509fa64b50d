/*
 * Finds the strongly connected components of the graph formed by the positive-rate entries of a
 * CTMC's sparse matrix, using Tarjan's recursive algorithm. The constructor builds the successor
 * sets once. getSCC then repeatedly picks an unvisited state and runs tarjan from it until none is
 * left. Indices, lowlinks, the stack and the unseen set are shared across these runs.
 */
package soldania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class Tarjan
{
	/**
	 * Next discovery number; it keeps growing across all runs, so indices stay unique.
	 */
	private int index=0;
	/**
	 * Depth-first stack, with its top at position 0.
	 */
	private ArrayList<Integer> stack = new ArrayList<Integer>();
	// De gevonden SCC's, elk als verzameling states
	private ArrayList<HashSet<Integer>> SCC = new ArrayList<HashSet<Integer>>();
	private HashMap<Integer, HashSet<Integer>> adjacenceList = new HashMap<Integer, HashSet<Integer>>();
	private HashMap<Integer, HashSet<Integer>> adjacenceListTemp = new HashMap<Integer, HashSet<Integer>>();
	private int [] indices = null;
	private int [] lowlinks = null;
	private HashSet<Integer> unseen = null;
	

	public Tarjan(CTMC ctmc, int nrStates)
	{
		indices = new int[nrStates];
		lowlinks = new int[nrStates];
		unseen = new HashSet<Integer>();
		
		for(int i=0;i<nrStates;i++)
		{
			indices[i] = -1;
			lowlinks[i] = -1;
			unseen.add(i);
		}
			
		for(SparseMatrixEntry entry:ctmc.nonZeros)
		{
			HashSet<Integer> adjList = null;
			HashSet<Integer> adjListTemp = null;
			
			// Entries with column -1 are skipped before any successor set is made for their row.
			if(entry.col==-1)
				continue;
			
			if(adjacenceList.containsKey(entry.row))
			{
				adjList = adjacenceList.get(entry.row);
				adjListTemp = adjacenceListTemp.get(entry.row);
			}
			else
			{
				adjList = new HashSet<Integer>();
				adjListTemp = new HashSet<Integer>();
				
				adjacenceList.put(entry.row, adjList);
				adjacenceListTemp.put(entry.row, adjListTemp);
			}
			
			// Only positive rates become edges, so a row whose entries are all zero or negative
			// still gets an empty set.
			if( entry.val>0.0 )
			{
				adjList.add(entry.col);
				adjListTemp.add(entry.col);
			}			
		}
	}
	
	private void tarjan(int v)
	{
		indices[v] = index;
		lowlinks[v] = index;
		index++;
		stack.add(0, v);
		unseen.remove(v);
		
		HashSet<Integer> successors = adjacenceListTemp.get(v);
		if( successors!=null )
		{
			for(Integer n : successors)
			{
				if(indices[n]==-1)
				{
					tarjan(n);
					lowlinks[v] = Math.min(lowlinks[v] , lowlinks[n]);
				}
				else if(stack.contains(n))
				{
					lowlinks[v] = Math.min(lowlinks[v] , lowlinks[n]);
				}
			}
		}
		
		// Example with edges 0→1, 1→0 and 1→2, starting at 0: {2} pops first, then 1's lowlink
		// drops to 0 through the on-stack 0, so {0,1} pops when 0 finishes.
		if(lowlinks[v] == indices[v])
		{
			HashSet<Integer> component = new HashSet<Integer>();
			
			Integer n;
			
			do
			{
				n = stack.remove(0);
				component.add(n);
			}
			while(n!=v);
			
			SCC.add(component);
		}
	}
	
	public ArrayList<HashSet<Integer>> getSCC()
	{		
		// A second call finds unseen empty and returns the same list without searching again.
		while(!unseen.isEmpty())
		{
			ArrayList<Integer> removeList = new ArrayList<Integer>();
			
			// Elke keer als we in niet-verbonden components gaan zoeken, moeten we natuurlijk bijhouden welke we al behandeld hebben.
			// Eigenlijk gaan we de graaf steeds kleiner maken: al bezochte states worden uit de adjacentielijst verwijderd.
			
			for(Integer from:adjacenceListTemp.keySet())
			{
				if(!unseen.contains(from))
					removeList.add(from);
			}
			
			for(Integer what:removeList)
			{
				adjacenceListTemp.remove(what);
			}
			
			Iterator<Integer> it = unseen.iterator();
			Integer state = it.next();
			
			tarjan(state);
		}
		
		return SCC;
	}
}
