/*
 * Checks scanning requirements for an activity and reports through the fulfilled, missing or error
 * callback.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.app.Activity

interface RequirementsWizard {

    fun fulfillRequirements(
        activity: Activity,
        onRequirementsFulfilled: OnRequirementsFulfilled,
        onRequirementsMissing: OnRequirementsMissing,
        onError: OnError
    )
}
