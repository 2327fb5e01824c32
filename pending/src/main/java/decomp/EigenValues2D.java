package decomp;

/**
 * Eigenvalues of a symmetric 2x2 matrix.  Only the real parts are written.
 */
public class EigenValues2D {
    public pw.b_2 first = new pw.b_2();
    public pw.b_2 second = new pw.b_2();

    /**
     * Computes the eigenvalues of the symmetric 2x2 matrix [a11 a12; a12 a22].
     */
    public void computeEigenvalues( double a11 , double a12 , double a22 ) {
        double left = (a11+a22)*0.5;
        double center = (a11-a22)*0.5;
        // The root is non-negative, so first.real is never below second.real; a11=a22=2, a12=1
        // gives 3 and 1.
        double real = (double)Math.sqrt(a12*a12+center*center);

        this.first.real = left + real;
        this.second.real = left - real;
    }
}
