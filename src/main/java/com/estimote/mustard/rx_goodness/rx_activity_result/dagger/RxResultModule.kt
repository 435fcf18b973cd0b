/*
 * Hands the subject and RxActivityResult given to its constructor to the component. Both providers
 * share RxResultScope, so one component returns the same objects each time.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import dagger.Module
import dagger.Provides
import io.reactivex.subjects.BehaviorSubject

@RxResultScope
@Module
internal class RxResultModule(
        private val rxResult: RxActivityResult,
        private val subject: BehaviorSubject<RxActivityResult.Result>) {

    @Provides
    @RxResultScope
    fun provideSubject() = subject

    @Provides
    @RxResultScope
    fun provideRxResult() = rxResult

}
