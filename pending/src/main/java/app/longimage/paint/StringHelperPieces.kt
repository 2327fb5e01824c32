package app.longimage.paint

import com.itextpdf.text.pdf.g.p_2
import java.util.LinkedList

/**
 * Adds a [p_2] built from the char to the end of the list.
 */
fun addCharPiece(c: Char, list: LinkedList<Any>) {
    list.addLast(p_2(c))
}
