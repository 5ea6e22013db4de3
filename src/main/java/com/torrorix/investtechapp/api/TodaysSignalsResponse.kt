/*
 * Maps a JSON response carrying an analysis date and a list of TodaysSignal items that sit one
 * object deeper, under "signalList".
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.models.TodaysSignal

@Keep
data class TodaysSignalsResponse(
    @SerializedName("analysesDate")
    @Expose
    val analysisDate: String = "",
    @SerializedName("signalList")
    @Expose
    val signalListObject: SignalList
) {
    /**
     * Unwraps that extra JSON level, so callers read the items as signalListObject.signalList.
     */
    @Keep
    data class SignalList(
        @SerializedName("signal")
        @Expose
        val signalList: List<TodaysSignal>
    )
}
