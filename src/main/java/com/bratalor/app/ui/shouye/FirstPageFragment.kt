package com.bratalor.app.ui.shouye

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.MessageManager
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.CategoryEntry
import com.bratalor.app.entry.HomePageBannerEntry
import com.bratalor.app.http.Api
import com.bratalor.app.ui.WebViewActivity
import com.jallarix.common.base.BaseFragment
import com.jallarix.common.widget.SwipePageRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页: categories, banner carousel, two advert tiles and the recommended articles, as sections of
 * one list. The observers address the sections by index (0 categories, 1 banner, 5 adverts), and
 * RecommendArticleListHandler appends its rows after the "内容推荐" header, the last fixed section.
 */
class FirstPageFragment : BaseFragment() {

    /**
     * Handed to the sections and refilled in place by the observers, never reassigned.
     */
    val listCategory = mutableListOf<CategoryEntry>()
    val listBanner = mutableListOf<String>()
    val listBannerEntry = mutableListOf<HomePageBannerEntry>()
    val listAdvert = mutableListOf<HomePageBannerEntry>()
    val listArticle = mutableListOf<ArticleEntry>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_first_page, container, false)
        view.findViewById<View>(R.id.toolbar).setOnClickListener(NoOpClickListener)
        view.findViewById<View>(R.id.searchBar).setOnClickListener(SearchClickListener(view, this))
        view.findViewById<View>(R.id.searchIcon).setOnClickListener(SearchIconClickListener(view, this))
        view.findViewById<View>(R.id.searchText).setOnClickListener(SearchTextClickListener(view, this))
        view.findViewById<ImageView>(R.id.unReadMsg).visibility = if (MessageManager.hasUnReadMsg()) View.VISIBLE else View.INVISIBLE
        view.findViewById<RelativeLayout>(R.id.toolbarSubtitle).setOnClickListener(MessageClickListener(view, this))

        val rv = view.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        rv.addItem(1, R.layout.item_category_list, listOf(1), CategoryListInitializer(rv, this))
        rv.addItem(1, R.layout.item_banner, listOf(1)) { v, _ -> bindBanner(v) }
        // Sections 2 to 4 hold no rows; they keep the adverts at section 5, where AdvertListObserver
        // addresses them.
        repeat(3) { rv.addItem(1, R.layout.item_divider, listOf<Int>(), null) }
        rv.addItem(1, R.layout.item_advert, listOf(1), BannerBinder(this))
        rv.addItem(1, R.layout.item_zhuanlan, listOf(1), TitleBinder)
        rv.initPage(1)

        Api.getCategoryList("doctor_category", CategoryListObserver(view, this))
        Api.getHomePageBannerList("banner", BannerListObserver(view, this))
        Api.getHomePageBannerList("advert", AdvertListObserver(view, this))
        Api.getRecommendArticleList(RecommendArticleListHandler(this))
        return view
    }

    /**
     * One page per banner image; a tap opens its link as the advert tiles do. The pager keeps its
     * adapter, told of the new banners on each bind (a row may be bound while off the window,
     * where a pager given a new adapter makes no pages).
     */
    private fun bindBanner(v: View) {
        val pager = v.findViewById<ViewPager>(R.id.bannerPager)
        pager.adapter?.let { it.notifyDataSetChanged(); return }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = listBanner.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = LayoutInflater.from(container.context).inflate(R.layout.item_banner_image, container, false)
                Glide.with(this@FirstPageFragment).load(listBanner[position]).into(page.findViewById<ImageView>(R.id.bannerImage))
                page.setOnClickListener {
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("url", listBannerEntry[position].value)
                    intent.putExtra("title", listBannerEntry[position].others)
                    startActivity(intent)
                }
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_MESSAGE_LIST_CHANGE -> {
                contentView?.findViewById<ImageView>(R.id.unReadMsg)?.visibility = if (MessageManager.hasUnReadMsg()) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
