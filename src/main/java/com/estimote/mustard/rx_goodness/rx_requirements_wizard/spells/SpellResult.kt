/*
 * One spell's outcome: whether its requirement is met, and which requirement.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

data class SpellResult(val fulfilled: Boolean, val type: Requirement)
