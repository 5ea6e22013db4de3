package com.torrorix.investtechapp.charts.events

/**
 * Posted when the black chart opens, so ChartsActivity does not open it again until the phone
 * is back in portrait.
 */
class BlackChartOpenEvent
