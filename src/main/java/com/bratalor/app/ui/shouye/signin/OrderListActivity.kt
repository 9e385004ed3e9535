/*
 * Lists products page by page in a SwipePageRecyclerView, ten per request, and opens a detail
 * screen for the tapped one. The refresh and load-more callbacks given to initPage set the shared
 * page counter, and both call updateProductList. Its response either replaces listProduct (page 1)
 * or appends to it, then tells the view whether more pages remain. A failed request rolls the
 * counter back, so the same page is asked for next time.
 */
package com.bratalor.app.ui.shouye.signin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ProductEntry
import com.bratalor.app.http.Api
import com.jallarix.common.widget.SwipePageRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderListActivity : PatientBaseActivity() {

    /**
     * Backing list handed to addItem; it is changed in place so the row binder and the view keep
     * reading the same instance.
     */
    val listProduct = mutableListOf<ProductEntry>()

    private var page = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarTitle).text = "精品好货"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }

        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setEmptyView(EmptyViewFactory.getNoProductView(this))

        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_order2, listProduct) { v, p ->
            val data = listProduct[p]
            data.let {
                Glide.with(this).load(it.first_img).into(v.findViewById<ImageView>(R.id.orderCover))
                v.findViewById<TextView>(R.id.orderName).text = it.product_name
                v.findViewById<TextView>(R.id.orderIntegral).text = "${it.intergral}孕币 "
                v.findViewById<TextView>(R.id.orderCash).text = "+ ¥" + it.cash
                // A cash amount of zero hides the cash label, leaving only the coin price.
                v.findViewById<TextView>(R.id.orderCash).visibility = if (it.cash.toFloat() == 0.0f) View.GONE else View.VISIBLE
                v.setOnClickListener {
                    startActivity(Intent(this, OrderDetailActivity::class.java).apply {
                        // The detail screen receives the product id under the key productId.
                        putExtra("productId", data.id)
                    })
                }
            }
        }

        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).initPage(1,{
            // Refresh restarts at the first page; load-more advances one page before fetching.
            page = 1
            updateProductList()
        },{
            page++
            updateProductList()
        })

    }


    private fun updateProductList(){
        // A failed request ends the refresh or load-more, and a failed later page is asked again.
        Api.getProductList(page,10, error = {
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        }){

            it?.let {
                // Load-more stays on only when the total exceeds the page size of ten.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(it.total > 10)
                if(page == 1){
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listProduct.clear()
                    listProduct.addAll(it.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                }else{
                    listProduct.addAll(it.list)
                    // With a total of 25, page 2 brings the list to 20 and only stops the loading
                    // indicator, while page 3 reaches 25 and switches the view to its no-more
                    // state.
                    if(listProduct.size >= it.total){
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    }else{
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }

            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg : Msg) {
    }


}
