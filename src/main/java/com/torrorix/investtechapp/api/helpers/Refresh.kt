package com.torrorix.investtechapp.api.helpers

import androidx.lifecycle.LiveData
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.requests.ApiRequests

fun <T> LiveData<Resource<T>>.refresh(isRefresh: Boolean) = ApiRequests.fetch(this, isRefresh)
