/*
 * Declares the scoped injection targets; the RxResultActivity overload fills its subject field
 * from RxResultModule, and Dagger uses only that overload.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity
import dagger.Component

@RxResultScope
@Component(modules = arrayOf(RxResultModule::class))
internal interface RxActivityResultComponent {

    fun inject(rxResult: RxActivityResult)

    fun inject(activity: RxResultActivity)


}
