/*
 * Returns a fixed count of 1 as a no-argument function.
 */
package com.bratalor.app.ui.neirong

object SingleRowCount : () -> Int {
	override fun invoke(): Int {
		return 1
	}
}
