package decomp;

import pw.q_2;
import pw.s_2;

/**
 * Checks whether a matrix is symmetric and hands a copy of it to the processor for that case.
 */
public class SymmetricTestF implements px.f_2 {

	q_2 work = new q_2(1,1);

	px.f_2<q_2> lowerTest;
	px.f_2<q_2> upperTest;

	private float tolerance;

	public SymmetricTestF( int typeMatrix , boolean hermetian ,
						   float tolerance )
	{
		this.lowerTest = ix.a_2.c(typeMatrix, hermetian, true);
		this.upperTest = ix.a_2.c(typeMatrix, hermetian, false);
		this.tolerance = tolerance;
	}

	@Override
	public boolean d( s_2 orig ) {
		q_2 M = (q_2)orig;

		work.set(M);

		// determine whether the matrix is symmetric
		boolean transpose = false;

		q_2 A = work;
		float tolerance = this.tolerance;

		// A non-square matrix is never treated as symmetric and always goes to upperTest.
		if( A.numCols != A.numRows ) {
			transpose = false;
		} else {
			float max = d0.b_2.f(A);
			transpose = true;

			loop:
			for( int i = 0; i < A.numRows; i++ ) {
				// Only the strict lower triangle is visited, each entry compared with its mirror
				// across the diagonal.
				for( int j = 0; j < i; j++ ) {
					// Both entries are divided by d0.b_2.f(A) first, so the tolerance applies to
					// the scaled difference.
					float val = A.get(i,j)/max - A.get(j,i)/max;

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
