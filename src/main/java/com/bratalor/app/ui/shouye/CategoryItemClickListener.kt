/*
 * Starts DoctorListActivity with every category and the tapped one.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.view.View

class CategoryItemClickListener(
        private val binder: CategoryItemBinder,
        private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        with(binder.parent.fragment) {
            val intent = Intent(binder.parent.rv.context, DoctorListActivity::class.java)
            intent.putExtra("categoryList", listCategory.toTypedArray())
            // The number sent is one higher than the list index, so tapping the first cell
            // (position 0) sends 1.
            intent.putExtra("currentCategory", position + 1)
            startActivity(intent)
        }
    }
}
