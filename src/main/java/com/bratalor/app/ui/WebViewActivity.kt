/*
 * Shows a web page in a BridgeWebView, with the toolbar title and the page address taken from the
 * "title" and "url" intent extras. Mixed content is disallowed. A bridge object lets page script
 * call callAndroid, which reads a JSON command from its first argument. The command's "url" key
 * selects a native screen to open. Back closes the activity.
 */
package com.bratalor.app.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.ui.neirong.ArticleDetailActivity
import com.bratalor.app.ui.shouye.DoctorTeamActivity
import com.bratalor.app.ui.wode.IMActivity
import com.itheima.view.BridgeWebView
import com.vise.log.ViseLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class WebViewActivity : PatientBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_bridge_webview)
        findViewById<TextView>(R.id.toolbarSubtitle).text=""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbarTitle).text=intent.getStringExtra("title")

        // Set before loadUrl so the first load already blocks HTTP resources inside an HTTPS page.
        findViewById<BridgeWebView>(R.id.bdWebView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        findViewById<BridgeWebView>(R.id.bdWebView).loadUrl(intent.getStringExtra("url"))

        findViewById<BridgeWebView>(R.id.bdWebView).addBridgeInterface(MyJavaScriptInterface())
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain( msg: Msg) {

    }

    inner class MyJavaScriptInterface{
        @Throws(JSONException::class)
        fun callAndroid(s:Array<String>) {
            var jsonObject = JSONObject(s[0])
            // Commands without a "url" key are only logged and otherwise ignored.
            if(!jsonObject.has("url")){
                ViseLog.d(s)
                return
            }
            var url = jsonObject.getString("url")
            // Unmatched values fall through and do nothing. Example:
            // {"url":"articleDetail","id":12} opens ArticleDetailActivity with articleId 12. The
            // doctorDetail and articleDetail branches throw JSONException if "id" is missing or
            // not an int, while "im" needs no id.
            when(url){
                "doctorDetail"->{
                    val intent = Intent(this@WebViewActivity,DoctorTeamActivity::class.java)
                    intent.putExtra("doctorId",jsonObject.getInt("id"))
                    startActivity(intent)
                }
                "im"->{
                    startActivity(Intent(this@WebViewActivity,IMActivity::class.java))
                }
                "articleDetail"->{
                    val intent = Intent(this@WebViewActivity,ArticleDetailActivity::class.java)
                    intent.putExtra("articleId",jsonObject.getInt("id"))
                    startActivity(intent)
                }
            }
        }
    }
}
