/*
 * A Dagger scope, kept at runtime, for bindings shared within one scoped component.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class RxResultScope
