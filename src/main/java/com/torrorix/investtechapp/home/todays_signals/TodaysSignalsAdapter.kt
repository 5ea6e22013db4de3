/*
 * Fills the shared analysis row for a TodaysSignal, so the title reads as "Name (TICKER)" and the
 * body holds the signal's description.
 */
package com.torrorix.investtechapp.home.todays_signals

import com.torrorix.investtechapp.home.AnalysisRowAdapter
import com.torrorix.investtechapp.home.models.TodaysSignal

/**
 * Today's signals: the company, then the signal's text.
 */
class TodaysSignalsAdapter(items: List<TodaysSignal>, onClick: (TodaysSignal) -> Unit) :
    AnalysisRowAdapter<TodaysSignal>(items, onClick, {
        tvTitle.text = "${it.companyName} (${it.ticker})"
        tvText.text = it.description
    })
