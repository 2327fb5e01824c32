package decomp;

import pw.j_2;
import pw.s_2;

import px.o_2;

/**
 * Decomposes a square matrix through a tridiagonal reduction, computing the values and,
 * when requested, the vectors.
 */
public class SchurDecompD implements px.g {

	private double[] diagonal;
	private double[] offDiagonal;

	private double[] beta;
	private double[] tridiagA;
	private double[] tridiagB;

	private j_2 workMatrix;
	private j_2[] eigenBlocks;

	// reduction applied to the input matrix
	private o_2<j_2> solver;

	// should it compute the vectors as well as the values
	boolean computeVectors;

	private bx.a_2 helper;
	private bx.c_2 algorithm;

	/**
	 * @param solver Reduction applied to the input matrix.
	 * @param computeVectors true to compute the vectors too, false for the values only.
	 */
	public SchurDecompD(o_2<j_2> solver ,
						boolean computeVectors ) {
		this.solver = solver;
		this.computeVectors = computeVectors;

		helper = new bx.a_2();
		algorithm = new bx.c_2(helper);
	}

	/**
	 * Values pass; on failure it returns before diagonal is refreshed, so diagonal keeps its
	 * earlier contents.
	 */
	private boolean decompose() {
		// run the iteration on the tridiagonal matrix
		tridiagA = helper.b(tridiagA);
		tridiagB = helper.d(tridiagB);

		algorithm.e(null);
		algorithm.d(true);

		if( !algorithm.b(-1, null, null) )
			return false;

		diagonal = helper.c(diagonal);

		return true;
	}

	/**
	 * @param orig Square matrix to decompose.
	 * @return true if successful, false if the decomposition failed.
	 */
	@Override
	public boolean d( s_2 orig) {
		s_2 input = orig;
		pw.f_2 A = (j_2)input;
		int numCols = A.numCols;
		int numRows = A.numRows;

		// Non-square input throws, while an empty matrix returns false below.
		if( numCols != numRows ) {
			throw new IllegalArgumentException("Matrix must be square.");
		}

		if( numCols <= 0 ) {
			return false;
		}

		boolean success;
		if(!((px.d_2)solver).d(A)) {
			return false;
		}

		// The arrays are reused across calls and grown only when too short; beta always gets one
		// slot fewer, e.g. 4 and 3.
		if( offDiagonal == null || offDiagonal.length < numRows ) {
			offDiagonal = new double[numRows];
			beta = new double[numRows-1];
		}

		// hand the tridiagonal elements to the helper
		solver.b(offDiagonal,beta);
		helper.e(offDiagonal, beta, numRows);

		// The values pass runs first; the diagonal it leaves is then handed to algorithm.c for the
		// vector pass.
		if( computeVectors ) {
			if (!decompose())
				return false;

			helper.g(numRows);
			tridiagA = helper.h(tridiagA);
			tridiagB = helper.i(tridiagB);

			// matrix from the reduction, used for the vectors
			workMatrix = solver.n(workMatrix,true);

			algorithm.e(workMatrix);
			success = algorithm.c(-1, null, null, diagonal);

			// On failure diagonal keeps the values-pass result and eigenBlocks keeps whatever an
			// earlier call left.
			if( success ) {
				diagonal = helper.c(diagonal);

				// split the matrix into vectors
				eigenBlocks = e4.b_2.J(workMatrix, eigenBlocks);
			}
		} else {
			success = decompose();
		}

		return success;
	}

	/**
	 * The result comes from the reduction solver.
	 */
	@Override
	public boolean e() {
		return solver.e();
	}
}
