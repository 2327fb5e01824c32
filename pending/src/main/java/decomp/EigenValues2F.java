package decomp;

/**
 * Eigenvalues of a symmetric 2x2 matrix.  Only the real parts are written.
 */
public class EigenValues2F {
    public pw.a_2 first = new pw.a_2();
    public pw.a_2 second = new pw.a_2();

    /**
     * Computes the eigenvalues of the symmetric 2x2 matrix [a11 a12; a12 a22].
     */
    public void computeEigenvalues( float a11 , float a12 , float a22 ) {
        float left = (a11+a22)*0.5f;
        float center = (a11-a22)*0.5f;
        // Half the gap between the eigenvalues; a11=3, a12=0, a22=1 gives left 2, half gap 1, so
        // values 3 and 1.
        float real = (float)Math.sqrt(a12*a12+center*center);

        this.first.real = left + real;
        this.second.real = left - real;
    }
}
