package decomp;

import pw.q_2;
import pw.s_2;

/**
 * Reduces the input matrix, extracts its values and, when enabled, also its vectors.
 */
public class EigenTestF implements px.f_2 {
	// reduced form of the input
	q_2 matrix;

	dx.b_2 cacheF = new dx.b_2(10);

	cx.d_2 checkerF = new cx.d_2();

	cx.f_2 solverF = new cx.f_2();

	// also compute the vectors
	boolean enabled;	

	public EigenTestF(boolean enabled ) {
		this.enabled = enabled;
	}

	@Override
	public boolean d( s_2 orig ) {
		q_2 M = (q_2)orig;

		// Each stage returns false on failure and stops; later stages see only what cacheF
		// produced.
		if( !cacheF.d(M) ) {
			return false;
		}

		matrix = cacheF.p(null);

		// see if the algorithm can process this
		if( !checkerF.b(matrix) ) {
			return false;
		}

		// With enabled false, success means only that the checker accepted the reduced matrix.
		if( enabled ) {
			if(!solverF.a(checkerF.a(), matrix, cacheF.q(null))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean e() {
		return true;
	}
}
