package app.lanlevel

import ox.Q3Matrix
import ox.R3Matrix
import ox.T3Matrix
import org.ejml.data.DMatrixRMaj as j_2

fun createDefaultT3(): T3Matrix {
    val T = T3Matrix(j_2(1, 1))
    T.isSymmetric = true
    return T
}

fun createZeroR3(): R3Matrix {
    return R3Matrix(0)
}

fun createZeroQ3(): Q3Matrix {
    return Q3Matrix(0.0)
}
