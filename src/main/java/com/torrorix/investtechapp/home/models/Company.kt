/*
 * Models a listed company as Gson reads it, where alternate keys let differently named JSON fields
 * fill the same property. Prices, changes and dates are kept as raw strings. The change getters
 * parse them through cleanNumber only when they are read. Price text, chart URL and change color
 * are built by helper functions from these fields. Parceling writes all fourteen constructor
 * fields in declaration order, and CompanyCreator reads them back in that same order.
 */
package com.torrorix.investtechapp.home.models

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.utils.cleanNumber
import com.torrorix.investtechapp.utils.colors.ColorResolver

@Keep
data class Company(
    @Expose
    @SerializedName(value = "Name", alternate = ["companyName", "name"])
    var companyName: String = "",
    @Expose @SerializedName(value = "Id", alternate = ["companyId"]) var companyId: String = "",
    @Expose
    @SerializedName(value = "PriceDate", alternate = ["priceDate", "companyPriceDate"])
    var priceDate: String = "",
    @Expose @SerializedName("ticker") var ticker: String = "",
    @Expose @SerializedName("closeText") var closeText: String = "",
    @Expose @SerializedName(value = "closePrice", alternate = ["price"]) var closePrice: String = "",
    @Expose @SerializedName(value = "changeVal", alternate = ["change"]) var changeValue: String = "",
    @Expose @SerializedName("changePct") var changePercentage: String = "",
    @Expose @SerializedName("evaluationCode") var evaluationCode: String = "",
    @Expose @SerializedName("evaluationText") var evaluationText: String = "",
    @Expose @SerializedName("commentText") var commentText: String = "",
    @Expose @SerializedName("autoComment") var autoComment: String = "",
    @Expose @SerializedName("countryCode") var countryCode: String = "",
    @Expose @SerializedName("marketName") var marketName: String? = null
) : Parcelable {

  /**
   * If the cleaned text is not a valid number, toFloat throws, so a malformed changePercentage
   * fails here and in every getter built on it.
   */
  private val changePct: Float
    get() = cleanNumber(this.changePercentage).toFloat()

  /**
   * Only positive values get a "+", since negative floats already print their "-": 1.5 gives
   * "+1.5", -2.0 gives "-2.0" and 0 gives "0.0".
   */
  private val changePctString: String
    get() = if (this.changePct > 0) "+$changePct" else changePct.toString()

  private val changeVal: Float
    get() = cleanNumber(this.changeValue).toFloat()

  private val changeValueString: String
    get() {
      // For a changeVal of 2.5 and a changePct of -1.2, changeString becomes "+2.5 (-1.2%)". The
      // negative branch and the else branch produce the same text.
      return when {
        this.changeVal > 0 -> "+$changeVal"
        this.changeVal < 0 -> "$changeVal"
        else -> "$changeVal"
      }
    }

  // Change value followed by the percentage in parentheses
  val changeString: String
    get() = "$changeValueString ($changePctString%)"

  /**
   * The color is chosen from the raw changePercentage string, not from the parsed changePct.
   */
  fun getChangeColor(highlight: Boolean = false): Int {
    return CandidateFormatter.changeColor(changePercentage, highlight)
  }

  /**
   * With no context, the default color falls back to black instead of the theme's
   * colorOnBackground.
   */
  fun getPriceSpannable(
      context: Context?,
      textSize: Int,
      color: Int =
          if (context != null) ColorResolver.getThemeColor(context, R.attr.colorOnBackground)
          else Color.BLACK,
      bold: Boolean = false
  ): SpannableStringBuilder {
    return buildPriceSpannable(
        context, textSize, closePrice, changePercentage, priceDate, color, bold)
  }

  /**
   * The URL depends only on companyId and these parameters, so a company with an empty id still
   * yields a URL.
   */
  fun getChartUrl(
      chartType: String = "free",
      chartTerm: String = "4",
      chtParam: Int = 0,
      scale: Float = 0.6f
  ): String {
    return buildChartUrl(this.companyId, chartType, chartTerm, chtParam, scale)
  }

  /**
   * A company counts as empty when it has no id, whatever its other fields hold, as in a
   * default-constructed instance.
   */
  fun isEmpty(): Boolean {
    return companyId.isEmpty()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Fields are written positionally. createFromParcel must read them in exactly this order, so
   * adding or moving a field means changing both places.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(companyName)
    dest.writeString(companyId)
    dest.writeString(priceDate)
    dest.writeString(ticker)
    dest.writeString(closeText)
    dest.writeString(closePrice)
    dest.writeString(changeValue)
    dest.writeString(changePercentage)
    dest.writeString(evaluationCode)
    dest.writeString(evaluationText)
    dest.writeString(commentText)
    dest.writeString(autoComment)
    dest.writeString(countryCode)
    dest.writeString(marketName)
  }

  class CompanyCreator : Parcelable.Creator<Company> {
    override fun createFromParcel(`in`: Parcel): Company {
      // Every slot except the last is read with !!, so a null there throws. marketName stays
      // nullable to match its String? type.
      return Company(
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString()!!,
          `in`.readString())
    }

    override fun newArray(size: Int): Array<Company?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Company> = CompanyCreator()
  }
}
