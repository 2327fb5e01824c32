package decomp;

import pw.q_2;
import pw.s_2;

import px.n_2;

/**
 * Decomposes a square matrix through a tridiagonal reduction, computing the values and,
 * when requested, the vectors.
 */
public class SchurDecompF implements px.f_2 {

	private float[] diagonal;
	private float[] offDiagonal;

	private float[] beta;
	private float[] tridiagA;
	private float[] tridiagB;

	private q_2 workMatrix;
	private q_2[] eigenBlocks;

	// reduction applied to the input matrix
	private n_2<q_2> solver;

	// should it compute the vectors as well as the values
	boolean computeVectors;

	private bx.b_2 helper;
	private bx.d_2 algorithm;

	/**
	 * @param solver Reduction applied to the input matrix.
	 * @param computeVectors true to compute the vectors too, false for the values only.
	 */
	public SchurDecompF(n_2<q_2> solver ,
						boolean computeVectors ) {
		this.solver = solver;
		this.computeVectors = computeVectors;

		helper = new bx.b_2();
		algorithm = new bx.d_2(helper);
	}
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
		pw.n_2 A = (q_2)input;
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
			offDiagonal = new float[numRows];
			beta = new float[numRows-1];
		}

		// hand the tridiagonal elements to the helper
		solver.c(offDiagonal,beta);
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
				eigenBlocks = d0.b_2.o(workMatrix, eigenBlocks);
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
