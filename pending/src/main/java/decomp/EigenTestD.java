package decomp;

import pw.j_2;
import pw.s_2;

/**
 * Reduces the input matrix, extracts its values and, when enabled, also its vectors.
 */
public class EigenTestD implements px.g {
	// reduced form of the input
	j_2 matrix;

	dx.a_2 cacheD = new dx.a_2(10);

	cx.c_2 checkerD = new cx.c_2();

	cx.e_2 solverD = new cx.e_2();

	// also compute the vectors
	boolean enabled;	

	public EigenTestD(boolean enabled ) {
		this.enabled = enabled;
	}

	@Override
	public boolean d( s_2 orig ) {
		j_2 M = (j_2)orig;

		// Each stage returns false on failure and stops; later stages see only what cacheD
		// produced.
		if( !cacheD.d(M) ) {
			return false;
		}
		matrix = cacheD.p(null);

		// see if the algorithm can process this
		if( !checkerD.b(matrix) ) {
			return false;
		}

		// With enabled false, success means only that the checker accepted the reduced matrix.
		if( enabled ) {
			if(!solverD.a(checkerD.a(), matrix, cacheD.q(null))) {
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
