package com.torrorix.investtechapp.home.web_tv

import com.torrorix.investtechapp.home.AnalysisRowAdapter
import com.torrorix.investtechapp.home.models.WebTv

/**
 * The web TV videos, by title.
 */
class WebTvAdapter(items: List<WebTv>, onClick: (WebTv) -> Unit) :
    AnalysisRowAdapter<WebTv>(items, onClick, { tvTitle.text = it.title })
