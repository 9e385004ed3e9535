// Stands in for ImmersionBar 2.x's BarHide (com.gyf.barlibrary): which system bars to hide.
package com.gyf.barlibrary

enum class BarHide { FLAG_HIDE_BAR, FLAG_SHOW_BAR }
