/*
 * Exercises LoginManager, MessageManager and the crash handler through a real screen against
 * StandInService. Most tests sign in first, then launch SimpleMessageListActivity as the screen
 * that gets closed or that starts the next one. Each test waits on the main looper before checking
 * preferences, started intents and finishing state. The crash test swaps Process.killProcess for
 * KilledProcess, so the test JVM lives on and the pid passed to it can be read.
 */
package com.bratalor.app.common

import android.os.Process
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.ui.signin.SignInActivity
import com.bratalor.app.ui.signin.SimpleMessageListActivity
import com.bratalor.service.StandInService
import com.jallarix.common.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** LoginManager and MessageManager as the screens use them; the crash handler. */
@RunWith(RobolectricTestRunner::class)
class ManagersTest {

    @Test
    fun logoutClearsTheSavedLoginAndClosesTheScreens() {
        signIn()
        val screen = launch(SimpleMessageListActivity::class.java)
        LoginManager.logout(screen)
        settle(100)
        assertNull(LoginManager.patient)
        // After logout the saved id reads back as -1 and the token as null.
        assertEquals(-1, SPUtils.getInt(app, "patient_id"))
        assertNull(SPUtils.getString(app, "token"))
        assertEquals(SignInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aSavedIdTheServiceDoesNotKnowLeadsToSignIn() {
        signIn()
        val screen = launch(SimpleMessageListActivity::class.java)
        // Overwrites the saved id with one the service holds no patient for. autoLogin's fetch
        // must fail, toast and send the screen to sign-in.
        SPUtils.putBase(app, "patient_id", 99999)
        var completed = false
        LoginManager.autoLogin(screen) { completed = true }
        // await only returns on non-null, so the flag is mapped to true or null.
        await { if (completed) true else null }
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(SignInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun unreadMessagesCountUntilAllAreRead() {
        val patient = signIn()
        MessageManager.init()
        await { if (MessageManager.hasUnReadMsg()) true else null }
        // Reads every message of this patient one by one, waiting for each answer before the next,
        // so no request overlaps another.
        for (message in StandInService.state.messages.filter { it.userId == patient.id }) {
            var done = false
            MessageManager.readMessage(message.id) { done = true }
            await { if (done) true else null }
        }
        settle()
        assertFalse(MessageManager.hasUnReadMsg())
    }

    @Test
    @Config(shadows = [KilledProcess::class])
    fun anUncaughtExceptionReachesTheCrashHandlerWhichClosesTheScreensAndKillsTheProcess() {
        com.bratalor.app.JobTesting.service()
        val screen = launch(SimpleMessageListActivity::class.java)
        // The exception escapes on its own thread. join waits until that thread, and so the
        // uncaught-exception handler running on it, has finished.
        Thread { throw IllegalStateException("crash") }.apply { start(); join() }
        settle(100)
        assertTrue(screen.isFinishing)
        assertEquals(Process.myPid(), KilledProcess.pid)
    }

    /** A device's killProcess does not return: this one ends the thread, so System.exit is not reached. */
    @Implements(Process::class)
    class KilledProcess : ShadowProcess() {
        companion object {
            /**
             * Kept in the companion so the test can read it after the shadow has run. The thrown
             * Error ends the crashing thread inside the handler.
             */
            var pid: Int? = null

            @JvmStatic
            @Implementation(methodName = "killProcess")
            fun kill(pid: Int) {
                this.pid = pid
                throw Error("killed")
            }
        }
    }
}
