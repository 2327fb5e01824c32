/*
 * Groups four lists of Latex entries (operators, relation symbols, medium formulas and large
 * formulas) and parcels them by hand. Each list is written as its size followed by that many
 * records from Latex.writeToParcel. createFromParcel reads the four groups back in the same order
 * by calling Latex.CREATOR directly. listAll joins them into one new list.
 */
package com.obnevio.peltelio.latex.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LatexCache(
    val operatorList: ArrayList<Latex>,
    val relationSymbolList: ArrayList<Latex>,
    val mediumFormulaList: ArrayList<Latex>,
    val largeFormulaList: ArrayList<Latex>,
) : Parcelable {

    /**
     * The order is operators, relation symbols, medium, then large; sizes 2, 1, 0 and 3 give six
     * entries. The result is a new list, so adding to it leaves the cache's own lists unchanged.
     */
    fun listAll(): ArrayList<Latex> {
        val result = ArrayList<Latex>()
        result.addAll(operatorList)
        result.addAll(relationSymbolList)
        result.addAll(mediumFormulaList)
        result.addAll(largeFormulaList)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val operatorList = operatorList
        // The size prefix marks where each group ends. For sizes 2, 1, 0 and 3 the parcel holds
        // int 2, two records, int 1, one record, int 0, int 3, three records.
        dest.writeInt(operatorList.size)
        for (latex in operatorList) {
            latex.writeToParcel(dest, flags)
        }
        val relationSymbolList = relationSymbolList
        dest.writeInt(relationSymbolList.size)
        for (latex in relationSymbolList) {
            latex.writeToParcel(dest, flags)
        }
        val mediumFormulaList = mediumFormulaList
        dest.writeInt(mediumFormulaList.size)
        for (latex in mediumFormulaList) {
            latex.writeToParcel(dest, flags)
        }
        val largeFormulaList = largeFormulaList
        dest.writeInt(largeFormulaList.size)
        for (latex in largeFormulaList) {
            latex.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<LatexCache> {

        override fun createFromParcel(source: Parcel): LatexCache {
            // No class name comes before each record, so this only reads data written by
            // writeToParcel above, and the four reads must keep the write order.
            val operatorList = ArrayList<Latex>().apply {
                repeat(source.readInt()) {
                    add(Latex.CREATOR.createFromParcel(source))
                }
            }
            val relationSymbolList = ArrayList<Latex>().apply {
                repeat(source.readInt()) {
                    add(Latex.CREATOR.createFromParcel(source))
                }
            }
            val mediumList = ArrayList<Latex>().apply {
                repeat(source.readInt()) {
                    add(Latex.CREATOR.createFromParcel(source))
                }
            }
            val largeList = ArrayList<Latex>().apply {
                repeat(source.readInt()) {
                    add(Latex.CREATOR.createFromParcel(source))
                }
            }
            return LatexCache(
                operatorList, relationSymbolList, mediumList, largeList
            )
        }

        override fun newArray(size: Int): Array<LatexCache?> {
            return arrayOfNulls(size)
        }
    }
}
