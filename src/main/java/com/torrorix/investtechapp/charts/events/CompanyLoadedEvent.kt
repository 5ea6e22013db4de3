package com.torrorix.investtechapp.charts.events

import com.torrorix.investtechapp.home.models.Company

/**
 * Posted by ChartFragment once its company has loaded; ChartsActivity then shows its menu.
 */
data class CompanyLoadedEvent(val company: Company)
