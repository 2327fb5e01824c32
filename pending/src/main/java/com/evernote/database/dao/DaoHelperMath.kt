package com.evernote.database.dao

import com.obnevio.mindmap.export.ExportMath

// Solves a triangular system block by block, updating the remaining rows of B after each block.
fun solveTriangularBlocked(
    blockSize: Int,
    upper: Boolean,
    R: pw.r_2,
    B: pw.r_2,
    transpose: Boolean
) {
    // Only the upper case is handled here. Otherwise the whole solve is passed to
    // solveTriangularUnblocked.
    if (upper) {
        val N = B.d - B.b
        if (R.b() != N) throw IllegalArgumentException(
            "Number of columns in R must be equal to " + "the number of rows in B"
        )
        if (R.c() != N) throw IllegalArgumentException(
            "Number of rows in R must be equal to the number of rows in B"
        )
        // These objects wrap B.a and R.a. The loop only moves their bounds, so the solves write
        // into B.a.
        val sub = pw.r_2(B.a)
        val subR = pw.r_2(R.a)
        val joinB = pw.r_2(B.a)
        // The transposed solve walks blocks forward from 0. Otherwise it starts at the last block
        // and walks back. Example: N=10 with blockSize 4 gives offsets 8, 4, 0. N=8 gives a start
        // of 8, which equals N, so the offsets are 4, 0.
        var offset = if (transpose) {
            0
        } else {
            val start = N - N % blockSize
            if (start == N && N >= blockSize) start - blockSize else start
        }
        val step = (if (transpose) blockSize else -blockSize)
        while ((if (transpose) offset < N else offset >= 0)) {
            // The last block can be short. Example: N=10 at offset 8 gives a block of 2.
            val subSize = Math.min(blockSize, N - offset)
            subR.c = R.c + offset
            subR.e = subR.c + subSize
            subR.b = R.b + offset
            subR.d = subR.b + subSize
            joinB.c = B.c
            joinB.e = B.e
            joinB.b = B.b + offset
            joinB.d = joinB.b + subSize
            solveTriangularBlock(blockSize, true, subR, joinB, transpose, false)
            // This checks whether rows remain outside the solved block that still need updating.
            // Transposed, the block must end before R.d; otherwise it must not start at row 0.
            val lastElement =
                if (transpose) subR.d < R.d else subR.b > 0
            if (lastElement) {
                if (transpose) {
                    subR.c = subR.e
                    subR.e = Math.min(subR.c + blockSize, R.e)
                    subR.b = R.b
                    joinB.b = B.b
                    sub.b = joinB.d
                    sub.d = Math.min(sub.b + blockSize, B.d)
                } else {
                    subR.d = subR.b
                    subR.b = subR.d - blockSize
                    subR.e = R.e
                    joinB.d = B.d
                    sub.b = joinB.b - blockSize
                    sub.d = joinB.b
                }
                // The columns of B are updated in strips of blockSize. The last strip may be
                // narrower.
                var k = B.c
                while (k < B.e) {
                    joinB.c = k
                    joinB.e = Math.min(k + blockSize, B.e)
                    k += blockSize
                    sub.c = joinB.c
                    sub.e = joinB.e
                    if (transpose) {
                        qw.a_2.b(
                            blockSize, subR, joinB,
                            sub
                        )
                    } else {
                        qw.a_2.a(
                            blockSize, subR, joinB,
                            sub
                        )
                    }
                }
            }
            offset += step
        }
    } else {
        solveTriangularUnblocked(blockSize, R, B, transpose)
    }
}

