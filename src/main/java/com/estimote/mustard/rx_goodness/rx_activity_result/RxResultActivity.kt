/*
 * Acts as a proxy between the caller and the target activity. getIntent packs the caller's intent,
 * request code and options into extras, and onCreate unpacks them and starts that intent for
 * result. The returned codes and data go into the subject that Dagger injects. Dagger.initialize
 * must run before this activity is created, because injectInto reads the shared instance.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.estimote.mustard.rx_goodness.rx_activity_result.dagger.Dagger
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * Proxy activity that starts the wrapped intent for result and publishes the result to the injected subject.
 */
class RxResultActivity : Activity() {

    companion object {
        private const val srcRequestCodeKey = "SRC_REQUEST_CODE"
        private const val srcIntentKey = "SRC_INTENT"
        private const val srcOptionsKey = "SRC_OPTIONS"

        /**
         * Wraps the caller's intent, request code and options as extras of an intent aimed at this
         * activity; the getSrc readers below read them back under the same keys.
         */
        fun getIntent(context: Context, srcIntent: Intent, requestCode: Int, options: Bundle): Intent =
                Intent(context, RxResultActivity::class.java)
                        .putExtra(srcRequestCodeKey, requestCode)
                        .putExtra(srcIntentKey, srcIntent)
                        .putExtra(srcOptionsKey, options)

        fun getSrcIntent(wrappedIntent: Intent): Intent? =
                wrappedIntent.getParcelableExtra(srcIntentKey)

        /**
         * Returns -1 when the extra is absent.
         */
        fun getSrcRequestCode(wrappedIntent: Intent): Int =
                wrappedIntent.getIntExtra(srcRequestCodeKey, -1)

        fun getSrcOptions(wrappedIntent: Intent): Bundle? =
                wrappedIntent.getBundleExtra(srcOptionsKey)
    }

    @Inject
    lateinit var subject: BehaviorSubject<RxActivityResult.Result>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before onActivityResult uses the subject; it throws IllegalStateException if
        // Dagger.initialize was never called, and supplies the subject from the latest initialize
        // call.
        Dagger.injectInto(this)

        val srcIntent = getSrcIntent(intent)
        val srcRequestCode = getSrcRequestCode(intent)

        // a recreated proxy still waits for the child activity it started
        if (savedInstanceState == null)
            startActivityForResult(srcIntent, srcRequestCode, getSrcOptions(intent))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Emits whatever arrives, including a cancelled resultCode with null data; the caller's
        // Single keeps only this first value.
        subject.onNext(RxActivityResult.Result(requestCode, resultCode, data))

        finish()
    }

}
