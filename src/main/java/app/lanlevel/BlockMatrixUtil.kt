/*
 * Gathers stateless helpers over several unrelated kinds of data: EJML block-format matrices, a QR
 * solver factory, UTF-8 conversions, transfer chunk sizing, a segment lookup for okio's
 * SegmentedByteString, and CommonMark-style scanners for link destinations and labels. In block
 * format, each block row starting at row y begins at offset y*numCols and holds its blocks one
 * after another; a block of height h at column x starts at y*numCols + x*h and is stored row by
 * row. The matrix routines read and write the backing arrays of their arguments directly. They
 * size each block from its distance to the matrix edge, so the last block in each direction may be
 * smaller than blockLength. No member keeps state between calls apart from the compiled escape
 * pattern.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
package app.lanlevel

import android.util.Log
import okio.SegmentedByteString
import logging3.Timber as AppLog
import org.ejml.data.DMatrixRMaj as j_2
import org.ejml.data.DSubmatrixD1 as k_2
import org.ejml.data.FMatrixRBlock as p_2
import org.ejml.data.FMatrixRMaj as q_2
import org.ejml.data.FSubmatrixD1 as r_2
import java.io.UnsupportedEncodingException
import java.util.Arrays
import org.ejml.dense.row.linsol.qr.LinearSolverQrHouseCol_DDRM as DefaultCoder
import org.ejml.dense.row.linsol.qr.LinearSolverQrBlock64_DDRM as FastCoder
import org.ejml.interfaces.linsol.LinearSolverDense as Coder
import org.ejml.EjmlParameters
import org.commonmark.internal.util.Escaping

object BlockMatrixUtil {

    /**
     * Writes c = alphaA*a + alphaB*b for one row of each submatrix, over columns x0 until x1
     * relative to each submatrix's col0; subA, subB and subC are row offsets inside the first
     * block row, reached as width*sub within each block.
     */
    fun combineBlockRange(
        blockLength: Int,
        a: k_2, subA: Int, alphaA: Double,
        b: k_2, subB: Int, alphaB: Double,
        c: k_2, subC: Int,
        x0: Int, x1: Int
    ) {
        // Block heights come from the submatrix's first block row, so the sub offsets must stay
        // inside that block row.
        val heightA: Int = Math.min(blockLength, a.row1 - a.row0)
        val heightB: Int = Math.min(blockLength, b.row1 - b.row0)
        val heightC: Int = Math.min(blockLength, c.row1 - c.row0)
        // Splits x0 into its block start and the offset inside that block; for blockLength 3, x0 4
        // and x1 8, outerA is 3 and innerA is 1, so the walk covers columns 4 and 5 in the first
        // block and then 6 and 7.
        val innerA = x0 % blockLength
        val outerA = x0 - innerA

        val aData: DoubleArray = a.original.data
        val bData: DoubleArray = b.original.data
        val cData: DoubleArray = c.original.data

        // Walk block by block, starting at the block that contains x0
        var x = outerA
        while (x < x1) {
            val width: Int = Math.min(blockLength, x1 - x)

            // Each matrix may end its last block at a different column, so each gets its own block
            // width, which is also its row stride inside the block.
            val widthA: Int = Math.min(blockLength, a.col1 - a.col0 - x)
            val widthB: Int = Math.min(blockLength, b.col1 - b.col0 - x)
            val widthC: Int = Math.min(blockLength, c.col1 - c.col0 - x)

            // The block starts at row0*numCols plus (col0+x) times the block height, and sub rows
            // of widthA elements each then reach the wanted row.
            var idxA: Int = widthA * subA + (a.col0 + x) * heightA + a.row0 * a.original.numCols
            var idxB: Int = widthB * subB + (b.col0 + x) * heightB + b.row0 * b.original.numCols
            var idxC: Int = widthC * subC + (c.col0 + x) * heightC + c.row0 * c.original.numCols

            var index = 0
            // Only the first block skips its innerA leading columns; later blocks start at their
            // first column.
            if (x == outerA) {
                index = innerA
                idxA += innerA
                idxB += innerA
                idxC += innerA
                while (index < width) {
                    cData[idxC++] = alphaA * aData[idxA++] + alphaB * bData[idxB++]
                    ++index
                }
            } else {
                while (index < width) {
                    cData[idxC++] = alphaA * aData[idxA++] + alphaB * bData[idxB++]
                    ++index
                }
            }

            x += blockLength
        }
    }

    /**
     * Clears the first numElements values, then writes 1 on the main diagonal one diagonal block
     * at a time, so a non-square matrix gets min(numRows, numCols) ones.
     */
    fun setIdentityBlocks(p: p_2) {
        val width = Math.min(p.numRows, p.numCols)
        Arrays.fill(p.data, 0, p.numElements, 0.0f)

        var idx = 0
        while (idx < width) {
            val h = Math.min(p.blockLength, p.numRows - idx)
            val w = Math.min(p.blockLength, p.numCols - idx)

            // The diagonal block at row and column idx starts at idx*numCols + h*idx; for a 5x5
            // matrix with blockLength 3, the second block starts at 15 + 6 = 21 and its ones land
            // at 21 and 24.
            val blockStart = idx * p.numCols + h * idx
            // When the matrix is not square, the last diagonal block can be wider than it is tall
            // or the reverse, so only min(h, w) ones fit; w is the row stride inside that block.
            val diag = Math.min(h, w)

            for (i in 0 until diag) {
                p.data[blockStart + w * i + i] = 1f
            }
            idx += p.blockLength
        }
    }

    /**
     * Zeroes the strict upper triangle when upper is true and the strict lower triangle otherwise,
     * visiting only the blocks that touch it; diagonal elements are never cleared.
     */
    fun zeroTriangularBlocks(upper: Boolean, P: p_2) {
        val bs = P.blockLength
        if (upper) {
            var y = 0
            while (y < P.numRows) {
                val height = Math.min(bs, P.numRows - y)
                var x = y
                while (x < P.numCols) {
                    val width = Math.min(bs, P.numCols - x)
                    // Element (i, j) of this block lives at start + i*width + j, since each block
                    // is stored row by row with its own width.
                    val start = x * height + y * P.numCols
                    // On the diagonal block, only the columns right of row i are cleared; blocks
                    // to its right are cleared whole.
                    if (x == y) {
                        for (i in 0 until height) {
                            for (j in i + 1 until width) {
                                P.data[start + i * width + j] = 0f
                            }
                        }
                    } else {
                        for (i in 0 until height) {
                            for (j in 0 until width) {
                                P.data[start + i * width + j] = 0f
                            }
                        }
                    }
                    x += bs
                }
                y += bs
            }
        } else {
            var y = 0
            while (y < P.numRows) {
                val height = Math.min(bs, P.numRows - y)
                var x = 0
                // x and y are both multiples of bs, so x <= y visits the blocks left of the
                // diagonal and then the diagonal block itself.
                while (x <= y) {
                    val width = Math.min(bs, P.numCols - x)
                    val start = x * height + y * P.numCols
                    if (x == y) {
                        for (i in 0 until height) {
                            // min(i, width) keeps the column index inside a diagonal block that is
                            // taller than it is wide, which happens when numCols is smaller than
                            // numRows.
                            val end = Math.min(i, width)
                            for (j in 0 until end) {
                                P.data[start + i * width + j] = 0f
                            }
                        }
                    } else {
                        for (i in 0 until height) {
                            for (j in 0 until width) {
                                P.data[start + i * width + j] = 0f
                            }
                        }
                    }
                    x += bs
                }
                y += bs
            }
        }
    }

    /**
     * Writes c = alpha * a over columns x0 until x1 of one row. Unlike combineBlockRange, subA and
     * subC may reach past the first block row: each is split into a block-row start (sub minus sub
     * % blockLength) and a row inside that block.
     */
    fun scaleBlockRange(
        blockLength: Int,
        a: k_2, subA: Int, alpha: Double,
        c: k_2, subC: Int,
        x0: Int, x1: Int
    ) {
        val aData: DoubleArray = a.original.data
        val cData: DoubleArray = c.original.data

        val innerA: Int = x0 % blockLength
        val outerA: Int = x0 - innerA

        // Height is taken from the block row holding the wanted row, which can be shorter at the
        // bottom edge; for blockLength 4, row0 0, row1 10 and subA 9, the block row starts at 8
        // and heightA is 2.
        val heightA: Int = Math.min(blockLength, a.row1 - (a.row0 + subA - subA % blockLength))
        val heightC: Int = Math.min(blockLength, c.row1 - (c.row0 + subC - subC % blockLength))

        var indexBlockStart = outerA

        while (indexBlockStart < x1) {
            val width: Int = Math.min(blockLength, x1 - indexBlockStart)

            val widthA: Int = Math.min(blockLength, a.col1 - a.col0 - indexBlockStart)
            val widthC: Int = Math.min(blockLength, c.col1 - c.col0 - indexBlockStart)

            val aStart = (a.col0 + indexBlockStart) * heightA + a.original.numCols * (a.row0 + subA - subA % blockLength)
            // Moves down subA % blockLength rows of widthA elements within the block.
            val aIdx = widthA * (subA % blockLength) + aStart

            val cStart = (c.col0 + indexBlockStart) * heightC + c.original.numCols * (c.row0 + subC - subC % blockLength)
            val cIdx = widthC * (subC % blockLength) + cStart

            // Only the block holding x0 starts at innerA; x0 and x1 are relative to col0.
            if (indexBlockStart == outerA) {
                var i = innerA
                while (i < width) {
                    cData[cIdx + i] = alpha * aData[aIdx + i]
                    i++
                }
            } else {
                var i = 0
                while (i < width) {
                    cData[cIdx + i] = alpha * aData[aIdx + i]
                    i++
                }
            }

            indexBlockStart += blockLength
        }
    }

    /**
     * Returns the sum of products of row subM of M and row subU of U over columns x0 until x1,
     * locating rows as scaleBlockRange does; when x1 is not above x0, no element is read and the
     * result is 0.0.
     */
    fun dotProductBlocks(
        blockLength: Int,
        M: k_2, subM: Int,
        U: k_2, subU: Int,
        x0: Int, x1: Int
    ): Double {
        val subIndexM = x0 % blockLength
        val indexM = x0 - subIndexM
        var total = 0.0

        val mv: DoubleArray = M.original.data
        val uv: DoubleArray = U.original.data

        val rowM = M.row0 + subM - subM % blockLength
        val rowU = U.row0 + subU - subU % blockLength
        val heightM: Int = Math.min(blockLength, M.row1 - rowM)
        val heightU: Int = Math.min(blockLength, U.row1 - rowU)

        // Both submatrices must span the same number of columns so their block columns line up;
        // otherwise a RuntimeException with no message is thrown.
        if (M.col1 - M.col0 != U.col1 - U.col0) {
            throw RuntimeException()
        }
        var indexMstep = indexM
        while (indexMstep < x1) {
            val width: Int = Math.min(blockLength, x1 - indexMstep)

            val widthM: Int = Math.min(blockLength, M.col1 - M.col0 - indexMstep)
            val widthU: Int = Math.min(blockLength, U.col1 - U.col0 - indexMstep)

            var idxm = widthM * (subM % blockLength) +
                (M.col0 + indexMstep) * heightM + M.original.numCols * rowM
            var idxu = widthU * (subU % blockLength) +
                (U.col0 + indexMstep) * heightU + U.original.numCols * rowU

            var i = 0
            if (indexMstep == indexM) {
                i = subIndexM
                idxm += subIndexM
                idxu += subIndexM
                while (i < width) {
                    total += mv[idxm++] * uv[idxu++]
                    i++
                }
            } else {
                while (i < width) {
                    total += mv[idxm++] * uv[idxu++]
                    i++
                }
            }

            indexMstep += blockLength
        }

        return total
    }

    /**
     * Accepts the submatrix when its start lies on a block boundary in both directions and each
     * end lies either on a boundary or at the edge of the original matrix; for blockLength 4 on a
     * 10x10 matrix, rows 4 until 10 pass but rows 4 until 9 fail.
     */
    fun isBlockAligned(blockLength: Int, r: r_2): Boolean {
        if (r.col0 % blockLength != 0) return false
        if (r.row0 % blockLength != 0) return false
        if (r.col1 % blockLength != 0 && r.col1 != r.original.numCols) return false
        return r.row1 % blockLength == 0 || r.row1 == r.original.numRows
    }

    /**
     * Copies the top-left dst-sized region of src into dst, both in block format with the same
     * blockLength. src may be larger, in which case its edge blocks differ in size from those of
     * dst, so offsets are computed separately for each.
     */
    fun copyBlockedMatrix(src: p_2, dst: p_2) {
        val blockSide = src.blockLength
        require(blockSide == dst.blockLength) { "Block size is different" }
        require(src.numRows >= dst.numRows) { "The src has fewer rows than dst" }
        require(src.numCols >= dst.numCols) { "The src has fewer columns than dst" }

        var i = 0
        var rowLimit = minOf(src.numRows, dst.numRows)
        while (i < rowLimit) {
            val srcBlockHeight = minOf(blockSide, src.numRows - i)
            val dstBlockHeight = minOf(blockSide, dst.numRows - i)

            var j = 0
            var colLimit = minOf(src.numCols, dst.numCols)
            while (j < colLimit) {
                val srcBlockWidth = minOf(blockSide, src.numCols - j)
                val dstBlockWidth = minOf(blockSide, dst.numCols - j)

                // srcBlockHeight and dstBlockHeight differ in the last block row of dst when src
                // has more rows, which moves the block start differently in each array.
                val srcOffset = i * src.numCols + j * srcBlockHeight
                val dstOffset = i * dst.numCols + j * dstBlockHeight

                for (k in 0 until dstBlockHeight) {
                    val srcStart = srcOffset + k * srcBlockWidth
                    val dstStart = dstOffset + k * dstBlockWidth
                    // Only dstBlockWidth values are copied per row, dropping the extra columns
                    // that a wider src block holds.
                    System.arraycopy(src.data, srcStart, dst.data, dstStart, dstBlockWidth)
                }

                j += blockSide
            }

            i += blockSide
        }
    }

    /**
     * Reorders a row-major matrix of the same size into block format, copying each block one row
     * of currentBlockWidth values at a time.
     */
    fun copyToBlocked(dense: q_2, blocked: p_2) {
        require(dense.numRows == blocked.numRows && dense.numCols == blocked.numCols) { "Must be the same size." }

        val blockSize = blocked.blockLength
        var blockY = 0
        while (blockY < blocked.numRows) {
            val currentBlockHeight = minOf(blockSize, blocked.numRows - blockY)
            var blockX = 0
            while (blockX < blocked.numCols) {
                val currentBlockWidth = minOf(blockSize, blocked.numCols - blockX)
                var blockStart = blockX * currentBlockHeight + blockY * blocked.numCols
                // Dense element (blockY, blockX) sits at blockY*numCols + blockX, and each
                // following row of the block is numCols further on.
                var denseOffset = blockY * blocked.numCols + blockX
                for (i in 0 until currentBlockHeight) {
                    System.arraycopy(dense.data, denseOffset, blocked.data, blockStart, currentBlockWidth)
                    blockStart += currentBlockWidth
                    denseOffset += blocked.numCols
                }
                blockX += blocked.blockLength
            }
            blockY += blocked.blockLength
        }
    }

    /**
     * Rearranges a block-format array into row-major order in place, one block row at a time. This
     * works because a block row covers the same index range in both layouts, h*numCols values from
     * row*numCols, so only that range is saved to tmp before it is overwritten.
     */
    fun transposeBlocked(numRows: Int, numCols: Int, blockLength: Int, array: FloatArray, tmp: FloatArray) {
        // tmp must hold one full block row, and the first is the tallest; for blockLength 64,
        // numRows 100 and numCols 10, that is 640 values.
        val blockSize = minOf(blockLength, numRows) * numCols
        if (tmp.size < blockSize) {
            throw IllegalArgumentException("tmp must be at least $blockSize long and not ${tmp.size}")
        }

        var row = 0
        while (row < numRows) {
            val h = minOf(blockLength, numRows - row)
            val tileY = row.toInt()
            System.arraycopy(array, tileY * numCols, tmp, 0, h * numCols)

            var col = 0
            while (col < numCols) {
                val w = minOf(blockLength, numCols - col)
                val tileX = col.toInt()
                // In the saved block row, the block at column col starts at h*col and its rows are
                // w long, while in row-major form each of its rows begins numCols apart.
                var src = h * tileX
                var dst = tileY * numCols + tileX
                for (i in 0 until h) {
                    System.arraycopy(tmp, src, array, dst, w)
                    src += w
                    dst += numCols
                }
                col += blockLength
            }
            row += blockLength
        }
    }

    /**
     * FastCoder is used only when numRows reaches EjmlParameters.SWITCH_BLOCK64_QR and MEMORY is
     * FASTER.
     */
    fun createDecomposer(numRows: Int): Coder<j_2> {
        // Each call constructs a new solver, so callers never share decomposition state through
        // this method.
        return if (numRows < EjmlParameters.SWITCH_BLOCK64_QR) {
            DefaultCoder()
        } else {
            if (EjmlParameters.MEMORY == EjmlParameters.MemoryUsage.FASTER) {
                FastCoder()
            } else {
                DefaultCoder()
            }
        }
    }

    /**
     * Decodes bytes as UTF-8 and maps null to null; with a Charset argument, malformed input is
     * replaced rather than thrown.
     */
    fun bytesToUtf8(bytes: ByteArray?): String? {
        if (bytes != null) {
            try {
                return String(bytes, charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                throw Error(e)
            }

        } else {
            return null
        }
    }

    /**
     * Encodes with UTF-8 and maps null to null, so callers must handle a null array.
     */
    fun utf8Bytes(string: String?): ByteArray? {
        if (string != null) {
            try {
                return string.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                throw Error(e)
            }

        } else {
            return null
        }
    }

    /**
     * Counts UTF-8 encoded bytes rather than characters, and null counts as 0; for "aé" the result
     * is 3.
     */
    fun utf8ByteLength(string: String?): Int {
        if (string == null) {
            return 0
        }
        try {
            return string.toByteArray(charset("UTF-8")).size
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException()
        }

    }

    /**
     * Picks a chunk size of about one percent of imageSize, rounded up to a multiple of 256 and
     * then raised to at least 4096, so the result is never below 4096. For 1,000,000, one percent
     * is 10000, padding 240 gives 10240, and the logged count is 98 chunks.
     */
    fun calculateChunkBytes(imageSize: Int): Int {
        var onepercentBytes = imageSize / 100
        // Small images keep their raw size here, and the 4096 floor below then replaces it, so 100
        // bytes yields 4096.
        if (imageSize < 256) {
            onepercentBytes = imageSize
        } else if (onepercentBytes < 256) {
            // Sets the value to exactly 256.
            onepercentBytes += 256 - onepercentBytes
        } else {
            // Pads by a full 256 even when already a multiple of 256
            val padding = 256 - onepercentBytes % 256
            if (padding != 0) {
                onepercentBytes += padding
            }
        }
        if (onepercentBytes < 256 * 16) {
            onepercentBytes = 256 * 16
        }
        // page is only logged; it is the number of chunks, rounded up, needed to cover imageSize.
        val page = (imageSize + onepercentBytes - 1) / onepercentBytes
        Log.e("BES", "imageSize = $imageSize onepercentBytes = $onepercentBytes crc total Count $page")
        return onepercentBytes
    }
    /**
     * Caps the length at 256; smaller values, including zero or negative ones, pass through
     * unchanged and are logged.
     */
    fun clampSinglePacketLength(len: Int): Int {
        var len = len
        if (len >= 256) {
            len = 256
        }
        Log.e("BES", "calculateSppSinglePacketLen = $len")
        return len
    }
    /**
     * Finds which segment holds byte index by binary search over the first segments.size entries
     * of directory, read as ascending cumulative end offsets. Searching for index+1 means an exact
     * hit is the segment whose last byte is index.
     */
    fun segmentForByte(table: SegmentedByteString, index: Int): Int {
        val pos = table.directory
        val key = index + 1
        var low = 0
        var high = table.segments.size - 1

        while (low <= high) {
            val mid = (low + high) ushr 1
            val value = pos[mid]

            if (value < key) {
                low = mid + 1
            } else if (value > key) {
                high = mid - 1
            } else {
                return mid
            }
        }

        // Not found: turn the negative insertion point back into a segment index
        val result = -(low + 1)
        // low is the first segment whose end exceeds index+1, and ~(-(low+1)) equals low; with
        // ends 3, 7 and 10 and index 4, the search stops at low 1, the segment holding bytes 3 to
        // 6. An index at or past the total size gives segments.size.
        return if (result < 0) result.inv() else result
    }

    /**
     * Compiled once; isEscapable matches a single character against the whole pattern and returns
     * false past the end of input.
     */
    private val escapable = Regex(Escaping.ESCAPABLE)

    private fun isEscapable(input: CharSequence, index: Int): Boolean =
        index < input.length && escapable.matches(input[index].toString())

    /**
     * Returns the end of a link destination starting at startIndex, or -1 when none is valid. The
     * angle-bracket form ends just after '>' and fails on a newline, another '<', or the end of
     * input. The bare form ends before a space or control character, or before a ')' that closes
     * no '('. It runs to input.length when nothing stops it, even with parentheses left open.
     */
    fun findDestinationEnd(input: CharSequence, startIndex: Int): Int {
        val limit = input.length

        if (startIndex >= limit) {
            return -1
        }

        var pos = startIndex
        val firstChar = input[pos]

        if (firstChar == '<') {
            pos++
            while (pos < input.length) {
                val next = input[pos]

                if (next == '\n' || next == '<') {
                    return -1
                } else if (next == '>') {
                    return pos + 1
                } else if (next == '\\') {
                    // An escapable character after a backslash is skipped, so a backslash-escaped
                    // '>' does not end the destination.
                    if (isEscapable(input, pos + 1)) {
                        pos++
                    }
                }
                pos++
            }
            return -1
        } else {
            // nesting counts open '(' so that balanced pairs stay inside; for a(b)c) x scanned
            // from 0, the result is 5, the second ')'. More than 32 open levels fails.
            var nesting = 0
            var index = pos

            while (index < input.length) {
                val current = input[index]

                // A stop character at startIndex means an empty destination and gives -1.
                if (current == '\u0000' || current == ' ') {
                    if (index == pos) return -1
                    return index
                } else if (current == '\\') {
                    if (isEscapable(input, index + 1)) {
                        index++
                    }
                    index++
                } else if (current == '(') {
                    if (++nesting > 32) return -1
                    index++
                } else if (current == ')') {
                    // A ')' right at startIndex returns startIndex, an empty range, unlike the
                    // other stop characters.
                    if (nesting == 0) {
                        return index
                    }
                    nesting--
                    index++
                } else if (Character.isISOControl(current)) {
                    if (index == pos) return -1
                    return index
                } else {
                    index++
                }
            }
            return input.length
        }
    }
    /**
     * Scans to the first unescaped ']' and returns its index. It returns -1 when an unescaped '['
     * comes first, and input.length when neither appears, which callers must tell apart from a
     * found bracket.
     */
    fun findLinkLabelEnd(input: CharSequence, start: Int): Int {
        var pos = start

        while (pos < input.length) {
            when (input[pos]) {
                '\\' -> {
                    if (isEscapable(input, pos + 1)) {
                        pos++
                    }
                }
                '[' -> return -1
                ']' -> return pos
            }
            pos++
        }

        return input.length
    }

    /**
     * Returns the index of the first unescaped target, or input.length when none appears. When
     * target is ')', an unescaped '(' before it gives -1, while a target of '(' is matched
     * normally because that check comes after the match.
     */
    fun indexOfUnescaped(input: CharSequence, start: Int, target: Char): Int {
        var pos = start

        while (pos < input.length) {
            val ch = input[pos]

            // A backslash skips the next character only when isEscapable accepts it. Otherwise, the
            // backslash itself is compared to target.
            if (ch == '\\') {
                if (isEscapable(input, pos + 1)) {
                    pos += 2
                    continue
                }
            }

            if (ch == target) {
                return pos
            }

            if (target == ')' && ch == '(') {
                return -1
            }

            pos++
        }

        return input.length
    }

    /**
     * Increments a trailing number in parentheses, turning "report (2)" into "report (3)" and
     * "a(3)" into "a(4)"; a name without one gets " (1)" appended.
     */
    fun incrementCopySuffix(name: String): String {
        val regex = Regex("\\((\\d+)\\)$", RegexOption.IGNORE_CASE)
        val match = regex.find(name)

        if (match != null && match.groupValues.size == 2) {
            // Digits beyond the Int range make toInt throw; the error is logged, and the name then
            // falls through to get " (1)" appended after the existing suffix.
            try {
                val index = match.groupValues[1].toInt()
                return regex.replace(name, "(${index + 1})")
            } catch (t: Throwable) {
                AppLog.log(6, null, t, null)
            }
        }

        return "$name (1)"
    }
}
