/*
 * A DialogFragment whose only view is an ImageView built in code and filled by Glide. The style
 * set in onCreate decides the window before onCreateView builds the view.
 */
package com.jallarix.common.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Shows the image at the argument "url" on a black, full-screen dialog; a tap closes it.
 */
class ShowImageDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so it belongs in onCreate and not in
        // onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val image = ImageView(inflater.context)
        image.setBackgroundColor(Color.BLACK)
        // FIT_CENTER keeps the aspect ratio and shows the whole image inside the screen.
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.setOnClickListener { dismiss() }
        // Glide bound to this fragment follows its lifecycle; a missing url loads nothing and
        // leaves the black background.
        Glide.with(this).load(arguments?.getString("url")).into(image)
        return image
    }
}
