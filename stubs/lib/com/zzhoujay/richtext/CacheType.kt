// Stand-in for RichText's cache setting (com.zzhoujay.richtext.CacheType), which no registry serves.
package com.zzhoujay.richtext

/** What RichText keeps between renders: [all] keeps the downloaded images in the cache dir. */
enum class CacheType { all }
