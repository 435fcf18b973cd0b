/*
 * One requirement check that yields its SpellResult as a Single for a context.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context

import io.reactivex.Single

interface FulfillRequirementSpell {

    fun fulfill(context: Context): Single<SpellResult>
}
