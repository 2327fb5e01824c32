/*
 * Wraps a material-metadata update reply and makes it Parcelable by hand: writeToParcel writes the
 * status and then the Material as a Serializable, and ParcelCreator reads them back in that same
 * order.
 */
package com.obnevio.ai.rec.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.library.bean.Material

@Keep
data class UpdateMaterialMetadataResponse(val status:String?,val materialMetadata:Material?):Parcelable
{
  // The match ignores case, so "success" or "Success" also count, while a null or empty status
  // gives false.
  fun success():Boolean = !status.isNullOrEmpty() && status.equals("SUCCESS",true)

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(status)
    dest.writeSerializable(materialMetadata)
  }

  class ParcelCreator:Parcelable.Creator<UpdateMaterialMetadataResponse>{
    override fun createFromParcel(source: Parcel) = UpdateMaterialMetadataResponse(source.readString(),source.readSerializable() as Material?)

    override fun newArray(size: Int) = Array<UpdateMaterialMetadataResponse?>(size){ null}

  }
  companion object{
    @JvmField
    val CREATOR: Parcelable.Creator<UpdateMaterialMetadataResponse> = ParcelCreator()
  }
}
