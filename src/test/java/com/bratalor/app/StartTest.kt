/*
 * Starts the app from its launcher through Host.startApp. With no saved login it lands on
 * SignInActivity. After signIn has saved a token and patient id, it lands on MainActivity.
 */
package com.bratalor.app

import com.bratalor.app.JobTesting.service
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.startApp
import com.bratalor.app.ui.MainActivity
import com.bratalor.app.ui.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app from its launcher, against the service. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withoutSavedLoginTheStartEndsOnSignIn() {
        service()
        assertEquals(SignInActivity::class.java, startApp().javaClass)
    }

    @Test
    fun withSavedLoginThePatientIsFetchedAndTheMainScreenOpens() {
        val patient = signIn()
        // Only the saved id and token remain. A patientId equal to patient.id afterwards shows
        // that the start fetched the patient again.
        com.bratalor.app.common.LoginManager.patient = null
        assertEquals(MainActivity::class.java, startApp().javaClass)
        assertEquals(patient.id, com.bratalor.app.common.LoginManager.patientId())
    }
}
