package filesort

import java.io.File

/** Orders files by name, ascending (the offline dot files are named so that their order is their sync order). */
class FileNameComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}
