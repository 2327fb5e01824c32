package decomp;

import pw.j_2;
import pw.s_2;

/**
 * Checks whether a matrix is symmetric and hands a copy of it to the processor for that case.
 */
public class SymmetricTestD implements px.g {

	j_2 work = new j_2(1,1);

	px.g<j_2> lowerTest;
	px.g<j_2> upperTest;

	private double tolerance;

	public SymmetricTestD( int matrixType , boolean hermetian ,
						   double tolerance )
	{
		this.lowerTest = f2.e_2.g(matrixType, hermetian, true);
		this.upperTest = f2.e_2.g(matrixType, hermetian, false);
		this.tolerance = tolerance;
	}

	@Override
	public boolean d( s_2 orig ) {
		j_2 M = (j_2)orig;

		work.set(M);

		// determine whether the matrix is symmetric
		boolean transpose = false;

		j_2 A = work;
		double tolerance = this.tolerance;

		// A non-square matrix is never treated as symmetric and always goes to upperTest.
		if( A.numCols != A.numRows ) {
			transpose = false;
		} else {
			double max = e4.b_2.o(A);
			transpose = true;

			loop:
			for( int i = 0; i < A.numRows; i++ ) {
				// Only the strict lower triangle is visited, each entry compared with its mirror
				// across the diagonal.
				for( int j = 0; j < i; j++ ) {
					// Both entries are divided by e4.b_2.o(A) first, so the tolerance applies to
					// the scaled difference.
					double val = A.get(i,j)/max - A.get(j,i)/max;

					// Written as !(<=) so a NaN difference, such as 0/0, counts as not symmetric.
					if( !(Math.abs(val) <= tolerance) ) {
						transpose = false;
						break loop;
					}
				}
			}
		}

		// transpose holds the symmetry result: symmetric input goes to lowerTest, everything else
		// to upperTest.
		if( transpose ) {
			return lowerTest.d(work);
		} else {
			return upperTest.d(work);
		}
	}

	@Override
	public boolean e() {
		return false;
	}
}
