/*
 * Binds IndicesAnalysis items to the shared analysis row by handing AnalysisRowAdapter a block
 * that fills the title, change, arrow and text views.
 */
package com.torrorix.investtechapp.home.indices_analysis

import com.torrorix.investtechapp.home.AnalysisRowAdapter
import com.torrorix.investtechapp.home.models.IndicesAnalysis

/**
 * The analysed indices: name, close and change, the evaluation's arrow and the commentary.
 */
class IndicesAnalysisAdapter(items: List<IndicesAnalysis>, onClick: (IndicesAnalysis) -> Unit) :
    AnalysisRowAdapter<IndicesAnalysis>(items, onClick, {
        tvTitle.text = it.companyName
        tvChange.text = "${it.close}  ${it.changeString}"
        tvChange.setTextColor(it.changeColor)
        ivArrow.setImageResource(it.evaluationArrowResId)
        /**
         * The term and evaluation form the first line, and the commentary starts on the next.
         */
        tvText.text = "${it.term}: ${it.evaluation}\n${it.commentary}"
    })
