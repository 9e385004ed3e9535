// Stand-in for BridgeWebView (com.itheima.view), which no registry serves: a WebView whose page can
// call the methods of the object given to addBridgeInterface that take a String[] (Kotlin
// Array<String>). The page calls them on window.android with string arguments, e.g.
//     android.callAndroid(JSON.stringify({url: "im"}))
// which runs callAndroid(arrayOf("{\"url\":\"im\"}")) on the main thread. The object needs no
// @JavascriptInterface: a shim defining window.android is put into each loaded page, and it hands
// the calls to the Java object "AndroidBridge" as (method name, JSON array of the arguments).
package com.itheima.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONArray
import org.json.JSONObject

/** A WebView that lets its page call into the app through [addBridgeInterface]. */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    private var bridged: Any? = null

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(Bridge(), "AndroidBridge")
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                injectShim()
            }
        }
    }

    /** Lets the page call [obj]'s String[] methods as window.android.name(...). */
    fun addBridgeInterface(obj: Any) {
        bridged = obj
        injectShim()
    }

    private fun bridgeMethods() = bridged?.javaClass?.methods
        ?.filter { it.parameterTypes.contentEquals(arrayOf(Array<String>::class.java)) }.orEmpty()

    private fun injectShim() {
        val functions = bridgeMethods().joinToString(",") {
            JSONObject.quote(it.name) + ":function(){AndroidBridge.call(" + JSONObject.quote(it.name) +
                    ",JSON.stringify(Array.prototype.slice.call(arguments).map(String)))}"
        }
        evaluateJavascript("window.android={$functions};", null)
    }

    private inner class Bridge {
        @JavascriptInterface
        fun call(method: String, argsJson: String) {
            val args = JSONArray(argsJson).let { json -> Array(json.length()) { json.getString(it) } }
            val target = bridged ?: return
            val found = bridgeMethods().firstOrNull { it.name == method } ?: return
            post { found.invoke(target, args) }
        }
    }
}
