package lists

object ArrayLists {
    @JvmStatic
    fun of(items: Array<Any?>): List<Any?> = ArrayList(items.asList())
}
