package app.lanlevel

import android.os.Environment
import com.evernote.BitmapUtils
import java.io.File

/**
 * Clears the given system property and, when enabled, deletes the matching
 * file under the external storage's ".SystemConfig" folder.
 *
 * @param key name of the property
 * @return "" when the check is off or the file was deleted, else null
 */
fun deleteSystemConfig(key : String?) : String?
{
	var result : String? = ""
	try
	{
		// A failure to clear the property is ignored so that the file step still runs.
		System.clearProperty(key)
	}
	catch (t : Throwable)
	{
	}

	if (BitmapUtils.isEnabled(""))
	{
		val removeFlag = ".SystemConfig" + File.separator + key
		try
		{
			if (ix.a_2.b())
			{
				val stor = Environment.getExternalStorageDirectory().absolutePath
				val remFile = File(stor, removeFlag)
				if (remFile.exists())
				{
					remFile.delete()
					return result
				}
			}

		}
		catch (e : Exception)
		{
		}
		// Reached when the storage check fails, the file is absent, or an exception was
		// caught.
		result = null
	}

	return result
}
