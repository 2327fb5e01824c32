package filesort

import java.io.File

/** Orders files by their last-modified time, oldest first. */
class ModifiedTimeComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.lastModified(), b.lastModified())
}
