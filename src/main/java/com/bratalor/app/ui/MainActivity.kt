/*
 * Hosts the four main tabs as fragments in a LazyViewPager and keeps the tab check marks in step
 * with the pager. Tab clicks set the page, and page changes (swipes or programmatic) reset the
 * check marks. The three lists are index-aligned: entry i of the fragments, the check views and
 * their clickable parents all describe the same tab, so reordering one list requires reordering
 * the others. On creation it also uploads the JPush registration. EventBus Msg events can switch
 * the page from elsewhere.
 */
package com.bratalor.app.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.RelativeLayout
import cn.jpush.android.api.JPushInterface
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.MessageManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.JPushRegisterBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.neirong.ContentFragment
import com.bratalor.app.ui.shequ.CommunityFragment
import com.bratalor.app.ui.shouye.FirstPageFragment
import com.bratalor.app.ui.wode.MyFragment
import com.jallarix.common.widget.lazy.LazyFragmentPagerAdapter
import com.jallarix.common.widget.lazy.LazyViewPager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : PatientBaseActivity() {
    private lateinit var listFragment: List<Fragment>
    private lateinit var viewList: List<CheckedTextView>
    private lateinit var viewListParent:List<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs before the registration upload and before the tabs are built.
        MessageManager.init()

        // Uses whatever ID JPush holds at creation time. MyJPushReceiver.onRegister uploads the
        // same kind of body when a new ID arrives.
        val registerId = JPushInterface.getRegistrationID(this)
        val patientId = LoginManager.patientId().toString()
        val requestBody = JPushRegisterBody("android",registerId,"patient", patientId)
        Api.uploadJPushInfo(requestBody){

        }

        listFragment = listOf(
            FirstPageFragment(),
            ContentFragment(),
            CommunityFragment(),
            MyFragment()
        )

        // Order must match viewListParent and listFragment, because all three are indexed by the
        // same tab position.
        viewList = listOf(findViewById<CheckedTextView>(R.id.id1),findViewById<CheckedTextView>(R.id.id2),
            findViewById<CheckedTextView>(R.id.id3),findViewById<CheckedTextView>(R.id.id5))

        viewListParent = listOf<View>(findViewById<RelativeLayout>(R.id.shouye),findViewById<RelativeLayout>(R.id.neirong),
            findViewById<RelativeLayout>(R.id.shequ),findViewById<RelativeLayout>(R.id.wode))

        // Compares the clicked view by identity with each tab parent. Example: tapping the second
        // parent checks viewList[1], unchecks the rest and moves the pager to page 1.
        val tabClickListener = {view:View ->
            for (index in viewList.indices) {
                if(view==viewListParent[index]){
                    viewList[index].isChecked = true
                    findViewById<LazyViewPager>(R.id.viewPager).currentItem =index
                }else{
                    viewList[index].isChecked = false
                }
            }
        }

        viewListParent.forEach{
            it.setOnClickListener(tabClickListener)
        }

        val pagerAdapter = object :LazyFragmentPagerAdapter(supportFragmentManager){
            // Returns the same prebuilt instance for a position every time, rather than creating a
            // new fragment.
            override fun getItem(container: ViewGroup?, position: Int): Fragment {
                return listFragment[position]
            }

            override fun getCount(): Int {
                return listFragment.size
            }
        }
        findViewById<LazyViewPager>(R.id.viewPager).adapter = pagerAdapter

        findViewById<LazyViewPager>(R.id.viewPager).addOnPageChangeListener(object :ViewPager.SimpleOnPageChangeListener(){
            // Position indexes viewList directly, so getCount (the fragment count, 4) must never
            // exceed viewList's size.
            override fun onPageSelected(position: Int) {
                viewList.forEach {
                    it.isChecked = false
                }

                viewList[position].isChecked = true
            }
        })
    }

    /**
     * The two checks are independent. MSG_CHANGE_PAGE expects msg.obj to be an Int page index; any
     * other type throws ClassCastException on the cast. MSG_BACK_TO_MAIN always returns to page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain( msg: Msg) {
        if(msg.what==Msg.MSG_CHANGE_PAGE){
            findViewById<LazyViewPager>(R.id.viewPager).currentItem = msg.obj as Int
        }
        if(msg.what==Msg.MSG_BACK_TO_MAIN){
            findViewById<LazyViewPager>(R.id.viewPager).currentItem = 0
        }
    }
}
