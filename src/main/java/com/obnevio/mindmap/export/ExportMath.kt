package com.obnevio.mindmap.export

/**
 * The untransposed step of the blocked triangular solve (DaoHelper.solveTriangularBlock): one strip of B is solved in
 * place against the lower-triangular block T.
 */
object ExportMath {

    /**
     * Forward substitution, L x = b, for each of the width columns of the strip. L is m x m, its row k starting at
     * offsetL + k * strideL; the strip holds m rows of width values from offsetB, row k at offsetB + k * width.
     */
    @JvmStatic
    fun solveLower(L: DoubleArray, b: DoubleArray, m: Int, width: Int, strideL: Int, offsetL: Int, offsetB: Int) {
        for (j in 0 until width) {
            for (k in 0 until m) {
                var sum = b[offsetB + k * width + j]
                for (l in 0 until k) {
                    sum -= L[offsetL + k * strideL + l] * b[offsetB + l * width + j]
                }
                b[offsetB + k * width + j] = sum / L[offsetL + k * strideL + k]
            }
        }
    }
}
