package com.jallarix.common.widget

import android.support.v7.widget.DefaultItemAnimator

/**
 * The lists' item animator: the default add, remove, move and change animations.
 */
class MyItemAnimator : DefaultItemAnimator()
