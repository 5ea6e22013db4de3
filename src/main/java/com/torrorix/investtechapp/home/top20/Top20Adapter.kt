/*
 * Fills the shared analysis row for a Company with its name and ticker, close and coloured change,
 * the evaluation arrow and the comment.
 */
package com.torrorix.investtechapp.home.top20

import com.torrorix.investtechapp.home.AnalysisRowAdapter
import com.torrorix.investtechapp.home.models.CandidateFormatter
import com.torrorix.investtechapp.home.models.Company

/**
 * The top 20 companies: name, close and change, the evaluation's arrow and the comment.
 */
class Top20Adapter(items: List<Company>, onClick: (Company) -> Unit) :
    AnalysisRowAdapter<Company>(items, onClick, {
        tvTitle.text = "${it.companyName} (${it.ticker})"
        tvChange.text = "${it.closePrice}  ${it.changeString}"
        tvChange.setTextColor(it.getChangeColor())
        /**
         * An evaluation code other than "1" or "-1" gives the flat arrow.
         */
        ivArrow.setImageResource(CandidateFormatter.arrowResId(it.evaluationCode))
        tvText.text = it.commentText
    })
