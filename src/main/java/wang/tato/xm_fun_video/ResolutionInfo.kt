package wang.tato.xm_fun_video

/**
 * The device SDK cameras' resolutions by their bit in a resolution mask (EncodeCapability) and by
 * the name the encode config (Simplify.Encode) uses.
 */
object ResolutionInfo {
    private val names = arrayOf(
        "QCIF", "CIF", "HD1", "D1", "QQVGA", "QVGA", "VGA", "SVGA", "XGA", "720P", "960P",
        "1080P", "3M", "4M", "5M", "6M", "1440P", "4K", "12M", "16M", "8K"
    )

    /** The name of the resolution at this mask bit. */
    fun GetString(index: Int): String = names[index]

    /** The mask bit of the resolution with this name; throws for a name that is none of them. */
    fun GetIndex(name: String?): Int {
        val index = names.indexOf(name)
        require(index >= 0) { "unknown resolution: $name" }
        return index
    }
}
