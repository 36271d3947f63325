/*
 * Holds one plan's details and flattens them into an Android Parcel so instances can travel in
 * Intents or Bundles. writeToParcel and CREATOR.createFromParcel must handle the same fields in
 * the same order, with booleans carried as ints.
 */
package brinovex.com.prime.models

import android.os.Parcel
import android.os.Parcelable

data class GetPlansBody(
    val id: Int,
    val code: String,
    val description: String,
    val name: String,
    val rate: String,
    val litres: String,
    val monthlyRental: String,
    val securityDeposit: String,
    val isActive: Boolean,
    val isArchived: Boolean,
    val zcreated: String,
    val zdeleted: Boolean,
    val zupdated: String,
    val zcreator: Int,
    val zupdater: Int
) : Parcelable {

    /**
     * The field order here is the wire format. Adding, removing or reordering a field needs the
     * same change in createFromParcel, or values land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(code)
        parcel.writeString(description)
        parcel.writeString(name)
        parcel.writeString(rate)
        parcel.writeString(litres)
        parcel.writeString(monthlyRental)
        parcel.writeString(securityDeposit)
        // Booleans are written as 1 or 0 and are read back as true for any non-zero int.
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeInt(if (isArchived) 1 else 0)
        parcel.writeString(zcreated)
        parcel.writeInt(if (zdeleted) 1 else 0)
        parcel.writeString(zupdated)
        parcel.writeInt(zcreator)
        parcel.writeInt(zupdater)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR, so the name must stay.
     */
    companion object CREATOR : Parcelable.Creator<GetPlansBody> {
        override fun createFromParcel(parcel: Parcel): GetPlansBody {
            return GetPlansBody(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<GetPlansBody?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns only the name, so any list or spinner that shows items through toString displays the
     * plan name.
     */
    override fun toString(): String {
        return this.name
    }
}
