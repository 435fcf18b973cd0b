package com.estimote.mustard.rx_goodness.rx_activity_result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.estimote.mustard.rx_goodness.rx_activity_result.dagger.Dagger
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * Allows you to start an activity for result and use the returned value to create an observable
 * so that the result can be handled in a reactive manner.
 */
class RxActivityResult(private val applicationContext: Context) {

    fun startActivityForResult(intent: Intent,
                               requestCode: Int,
                               options: Bundle = Bundle()): Single<Result> {
        val subject = BehaviorSubject.create<Result>()

        Dagger.initialize(this, subject)

        applicationContext.startActivity(RxResultActivity.getIntent(applicationContext, intent, requestCode, options))

        return subject.take(1).singleOrError()
    }

    fun startActivityForResult(targetActivity: Class<*>,
                               requestCode: Int,
                               options: Bundle = Bundle()): Single<Result> =
            startActivityForResult(Intent(applicationContext, targetActivity), requestCode, options)

    /**
     * Represents the data returned from activity result
     *
     * @param requestCode The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this
     * result came from.
     * @param resultCode  The integer result code returned by the child activity
     * through its setResult().
     * @param data        An Intent, which can return result data to the caller
     * (various data can be attached to Intent "extras").
     */
    data class Result(
            val requestCode: Int,
            val resultCode: Int,
            val data: Intent?)

}
