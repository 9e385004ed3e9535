package com.jallarix.common.widget.footerView;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The load-more row at the end (or, in a list stacked from the end, the top) of a list: "加载中..."
 * while more may come, the given text once there is no more.
 */
public class SimpleFooterView extends TextView {

    public SimpleFooterView(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(13);
        setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        onLoadingMore();
    }

    public void onLoadingMore() {
        setText("加载中...");
    }

    public void onNoMore(String text) {
        setText(text);
    }
}