// Solves a single triangular block T against B in place.
fun solveTriangularBlock(
    blockSize: Int,
    invert: Boolean,
    T: pw.r_2,
    B: pw.r_2,
    transpose: Boolean,
    reuseB: Boolean
) {
    val N = T.d - T.b
    // T may have at most blockSize rows.
    if (N > blockSize) throw IllegalArgumentException(
        "T can be at most the size of a block"
    )
    val T_c = Math.min(
        blockSize, T.a.numRows -
            T.b
    )

    val T_a = Math.min(
        blockSize, T.a.numCols -
            T.c
    )

    // Example: T.b=4, T.c=4, numCols=10 and T_c=4 give an offset of 40 + 16 = 56.
    val T_offset = T.b * T.a.numCols + T.c * T_c
    val A = T.a.data
    val W = B.a.data
    // This path supports only invert and transpose both false; anything else throws. It walks the
    // rows of B in steps of blockSize.
    if (reuseB) {
        if (invert) throw IllegalArgumentException("Operation not yet supported")
        if (transpose) throw IllegalArgumentException("Operation not yet supported")
        var i = B.b
        while (i < B.d) {
            val maxK = i + blockSize
            val workWidth = Math.min(B.d, maxK) - i
            val B_offset = i * B.a.numCols + B.c * workWidth
            for (j in 0 until workWidth) {
                for (k in 0 until T_c) {
                    var sum = W[B_offset + j * T_c +
                        k]
                    var aj = T_offset + k * T_c
                    val endJ = aj + k
                    while (aj != endJ) {
                        sum -= A[aj] * W[B_offset + j * T_c +
                            aj - (T_offset + k * T_c)]
                        aj++
                    }
                    W[B_offset + j * T_c + k] = sum / A[aj]
                }
            }
            i = maxK
        }
        return
    }
    // Every path below this point requires T and B to have the same number of rows.
    if (N != B.d - B.b) throw IllegalArgumentException(
        "T and B must have the same number of rows."
    )
    if (invert) {
        // The transposed inverse runs k upward, subtracting the entries before k. The untransposed
        // one runs k downward, subtracting the entries after k.
        if (transpose) {

            var i = B.c
            while (i < B.e) {
                // Each strip covers up to blockSize columns. Example: B.c=0 and B.e=10 give widths
                // 4, 4, 2.
                val B_offset = B.b * B.a.numCols + i * N
                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                for (j in 0 until workWidth) {
                    for (k in 0 until N) {
                        val B_index = k * workWidth + B_offset + j
                        var sum = W[B_index]
                        for (l in 0 until k) {
                            sum -= A[l * N + T_offset + k] * W[l * workWidth + B_offset + j]
                        }
                        W[B_index] = sum / A[k * N + T_offset + k]
                    }
                }
                i = maxK
            }
        } else {
            var i = B.c
            while (i < B.e) {
                val B_offset = B.b * B.a.numCols + i * N
                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                for (j in 0 until workWidth) {
                    for (k in N - 1 downTo 0) {
                        val B_index = k * workWidth + B_offset + j
                        var sum = W[B_index]
                        for (l in k + 1 until N) {
                            sum -= A[k * N + T_offset + l] * W[l * workWidth + B_offset + j]
                        }
                        W[B_index] = sum / A[k * N + T_offset + k]
                    }
                }
                i = maxK
            }
        }
    } else {
        // The transposed case steps through T with stride T_a and runs k downward. The
        // untransposed case is handed to ExportMath.solveLower one strip at a time.
        if (transpose) {
            var i = B.c
            while (i < B.e) {
                val B_offset = B.b * B.a.numCols + i * N
                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                for (j in 0 until workWidth) {
                    for (k in N - 1 downTo 0) {
                        val B_index = k * workWidth + B_offset + j
                        var sum = W[B_index]
                        for (l in k + 1 until N) {
                            sum -= A[l * T_a + T_offset + k] * W[l * workWidth + B_offset + j]
                        }
                        W[B_index] = sum / A[k * T_a + T_offset + k]
                    }
                }
                i = maxK
            }
        } else {
            var i = B.c
            while (i < B.e) {
                val B_offset = B.b * B.a.numCols + i * N

                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                ExportMath.solveLower(
                    A, W, N, workWidth, T_a, T_offset, B_offset
                )
                i = maxK
            }
        }
    }
}

// Lower-triangular counterpart of solveTriangularBlocked.
fun solveTriangularUnblocked(
    blockSize: Int,
    R: pw.r_2,
    B: pw.r_2,
    transpose: Boolean
) {
    val sub = pw.r_2(B.a)
    val subR = pw.r_2(R.a)
    val joinB = pw.r_2(B.a)
    val N = B.d - B.b
    var offset: Int
    var step: Int
    // The direction is the reverse of solveTriangularBlocked: untransposed walks forward and
    // transposed walks back.
    if (transpose) {
        offset = N - N % blockSize
        if (offset == N && N >= blockSize) offset -= blockSize
        step = -blockSize
    } else {
        offset = 0
        step = blockSize
    }
    while ((if (transpose) offset >= 0 else offset < N)) {
        val subSize = Math.min(blockSize, N - offset)
        subR.c = R.c + offset
        subR.e = subR.c + subSize
        subR.b = R.b + offset
        subR.d = subR.b + subSize
        joinB.c = B.c
        joinB.e = B.e
        joinB.b = B.b + offset
        joinB.d = joinB.b + subSize
        // invert is false here, unlike the upper solve.
        solveTriangularBlock(blockSize, false, subR, joinB, transpose, false)
        val lastElement =
            if (transpose) subR.b > 0 else subR.d < R.d
        if (lastElement) {
            if (transpose) {
                subR.e = subR.c
                subR.c = subR.e - blockSize
                subR.d = R.d
                joinB.d = B.d
                sub.b = joinB.b - blockSize
                sub.d = joinB.b
            } else {
                subR.b = subR.d
                subR.d = Math.min(subR.b + blockSize, R.d)
                subR.c = R.c
                joinB.b = B.b
                sub.b = joinB.d
                sub.d = Math.min(sub.b + blockSize, B.d)
            }
            var k = B.c
            while (k < B.e) {
                joinB.c = k
                joinB.e = Math.min(k + blockSize, B.e)
                k += blockSize
                sub.c = joinB.c
                sub.e = joinB.e
                if (transpose) {
                    qw.a_2.b(
                        blockSize, subR, joinB,
                        sub
                    )
                } else {
                    qw.a_2.a(
                        blockSize, subR, joinB,
                        sub
                    )
                }
            }
        }
        offset += step
    }
}
