package app.plugin

import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZipUnpackerTest {

    @Test
    fun anArchiveWithAFolderEntryIsExtractedUnderThePrefix() {
        val dir = Files.createTempDirectory("unzip").toFile()
        val zip = File(dir, "res.zip")
        ZipOutputStream(FileOutputStream(zip)).use {
            it.putNextEntry(ZipEntry("assets/"))
            it.putNextEntry(ZipEntry("assets/a.txt"))
            it.write("abc".toByteArray())
        }
        val dst = File(dir, "out").apply { mkdirs() }

        assertTrue(ZipUnpacker.extractZipWithPrefix(zip.path, dst.path + File.separator, "assets"))
        assertEquals("abc", File(dst, "assets/a.txt").readText())
    }
}
