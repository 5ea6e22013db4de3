/*
 * Holds one row of a billing product list, either a header or an item as chosen by viewType, and
 * lets it travel in a Parcel. writeToParcel and ProductIABCreator must handle the same nine fields
 * in the same order. pricePerMonth is worked out from price and isSubscribed each time it is read.
 */
package com.torrorix.investtechapp.home.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.android.billingclient.api.SkuDetails
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.utils.ResourceUtils

@Keep
data class ProductIAB(
    var title: Int,
    var description: String,
    var sku: String,
    var viewType: Int = TYPE_ITEM,
    var skuDetails: SkuDetails? = null,
    var isSubscribed: Boolean = false,
    var subsDetail: String = "",
    var purchaseState: Int = 0,
    var price: String = ""
) : Parcelable {
    var pricePerMonth: String = ""
        get() {
            // The backing field is never read. For example, an unsubscribed row with price "2.99"
            // yields the billing_price_per_month template filled with "2.99"; any other case
            // yields "".
            return if (!isSubscribed && price.isNotEmpty()) {
                return String.format(
                    ResourceUtils.getString(R.string.billing_price_per_month),
                    price
                )
            } else ""
        }

    /**
     * Builds a title-only row with empty description and sku; viewType picks header or item.
     */
    constructor(title: Int, viewType: Int = TYPE_ITEM) : this(title, "", "", viewType)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeInt(title)
            writeString(description)
            writeString(sku)
            writeInt(viewType)
            writeValue(skuDetails)
            // The Boolean is written as 1 or 0, and the reader treats any nonzero value as true.
            writeInt(if (isSubscribed) 1 else 0)
            writeString(subsDetail)
            writeInt(purchaseState)
            writeString(price)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProductIAB> = ProductIABCreator()

        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    class ProductIABCreator : Parcelable.Creator<ProductIAB> {

        override fun createFromParcel(parcel: Parcel): ProductIAB {
            return parcel.run {
                ProductIAB(
                    readInt(),
                    readString()!!,
                    readString()!!,
                    readInt(),
                    readValue(SkuDetails::class.java.classLoader) as SkuDetails?,
                    readInt() != 0,
                    readString()!!,
                    readInt(),
                    readString()!!
                )
            }
        }

        override fun newArray(size: Int): Array<ProductIAB?> = arrayOfNulls(size)
    }
}
