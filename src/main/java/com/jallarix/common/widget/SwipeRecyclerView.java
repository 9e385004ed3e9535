package com.jallarix.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jallarix.common.widget.footerView.SimpleFooterView;

import java.util.List;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with a load-more footer after the adapter's rows.
 * setRefreshing(true) and a pull call OnLoadListener.onRefresh(). While load-more is enabled the
 * footer is shown, and each time it is bound (it comes into view) onLoadMore() is called once,
 * until stopLoadingMore(), complete() or onNoMore() ends that load. Java, so that callers may use
 * both the setX()/getX() and the property forms.
 */
public class SwipeRecyclerView extends FrameLayout {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /** View type of the footer; adapters here use small numbers or layout ids. */
    private static final int TYPE_FOOTER = -0x10F00;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final WrapperAdapter wrapper = new WrapperAdapter();
    private RecyclerView.Adapter adapter;
    private OnLoadListener listener;
    private View emptyView;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private boolean loadMoreEnable;
    private boolean loading;
    private boolean noMore;
    private String noMoreText = "";

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(-1, -1));
        addView(swipeRefreshLayout, new LayoutParams(-1, -1));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) listener.onRefresh();
            }
        });
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Set the layout manager (on getRecyclerView()) first, so a grid gets the footer lookup. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(wrapper.observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(wrapper.observer);
        installSpanSizeLookup();
        recyclerView.setAdapter(wrapper);
        wrapper.notifyDataSetChanged();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    /** true shows the indicator and calls onRefresh(); false only hides the indicator. */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        if (refreshing && listener != null) listener.onRefresh();
    }

    public boolean getRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    public void setRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public boolean isRefreshEnable() {
        return swipeRefreshLayout.isEnabled();
    }

    public void setLoadMoreEnable(boolean enable) {
        if (loadMoreEnable == enable) return;
        loadMoreEnable = enable;
        wrapper.notifyDataSetChanged();
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    /** Ends a refresh: the list starts over, so more pages may follow again. */
    public void complete() {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        noMore = false;
    }

    /** Ends a load-more; a footer still in view asks for the next page. */
    public void stopLoadingMore() {
        loading = false;
        if (loadMoreEnable) wrapper.notifyItemChanged(wrapper.getItemCount() - 1);
    }

    /** No page follows: the footer shows text and the rows appended last are shown. */
    public void onNoMore(String text) {
        loading = false;
        noMore = true;
        noMoreText = text;
        wrapper.notifyDataSetChanged();
    }

    /** Shown over the list while the adapter has no rows. */
    public void setEmptyView(View view) {
        if (emptyView != null) removeView(emptyView);
        emptyView = view;
        view.setVisibility(GONE);
        addView(view, new LayoutParams(-1, -1));
    }

    /** The footer always takes the full width; other positions go to lookup. */
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
        installSpanSizeLookup();
    }

    private void installSpanSizeLookup() {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (wrapper.isFooter(position)) return manager.getSpanCount();
                return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
            }
        });
    }

    private void updateEmptyView() {
        if (emptyView != null) emptyView.setVisibility(wrapper.innerCount() == 0 ? VISIBLE : GONE);
    }

    private void onFooterBound(SimpleFooterView footer) {
        if (noMore) footer.onNoMore(noMoreText);
        else footer.onLoadingMore();
        if (!loadMoreEnable || loading || noMore || listener == null || swipeRefreshLayout.isRefreshing()) return;
        loading = true;
        // not from inside the layout pass that binds the footer
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoadMore();
            }
        });
    }

    private static final class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View v) {
            super(v);
        }
    }

    /** The caller's adapter plus the footer at the end; positions below the footer are the same. */
    @SuppressWarnings("unchecked")
    private final class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
                updateEmptyView();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        int innerCount() {
            return adapter == null ? 0 : adapter.getItemCount();
        }

        boolean isFooter(int position) {
            return loadMoreEnable && position == innerCount();
        }

        @Override
        public int getItemCount() {
            return innerCount() + (loadMoreEnable ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) return new FooterHolder(new SimpleFooterView(parent.getContext()));
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterHolder) onFooterBound((SimpleFooterView) holder.itemView);
            else adapter.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof FooterHolder) onFooterBound((SimpleFooterView) holder.itemView);
            else adapter.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) adapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) adapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) adapter.onViewRecycled(holder);
        }
    }
}
