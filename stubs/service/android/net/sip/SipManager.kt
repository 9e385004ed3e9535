/*
 * Stand-in for the platform's android.net.sip.SipManager, which Robolectric's android-all 15 does
 * not carry: the permission library checks a USE_SIP grant through it. This device has no SIP.
 */
package android.net.sip

import android.content.Context
import android.content.pm.PackageManager

class SipManager private constructor() {
    companion object {
        @JvmStatic
        fun isApiSupported(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_SIP)

        @JvmStatic
        fun newInstance(context: Context): SipManager? = null
    }
}
