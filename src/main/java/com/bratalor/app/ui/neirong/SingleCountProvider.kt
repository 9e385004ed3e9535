/*
 * Function object that returns the constant 1 on every call.
 */
package com.bratalor.app.ui.neirong

object SingleCountProvider : () -> Int {
  override fun invoke(): Int {
    return 1
  }

}
