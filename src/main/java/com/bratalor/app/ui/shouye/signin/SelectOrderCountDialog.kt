/*
 * A bottom, full-width dialog that shows a product passed under the "product" argument and lets
 * the user pick a quantity of at least one. It then opens ConfirmOrderActivity with the product
 * and that quantity before dismissing itself. The quantity lives in num, which the add and minus
 * handlers share. Both handlers also keep the minus button's enabled and selected state in step
 * with it.
 */
package com.bratalor.app.ui.shouye.signin

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.ProductDetailEntry
import com.jallarix.common.base.BaseDialog
import com.jallarix.common.util.BarUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectOrderCountDialog() : BaseDialog() {
    var product : ProductDetailEntry? = null
    var num = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_select_order_count, container , false)

        // Spacer at the bottom sized to the system navigation bar
        val navigationBarParams = v.findViewById<View>(R.id.bgNavigationBar).layoutParams
        // The height is set on the params object here and only takes effect when it is assigned
        // back to the view below.
        navigationBarParams.height = BarUtils.getNavigationBarHeight(v.context)

        // Without a product no cover, prices or button handlers are set up; only the spacer height
        // is applied.
        product = arguments?.getParcelable("product")
        product?.let { p->
            Glide.with(this).load(p.first_img).into(v.findViewById<ImageView>(R.id.orderCover))
            v.findViewById<TextView>(R.id.orderIntegral).text = "${p.intergral}孕币 "
            v.findViewById<TextView>(R.id.orderCash).text = "+ ¥" + p.cash
            v.findViewById<TextView>(R.id.orderCash).visibility = if (p.cash.toFloat() == 0.0f) View.GONE else View.VISIBLE

            v.findViewById<ImageView>(R.id.add).isSelected = true
            v.findViewById<ImageView>(R.id.minus).isSelected = false
            // Minus starts disabled because the count starts at one.
            v.findViewById<ImageView>(R.id.minus).isEnabled = false
            v.findViewById<TextView>(R.id.count).text = num.toString()

            v.findViewById<ImageView>(R.id.add).setOnClickListener {
                num++
                v.findViewById<TextView>(R.id.count).text = num.toString()
                // Minus is enabled only above one, so going from 2 to 1 disables it and the count
                // cannot fall below one; add has no upper bound.
                v.findViewById<ImageView>(R.id.minus).isEnabled = num > 1
                v.findViewById<ImageView>(R.id.minus).isSelected = num > 1
            }
            v.findViewById<ImageView>(R.id.minus).setOnClickListener {
                num--
                v.findViewById<TextView>(R.id.count).text = num.toString()
                v.findViewById<ImageView>(R.id.minus).isEnabled = num > 1
                v.findViewById<ImageView>(R.id.minus).isSelected = num > 1
            }

            v.findViewById<TextView>(R.id.pay).setOnClickListener {
                startActivity(Intent(activity, ConfirmOrderActivity::class.java).apply {
                    putExtra("product",product)
                    putExtra("num",num)
                })
                dismiss()
            }

        }

        // Reassigning the changed params makes the spacer use the navigation bar height.
        v.findViewById<View>(R.id.bgNavigationBar).layoutParams = navigationBarParams

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            // Widens the window to the screen width by setting MATCH_PARENT on its attributes and
            // assigning them back.
            window.attributes = window.attributes?.apply { width = WindowManager.LayoutParams.MATCH_PARENT }
        }
        dialog.setCanceledOnTouchOutside(true)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg : Msg) {
    }

}
