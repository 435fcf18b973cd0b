/*
 * Keeps one process-wide component built from the RxActivityResult and subject of the latest
 * initialize call. The system creates the proxy activity with no constructor arguments, so it can
 * only reach that subject through this component. Each initialize replaces the previous instance.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity
import io.reactivex.subjects.BehaviorSubject

internal class Dagger private constructor(rxActivityResult: RxActivityResult, subject: BehaviorSubject<RxActivityResult.Result>) {

    private val rxResultComponent: RxActivityResultComponent =
            DaggerRxActivityResultComponent.builder()
                    .rxResultModule(RxResultModule(rxActivityResult, subject))
                    .build()


    companion object {

        private var instance: Dagger? = null

        // Throws when injectInto runs before any initialize.
        private fun getDagger(): Dagger =
                instance ?: throw IllegalStateException("Dagger needs to be initialized first!")


        fun initialize(rxActivityResult: RxActivityResult, subject: BehaviorSubject<RxActivityResult.Result>): Dagger {
            val dagger = Dagger(rxActivityResult, subject)

            instance = dagger

            return dagger
        }

        fun injectInto(activity: RxResultActivity) {
            getDagger().rxResultComponent.inject(activity)
        }

    }

}
