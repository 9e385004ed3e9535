// Stand-in for RichText's completion callback (com.zzhoujay.richtext.callback), which no registry
// serves.
package com.zzhoujay.richtext.callback

/** Told when rendering has finished; [result] is false when it failed. */
interface Callback {
    fun done(result: Boolean)
}
