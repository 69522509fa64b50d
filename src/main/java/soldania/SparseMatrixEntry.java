package soldania;

/**
 * One stored entry of a SparseMatrix; col -1 marks a transition that leaves the window.
 */
public class SparseMatrixEntry
{
	public int row;
	public int col;
	public double val;

	public SparseMatrixEntry(int row, int col, double val)
	{
		this.row = row;
		this.col = col;
		this.val = val;
	}
}
