/*
 * Captures Material's generic type for Gson through a TypeToken subclass.
 */
package app.calrazo.store

import com.google.gson.reflect.TypeToken
import com.obnevio.library.bean.Material

internal class MaterialTypeToken : TypeToken<Material>()
