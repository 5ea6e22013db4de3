/*
 * Gson model of an indices evaluation table, with a title object and content rows.
 * getEvaluationRvItemsList flattens them into one list, tagged with the header or item view type
 * below.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity
import com.torrorix.investtechapp.home.models.IndicesEvaluation

@Keep
data class IndicesEvaluationResponse(
    @Expose @SerializedName("analysesDate") val analysisDate: String = "",
    @Expose @SerializedName("title") val evaluationTitles: IndicesEvaluation,
    @Expose @SerializedName("content") val evaluationList: List<IndicesEvaluation>
) {
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    fun getEvaluationRvItemsList(
        selectedSortOption: IndicesEvaluationActivity.SortOption = IndicesEvaluationActivity.SortOption.INDEX
    ): List<IndicesEvaluation> {
        val rvItemsList = mutableListOf<IndicesEvaluation>()
        // also returns the same title instance, so it is changed in place and later calls
        // overwrite its sortOption. It always sits at index 0 as the header.
        val indexTitle = evaluationTitles.also {
            it.viewType = TYPE_HEADER
            it.sortOption = selectedSortOption
        }
        rvItemsList.add(indexTitle)
        // Content rows are also changed in place, so with three rows the result holds four
        // entries.
        evaluationList.forEach { evaluation ->
            evaluation.apply {
                viewType = TYPE_ITEM
            }
            rvItemsList.add(evaluation)
        }
        return rvItemsList
    }
}
