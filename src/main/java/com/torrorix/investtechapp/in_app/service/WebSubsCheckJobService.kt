/*
 * Runs the web subscription check as a scheduled background job. The job stays open until the
 * check's callback calls jobFinished, asking for a reschedule only on error.
 */
package com.torrorix.investtechapp.in_app.service

import android.app.job.JobParameters
import android.app.job.JobService
import com.torrorix.investtechapp.in_app.SubscriptionHandler
import timber.log.Timber

class WebSubsCheckJobService : JobService() {
  companion object {
    /**
     * A fixed id, so scheduling the job again replaces the earlier entry instead of adding another
     * one.
     */
    private val JOB_ID = 1001
    val jobId: Int
      get() = JOB_ID
  }

  override fun onStartJob(
    jobParameters: JobParameters?
  ): Boolean {
    Timber.d("onStartJob() called with: jobParameters = [" + jobParameters?.jobId + "]")
    SubscriptionHandler.utils.checkWebSubscription(
      callback = object : SubscriptionHandler.PurchaseCallback {
        override fun onError(throwable: Throwable?) {
          // ask the scheduler to retry the check later
          jobFinished(jobParameters, true)
        }

        override fun onSuccess(validSubscription: Boolean) {
          jobFinished(jobParameters, false)
        }
      }
    )

    // True tells the system the work continues on a separate thread; the callbacks above end it
    // through jobFinished.
    return true
  }

  override fun onStopJob(
    jobParameters: JobParameters?
  ): Boolean {
    Timber.d("onStopJob() called with: jobParameters = [" + jobParameters?.jobId + "]")
    // False means a job stopped by the system is not rescheduled.
    return false
  }
}
